/*
 * Function-typed action that calls warpCmdGrp3 and dismisses progress when its callback fires.
 */
package brivitia.movednote

class MovedNoteScanConnectionLostCmdGrp3Action(
	private val activity: MovedNoteScanActivity
) : () -> Unit {
	override fun invoke() {
		activity.warpCmdGrp3 {
			activity.dismissProgress()
		}
	}
}
