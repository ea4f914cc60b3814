/*
 * When invoked, runs warpVLookupOnHandAll and dismisses the activity's progress indicator on
 * completion.
 */
package brivitia.movednote

internal class MovedNoteWhMvOrdRefTypIdxAction(
    private val activity: MovedNoteActivity
) : () -> Unit {

    override fun invoke() {
        activity.warpVLookupOnHandAll {
            activity.dismissProgress()
        }
    }

}
