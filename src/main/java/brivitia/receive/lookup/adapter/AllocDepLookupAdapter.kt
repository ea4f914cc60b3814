/*
 * Feeds a lookup list of allocation departments from a nullable ArrayList and checks the row whose
 * depId equals the selected depId. Paging works by appending a placeholder row flagged isLoading
 * and later removing every flagged row.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvAllocDepIdModel

class AllocDepLookupAdapter(
    var data: ArrayList<LookupTRcvAllocDepIdModel.Response>?,
    var depId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTRcvAllocDepIdModel.Response>() {

    override fun addItemLoading() {
        data?.add(LookupTRcvAllocDepIdModel.Response().apply {
            isLoading = true
        })
    }

    /**
     * Both ids are nullable, so a row with a null depId counts as checked while no depId is
     * selected.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean = data?.get(position)?.depId == depId
    override fun getItem(position: Int): LookupTRcvAllocDepIdModel.Response? = data?.get(position)
    override fun getItemCount(): Int = data?.size ?: run { 0 }
    override fun getLastIndexItems(): Int = data?.lastIndex ?: run { 0 }
    /**
     * Returns true when data is null.
     */
    override fun getLastItemLoading(): Boolean = data?.any { it.isLoading } ?: run { true }
    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.depName

    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.removeAll(data!!.toList().filter { it.isLoading })
        } catch (_: Exception) {
            return false
        }
        return true
    }
}
