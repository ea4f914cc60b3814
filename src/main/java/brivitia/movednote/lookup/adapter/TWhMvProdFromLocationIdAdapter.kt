/*
 * Supplies the base recycler adapter with location rows from LookupTWhMvProdFromLocationIdModel,
 * labelled by locationName. A row is checked when its locationId equals the locationId field. A
 * placeholder row flagged isLoading is appended by addItemLoading and removed by
 * removeItemLoading.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel

class TWhMvProdFromLocationIdAdapter(
    var data: ArrayList<LookupTWhMvProdFromLocationIdModel.Response>?,
    var locationId: Int? = null
)
    : BaseItemsRecyclerAdapter<LookupTWhMvProdFromLocationIdModel.Response>() {
    override fun getItem(position: Int): LookupTWhMvProdFromLocationIdModel.Response? {
        return this.data?.get(position)
    }

    override fun getChecked(
        holder: ViewHolder,
        position: Int
    ): Boolean {
        // With locationId 5, only rows whose locationId is 5 are checked. A null locationId field
        // checks every row whose locationId is null.
        return data?.get(position)?.locationId == locationId
    }

    override fun getLastItemLoading(): Boolean {
        return this.data?.any { it.isLoading } ?: true
    }

    override fun getText(
        holder: ViewHolder,
        position: Int
    ): String? {
        return getItem(position)?.locationName
    }

    override fun getItemCount(): Int {
        return this.data?.size ?: 0
    }

    override fun addItemLoading() {
        this.data?.add(
            LookupTWhMvProdFromLocationIdModel.Response().apply { isLoading = true }
        )
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // The position argument is ignored and every isLoading row is removed. Only an
            // exception returns false.
            this.data?.removeAll(this.data?.filter { it.isLoading } ?: listOf())
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, and an empty list gives -1.
        return this.data?.lastIndex ?: 0
    }
}
