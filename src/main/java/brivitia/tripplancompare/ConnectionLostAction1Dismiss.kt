package brivitia.tripplancompare

/**
 * Callback passed to warpCmdGrp1; its only job is hiding the progress indicator.
 */
internal class ConnectionLostAction1Dismiss(private val parent: ConnectionLostAction1) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
