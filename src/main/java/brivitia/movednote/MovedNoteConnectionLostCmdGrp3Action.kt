/*
 * Connection-lost retry: reruns warpCmdGrp3, then dismisses the activity's progress indicator once
 * it completes.
 */
package brivitia.movednote

internal class MovedNoteConnectionLostCmdGrp3Action(
    private val activity: MovedNoteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpCmdGrp3 {
            activity.dismissProgress()
        }
    }
}
