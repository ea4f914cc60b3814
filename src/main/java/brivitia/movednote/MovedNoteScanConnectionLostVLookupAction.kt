/*
 * Function-typed action that calls warpVLookupOnHandAllInitial and dismisses progress once its
 * callback completes.
 */
package brivitia.movednote

class MovedNoteScanConnectionLostVLookupAction(
	private val activity: MovedNoteScanActivity
) : () -> Unit {
	override fun invoke() {
		activity.warpVLookupOnHandAllInitial {
			activity.dismissProgress()
		}
	}
}
