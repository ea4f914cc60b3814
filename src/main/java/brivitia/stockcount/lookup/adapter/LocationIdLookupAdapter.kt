/*
 * Supplies location lookup rows to the shared list adapter base. It checks the row whose
 * locationId equals the selected locationId and shows that row's locationName. Paging appends a
 * loading placeholder to data and later removes all placeholders from it.
 */
package brivitia.stockcount.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.stockcountapi.lookup.LookupTChkStkProdLocationIdModel

class LocationIdLookupAdapter(
    var data: ArrayList<LookupTChkStkProdLocationIdModel.Response>?,
    var locationId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTChkStkProdLocationIdModel.Response?>() {

    override fun getItem(position: Int): LookupTChkStkProdLocationIdModel.Response? {
        // getOrNull returns null for a position outside data, and getText relies on this rather
        // than indexing data directly.
        return data?.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { item ->
            item.isLoading
        } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // When locationId is unset, any row whose locationId is null counts as checked, since null
        // equals null.
        return data?.get(position)?.locationId == locationId
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.locationName
    }

    override fun addItemLoading() {
        data?.add(LookupTChkStkProdLocationIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
