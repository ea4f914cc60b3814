/*
 * Lists final update stock types from a nullable ArrayList and checks the row that matches
 * finUpdStkTypId. The overrides below add and remove isLoading rows, which serve as paging
 * placeholders.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvFinUpdStkTypIdModel

class FinUpdStkTypLookupAdapter(
    var data: ArrayList<LookupTRcvFinUpdStkTypIdModel.Response>?,
    var finUpdStkTypId: Int? = null,
) :
    BaseItemsRecyclerAdapter<LookupTRcvFinUpdStkTypIdModel.Response>() {

    override fun addItemLoading() {
        data?.add(LookupTRcvFinUpdStkTypIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean =
        data?.get(position)?.finUpdStkTypId == finUpdStkTypId

    override fun getItem(position: Int): LookupTRcvFinUpdStkTypIdModel.Response? =
        data?.get(position)

    override fun getItemCount(): Int = data?.size ?: run { 0 }
    /**
     * An empty list gives -1 here, while null data gives 0.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: run { 0 }
    override fun getLastItemLoading(): Boolean =
        data?.any { it.isLoading } ?: run { true }

    override fun getText(holder: ViewHolder, position: Int) =
        data?.get(position)?.finUpdStkTypName

    /**
     * The position argument is ignored and every isLoading row is removed. The rows to drop are
     * filtered from a toList copy, not from the list being modified, and any exception returns
     * false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.removeAll(data!!.toList().filter { it.isLoading })
        } catch (_: Exception) {
            return false
        }
        return true
    }
}
