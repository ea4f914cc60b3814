/*
 * Handles a click on a row of the ProdLot adapter inside the flag-3 adapter. It forwards that
 * row's itemView and the stored Extra to the ProdLot adapter's click listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailAdapter.StockCountProdDetailFlag3Adapter
import brivitia.stockcountapi.StockCountModel.ProdItems.ProdLot

class StockCountProdDetailFlag3ProdLotItemClickListener constructor(
		private val holder: StockCountProdDetailFlag3Adapter.StockCountProdDetailFlag3ProdLotAdapter.ViewHolder,
		private val data: Extra?,
		private val adapter: StockCountProdDetailFlag3Adapter.StockCountProdDetailFlag3ProdLotAdapter,
		private val item: ProdLot
) : OnSingleClickListener() {

	override fun onSingleClick(v: View) {
		// A null click listener on the ProdLot adapter drops the click. The Extra is passed
		// unchanged.
		adapter.onItemClickListener?.onItemClick(holder.itemView, data)
	}
}
