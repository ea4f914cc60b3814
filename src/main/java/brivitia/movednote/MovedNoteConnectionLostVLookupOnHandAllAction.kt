/*
 * Connection-lost retry: reruns warpVLookupOnHandAll, then dismisses the activity's progress
 * indicator once it completes.
 */
package brivitia.movednote

internal class MovedNoteConnectionLostVLookupOnHandAllAction(
    private val activity: MovedNoteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpVLookupOnHandAll {
            activity.dismissProgress()
        }
    }
}
