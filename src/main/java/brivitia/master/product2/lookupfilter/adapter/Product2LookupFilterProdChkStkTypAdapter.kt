/*
 * Serves stock-check-type rows to BaseItemsRecyclerAdapter by position and shows each row's
 * prodChkStkTypName. A row counts as checked when dataSelected holds an entry with the same
 * prodChkStkTypId. Loading placeholders are appended to and stripped from the same list the caller
 * passed in.
 */
package brivitia.master.product2.lookupfilter.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel

class Product2LookupFilterProdChkStkTypAdapter(
    var data: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>?,
    var dataSelected: ArrayList<LookupFilterMasterProdChkStkTypIdModel.Response>?
): BaseItemsRecyclerAdapter<LookupFilterMasterProdChkStkTypIdModel.Response>() {
    /**
     * Does nothing when data is null, so no placeholder appears and getLastItemLoading still
     * reports true.
     */
    override fun addItemLoading() {
        data?.apply {
            add(LookupFilterMasterProdChkStkTypIdModel.Response().apply {
                isLoading = true
            })
        }
    }

    /**
     * For example, if two selected entries share the row's id, the count is 2 and 2 > 0 gives
     * true; no match or a null dataSelected gives false.
     */
    override fun getChecked(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Boolean {
        return dataSelected?.filter {
            it.prodChkStkTypId == data?.get(position)?.prodChkStkTypId
        }?.size ?: 0 > 0
    }

    override fun getItem(position: Int): LookupFilterMasterProdChkStkTypIdModel.Response? {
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
        // An empty list gives false, and a list whose only row is a placeholder gives true.
        return data?.none { it.isLoading == true } != true
    }

    override fun getText(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String? {
        return data?.get(position)?.prodChkStkTypName
    }

    /**
     * Removes every flagged row in one pass, whatever position is passed; false comes back only if
     * an exception is thrown.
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
