/*
 * Backs a recycler list of LookupListingCfmTypModel.Response rows, showing each row's cfmTypXShow
 * text and checking it when dataSelected holds an entry with the same cfmTyp. Loading placeholders
 * are appended as rows flagged isLoading and later removed together.
 */
package brivitia.receive.lookuplisting.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookuplisting.LookupListingCfmTypModel

class ListCfmTypLookupAdapter (
    var data: ArrayList<LookupListingCfmTypModel.Response>?,
    var dataSelected: ArrayList<LookupListingCfmTypModel.Response>?,
) : BaseItemsRecyclerAdapter<LookupListingCfmTypModel.Response>() {

    /**
     * A null list gives 0, but an empty list gives -1 through lastIndex.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    override fun getItemCount(): Int = data?.size ?: 0

    // true when there is no data or any item is a loading placeholder
    override fun getLastItemLoading(): Boolean = data?.none { it.isLoading } != true

    override fun getItem(position: Int): LookupListingCfmTypModel.Response? {
        return data?.get(position)
    }

    override fun addItemLoading() {
        data?.add(LookupListingCfmTypModel.Response().apply { isLoading = true })
    }

    /**
     * Removes every isLoading row, whatever the position argument; returns false only if filtering
     * or removal throws.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.filter { it.isLoading }?.also { data?.removeAll(it) }
            true
        } catch (ex: Exception) {
            false
        }
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.cfmTypXShow
    }

    /**
     * Matches by cfmTyp value, not by object identity, so a separate copy of a row still counts as
     * checked; a null dataSelected gives false.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return if (this.dataSelected != null) this.dataSelected?.count {
            it.cfmTyp == this@ListCfmTypLookupAdapter.data?.get(
                position)?.cfmTyp
        }!! > 0 else false
    }
}
