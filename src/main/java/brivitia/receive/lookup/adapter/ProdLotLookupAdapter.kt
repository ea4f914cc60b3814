/*
 * Drives a lot-selection list over a nullable ArrayList of prod lot responses, marking the row
 * whose prodLotId equals the stored prodLotId and labelling rows by prodLotCode. Placeholder rows
 * flagged isLoading stand in for pending pages until removeItemLoading clears them.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvProdLotProdLotIdModel

class ProdLotLookupAdapter (var data: ArrayList<LookupTRcvProdLotProdLotIdModel.Response>?,
                            var prodLotId: Int? = null) : BaseItemsRecyclerAdapter<LookupTRcvProdLotProdLotIdModel.Response>(){

    override fun addItemLoading() {
        data?.add(LookupTRcvProdLotProdLotIdModel.Response().apply {
            this.isLoading = true
        })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return (data?.get(position)?.prodLotId == prodLotId)
    }

    override fun getItem(position: Int): LookupTRcvProdLotProdLotIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        // A null list shows no rows.
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    // No data at all counts as still loading
    override fun getLastItemLoading(): Boolean {
        return data?.any { it.isLoading == true } ?: true
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.prodLotCode
    }

    /**
     * Every flagged row is removed wherever it sits; position is not consulted. Any exception
     * during removal is swallowed and reported as false.
     */
    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.filter { it.isLoading == true }?.let {
                data?.removeAll(it)
            }
            return true
        } catch (e: Exception) {
        }
        return false
    }
}
