/*
 * Adapts a nullable list of stock-check-type lookup rows to BaseItemsRecyclerAdapter with a single
 * selection. A row is checked when its prodChkStkTypId equals this adapter's prodChkStkTypId, and
 * its text is prodChkStkTypName. Loading placeholders are Responses with isLoading set, appended
 * and removed as in the other lookup adapters.
 */
package brivitia.master.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookup.LookupProdChkStkTypIdModel

class LookupProdChkStkTypIdAdapter(
    var data: ArrayList<LookupProdChkStkTypIdModel.Response>?,
    var prodChkStkTypId: Int?)
    : BaseItemsRecyclerAdapter<LookupProdChkStkTypIdModel.Response>() {

    override fun addItemLoading() {
        data?.add( LookupProdChkStkTypIdModel.Response().also {
            it.isLoading = true })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // getOrNull tolerates positions past the end. When prodChkStkTypId is null the row id is
        // compared with false, so no row counts as checked.
        return data?.getOrNull(position)?.prodChkStkTypId == (prodChkStkTypId ?: false)
    }

    override fun getItem(position: Int): LookupProdChkStkTypIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.any { it.isLoading } ?: true
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.prodChkStkTypName
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes all loading rows whatever position is given, and returns false only if the
            // removal throws.
            data?.removeAll(data?.filter { it.isLoading } ?: listOf())
            true
        }catch (ex: Exception){ false }
    }
}
