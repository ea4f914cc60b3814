/*
 * Lists pallet locations from a nullable ArrayList and checks a row when its locationId equals the
 * selected locationId. Placeholder rows flagged isLoading mark a page that is still pending.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvPalletLocationIdModel

class LocationLookupAdapter(
    var data: ArrayList<LookupTRcvPalletLocationIdModel.Response>?,
    var locationId: Int? = null
) :
    BaseItemsRecyclerAdapter<LookupTRcvPalletLocationIdModel.Response>() {

    /**
     * Appends a blank Response with isLoading set, so getLastItemLoading returns true until
     * removeItemLoading strips that row.
     */
    override fun addItemLoading() {
        data?.add(LookupTRcvPalletLocationIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean =
        data?.get(position)?.locationId == locationId

    override fun getItem(position: Int): LookupTRcvPalletLocationIdModel.Response? =
        data?.get(position)

    /**
     * Null data counts as zero rows, so nothing is rendered.
     */
    override fun getItemCount(): Int = data?.size ?: run { 0 }
    override fun getLastIndexItems(): Int = data?.lastIndex ?: run { 0 }
    override fun getLastItemLoading(): Boolean =
        data?.any { it.isLoading } ?: run { true }

    /**
     * Shows locationName, or null if the row has none.
     */
    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.locationName

    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.removeAll(data!!.toList().filter { it.isLoading })
        } catch (_: Exception) {
            return false
        }
        return true
    }
}
