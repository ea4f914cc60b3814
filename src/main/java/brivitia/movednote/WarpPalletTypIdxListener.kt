/*
 * Applies the loaded pallet types through setMovedNoteType first. When pageId is null, it chains
 * to warpCmdGrp1 before calling onNext. Otherwise it refreshes the UI and calls onNext directly.
 */
package brivitia.movednote

import java.util.ArrayList
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel

class WarpPalletTypIdxListener(
        private val activity: MovedNoteActivity,
        private val onNext: () -> Unit
): (ArrayList<LookupTWhMvPalletTypIdxModel.Response>) -> Unit {
    override fun invoke(it: ArrayList<LookupTWhMvPalletTypIdxModel.Response>) {
        activity.setMovedNoteType(it)

        if (activity.pageId == null) {
            activity.warpCmdGrp1 {
                onNext()
            }
        } else {
            activity.setUI()
            onNext()
        }
    }
}
