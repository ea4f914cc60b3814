/*
 * Supplies stock-check-type rows to the base recycler adapter, labelled by prodChkStkTypName, with
 * the checked state found by matching prodChkStkTypId against dataSelected. A paging placeholder
 * is appended to data as a blank Response with isLoading set, and is removed again by filtering on
 * that flag.
 */
package brivitia.master.product.lookupfilter.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel

class ProductLookupFilterProdChkStkTypAdapter (
    //Main
    var data: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>?,
    var dataSelected : ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>?
) : BaseItemsRecyclerAdapter<LookupFilterMasterProdChkStkTypIdModel.Response>(){
    override fun getItem(position: Int) = data?.get(position)
    override fun getItemCount() = data?.size ?: 0
    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.prodChkStkTypName
    /**
     * Matching is by id, so a selected entry held in another list still ticks the row; a null
     * dataSelected counts as zero matches.
     */
    override fun getChecked(holder: ViewHolder, position: Int) =
        (dataSelected?.filter{ it.prodChkStkTypId == data?.get(position)?.prodChkStkTypId}?.size ?: 0) > 0
    override fun addItemLoading(){
        data?.add(LookupFilterMasterProdChkStkTypIdModel.Response().apply{
            isLoading = true
        })
    }
    override fun removeItemLoading(position: Int) = try {
        data?.removeAll(data?.filter { item -> item.isLoading }!!)
        true
    } catch (_: Exception) { false }
    override fun getLastIndexItems() = data?.lastIndex ?: 0
    override fun getLastItemLoading() = data==null || data?.filter { item -> item.isLoading }?.size!! > 0
}
