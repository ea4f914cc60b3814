/*
 * Supplies a base recycler adapter with lookup rows from data, and marks a row checked when an
 * entry in dataSelected has the same cfmTyp. Loading placeholders are Response objects with
 * isLoading set; addItemLoading appends them and removeItemLoading drops them.
 */
package brivitia.shipment.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentapi.lookuplisting.LookupListingCfmTypModel

class ListCfmTypLookupAdapter(
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?
) :
    BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response?>() {

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        var countCheckd = 0
        dataSelected?.forEach {
            // Matching uses cfmTyp alone, so duplicate selections still just give true.
            if (it.cfmTyp == data?.get(position)?.cfmTyp) countCheckd += 1
        }
        return countCheckd > 0
    }

    override fun getLastItemLoading(): Boolean {
        // When data is null this compares null with 0 and so returns true.
        return data?.count { it.isLoading } != 0
    }

    override fun addItemLoading() {
        val baseModel = LookupListingCfmTypModel.Response()
        baseModel.isLoading = true
        data?.add(baseModel)
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every loading row is removed, whatever position is passed.
            data?.filter {
                it.isLoading
            }?.let {
                data?.removeAll(it)
            }
            true
        } catch (_: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupListingCfmTypModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }
}
