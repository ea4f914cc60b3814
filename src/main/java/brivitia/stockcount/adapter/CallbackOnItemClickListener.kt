/*
 * Adapts a Kotlin lambda to the click-listener interface: onItemClick passes its view and nullable
 * extra straight to the stored callback.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon

class CallbackOnItemClickListener(
    private val callback: (listenerView: View, data: StockCountCommon.Extra?) -> Unit
) : StockCountProdDetailListener.OnItemClickListener {

    override fun onItemClick(view: View, data: StockCountCommon.Extra?) {
        callback.invoke(view, data)
    }

}
