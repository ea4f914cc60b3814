/*
 * Function-typed action that calls warpCmdGrp1 and dismisses progress when its callback fires.
 */
package brivitia.movednote

class MovedNoteScanConnectionLostCmdGrp1Action(
	private val activity: MovedNoteScanActivity
) : () -> Unit {
	override fun invoke() {
		activity.warpCmdGrp1 {
			activity.dismissProgress()
		}
	}
}
