/*
 * Feeds product-group lookup responses to the shared recycler base adapter. A row shows
 * prodGrpName and is ticked if dataSelected has an entry with the same prodGrpId. While more rows
 * load, a Response with isLoading set sits at the end until removeItemLoading clears it.
 */
package brivitia.master.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookup.LookupMasterProdGrpIdModel

class LookupMasterProdGrpIdAdapter(
    var data: ArrayList<LookupMasterProdGrpIdModel.Response>?,
    var dataSelected: ArrayList<LookupMasterProdGrpIdModel.Response>?
): BaseItemsRecyclerAdapter<LookupMasterProdGrpIdModel.Response>() {

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // Reads as (count ?: 0) > 0, so duplicates in dataSelected still give true.
        return dataSelected?.count { it.prodGrpId  == data?.get(position)?.prodGrpId} ?: 0 > 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.prodGrpName
    }

    override fun addItemLoading() {
        data?.add(LookupMasterProdGrpIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int) = try {
        data?.removeAll(data?.filter { it.isLoading }.orEmpty())
        true
    } catch (e: Exception) { false }

    override fun getItem(position: Int) = data?.get(position)

    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun getItemCount() = data?.size ?: 0

    /**
     * With a null list this reports true, as if a placeholder were present.
     */
    override fun getLastItemLoading() = data?.any { it.isLoading } ?: true

}
