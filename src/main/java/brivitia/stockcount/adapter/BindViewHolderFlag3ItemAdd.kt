/*
 * Handles the add action on a flag-3 row by handing dataExtra, unchanged, to the adapter's
 * item-add listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

internal class BindViewHolderFlag3ItemAdd(
    private val holder: StockCountProdDetailAdapter.ViewHolderFlag3,
    private val adapter: StockCountProdDetailAdapter,
    private val text: String,
    private val buttonAddText: String,
    private val qty: Double,
    private val item: StockCountModel.ProdItems.Location,
    private val dataExtra: StockCountCommon.Extra?
) : (View) -> Unit {
    /**
     * The Location item is not read, so no fields are copied. A null dataExtra is passed as null,
     * and with no listener the tap does nothing.
     */
    override fun invoke(it: View) {
        adapter.onItemAddListener?.onItemAdd(holder.itemView, dataExtra)
    }

}
