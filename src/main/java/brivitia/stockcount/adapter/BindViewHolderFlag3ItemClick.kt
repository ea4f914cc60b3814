/*
 * Handles a tap on a flag-3 row by reporting data, not dataExtra, unchanged through the adapter's
 * item-click listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon
import brivitia.stockcountapi.StockCountModel

internal class BindViewHolderFlag3ItemClick(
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
     * Nothing is copied from the Location item first, so the listener gets data exactly as it was
     * built. With no click listener set, the tap has no effect.
     */
    override fun onSingleClick(v: View) {
        adapter.onItemClickListener?.onItemClick(holder.itemView, data)
    }

}
