/*
 * Routes a remove tap on a flag-1 lot row to the adapter's remove callback, handing over the row
 * view and a new detail item that identifies the lot by code and id.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag1RemoveClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1Adapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1Adapter,
        val lot: MovedNoteModel.ItemDetailProdItem.ProdLot,
        val textQty: String
) : OnSingleClickListener() {

    override fun onSingleClick(v: View) {
        // The safe call makes the tap a no-op when the adapter has no remove listener.
        adapter.onItemRemoveListener?.onItemRemove(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.prodLotCode = lot.prodLotCode
                    this.prodLotId = lot.prodLotId
                }
        )
    }
}
