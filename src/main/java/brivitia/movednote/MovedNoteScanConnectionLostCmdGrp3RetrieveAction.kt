/*
 * Function-typed action that calls warpCmdGrp3Retrieve and dismisses progress once its callback
 * completes.
 */
package brivitia.movednote

class MovedNoteScanConnectionLostCmdGrp3RetrieveAction(
	private val activity: MovedNoteScanActivity
) : () -> Unit {
	override fun invoke() {
		activity.warpCmdGrp3Retrieve {
			activity.dismissProgress()
		}
	}
}
