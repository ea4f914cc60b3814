/*
 * Handles the remove action on a flag-1 row. It copies the identifiers of the row's location,
 * pallet or product lot onto the given Extra, then reports it through the adapter's item-remove
 * listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import kotlin.jvm.internal.Ref
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

internal class BindViewHolderFlag1ItemRemove(
    private val holder: StockCountProdDetailAdapter.ViewHolderFlag1,
    private val data: StockCountCommon.Extra?,
    private val adapter: StockCountProdDetailAdapter,
    private val text: Ref.ObjectRef<*>,
    private val qty: Ref.ObjectRef<*>,
    private val item: StockCountModel.ProdItemQtyBean,
) : OnSingleClickListener() {
    /**
     * Only one branch runs, and an unmatched item type writes nothing. With a null Extra the
     * writes are skipped and null is reported. If no remove listener is set, the Extra is still
     * modified but nothing is reported.
     */
    override fun onSingleClick(v: View) {
        if (item is StockCountModel.ProdItems.Location) {
            data?.locationId = item.locationId
            data?.locationCode = item.locationCode
            data?.locationName = item.locationName
        } else if (item is StockCountModel.ProdItems.Pallet) {
            data?.palletId = item.palletId
            data?.palletCode = item.palletCode
        } else if (item is StockCountModel.ProdItems.ProdLot) {
            data?.prodLotId = item.prodLotId
            data?.prodLotCode = item.prodLotCode
        }
        adapter.onItemRemoveListener?.onItemRemove(holder.itemView, data)
    }

}
