/*
 * Supplies a lookup list of driver choices to the shared recycler base adapter, reading straight
 * from the nullable data list and labelling each row with driverIdXShow. Paging uses placeholder
 * Response rows flagged isLoading, which addItemLoading appends and removeItemLoading strips out.
 */
package brivitia.trip.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.tripapi.lookup.LookupTTripDriverIdModel

class TTripDriverIdLookupAdapter(
    var data: ArrayList<LookupTTripDriverIdModel.Response>?,
    var driverId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTTripDriverIdModel.Response?>() {

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItem(position: Int): LookupTTripDriverIdModel.Response? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        val item = getItem(position)
        return item?.driverIdXShow
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // Two nulls compare equal, so with no selected driverId any item lacking a driverId shows
        // as checked.
        return data?.get(position)?.driverId == driverId
    }

    override fun getLastIndexItems(): Int {
        // A non-null empty list gives -1 here, while a null list gives 0.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { it.isLoading } != 0
    }

    override fun addItemLoading() {
        data?.add(LookupTTripDriverIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        try {
            val items = data?.filter { it.isLoading }
            if (items != null)
                data?.removeAll(items)
            return true
        } catch (ex: Exception) {
            return false
        }
    }

}
