/*
 * Forwards a tap on a lot row of the no-location flag-1 list to that adapter's click callback,
 * sending the row view and a fresh detail item.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag1NoLocationClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1NoLocationAdapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1NoLocationAdapter,
        val lot: MovedNoteModel.ItemDetailProdItem.ProdLot,
        val textQty: String
) : OnSingleClickListener() {


    override fun onSingleClick(v: View) {
        // The safe call skips everything when no click listener is set. The item carries only the
        // lot code and id, so the receiver must not expect any other field to be filled.
        adapter.onItemClickListener?.onItemClick(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.prodLotCode = lot.prodLotCode
                    this.prodLotId = lot.prodLotId
                }
        )
    }
}
