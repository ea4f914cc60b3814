/*
 * Handles the remove action on a flag-3 pallet row by forwarding the row's itemView and the stored
 * Extra to the adapter's remove listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailAdapter.StockCountProdDetailFlag3Adapter
import brivitia.stockcountapi.StockCountModel.ProdItems

class StockCountProdDetailFlag3PalletItemRemoveListener constructor(
		private val holder: StockCountProdDetailFlag3Adapter.ViewHolder,
		private val data: Extra?,
		private val adapter: StockCountProdDetailFlag3Adapter,
		private val item: ProdItems.Pallet,
		private val itemHolder: StockCountProdDetailFlag3Adapter.ViewHolder
) : OnSingleClickListener() {

	override fun onSingleClick(v: View) {
		// The Extra is passed unchanged. With no remove listener set, the action is dropped.
		adapter.onItemRemoveListener?.onItemRemove(holder.itemView, data)
	}
}
