/*
 * Feeds a list of receive order reference lookup results into the shared item adapter. The row
 * whose trackRefId equals the selected trackRefId is marked checked, and each row is labelled with
 * its trackRefNo. Paging appends and strips placeholder rows flagged isLoading.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvRcvOrdRefIdModel

class RcvOrdRefLookupAdapter(
    var data: ArrayList<LookupTRcvRcvOrdRefIdModel.Response>?,
    var trackRefId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTRcvRcvOrdRefIdModel.Response>() {

    /**
     * Falls back to 0 when data is null; an empty list gives -1.
     */
    override fun getLastIndexItems(): Int =
        data?.lastIndex ?: 0

    override fun getLastItemLoading(): Boolean =
        data?.count { it.isLoading == true } != 0

    override fun addItemLoading() {
        data?.add(
            LookupTRcvRcvOrdRefIdModel.Response().apply {
                isLoading = true
            }
        )
    }

    /**
     * Ignores position and removes every isLoading placeholder, not just one.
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
        data?.get(position)?.trackRefId == trackRefId

    override fun getText(holder: ViewHolder, position: Int) =
        data?.get(position)?.trackRefNo

    override fun getItemCount(): Int = data?.size ?: 0
}
