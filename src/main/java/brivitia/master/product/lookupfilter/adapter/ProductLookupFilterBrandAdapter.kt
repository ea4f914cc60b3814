/*
 * Backs a brand pick list for the base recycler adapter: rows come from data, their label is
 * brandName, and a row shows checked when dataSelected holds a brand with the same brandId.
 * Loading placeholders are Response rows flagged isLoading that share the data list with real
 * brands.
 */
package brivitia.master.product.lookupfilter.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel

class ProductLookupFilterBrandAdapter (
    //Main
    var data: ArrayList<LookupFilterMasterBrandIdModel.Response>?,
    var dataSelected : ArrayList<LookupFilterMasterBrandIdModel.Response>?
) : BaseItemsRecyclerAdapter<LookupFilterMasterBrandIdModel.Response>(){
    override fun getItem(position: Int) = data?.get(position)
    override fun getItemCount() = data?.size ?: 0
    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.brandName
    override fun getChecked(holder: ViewHolder, position: Int) =
        (dataSelected?.filter{ it.brandId == data?.get(position)?.brandId }?.size ?: 0) > 0
    override fun addItemLoading(){
        data?.add(LookupFilterMasterBrandIdModel.Response().apply{
            isLoading = true
        })
    }
    /**
     * Drops every isLoading row no matter which position is passed, and returns true on success or
     * false if anything throws.
     */
    override fun removeItemLoading(position: Int) = try {
        data?.removeAll(data?.filter { item -> item.isLoading }!!)
        true
    } catch (_: Exception) { false }
    override fun getLastIndexItems() = data?.lastIndex ?: 0
    override fun getLastItemLoading() = data==null || data?.filter { item -> item.isLoading }?.size!! > 0
}
