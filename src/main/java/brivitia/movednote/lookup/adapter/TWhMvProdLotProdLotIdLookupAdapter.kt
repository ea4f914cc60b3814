/*
 * Supplies a product-lot lookup list to the shared items adapter, using each row's prodLotCode as
 * its text. A row is checked when its prodLotId equals the adapter's prodLotId. Paging
 * placeholders are rows flagged isLoading: they are appended one at a time and removed all
 * together.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvProdLotProdLotIdModel

class TWhMvProdLotProdLotIdLookupAdapter(
    var data: ArrayList<LookupTWhMvProdLotProdLotIdModel.Response>?,
    var prodLotId: Int? = null
): BaseItemsRecyclerAdapter<LookupTWhMvProdLotProdLotIdModel.Response?>() {
    override fun addItemLoading() {
        data?.add(LookupTWhMvProdLotProdLotIdModel.Response().apply { isLoading = true })
    }
    /**
     * When prodLotId is null, rows with a null prodLotId count as checked, and so does any
     * position while data is null.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.prodLotId == prodLotId

    }
    override fun getItem(position: Int): LookupTWhMvProdLotProdLotIdModel.Response? {
        return data?.get(position)
    }
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }
    override fun getLastItemLoading(): Boolean {
        return data?.any { row -> row.isLoading } ?: true
    }
    override fun getText(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.prodLotCode
    }
    /**
     * position is ignored. Every isLoading row is removed at once, and false is returned only if
     * that throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.filter { row -> row.isLoading }?.let { data?.removeAll(it) }
            return true
        } catch (ex: Exception) { return false }
    }
}
