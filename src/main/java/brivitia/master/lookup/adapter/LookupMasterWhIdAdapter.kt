/*
 * Adapts a nullable list of warehouse lookup rows to BaseItemsRecyclerAdapter. A row counts as
 * checked when dataSelected holds a row with the same whId, and its text is whName. A loading
 * placeholder is a Response with isLoading set. addItemLoading appends it and removeItemLoading
 * takes it out.
 */
package brivitia.master.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookup.LookupMasterWhIdModel

class LookupMasterWhIdAdapter(
    var data: ArrayList<LookupMasterWhIdModel.Response>?,
    var dataSelected: ArrayList<LookupMasterWhIdModel.Response>?) : BaseItemsRecyclerAdapter<LookupMasterWhIdModel.Response>() {

    override fun addItemLoading() {
        data?.add( LookupMasterWhIdModel.Response().also {
            it.isLoading = true
        })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return (dataSelected?.count {
            it.whId == data?.get(position)?.whId } ?: 0 ) > 0
    }

    override fun getItem(position: Int): LookupMasterWhIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // When data is null this returns true, as if a loading row were present.
        return data?.any { it.isLoading } ?: true
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.whName
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Ignores position and drops every loading row. It returns true even when data is
            // null, since the call is then skipped.
            data?.removeAll(data?.filter { it.isLoading } ?: listOf())
            true
        }catch (ex: Exception){
            false
        }
    }
}
