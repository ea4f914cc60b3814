/*
 * Passes a remove tap on a lot row of the nested flag-2 lot list to the inner adapter's remove
 * callback, along with the row view and a new detail item for the lot.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag2ProdLotRemoveClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.MovedNoteProdDetailFlag2ProdLotAdapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.MovedNoteProdDetailFlag2ProdLotAdapter,
        val lot: MovedNoteModel.ItemDetailProdItem.ProdLot,
        val textQty: String
) : OnSingleClickListener() {

    override fun onSingleClick(v: View) {
        // The remove listener is read from the inner lot adapter. Only the lot code and id reach
        // it, and the tap is ignored if no listener is set.
        adapter.onItemRemoveListener?.onItemRemove(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.prodLotCode = lot.prodLotCode
                    this.prodLotId = lot.prodLotId
                }
        )
    }
}
