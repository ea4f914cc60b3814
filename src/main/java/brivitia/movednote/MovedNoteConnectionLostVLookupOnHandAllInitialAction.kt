/*
 * Connection-lost retry: reruns warpVLookupOnHandAllInitial, then dismisses the activity's
 * progress indicator once that completes.
 */
package brivitia.movednote

internal class MovedNoteConnectionLostVLookupOnHandAllInitialAction(
    private val activity: MovedNoteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpVLookupOnHandAllInitial {
            activity.dismissProgress()
        }
    }
}
