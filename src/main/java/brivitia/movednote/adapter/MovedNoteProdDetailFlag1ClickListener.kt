/*
 * Forwards a tap on a product-lot row of the flag-1 detail list to the adapter's click callback,
 * with the row view and a new detail item holding the lot's code and id.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag1ClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1Adapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag1Adapter,
        val lot: MovedNoteModel.ItemDetailProdItem.ProdLot,
        val textQty: String
) : OnSingleClickListener() {


    override fun onSingleClick(v: View) {
        // If the adapter has no click listener set, the safe call makes the tap do nothing.
        adapter.onItemClickListener?.onItemClick(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.prodLotCode = lot.prodLotCode
                    this.prodLotId = lot.prodLotId
                }
        )
    }
}
