/*
 * Adapts the activity's result and selection lists to the base item adapter. Each row shows
 * cfmTypXShow and is checked when any selected entry shares its cfmTyp. Loading placeholders are
 * ordinary Response items flagged isLoading, added to and removed from data itself.
 */
package brivitia.issue.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookuplisting.LookupListingCfmTypModel.Response

class ListCfmTypLookupAdapter(
    var data: ArrayList<Response>?,
    var dataSelected: ArrayList<Response>?
) : BaseItemsRecyclerAdapter<Response>() {

    override fun getText(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String? = data?.get(position)?.cfmTypXShow

    override fun getItem(position: Int): Response? = data?.get(position)

    /**
     * Matching by cfmTyp keeps ticks correct after a refetch fills data with new row objects.
     */
    override fun getChecked(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Boolean =
        (dataSelected?.filter { it.cfmTyp == data?.get(position)?.cfmTyp }?.size ?: 0) > 0

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * A null list reports true, as if a placeholder were present.
     */
    override fun getLastItemLoading(): Boolean = data?.filter { it.isLoading }?.isNotEmpty() ?: true

    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * Removes every placeholder, not only the one at position, and returns false if the removal
     * throws.
     */
    override fun removeItemLoading(position: Int): Boolean =
        try {
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }
            true
        } catch (e: Exception) {
            false
        }

    override fun addItemLoading() {
        data?.add(Response().apply { isLoading = true })
    }
}
