/*
 * Backs a checkable recycler list of lookup entries by giving each row its display text and its
 * checked state, which comes from matching cfmTyp against dataSelected. It also adds and removes
 * placeholder rows flagged isLoading while more entries load. All members read the shared,
 * nullable data list by position.
 */
package brivitia.tripplancompare.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.tripplancompareapi.lookup.LookupListingCfmTypModel

class ListCfmTypLookupAdapter(
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?
) : BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response?>() {

    override fun getText(holder: ViewHolder, position: Int): String? =
        data?.get(position)?.cfmTypXShow

    // An item is checked when its type appears among the selected items
    override fun getChecked(holder: ViewHolder, position: Int): Boolean =
        (if (dataSelected != null) {
            dataSelected?.count { item -> item.cfmTyp == data?.get(position)?.cfmTyp } ?: 0
        } else 0) > 0

    /**
     * True when any entry is a placeholder, and also when data is null.
     */
    override fun getLastItemLoading(): Boolean =
        if (data != null) data?.count { item ->
            item.isLoading
        } != 0
        else true

    override fun getItem(position: Int): LookupListingCfmTypModel.Response? =
        data?.get(position)

    override fun getItemCount(): Int =
        data?.size ?: 0

    /**
     * An empty list gives -1 here, but a null list gives 0.
     */
    override fun getLastIndexItems(): Int =
        data?.lastIndex ?: 0

    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean = try {
        // Strips every placeholder wherever it sits; position is ignored, and true is returned
        // even if nothing was removed.
        data?.filter { item -> item.isLoading }?.toList()?.let { data?.removeAll(it) }
        true
    } catch (e: Exception) {
        false
    }

}
