/*
 * Supplies a lookup list of LookupListingCfmTypModel.Response rows, reading counts, items and
 * display text from data. A row shows as checked when any entry in dataSelected has the same
 * cfmTyp. Paging placeholders are rows with isLoading set.
 */
package brivitia.salesordersetcompare.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupListingCfmTypModel

class ListCfmTypLookupAdapter(
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?) :
    BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response>() {

    /**
     * Ignores position and removes every isLoading row. Any exception returns false instead of
     * being thrown.
     */
    override fun removeItemLoading(position: Int) = try {
        data?.filter { it.isLoading }?.let { remove -> data?.removeAll(remove) }
        true
    } catch (ex: Exception) {
        false
    }

    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply { isLoading = true })
    }

    /**
     * A null data list reports true, as if a loading row were already there.
     */
    override fun getLastItemLoading() = data?.any { it.isLoading } ?: true

    override fun getItemCount() = data?.size ?: 0

    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun getItem(position: Int) = data?.get(position)

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // A null dataSelected counts as zero matches. A null cfmTyp on both sides still counts as
        // a match.
        return (dataSelected?.count { it.cfmTyp == data?.get(position)?.cfmTyp } ?: 0) > 0
    }

}
