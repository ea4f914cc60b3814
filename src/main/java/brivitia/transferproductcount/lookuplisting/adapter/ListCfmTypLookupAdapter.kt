/*
 * Backs the lookup list with two lists the activity owns. Rows come from data, and a row shows
 * checked when any entry in dataSelected has the same cfmTyp. Paging placeholder rows are items
 * with isLoading set. The activity may replace both lists, so the next bind uses whatever lists
 * they point to then.
 */
package brivitia.transferproductcount.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.transferproductcountapi.dao.ListingCfmTypDao

class ListCfmTypLookupAdapter(
    var data: ArrayList<ListingCfmTypDao.Response>?,
    var dataSelected: ArrayList<ListingCfmTypDao.Response>?
) : BaseItemsRecyclerAdapter<ListingCfmTypDao.Response>() {
    //region INITIAL
    override fun addItemLoading() {
        this.data?.add(ListingCfmTypDao.Response().also { it.isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean = try {
        this.data?.run {
            // Every loading placeholder is removed, wherever it sits, so the position argument is
            // not used.
            removeAll(filter { it.isLoading })
        }

        true
    } catch (_: Exception) {
        false
    }

    override fun getItemCount(): Int = this.data?.size ?: 0

    override fun getItem(position: Int): ListingCfmTypDao.Response? = this.data?.get(position)

    override fun getLastIndexItems(): Int = this.data?.lastIndex ?: 0

    override fun getLastItemLoading(): Boolean = this.data?.count { it.isLoading } != 0
    //endregion

    //region CREATE VIEW HOLDER
    override fun getText(holder: ViewHolder, position: Int): String? = this.data?.get(position)?.cfmTypXShow

    /**
     * Matching by cfmTyp keeps rows checked when the selection holds parcelled or restored copies
     * and not the same objects.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean = (this.dataSelected?.count { selectedItem ->
        selectedItem.cfmTyp == this.data?.get(position)?.cfmTyp
    } ?: 0) > 0
    //endregion
}
