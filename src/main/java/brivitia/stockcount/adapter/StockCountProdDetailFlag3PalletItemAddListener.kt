/*
 * Handles the add action on a flag-3 pallet row by passing the row's itemView and the Extra given
 * at construction to the adapter's add listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailAdapter.StockCountProdDetailFlag3Adapter
import brivitia.stockcountapi.StockCountModel.ProdItems

class StockCountProdDetailFlag3PalletItemAddListener constructor(
	private val holder: StockCountProdDetailFlag3Adapter.ViewHolder,
	private val data: Extra?,
	private val adapter: StockCountProdDetailFlag3Adapter,
	private val item: ProdItems.Pallet,
	private val itemHolder: StockCountProdDetailFlag3Adapter.ViewHolder
) : OnSingleClickListener() {

	override fun onSingleClick(v: View) {
		// Does nothing when no add listener is set. The data is passed without change.
		adapter.onItemAddListener?.onItemAdd(holder.itemView, data)
	}
}
