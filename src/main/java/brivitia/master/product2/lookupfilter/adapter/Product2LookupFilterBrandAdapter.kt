/*
 * Serves a brand list to BaseItemsRecyclerAdapter by position and marks a row checked when its
 * brandId matches any entry in dataSelected. Both lists are held by reference, so adding or
 * removing placeholder rows changes the caller's list too.
 */
package brivitia.master.product2.lookupfilter.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel

class Product2LookupFilterBrandAdapter(
    var data: ArrayList<LookupFilterMasterBrandIdModel.Response>?,
    var dataSelected: ArrayList<LookupFilterMasterBrandIdModel.Response>?
): BaseItemsRecyclerAdapter<LookupFilterMasterBrandIdModel.Response>() {
    override fun addItemLoading() {
        data?.apply {
            add(LookupFilterMasterBrandIdModel.Response().apply {
                isLoading = true
            })
        }
    }

    /**
     * Elvis binds tighter than the comparison, so this reads (matchCount ?: 0) > 0; a null
     * dataSelected gives false.
     */
    override fun getChecked(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Boolean {
        return dataSelected?.filter {
            it.brandId == data?.get(position)?.brandId
        }?.size ?: 0 > 0
    }

    override fun getItem(position: Int): LookupFilterMasterBrandIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * A null list gives 0, but an empty list gives -1.
     */
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    // Without data the last item counts as loading
    override fun getLastItemLoading(): Boolean {
        // True once any row, not only the last, has isLoading set; an empty list gives false.
        return data?.none { it.isLoading == true } != true
    }

    override fun getText(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String? {
        return data?.get(position)?.brandName
    }

    /**
     * The position is not used: every isLoading row is removed, and true is returned even when
     * data is null.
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
