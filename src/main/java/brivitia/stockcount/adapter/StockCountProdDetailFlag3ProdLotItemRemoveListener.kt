/*
 * Handles the remove action on a ProdLot row, forwarding that row's itemView and the stored Extra
 * to the ProdLot adapter's remove listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailAdapter.StockCountProdDetailFlag3Adapter
import brivitia.stockcountapi.StockCountModel.ProdItems.ProdLot

class StockCountProdDetailFlag3ProdLotItemRemoveListener constructor(
		private val holder: StockCountProdDetailFlag3Adapter.StockCountProdDetailFlag3ProdLotAdapter.ViewHolder,
		private val data: Extra?,
		private val adapter: StockCountProdDetailFlag3Adapter.StockCountProdDetailFlag3ProdLotAdapter,
		private val item: ProdLot
) : OnSingleClickListener() {

	override fun onSingleClick(v: View) {
		// A null remove listener on the ProdLot adapter drops the action. The Extra is passed
		// unchanged.
		adapter.onItemRemoveListener?.onItemRemove(holder.itemView, data)
	}
}
