package brivitia.tripplancompare

/**
 * Callback passed to warpCmdGrp3; its only job is hiding the progress indicator.
 */
internal class ConnectionLostAction2Dismiss(private val parent: ConnectionLostAction2) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
