/*
 * Shows department lookup rows from a nullable list, labelling each row with its depName and
 * marking as checked the row whose depId equals the selected depId. For paging, a Response flagged
 * isLoading is appended as a placeholder row and later removed. Every list operation passes
 * through data, so a null list shows zero rows.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuAllocDepIdModel

class AllocDepLookupAdapter(
    var data: ArrayList<LookupTIsuAllocDepIdModel.Response>?,
    var depId: Int? = null,
) : BaseItemsRecyclerAdapter<LookupTIsuAllocDepIdModel.Response>() {

    override fun getItem(position: Int): LookupTIsuAllocDepIdModel.Response? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.depName
    }

    /**
     * A null list counts as still loading.
     */
    override fun getLastItemLoading(): Boolean = data?.any { it.isLoading } ?: true

    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * The position argument is ignored, and every isLoading entry is removed. Any exception
     * returns false instead of being thrown.
     */
    override fun removeItemLoading(position: Int) = try {
        val items = data?.filter { it.isLoading }
        if (items != null) data?.removeAll(items)
        true
    } catch (e: Exception) {
        false
    }

    override fun addItemLoading() {
        data?.add(LookupTIsuAllocDepIdModel.Response().apply { isLoading = true })
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * Uses Kotlin equality, so when the selected depId is null, rows whose depId is null are also
     * checked.
     */
    override fun getChecked(holder: ViewHolder, position: Int) = data?.get(position)?.depId == depId
}
