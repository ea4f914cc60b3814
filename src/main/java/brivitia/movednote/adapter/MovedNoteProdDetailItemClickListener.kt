/*
 * Turns a tap on a normal product row into a WhMvProdDetailItem copied from the row's
 * ItemDetailProdItem. It reports that item, with the row's itemView, to the adapter's
 * onItemClickListener, and does nothing if no listener is set.
 */
package brivitia.movednote.adapter

import android.view.View
import brivitia.movednote.MovedNoteCommon
import brivitia.movednote.model.MovedNoteModel

internal class MovedNoteProdDetailItemClickListener(
    private val holder: MovedNoteProdDetailAdapter.ViewHolderNormal,
    private val adapter: MovedNoteProdDetailAdapter,
    private val item: MovedNoteModel.ItemDetailProdItem
) : (View) -> Unit {
    override operator fun invoke(it: View) {
        adapter.onItemClickListener?.onItemClick(holder.itemView,
            MovedNoteCommon.WhMvProdDetailItem().apply {
                // The order reference is stored under a different name, trackRefItem, and no
                // pallet fields are set here.
                trackRefItem = item.whMvOrdRefItem
                prodId = item.prodId
                prodBarcode = item.prodBarcode
                uomId = item.uomId
                fromLocationId = item.fromLocationId
                fromLocationIdXShow = item.fromLocationIdXShow
                toLocationId = item.toLocationId
                toLocationIdXShow = item.toLocationIdXShow
            }
        )
    }
}
