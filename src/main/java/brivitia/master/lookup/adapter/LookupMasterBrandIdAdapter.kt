/*
 * Feeds brand lookup responses to the shared recycler base adapter. Each row shows brandName and
 * is checked when dataSelected holds an entry with the same brandId. Paging appends a Response
 * flagged isLoading as a placeholder row, which removeItemLoading strips later.
 */
package brivitia.master.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookup.LookupMasterBrandIdModel

class LookupMasterBrandIdAdapter(
    var data: ArrayList<LookupMasterBrandIdModel.Response>?,
    var dataSelected: ArrayList<LookupMasterBrandIdModel.Response>?
): BaseItemsRecyclerAdapter<LookupMasterBrandIdModel.Response>() {

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // Elvis binds tighter than >, so a null dataSelected counts as 0 and gives false.
        return dataSelected?.count { it.brandId  == data?.get(position)?.brandId} ?: 0 > 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.brandName
    }

    override fun addItemLoading() {
        data?.add(LookupMasterBrandIdModel.Response().apply { isLoading = true })
    }

    /**
     * Drops every isLoading row whatever position is passed; any exception yields false.
     */
    override fun removeItemLoading(position: Int) = try {
        data?.removeAll(data?.filter { it.isLoading }.orEmpty())
        true
    } catch (e: Exception) { false }

    override fun getItem(position: Int) = data?.get(position)

    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun getItemCount() = data?.size ?: 0

    override fun getLastItemLoading() = data?.any { it.isLoading } ?: true

}
