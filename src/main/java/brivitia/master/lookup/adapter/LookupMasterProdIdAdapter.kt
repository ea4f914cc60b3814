/*
 * Feeds product lookup responses to the shared recycler base adapter. Rows show prodName and are
 * checked when dataSelected contains an entry whose prodId matches. Loading is shown by appending
 * a Response marked isLoading, removed again by removeItemLoading.
 */
package brivitia.master.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookup.LookupMasterProdIdModel

class LookupMasterProdIdAdapter(
    var data: ArrayList<LookupMasterProdIdModel.Response>?,
    var dataSelected: ArrayList<LookupMasterProdIdModel.Response>?
): BaseItemsRecyclerAdapter<LookupMasterProdIdModel.Response>() {

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // Each bind scans all of dataSelected; a null list counts as zero, so the row stays
        // unchecked.
        return dataSelected?.count { it.prodId  == data?.get(position)?.prodId} ?: 0 > 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.prodName
    }

    override fun addItemLoading() {
        data?.add(LookupMasterProdIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int) = try {
        // Removes all placeholders, not only the one at position; null data still returns true.
        data?.removeAll(data?.filter { it.isLoading }.orEmpty())
        true
    } catch (e: Exception) { false }

    override fun getItem(position: Int) = data?.get(position)

    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun getItemCount() = data?.size ?: 0

    override fun getLastItemLoading() = data?.any { it.isLoading } ?: true

}
