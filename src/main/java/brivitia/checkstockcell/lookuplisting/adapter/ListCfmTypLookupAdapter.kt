/*
 * Supplies a base list adapter with row text and ticked state drawn from the data list that the
 * activity shares with it. A row counts as ticked when dataSelected holds an entry with the same
 * cfmTyp. Loading placeholders are rows flagged isLoading, and they are added to and removed from
 * data itself.
 */
package brivitia.checkstockcell.lookuplisting.adapter

import brivitia.checkstockcellapi.lookup.LookupListingCfmTypModel
import brivitia.common.adapter.BaseItemsRecyclerAdapter

class ListCfmTypLookupAdapter(var data: ArrayList<LookupListingCfmTypModel.Response>?,
                              var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?): BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response?>() {

    override fun getItem(position: Int): LookupListingCfmTypModel.Response? {
        return data?.get(position)
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // A row is checked when any selected entry shares its cfmTyp. A null dataSelected counts
        // as nothing selected.
        return (dataSelected?.count { it.cfmTyp == data?.get(position)?.cfmTyp } ?: 0) > 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    override fun getLastItemLoading(): Boolean {
        // True whenever any placeholder row is present in data.
        return data?.count { it.isLoading } != 0
    }

    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every placeholder is removed, whatever position is passed in. The result is false
            // only when an exception is caught.
            val listRemove = data?.filter { it.isLoading }?.toList()
            if (listRemove != null) {
                data?.removeAll(listRemove)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
