/*
 * Adapts a lambda to OnItemRemoveListener for ProdLot rows, passing each remove event's view and
 * optional Extra to the function.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailListener.OnItemRemoveListener

class StockCountProdDetailFlag3ProdLotItemRemoveCallback(
		private val callback: (view: View, data: Extra?) -> Unit
) : OnItemRemoveListener {

	override fun onItemRemove(view: View, data: Extra?) {
		callback.invoke(view, data)
	}
}
