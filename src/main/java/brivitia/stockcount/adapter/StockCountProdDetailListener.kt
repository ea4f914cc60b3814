/*
 * Groups three callback interfaces for click, remove and add events, each taking the triggering
 * view and a nullable extra, which the Callback* classes implement with lambdas.
 */
package brivitia.stockcount.adapter

import android.view.View
import brivitia.stockcount.StockCountCommon

class StockCountProdDetailListener {

    interface OnItemClickListener {
        fun onItemClick(view: View, data: StockCountCommon.Extra?)
    }

    interface OnItemRemoveListener {
        fun onItemRemove(view: View, data: StockCountCommon.Extra?)
    }

    interface OnItemAddListener {
        fun onItemAdd(view: View, data: StockCountCommon.Extra?)
    }

}
