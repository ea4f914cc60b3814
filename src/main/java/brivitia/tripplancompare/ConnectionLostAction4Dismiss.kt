package brivitia.tripplancompare

/**
 * Callback passed to warpCmdGrp3Retrieve; its only job is hiding the progress indicator.
 */
internal class ConnectionLostAction4Dismiss(private val parent: ConnectionLostAction4) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
