/*
 * Backs a vehicle lookup list for the shared recycler base adapter: rows come from the nullable
 * data list, display vehicleIdXShow, and are checked when their vehicleId equals the current
 * vehicleId. A loading row added by addItemLoading stays in data until removeItemLoading filters
 * out all isLoading entries.
 */
package brivitia.trip.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.tripapi.lookup.LookupTTripVehicleIdModel

class TTripVehicleIdLookupAdapter(
    var data: ArrayList<LookupTTripVehicleIdModel.Response>?,
    var vehicleId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTTripVehicleIdModel.Response?>() {

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItem(position: Int): LookupTTripVehicleIdModel.Response? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        val item = getItem(position)
        return item?.vehicleIdXShow
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.vehicleId == vehicleId
    }

    override fun getLastIndexItems(): Int {
        // An empty list yields -1 here, while a null list yields 0.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { it.isLoading } != 0
    }

    override fun addItemLoading() {
        data?.add(LookupTTripVehicleIdModel.Response().apply { isLoading = true })
    }

    /**
     * Collecting the placeholders with filter before calling removeAll avoids changing the list
     * while iterating it; any exception is turned into a false result.
     */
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
