/*
 * Supplies product-type rows to BaseItemsRecyclerAdapter by position, with prodTypName as each
 * row's label. A row is checked when dataSelected contains an entry with an equal prodTypId.
 * Placeholder rows flagged isLoading are appended to and removed from the list the caller owns.
 */
package brivitia.master.product2.lookupfilter.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel

class Product2LookupFilterProdTypeAdapter(
    var data: ArrayList<LookupFilterMasterProdTypIdModel.Response>?,
    var dataSelected: ArrayList<LookupFilterMasterProdTypIdModel.Response>?
): BaseItemsRecyclerAdapter<LookupFilterMasterProdTypIdModel.Response>() {
    /**
     * Adds a blank Response flagged isLoading at the end, so getItemCount grows by one.
     */
    override fun addItemLoading() {
        data?.apply {
            add(LookupFilterMasterProdTypIdModel.Response().apply {
                isLoading = true
            })
        }
    }

    /**
     * (count ?: 0) > 0: one or more selected entries with this prodTypId give true, and a null
     * dataSelected gives false.
     */
    override fun getChecked(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Boolean {
        return dataSelected?.filter {
            it.prodTypId == data?.get(position)?.prodTypId
        }?.size ?: 0 > 0
    }

    override fun getItem(position: Int): LookupFilterMasterProdTypIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    // Without data the last item counts as loading
    override fun getLastItemLoading(): Boolean {
        // Scans the whole list, so a flagged row anywhere makes this true; an empty list gives
        // false.
        return data?.none { it.isLoading == true } != true
    }

    override fun getText(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String? {
        return data?.get(position)?.prodTypName
    }

    /**
     * position is ignored and all flagged rows go at once; a null data list still returns true.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.apply {
                removeAll(filter {
                    it.isLoading == true
                })
            }
            true
        } catch (e: Exception){
            false
        }
    }

}
