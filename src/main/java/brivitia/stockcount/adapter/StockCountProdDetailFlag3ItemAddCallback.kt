/*
 * Adapts a lambda to OnItemAddListener, so each add event's view and optional Extra go straight to
 * that function.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailListener.OnItemAddListener

class StockCountProdDetailFlag3ItemAddCallback(
    private val callback: (view: View, data: Extra?) -> Unit
) : OnItemAddListener {

    override fun onItemAdd(view: View, data: Extra?) {
        callback.invoke(view, data)
    }
}
