/*
 * Recycler adapter for choosing a source location. It holds a replaceable list of lookup rows and
 * the selected locationId, and gives BaseItemsRecyclerAdapter each row's text, its checked state
 * and the paging hooks. While a page is loading, a placeholder Response with isLoading set is
 * added to the end of the same list and later taken out again.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvFromLocationIdModel

/**
 * Source location lookup list; the row whose locationId equals the selected one shows as checked.
 */
class TWhMvFromLocationIdLookupAdapter(
    private var data: ArrayList<LookupTWhMvFromLocationIdModel.Response>?,
    private var locationId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTWhMvFromLocationIdModel.Response>() {

    fun setData(data: ArrayList<LookupTWhMvFromLocationIdModel.Response>?) {
        this.data = data
    }

    fun setLocationId(locationId: Int?) {
        this.locationId = locationId
    }

    override fun addItemLoading() {
        this.data?.add(LookupTWhMvFromLocationIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            (data?.filter { it.isLoading })?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupTWhMvFromLocationIdModel.Response? {
        return this.data?.get(position)
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1, while a null list gives 0.
        return this.data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return this.data?.count { it.isLoading } != 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return this.getItem(position)?.locationNameCN
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // Two null ids compare equal, so when nothing is selected, a row with a null locationId
        // shows as checked.
        return this.data?.get(position)?.locationId == this.locationId
    }
}
