/*
 * Feeds warehouse lookup results into the shared item adapter. The row whose whId equals the
 * selected whId is marked checked, and each row is labelled with its code and name. Paging appends
 * and strips placeholder rows flagged isLoading.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvWhIdModel

class WarehouseLookupAdapter(
    var data: ArrayList<LookupTRcvWhIdModel.Response>?,
    var whId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTRcvWhIdModel.Response>() {

    override fun getLastIndexItems(): Int =
        data?.lastIndex ?: 0

    override fun getLastItemLoading(): Boolean =
        data?.count { it.isLoading == true } != 0

    /**
     * The placeholder is an empty Response with only isLoading set, so getLastItemLoading and
     * removeItemLoading can find it; nothing is added while data is null.
     */
    override fun addItemLoading() {
        data?.add(
            LookupTRcvWhIdModel.Response().apply {
                isLoading = true
            }
        )
    }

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
        data?.get(position)?.whId == whId

    /**
     * Reads the row twice and joins code and name with one space, so code A1 and name Main give
     * "A1 Main".
     */
    override fun getText(holder: ViewHolder, position: Int) =
        "${data?.get(position)?.whCode} ${data?.get(position)?.whName}"

    override fun getItemCount(): Int = data?.size ?: 0
}
