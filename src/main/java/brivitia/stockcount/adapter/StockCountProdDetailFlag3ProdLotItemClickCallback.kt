/*
 * Adapts a lambda to OnItemClickListener for ProdLot rows, passing each click's view and optional
 * Extra to the function.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailListener.OnItemClickListener

class StockCountProdDetailFlag3ProdLotItemClickCallback(
		private val callback: (view: View, data: Extra?) -> Unit
) : OnItemClickListener {

	override fun onItemClick(view: View, data: Extra?) {
		callback.invoke(view, data)
	}
}
