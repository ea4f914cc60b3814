/*
 * Adapts a Kotlin lambda to the add-listener interface: onItemAdd passes its view and nullable
 * extra straight to the stored callback.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon

class CallbackOnItemAddListener(
    private val callback: (listenerView: View, data: StockCountCommon.Extra?) -> Unit
) : StockCountProdDetailListener.OnItemAddListener {

    override fun onItemAdd(view: View, data: StockCountCommon.Extra?) {
        callback.invoke(view, data)
    }

}
