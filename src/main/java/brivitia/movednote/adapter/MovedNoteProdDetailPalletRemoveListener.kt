/*
 * Mirrors the row click listener but reports to the adapter's onItemRemoveListener, so the
 * receiver gets the same WhMvProdDetailItem shape for a removal request. Nothing happens when no
 * remove listener is set.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailPalletRemoveListener(
    private val viewHolder: MovedNoteProdDetailAdapter.ViewHolderNormal,
    private val movedNoteType: MovedNoteCommon.MovedNoteType,
    private val multiPallet: Boolean,
    private val adapter: MovedNoteProdDetailAdapter,
    private val item: MovedNoteModel.ItemDetailProdItem
) : OnSingleClickListener() {
    override fun onSingleClick(v: View) {
        adapter.onItemRemoveListener?.onItemRemove(viewHolder.itemView, MovedNoteCommon.WhMvProdDetailItem()
            .apply {
                trackRefItem = item.whMvOrdRefItem
                prodId = item.prodId
                prodBarcode = item.prodBarcode
                uomId = item.uomId
                fromLocationId = item.fromLocationId
                fromLocationIdXShow = item.fromLocationIdXShow
                toLocationId = item.toLocationId
                toLocationIdXShow = item.toLocationIdXShow
                // For IN_PALLET with multiPallet false, the first pallet identifies what is
                // removed. In every other case, including multi-pallet notes, palletId and
                // palletIdXShow are not set here.
                if (movedNoteType == MovedNoteCommon.MovedNoteType.IN_PALLET && !multiPallet) {
                    palletId = item.pallet?.firstOrNull()?.palletId
                    palletIdXShow = item.pallet?.firstOrNull()?.palletIdXShow
                }
            }
        )
    }
}
