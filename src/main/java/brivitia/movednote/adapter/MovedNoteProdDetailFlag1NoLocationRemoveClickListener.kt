/*
 * Passes a remove tap on a lot row of the no-location flag-1 list to the adapter's remove
 * callback, together with the row view and a new detail item built from the lot.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag1NoLocationRemoveClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1NoLocationAdapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1NoLocationAdapter,
        val lot: MovedNoteModel.ItemDetailProdItem.ProdLot,
        val textQty: String
) : OnSingleClickListener() {

    override fun onSingleClick(v: View) {
        // Only the lot code and id are copied into the item. If no remove listener is set, nothing
        // happens.
        adapter.onItemRemoveListener?.onItemRemove(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.prodLotCode = lot.prodLotCode
                    this.prodLotId = lot.prodLotId
                }
        )
    }
}
