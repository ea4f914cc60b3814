package brivitia.tripplancompare

/**
 * Callback passed to warpCmdGrp1; its only job is hiding the progress indicator.
 */
internal class InitialDismissLambda(private val parent: InitialActivityLambda) : () -> Unit {

    override fun invoke() {
        parent.activity.dismissProgress()
    }
}
