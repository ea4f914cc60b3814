/*
 * Handles the remove action on a flag-2 detail row. It fills the given Extra with the pallet or
 * ProdLot identifiers of the item at the stored position, then reports it to the adapter's remove
 * listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailAdapter.StockCountProdDetailFlag2Adapter
import brivitia.stockcountapi.StockCountModel.ProdItems

class StockCountProdDetailFlag2ItemRemoveListener constructor(
		private val holder: StockCountProdDetailFlag2Adapter.ViewHolder,
		private val data: Extra?,
		private val adapter: StockCountProdDetailFlag2Adapter<*>,
		private val itemHolder: StockCountProdDetailFlag2Adapter.ViewHolder,
		private val position: Int
) : OnSingleClickListener() {

	override fun onSingleClick(v: View) {
		val item = adapter.getItem(position)
		// With a null Extra these assignments are skipped, but the remove listener is still
		// called.
		if (item is ProdItems.Pallet) {
			data?.palletId = item.palletId
			data?.palletCode = item.palletCode
		} else if (item is ProdItems.ProdLot) {
			data?.prodLotId = item.prodLotId
			data?.prodLotCode = item.prodLotCode
		}

		adapter.onItemRemoveListener?.onItemRemove(holder.itemView, data)
	}
}
