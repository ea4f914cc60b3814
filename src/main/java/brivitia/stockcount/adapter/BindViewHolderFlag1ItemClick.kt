/*
 * Handles a tap on a flag-1 row. It copies the identifiers of the row's location, pallet or
 * product lot onto the given Extra, then reports the tap with that Extra through the adapter's
 * item-click listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import kotlin.jvm.internal.Ref
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

internal class BindViewHolderFlag1ItemClick(
    private val holder: StockCountProdDetailAdapter.ViewHolderFlag1,
    private val data: StockCountCommon.Extra?,
    private val adapter: StockCountProdDetailAdapter,
    private val text: Ref.ObjectRef<*>,
    private val qty: Ref.ObjectRef<*>,
    private val item: StockCountModel.ProdItemQtyBean,
) : OnSingleClickListener() {
    /**
     * Only one branch runs. An item of none of the three types leaves the Extra unchanged. A null
     * Extra skips every write but is still passed on as null. The writes come first so the
     * listener sees the row's fields.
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
        adapter.onItemClickListener?.onItemClick(holder.itemView, data)
    }

}
