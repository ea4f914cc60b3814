/*
 * Supplies sale job rows to BaseItemsRecyclerAdapter through its override hooks, with data as the
 * single source for the count, the items and the labels. A row is checked when its saleJobId
 * matches saleJobId, and saleJobNo is its text. A temporary row with isLoading set marks pending
 * paging, and removeItemLoading drops all such rows at once.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuSaleJobIdModel

class SaleJobLookupAdapter(

    var data: ArrayList<LookupTIsuSaleJobIdModel.Response>?,
    var saleJobId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTIsuSaleJobIdModel.Response>() {

    override fun addItemLoading() {
        data?.add(LookupTIsuSaleJobIdModel.Response().apply {
            isLoading = true

        })
    }


    override fun getChecked(
        holder: ViewHolder,
        position: Int,
    ): Boolean { return data?.get(position)?.saleJobId == saleJobId }

    override fun getItem(position: Int): LookupTIsuSaleJobIdModel.Response? { return data?.get(position) }

    override fun getItemCount(): Int { return data?.size ?: 0 }

    /**
     * For 3 rows this returns 2, and for none it returns -1.
     */
    override fun getLastIndexItems(): Int { return data?.size ?.minus(1) ?: 0 }

    /**
     * True if at least one placeholder is anywhere in the list, not only in the last position.
     */
    override fun getLastItemLoading(): Boolean { return data?.count { it.isLoading } != 0 }

    override fun getText(holder: ViewHolder, position: Int): String? { return data?.get(position)?.saleJobNo }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.let { data?.removeAll(it) }

            true
        } catch (e: Exception) {
            false
        }
    }
}
