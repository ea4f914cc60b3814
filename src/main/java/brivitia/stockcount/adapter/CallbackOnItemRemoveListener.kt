/*
 * Adapts a Kotlin lambda to the remove-listener interface: onItemRemove passes its view and
 * nullable extra straight to the stored callback.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon

class CallbackOnItemRemoveListener(
    private val callback: (listenerView: View, data: StockCountCommon.Extra?) -> Unit
) : StockCountProdDetailListener.OnItemRemoveListener {

    override fun onItemRemove(view: View, data: StockCountCommon.Extra?) {
        callback.invoke(view, data)
    }

}
