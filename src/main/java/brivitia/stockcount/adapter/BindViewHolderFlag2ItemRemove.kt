/*
 * Handles the remove action on a flag-2 row. It copies the identifiers of the row's location,
 * pallet or product lot onto the given Extra, then reports it through the adapter's item-remove
 * listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import kotlin.jvm.internal.Ref
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

internal class BindViewHolderFlag2ItemRemove(
    private val holder: StockCountProdDetailAdapter.ViewHolderFlag2,
    private val data: StockCountCommon.Extra?,
    private val adapter: StockCountProdDetailAdapter,
    private val text: Ref.ObjectRef<*>,
    private val buttonAddText: Ref.ObjectRef<*>,
    private val qty: Ref.ObjectRef<*>,
    private val item: StockCountModel.ProdItemQtyBean,
) : OnSingleClickListener() {
    /**
     * For a ProdLot item, only prodLotId and prodLotCode are set, and earlier location or pallet
     * values stay in the Extra. If no remove listener is set, the Extra is still changed but
     * nothing is reported.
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
