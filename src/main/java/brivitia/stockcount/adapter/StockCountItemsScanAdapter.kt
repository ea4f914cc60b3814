/*
 * Serves a nullable list of StockCountItemsScan to BaseItemsScanAdapter, answering each position
 * query from the item's isSelected, text and title. A null list or an out-of-range position yields
 * null, zero or an empty string instead of throwing.
 */
package brivitia.stockcount.adapter

import brivitia.common.adapter.BaseItemsScanAdapter
import brivitia.stockcount.model.StockCountItemsScan

class StockCountItemsScanAdapter(
    var data: ArrayList<StockCountItemsScan>?
) : BaseItemsScanAdapter<StockCountItemsScan?>() {

    override fun getItem(position: Int): StockCountItemsScan? {
        return data?.getOrNull(
            index = position
        )
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * Returns null for a null list and -1 for an empty one.
     */
    override fun getLastIndex(): Int? {
        return data?.lastIndex
    }

    override fun getSelected(holder: ViewHolder, position: Int): Boolean? {
        return data?.getOrNull(
            index = position
        )?.isSelected
    }

    override fun getText(holder: ViewHolder, position: Int): String {
        return data?.getOrNull(
            index = position
        )?.text ?: ""
    }

    override fun getTitle(holder: ViewHolder, position: Int): String {
        return data?.getOrNull(
            index = position
        )?.title ?: ""
    }
}
