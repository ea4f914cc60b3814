/*
 * Feeds a selectable list of location responses from a nullable ArrayList; the row whose
 * locationId matches the stored locationId is checked, and its locationName is the row text.
 * Loading placeholders are ordinary Response objects flagged isLoading, appended and removed by
 * the paired loading methods.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvProdLocationIdModel

class ProdLocationLookupAdapter (var data: ArrayList<LookupTRcvProdLocationIdModel.Response>?,
                                 var locationId: Int? = null) : BaseItemsRecyclerAdapter<LookupTRcvProdLocationIdModel.Response>(){

    override fun addItemLoading() {
        data?.add(LookupTRcvProdLocationIdModel.Response().apply {
            this.isLoading = true
        })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return (data?.get(position)?.locationId == locationId)
    }

    override fun getItem(position: Int): LookupTRcvProdLocationIdModel.Response? {
        // ArrayList.get throws for a position outside 0 to size-1; only a null list yields null
        // here.
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    // No data at all counts as still loading
    override fun getLastItemLoading(): Boolean {
        return data?.any { it.isLoading == true } ?: true
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.locationName
    }

    override fun removeItemLoading(position: Int): Boolean {
        try {
            // filter copies the matches first, so removeAll does not change the list while it is
            // being scanned.
            data?.filter { it.isLoading == true }?.let {
                data?.removeAll(it)
            }
            return true
        } catch (e: Exception) {
        }
        return false
    }
}
