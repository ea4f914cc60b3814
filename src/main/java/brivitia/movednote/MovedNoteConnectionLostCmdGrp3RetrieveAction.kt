/*
 * Connection-lost retry: reruns warpCmdGrp3Retrieve, then dismisses the activity's progress
 * indicator when its completion callback fires.
 */
package brivitia.movednote

internal class MovedNoteConnectionLostCmdGrp3RetrieveAction (
        private val activity: MovedNoteActivity
    ) : () -> Unit {
        override fun invoke() {
            activity.warpCmdGrp3Retrieve {
                activity.dismissProgress()
            }
        }
    }
