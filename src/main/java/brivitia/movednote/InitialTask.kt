/*
 * Calls warpPalletTypIdx and dismisses the activity's progress once it calls back.
 */
package brivitia.movednote

internal class InitialTask(
    private val activity: MovedNoteActivity
) : () -> Unit {
    override fun invoke() {
        activity.warpPalletTypIdx {
            activity.dismissProgress()
        }
    }
}
