/*
 * Stores a retrieve response on the page it was given, then refreshes the UI and calls onNext.
 * When the first tWhMv row has a whMvOrdRefId, both steps wait for warpVLookupOnHandAllInitial.
 */
package brivitia.movednote

import brivitia.movednote.singleton.MovedNoteSingleton.MovedNotePage
import brivitia.movednoteapi.CmdGrp3Model

class WarpCmdGrp3RetrieveListener(
        private val activity: MovedNoteActivity,
        private val page: MovedNotePage?,
        private val onNext: () -> Unit
): (CmdGrp3Model.Response?) -> Unit {
    override fun invoke(it: CmdGrp3Model.Response?) {
        page?.cmdGrp3Retrieve = it

        // firstOrNull gives null for a null or empty tWhMv list, which takes the immediate else
        // branch.
        val tWhMv = it?.tWhMv?.firstOrNull()

        if (tWhMv?.whMvOrdRefId != null) {
            activity.warpVLookupOnHandAllInitial {
                activity.setUI()
                onNext()
            }
        } else {
            activity.setUI()
            onNext()
        }
    }
}
