/*
 * Lists production lots to pick one from, built on BaseItemsRecyclerAdapter, and shows each lot's
 * prodLotCode. Paging relies on placeholder rows flagged isLoading: addItemLoading appends one,
 * removeItemLoading strips every one, and getLastItemLoading reports whether any remain. prodLotId
 * holds the current choice.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuProdLotProdLotIdModel

class ProdLotLookupAdapter(var data: ArrayList<LookupTIsuProdLotProdLotIdModel.Response>?, var prodLotId: Int? = null) : BaseItemsRecyclerAdapter<LookupTIsuProdLotProdLotIdModel.Response>() {
    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun addItemLoading() {
        data?.add(LookupTIsuProdLotProdLotIdModel.Response().apply { isLoading = true })
    }

    /**
     * The filter builds a separate list first, so removeAll never walks the list it is changing;
     * any exception turns into false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.removeAll(data?.filter { it.isLoading }?.toList() ?: listOf())
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    // Without data the list is treated as still loading
    override fun getLastItemLoading(): Boolean {
        val count = data?.count { it.isLoading } ?: return true
        return count != 0
    }

    override fun getItem(position: Int): LookupTIsuProdLotProdLotIdModel.Response? {
        return data?.get(position)
    }

    /**
     * Two nulls compare equal, so a lot without a prodLotId shows as checked when prodLotId is
     * null.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.prodLotId == prodLotId
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.prodLotCode
    }
}
