/*
 * Connection-lost retry: reruns warpCmdGrp1, then dismisses the activity's progress indicator once
 * it completes.
 */
package brivitia.movednote

internal class MovedNoteConnectionLostCmdGrp1Action(
    private val activity: MovedNoteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpCmdGrp1 {
            activity.dismissProgress()
        }
    }
}
