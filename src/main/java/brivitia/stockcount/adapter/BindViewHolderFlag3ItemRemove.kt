/*
 * Handles the remove action on a flag-3 row by reporting data, not dataExtra, unchanged through
 * the adapter's item-remove listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

internal class BindViewHolderFlag3ItemRemove(
    private val holder: StockCountProdDetailAdapter.ViewHolderFlag3,
    private val data: StockCountCommon.Extra?,
    private val adapter: StockCountProdDetailAdapter,
    private val text: String,
    private val buttonAddText: String,
    private val qty: Double,
    private val item: StockCountModel.ProdItems.Location,
    private val dataExtra: StockCountCommon.Extra?
) : OnSingleClickListener() {
    /**
     * No fields from the Location item are written before the call. A null data is reported as
     * null, and with no remove listener set nothing happens.
     */
    override fun onSingleClick(v: View) {
        adapter.onItemRemoveListener?.onItemRemove(holder.itemView, data)
    }

}
