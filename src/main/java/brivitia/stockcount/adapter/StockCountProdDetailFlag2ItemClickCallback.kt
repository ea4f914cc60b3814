/*
 * Adapts a Kotlin lambda to the detail list's OnItemClickListener, so callers can pass a function
 * instead of implementing the interface.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailListener.OnItemClickListener

/**
 * 详情列表项，内容点击回调
 *
 * @property callback Function2<View, Extra?, Unit>
 */
class StockCountProdDetailFlag2ItemClickCallback(private val callback: (view: View, data: Extra?) -> Unit) : OnItemClickListener {

	override fun onItemClick(view: View, data: Extra?) {
		callback.invoke(view, data)
	}
}
