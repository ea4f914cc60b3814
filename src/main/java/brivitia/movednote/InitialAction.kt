/*
 * Calls the activity's warpCmdGrp1 and dismisses the progress indicator once its callback runs.
 */
package brivitia.movednote

internal class InitialAction(private val activity: MovedNoteScanActivity) : Function0<Unit> {
    override fun invoke() {
        activity.warpCmdGrp1 {
            activity.dismissProgress()
        }
    }
}
