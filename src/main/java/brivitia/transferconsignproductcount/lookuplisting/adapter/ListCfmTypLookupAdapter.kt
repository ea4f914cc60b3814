/*
 * Backs a selectable recycler list of ListingCfmTypDao.Response rows for the base adapter. Rows
 * are read from the mutable data list, and a row's checked state comes from matching its cfmTyp
 * against dataSelected. A paging placeholder row flagged isLoading is appended to that same list
 * and later removed from it.
 */
package brivitia.transferconsignproductcount.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.transferconsignproductcountapi.dao.ListingCfmTypDao

class ListCfmTypLookupAdapter(
    var data: ArrayList<ListingCfmTypDao.Response>?,
    var dataSelected: ArrayList<ListingCfmTypDao.Response>?
): BaseItemsRecyclerAdapter<ListingCfmTypDao.Response>() {

    override fun addItemLoading() {
        data?.add(
            ListingCfmTypDao.Response()
                .apply {
                    this.isLoading = true
                }
        )
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // A row counts as checked when any selected entry shares its cfmTyp; a null dataSelected
        // yields 0, so the result is false.
        return dataSelected?.count { it.cfmTyp == data?.get(position)?.cfmTyp }?:0 > 0
    }

    override fun getItem(position: Int): ListingCfmTypDao.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?:0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { it.isLoading } != 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Ignores position and removes every isLoading row; filtering into a separate list
            // first avoids changing data while scanning it.
            data?.filter { it.isLoading }?.let { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }
}
