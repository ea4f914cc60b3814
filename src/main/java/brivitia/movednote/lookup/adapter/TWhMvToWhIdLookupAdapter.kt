/*
 * Applies the same pattern to warehouse lookup responses. The nullable data list backs item count
 * and lookup, and a response flagged isLoading is appended as a temporary row and cleared later.
 * Each row shows whName and is checked when its whId equals the whId held by the adapter.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel

class TWhMvToWhIdLookupAdapter(var data: ArrayList<LookupTWhMvToWhIdModel.Response>?,
                                      var whId: Int? = null) :
    BaseItemsRecyclerAdapter<LookupTWhMvToWhIdModel.Response>() {

    override fun addItemLoading() {
        this.data?.add(LookupTWhMvToWhIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            (data?.filter { it.isLoading })?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupTWhMvToWhIdModel.Response? {
        // Returns null only when data itself is null; a position outside the list makes get throw
        // instead of returning null.
        return this.data?.get(position)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return this.data?.count { it.isLoading } != 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return this.getItem(position)?.whName
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return this.data?.get(position)?.whId == this.whId
    }
}
