/*
 * Feeds a pallet list to BaseItemsRecyclerAdapter's hooks, and every hook reads its rows from the
 * mutable data list. A row counts as checked when its palletId equals palletId, and palletCode is
 * its label. While paging, addItemLoading appends a placeholder row flagged isLoading, and
 * removeItemLoading later strips that row out.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuProdPalletIdModel

class ProdPalletLookupAdapter(
    var data: ArrayList<LookupTIsuProdPalletIdModel.Response>?,
    var palletId: Int? = null): BaseItemsRecyclerAdapter<LookupTIsuProdPalletIdModel.Response>() {

    override fun addItemLoading() {
        data?.add(LookupTIsuProdPalletIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getChecked( holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.palletId == palletId
    }

    override fun getItem(position: Int): LookupTIsuProdPalletIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * An empty list gives -1, while a null list gives 0.
     */
    override fun getLastIndexItems(): Int { return (data?.size?.minus(1) ?: 0) }

    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading } != 0

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.palletCode
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every placeholder is removed whatever position is passed, and a null list still
            // yields true.
            data?.filter{ it.isLoading }?.let { data?.removeAll(it) }
            true
        } catch (e: Exception) { false }
    }

}
