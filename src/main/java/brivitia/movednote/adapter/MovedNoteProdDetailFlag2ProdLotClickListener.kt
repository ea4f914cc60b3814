/*
 * Forwards a tap on a lot row inside the nested flag-2 lot list to that inner adapter's click
 * callback, passing the row view and a new detail item built from the lot.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag2ProdLotClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.MovedNoteProdDetailFlag2ProdLotAdapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.MovedNoteProdDetailFlag2ProdLotAdapter,
        val lot: MovedNoteModel.ItemDetailProdItem.ProdLot,
        val textQty: String
) : OnSingleClickListener() {

    override fun onSingleClick(v: View) {
        // The callback belongs to the inner lot adapter, not the outer pallet adapter. The item
        // holds only the lot code and id, and nothing happens without a listener.
        adapter.onItemClickListener?.onItemClick(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.prodLotCode = lot.prodLotCode
                    this.prodLotId = lot.prodLotId
                }
        )
    }
}
