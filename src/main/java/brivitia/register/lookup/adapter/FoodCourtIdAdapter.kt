/*
 * Supplies ship-place lookup rows to the shared BaseItemsRecyclerAdapter and marks as checked the
 * row whose shipPlaceId equals the adapter's shipPlaceId. It can add a Response flagged isLoading
 * to the end of the list and later remove it.
 */
package brivitia.register.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.registerapi.lookup.LookupMBranchShipPlaceIdModel

class FoodCourtIdAdapter(var data: ArrayList<LookupMBranchShipPlaceIdModel.Response>?, var shipPlaceId: Int? = null
): BaseItemsRecyclerAdapter<LookupMBranchShipPlaceIdModel.Response>() {
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // If both sides are null (no selection and a row without an id) the row counts as checked.
        return data?.get(position)?.shipPlaceId == shipPlaceId
    }

    override fun getItem(position: Int) = data?.get(position)

    override fun getItemCount() = data?.size ?: 0

    override fun getLastIndexItems() = data?.lastIndex ?: 0

    /**
     * True when at least one row is flagged isLoading; the placeholder can sit anywhere in data.
     */
    override fun getLastItemLoading() = data?.count { it.isLoading } != 0

    override fun getText(holder: ViewHolder, position: Int) = getItem(position)?.shipPlaceName?.toString()

    override fun addItemLoading() {
        data?.add(LookupMBranchShipPlaceIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Ignores position and drops every isLoading row; it returns false only if removal
            // throws.
            data?.removeAll(data?.filter { it.isLoading } ?: listOf())
            true
        } catch (e:Exception) { false }
    }
}
