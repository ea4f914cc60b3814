/*
 * Sends a remove tap on a flag-2 pallet row to the adapter's remove callback, with the row view
 * and a new detail item that carries the pallet's display id and id.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag2PalletRemoveClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter,
        val pallet: MovedNoteModel.ItemDetailProdItem.Pallet,
        val textQty: String,
        val inlinedHolder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.ViewHolder
) : OnSingleClickListener() {

    override fun onSingleClick(v: View) {
        // If no remove listener is set, the safe call skips the callback. The receiver should
        // identify the pallet by these two fields, because no others are copied.
        adapter.onItemRemoveListener?.onItemRemove(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.palletIdXShow = pallet.palletIdXShow
                    this.palletId = pallet.palletId
                }
        )
    }
}
