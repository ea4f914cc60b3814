package brivitia.stockcount.adapter

import android.view.View
import kotlin.jvm.internal.Ref
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

/**
 * Click handler for a Flag2 row. It fills in the same Location, Pallet or ProdLot ids as the Flag1
 * handler before notifying the click listener.
 */
internal class BindViewHolderFlag2ItemClick(
    private val holder: StockCountProdDetailAdapter.ViewHolderFlag2,
    private val data: StockCountCommon.Extra?,
    private val adapter: StockCountProdDetailAdapter,
    private val text: Ref.ObjectRef<*>,
    private val buttonAddText: Ref.ObjectRef<*>,
    private val qty: Ref.ObjectRef<*>,
    private val item: StockCountModel.ProdItemQtyBean,
) : OnSingleClickListener() {
    override fun onSingleClick(v: View) {
        // Writes must come before the callback so it reads this row's ids. Only one branch
        // applies. Fields of the other kinds keep whatever data already held.
        if (item is StockCountModel.ProdItems.Location) {
            data?.locationId = (item as StockCountModel.ProdItems.Location).locationId
            data?.locationCode = (item as StockCountModel.ProdItems.Location).locationCode
            data?.locationName = (item as StockCountModel.ProdItems.Location).locationName
        } else if (item is StockCountModel.ProdItems.Pallet) {
            data?.palletId = (item as StockCountModel.ProdItems.Pallet).palletId
            data?.palletCode = (item as StockCountModel.ProdItems.Pallet).palletCode
        } else if (item is StockCountModel.ProdItems.ProdLot) {
            data?.prodLotId = (item as StockCountModel.ProdItems.ProdLot).prodLotId
            data?.prodLotCode = (item as StockCountModel.ProdItems.ProdLot).prodLotCode
        }
        // With data null, the listener still fires but receives null.
        adapter.onItemClickListener?.onItemClick(holder.itemView, data)
    }

}
