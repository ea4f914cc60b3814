/*
 * Handles a tap on a pallet row of the flag-2 detail list by building a WhMvProdDetailItem that
 * holds only that pallet's palletId and palletIdXShow, then passing it with the row's itemView to
 * the adapter's onItemClickListener.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

internal class MovedNoteProdDetailFlag2PalletClick(
    private val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.ViewHolder,
    private val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter,
    private val pallet: MovedNoteModel.ItemDetailProdItem.Pallet,
    private val textQty: String,
    viewHolder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.ViewHolder
) : (View) -> Unit {
    override operator fun invoke(it: View) {
        // The safe call makes the tap do nothing when no listener is registered, and the tapped
        // View argument is not used.
        adapter.onItemClickListener?.onItemClick(holder.itemView,
            MovedNoteCommon.WhMvProdDetailItem().apply {
                palletIdXShow = pallet.palletIdXShow
                palletId = pallet.palletId
            }
        )
    }
}
