/*
 * Feeds a recycler list of product rows from a nullable mutable list, where a placeholder row
 * flagged isLoading stands in for a page still being fetched. The base adapter calls
 * addItemLoading before a fetch and removeItemLoading after it, and reads counts, items and row
 * text from that same list. No row is ever shown as checked.
 */
package brivitia.shipmentconfirm.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentconfirm.R
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel

class LookupTShipCfmShortProdIdAdapter(
    var data: ArrayList<LookupTShipCfmShortProdIdModel.Response>?
) :
    BaseItemsRecyclerAdapter<LookupTShipCfmShortProdIdModel.Response?>() {

    override fun addItemLoading() {
        data?.add(LookupTShipCfmShortProdIdModel.Response().apply {
            isLoading = true
        })
    }

    /**
     * Removes every isLoading row whatever position is passed; with null data nothing is removed
     * and the result is still true.
     */
    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.removeAll(data!!.filter { it.isLoading })

            true
        } catch (e: Exception) {

            false
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItem(position: Int): LookupTShipCfmShortProdIdModel.Response? {
        return data?.get(position)
    }

    override fun getLastIndexItems(): Int {

        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {

        return data?.count { it.isLoading } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {

        return false
    }

    override fun getText(holder: ViewHolder, position: Int): String? {

        return data?.get(position)?.prodName

    }

    override fun getText2(holder: ViewHolder, position: Int): String? {

        return "${holder.context.getString(R.string.unit)} : ${data?.get(position)?.uomIdXShow}"

    }

}
