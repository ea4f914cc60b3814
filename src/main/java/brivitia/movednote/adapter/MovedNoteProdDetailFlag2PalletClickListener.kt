/*
 * Turns a tap on a pallet row of the flag-2 detail list into a call to the adapter's click
 * callback, passing the row view and a new detail item filled from the pallet.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailFlag2PalletClickListener(
        val holder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.ViewHolder,
        val adapter: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter,
        val pallet: MovedNoteModel.ItemDetailProdItem.Pallet,
        val textQty: String,
        val inlinedHolder: MovedNoteProdDetailAdapter.MovedNoteProdDetailFlag2Adapter.ViewHolder
) : OnSingleClickListener() {

    override fun onSingleClick(v: View) {
        // The item gets only the pallet's display id and its id, so any lot fields stay unset. If
        // no click listener is set, nothing happens.
        adapter.onItemClickListener?.onItemClick(
                holder.itemView,
                MovedNoteCommon.WhMvProdDetailItem().apply {
                    this.palletIdXShow = pallet.palletIdXShow
                    this.palletId = pallet.palletId
                }
        )
    }
}
