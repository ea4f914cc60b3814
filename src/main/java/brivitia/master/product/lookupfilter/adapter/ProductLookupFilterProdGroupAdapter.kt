/*
 * Lists product groups for the base recycler adapter, showing prodGrpName and marking a row
 * checked when dataSelected contains the same prodGrpId. data holds both real groups and isLoading
 * placeholder rows added during paging.
 */
package brivitia.master.product.lookupfilter.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel

class ProductLookupFilterProdGroupAdapter (
    //Main
    var data: ArrayList<LookupFilterMasterProdGrpIdModel.Response>?,
    var dataSelected : ArrayList<LookupFilterMasterProdGrpIdModel.Response>?
) : BaseItemsRecyclerAdapter<LookupFilterMasterProdGrpIdModel.Response>(){
    override fun getItem(position: Int) = data?.get(position)
    override fun getItemCount() = data?.size ?: 0
    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.prodGrpName
    override fun getChecked(holder: ViewHolder, position: Int) =
        (dataSelected?.filter{ it.prodGrpId == data?.get(position)?.prodGrpId }?.size ?: 0) > 0
    override fun addItemLoading(){
        data?.add(LookupFilterMasterProdGrpIdModel.Response().apply{
            isLoading = true
        })
    }
    override fun removeItemLoading(position: Int) = try {
        data?.removeAll(data?.filter { item -> item.isLoading }!!)
        true
    } catch (_: Exception) { false }
    /**
     * A null list reports 0, the same as a one-row list.
     */
    override fun getLastIndexItems() = data?.lastIndex ?: 0
    /**
     * True while data is null or still holds any isLoading placeholder; for example, three groups
     * plus one placeholder gives true.
     */
    override fun getLastItemLoading() = data==null || data?.filter { item -> item.isLoading }?.size!! > 0
}
