/*
 * Adapts product type responses to the base recycler adapter, naming rows by prodTypName and
 * checking those whose prodTypId appears in dataSelected. Placeholder rows flagged isLoading are
 * appended to and removed from the same data list.
 */
package brivitia.master.product.lookupfilter.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel

class ProductLookupFilterProdTypeAdapter (
    //Main
    var data: ArrayList<LookupFilterMasterProdTypIdModel.Response>?,
    var dataSelected : ArrayList<LookupFilterMasterProdTypIdModel.Response>?
) : BaseItemsRecyclerAdapter<LookupFilterMasterProdTypIdModel.Response>(){
    /**
     * Reads straight from data, so positions include any loading placeholder.
     */
    override fun getItem(position: Int) = data?.get(position)
    override fun getItemCount() = data?.size ?: 0
    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.prodTypName
    override fun getChecked(holder: ViewHolder, position: Int) =
        (dataSelected?.filter{ it.prodTypId == data?.get(position)?.prodTypId}?.size ?: 0) > 0
    /**
     * Nothing is added when data is null, since the add is a safe call.
     */
    override fun addItemLoading(){
        data?.add(LookupFilterMasterProdTypIdModel.Response().apply{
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
