/*
 * Calls the activity's warpVLookupOnHandAll and dismisses the progress indicator once its callback
 * runs.
 */
package brivitia.movednote

internal class OrdRefIdLookupAction(private val activity: MovedNoteScanActivity) : Function0<Unit> {
    override fun invoke() {
        activity.warpVLookupOnHandAll {
            activity.dismissProgress()
        }
    }
}
