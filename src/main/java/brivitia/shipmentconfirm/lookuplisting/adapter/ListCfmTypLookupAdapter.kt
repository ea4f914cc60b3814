/*
 * Backs a recycler list of confirmation-type lookup rows. The base adapter asks it for the count,
 * the items, the row text and the checked state, and it answers from data. dataSelected is used
 * only to decide which rows show as checked, by matching cfmTyp. Loading placeholder rows are
 * appended to data itself, so they count as items until they are removed.
 */
package brivitia.shipmentconfirm.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentconfirmapi.lookuplisting.LookupListingCfmTypModel

class ListCfmTypLookupAdapter(
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?

) : BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response?>() {
    override fun getItemCount() = data?.size ?: 0

    override fun getItem(position: Int) = data?.get(position)

    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply { isLoading = true })
    }

    /**
     * The position argument is ignored. Every row flagged isLoading is removed, and the method
     * returns false only if the removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.run {
                data?.removeAll(this)
            }
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getLastItemLoading() = data?.count { it.isLoading } != 0

    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.cfmTypXShow

    /**
     * A row is checked when any selected entry shares its cfmTyp. A null dataSelected gives a
     * count of 0, so the row is unchecked.
     */
    override fun getChecked(holder: ViewHolder, position: Int) = dataSelected?.count{ it.cfmTyp== data?.get(position)?.cfmTyp}?:0 > 0
}
