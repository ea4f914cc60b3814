/*
 * Lists production locations to pick one from, built on BaseItemsRecyclerAdapter. Paging uses
 * placeholder rows flagged isLoading: addItemLoading appends one, removeItemLoading strips every
 * one, and getLastItemLoading reports whether any remain. locationId holds the current choice, and
 * getChecked compares each row against it.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuProdLocationIdModel

class ProdLocationLookupAdapter(var data: ArrayList<LookupTIsuProdLocationIdModel.Response>?, var locationId: Int? = null) : BaseItemsRecyclerAdapter<LookupTIsuProdLocationIdModel.Response>() {
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun addItemLoading() {
        data?.add(LookupTIsuProdLocationIdModel.Response().apply { isLoading = true })
    }

    /**
     * A null list gives 0, but an empty list gives -1 from lastIndex; three rows give 2.
     */
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    // Without data the list is treated as still loading
    override fun getLastItemLoading(): Boolean {
        val count = data?.count { it.isLoading } ?: return true
        return count != 0
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.removeAll(data?.filter { it.isLoading }?.toList() ?: listOf())
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getItem(position: Int): LookupTIsuProdLocationIdModel.Response? {
        return data?.get(position)
    }

    /**
     * Kotlin == on two nulls is true, so a row with no locationId shows as checked while nothing
     * is selected.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.locationId == locationId
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.locationName
    }
}
