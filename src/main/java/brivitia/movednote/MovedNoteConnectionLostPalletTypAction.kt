/*
 * Connection-lost retry: reruns warpPalletTypIdx, then dismisses the activity's progress indicator
 * once it completes.
 */
package brivitia.movednote

internal class MovedNoteConnectionLostPalletTypAction(
    private val activity: MovedNoteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpPalletTypIdx {
            activity.dismissProgress()
        }
    }
}
