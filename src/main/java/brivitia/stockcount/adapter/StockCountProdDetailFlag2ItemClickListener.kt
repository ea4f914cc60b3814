/*
 * Handles a click on a flag-2 detail row. It copies the pallet or ProdLot identifiers of the row's
 * item into the given Extra, then passes that Extra to the adapter's click listener.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.common.listener.OnSingleClickListener
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailAdapter.StockCountProdDetailFlag2Adapter
import brivitia.stockcountapi.StockCountModel.ProdItems

/**
 * stockcount ProdDetail flag 2 内容点击事件
 *
 * @property holder ViewHolder
 * @property data Extra?
 * @property adapter StockCountProdDetailFlag2Adapter
 * @property itemHolder ViewHolder
 * @property position Int
 */
class StockCountProdDetailFlag2ItemClickListener constructor(
	private val holder: StockCountProdDetailFlag2Adapter.ViewHolder,
	private val data: Extra?,
	private val adapter: StockCountProdDetailFlag2Adapter<*>,
	private val itemHolder: StockCountProdDetailFlag2Adapter.ViewHolder,
	private val position: Int
) : OnSingleClickListener() {

	override fun onSingleClick(v: View) {
		// Uses the position captured at construction. Items that are neither Pallet nor ProdLot
		// leave data untouched.
		val item = adapter.getItem(position)
		if (item is ProdItems.Pallet) {
			data?.palletId = item.palletId
			data?.palletCode = item.palletCode
		} else if (item is ProdItems.ProdLot) {
			data?.prodLotId = item.prodLotId
			data?.prodLotCode = item.prodLotCode
		}

		// Sends the row's itemView, not v. If no listener is set, the Extra edits above still
		// remain.
		adapter.onItemClickListener?.onItemClick(holder.itemView, data)
	}
}
