/*
 * Handles the add action on a flag-2 row. It fills the given Extra with the identifiers of the
 * row's location, pallet or product lot and hands it to the adapter's item-add listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import kotlin.jvm.internal.Ref
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

/**
 * Implementing the plain function type (View) -> Unit lets an instance be passed wherever a Kotlin
 * click lambda is expected.
 */
internal class BindViewHolderFlag2ItemAdd(
    private val holder: StockCountProdDetailAdapter.ViewHolderFlag2,
    private val data: StockCountCommon.Extra?,
    private val adapter: StockCountProdDetailAdapter,
    private val text: Ref.ObjectRef<*>,
    private val buttonAddText: Ref.ObjectRef<*>,
    private val qty: Ref.ObjectRef<*>,
    private val item: StockCountModel.ProdItemQtyBean,
) : (View) -> Unit {
    /**
     * An unmatched item type or a null Extra leaves nothing written, but the listener is still
     * called. Setting the fields first means the listener receives them already filled.
     */
    override fun invoke(it: View) {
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
        adapter.onItemAddListener?.onItemAdd(holder.itemView, data)
    }

}
