/*
 * Feeds a selectable list of location lookup responses to the shared items adapter base. While
 * more rows are expected, a placeholder response flagged isLoading is appended, and it is stripped
 * again afterwards. Each row shows locationName and is checked when its locationId equals the
 * locationId passed to the adapter.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel

class TWhMvToLocationIdLookupAdapter(var data: ArrayList<LookupTWhMvToLocationIdModel.Response>?,
                                      var locationId: Int? = null) :
    BaseItemsRecyclerAdapter<LookupTWhMvToLocationIdModel.Response>() {

    override fun addItemLoading() {
        this.data?.add(LookupTWhMvToLocationIdModel.Response().apply { isLoading = true })
    }

    /**
     * The position argument is ignored and every flagged placeholder is removed. Filtering them
     * into a separate list first means data is not changed while it is being scanned, and any
     * exception is reported as false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            (data?.filter { it.isLoading })?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupTWhMvToLocationIdModel.Response? {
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
        return this.getItem(position)?.locationName
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return this.data?.get(position)?.locationId == this.locationId
    }
}
