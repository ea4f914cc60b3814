/*
 * Lists warehouses for a lookup through BaseItemsRecyclerAdapter's hooks, and every hook reads its
 * rows from data. The checked row is the one whose whId matches whId, and its label joins whCode
 * and whName. A placeholder row with isLoading set is appended while paging and is removed by
 * removeItemLoading.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuWhIdModel

class WarehouseLookupAdapter(
    var data: ArrayList<LookupTIsuWhIdModel.Response>?,
    var whId: Int? = null
    ) : BaseItemsRecyclerAdapter<LookupTIsuWhIdModel.Response>() {

    override fun addItemLoading() { data?.add(LookupTIsuWhIdModel.Response().apply { isLoading = true }) }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean { return data?.get(position)?.whId == whId }

    override fun getItem(position: Int): LookupTIsuWhIdModel.Response? { return data?.get(position) }

    override fun getItemCount(): Int { return data?.size ?: 0 }

    override fun getLastIndexItems(): Int { return data?.size?.minus(1) ?: 0 }

    override fun getLastItemLoading(): Boolean { return data?.count { it.isLoading } != 0 }

    /**
     * Uses let rather than ?.let, so a missing row or field appears in the template as the text
     * null.
     */
    override fun getText(holder: ViewHolder, position: Int): String? { return data?.get(position).let { "${it?.whCode} ${it?.whName}" } }

    override fun removeItemLoading(position: Int): Boolean  {
        return try {
            // Removes every isLoading row whatever position is passed, and reports any exception
            // as false.
            data?.filter { it.isLoading }?.let { data?.removeAll(it) }

            true
        } catch (e: Exception) {
            false
        }
    }
}
