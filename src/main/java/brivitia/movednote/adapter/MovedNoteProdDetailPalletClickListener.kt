/*
 * Reports a single-click on a product row to the adapter's onItemClickListener as a
 * WhMvProdDetailItem copied from the row's item. Pallet details are added only for IN_PALLET notes
 * that are not multi-pallet. The note type and multiPallet are fixed when the listener is built,
 * so a listener keeps the mode it was created with.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

class MovedNoteProdDetailPalletClickListener(
    private val viewHolder: MovedNoteProdDetailAdapter.ViewHolderNormal,
    private val movedNoteType: MovedNoteCommon.MovedNoteType,
    private val multiPallet: Boolean,
    private val adapter: MovedNoteProdDetailAdapter,
    private val item: MovedNoteModel.ItemDetailProdItem
) : OnSingleClickListener() {
    override fun onSingleClick(v: View) {
        adapter.onItemClickListener?.onItemClick(viewHolder.itemView,
            MovedNoteCommon.WhMvProdDetailItem()
                .apply {
                    trackRefItem = item.whMvOrdRefItem
                    prodId = item.prodId
                    prodBarcode = item.prodBarcode
                    uomId = item.uomId
                    fromLocationId = item.fromLocationId
                    fromLocationIdXShow = item.fromLocationIdXShow
                    toLocationId = item.toLocationId
                    toLocationIdXShow = item.toLocationIdXShow
                    // Only the first pallet is taken: with pallets [A, B], A's ids are sent, and a
                    // null or empty pallet list yields null for both fields.
                    if (movedNoteType == MovedNoteCommon.MovedNoteType.IN_PALLET && !multiPallet) {
                        palletId = item.pallet?.firstOrNull()?.palletId
                        palletIdXShow = item.pallet?.firstOrNull()?.palletIdXShow
                    }
                }
        )
    }
}
