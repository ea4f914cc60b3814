/*
 * Lists order reference lookup rows, labelling each row with its trackRefNo and checking the row
 * whose trackRefId matches the selected trackRefId. A Response with isLoading set stands in as the
 * loading row while more items are fetched, and it is stripped again afterwards. A null data list
 * yields a count of zero and a last index of zero.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefIdModel

class IsuOrdRefLookupAdapter(
    var data: ArrayList<LookupTIsuIsuOrdRefIdModel.Response>?,
    var trackRefId: Int? = null,
) : BaseItemsRecyclerAdapter<LookupTIsuIsuOrdRefIdModel.Response>() {

    override fun getItem(position: Int): LookupTIsuIsuOrdRefIdModel.Response? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.trackRefNo
    }

    /**
     * Returns true when data is null, as if a load were pending.
     */
    override fun getLastItemLoading(): Boolean = data?.any { it.isLoading } ?: true

    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * Removes every placeholder regardless of position, and reports false if removal throws.
     */
    override fun removeItemLoading(position: Int) = try {
        val items = data?.filter { it.isLoading }
        if (items != null) data?.removeAll(items)
        true
    } catch (e: Exception) {
        false
    }

    override fun addItemLoading() {
        data?.add(LookupTIsuIsuOrdRefIdModel.Response().apply { isLoading = true })
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * A null trackRefId on both sides counts as a match.
     */
    override fun getChecked(holder: ViewHolder, position: Int) = data?.get(position)?.trackRefId == trackRefId
}
