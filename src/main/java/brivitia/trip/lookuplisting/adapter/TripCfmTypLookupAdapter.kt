/*
 * Feeds cfmTyp rows to the shared list adapter base, reading rows from data and check state from
 * dataSelected; both lists belong to the activity and are swapped in by reassigning these
 * properties. A row counts as checked when any selected item has the same cfmTyp, so picked items
 * need not be the same objects as the fetched ones. Loading rows are extra Response entries
 * flagged isLoading, added to and removed from data itself.
 */
package brivitia.trip.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.tripapi.lookup.LookupListingCfmTypModel

class TripCfmTypLookupAdapter(
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?
) : BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response?>() {
    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply {
            isLoading = true
        })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return (dataSelected?.count { it.cfmTyp == data?.get(position)?.cfmTyp }
            ?: 0) > 0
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

    override fun getLastItemLoading(): Boolean {
        return data?.count { it.isLoading } != 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // The position argument is not used; every loading placeholder is removed, and false
            // is returned only if removal throws.
            data?.filter { it.isLoading }?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }
}
