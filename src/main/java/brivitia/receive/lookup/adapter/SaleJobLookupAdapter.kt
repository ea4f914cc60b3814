/*
 * Feeds sale job lookup results into the shared item adapter. The row whose saleJobId equals the
 * selected saleJobId is marked checked, and each row is labelled with its saleJobNo. Paging
 * appends and strips placeholder rows flagged isLoading.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvSaleJobIdModel

class SaleJobLookupAdapter(
    var data: ArrayList<LookupTRcvSaleJobIdModel.Response>?,
    var saleJobId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTRcvSaleJobIdModel.Response>() {

    override fun getLastIndexItems(): Int =
        data?.lastIndex ?: 0

    /**
     * For a non-null list, this is true when any row is a placeholder, wherever that row sits in
     * the list.
     */
    override fun getLastItemLoading(): Boolean =
        data?.count { it.isLoading == true } != 0

    override fun addItemLoading() {
        data?.add(
            LookupTRcvSaleJobIdModel.Response().apply {
                isLoading = true
            }
        )
    }

    /**
     * Filters first and then removes, so the list is not changed while it is being scanned;
     * position plays no part.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            val copies = data?.filter { it.isLoading == true }
            data?.run {
                if (copies != null) {
                    removeAll(copies)
                }
            }
            return true
        } catch (e: Exception) {
            return false
        }
    }

    override fun getItem(position: Int) = data?.get(position)

    override fun getChecked(holder: ViewHolder, position: Int) =
        data?.get(position)?.saleJobId == saleJobId

    override fun getText(holder: ViewHolder, position: Int) =
        data?.get(position)?.saleJobNo

    override fun getItemCount(): Int = data?.size ?: 0
}
