/*
 * Feeds product-type lookup responses to the shared recycler base adapter. A row shows prodTypName
 * and is checked when dataSelected holds an entry with an equal prodTypId. Paging adds a trailing
 * Response flagged isLoading, which removeItemLoading takes out.
 */
package brivitia.master.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookup.LookupMasterProdTypIdModel

class LookupMasterProdTypeIdAdapter(
    var data: ArrayList<LookupMasterProdTypIdModel.Response>?,
    var dataSelected: ArrayList<LookupMasterProdTypIdModel.Response>?
): BaseItemsRecyclerAdapter<LookupMasterProdTypIdModel.Response>() {

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // Elvis is evaluated before the comparison: (count ?: 0) > 0.
        return dataSelected?.count { it.prodTypId  == data?.get(position)?.prodTypId} ?: 0 > 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.prodTypName
    }

    override fun addItemLoading() {
        data?.add(LookupMasterProdTypIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int) = try {
        data?.removeAll(data?.filter { it.isLoading }.orEmpty())
        true
    } catch (e: Exception) { false }

    override fun getItem(position: Int) = data?.get(position)

    /**
     * An empty list gives lastIndex -1, while a null list gives 0.
     */
    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun getItemCount() = data?.size ?: 0

    override fun getLastItemLoading() = data?.any { it.isLoading } ?: true

}
