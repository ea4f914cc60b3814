/*
 * Lists product lots as text rows for a lookup, showing prodLotCode and ticking the row whose
 * prodLotId equals the prodLotId property. Paging uses an isLoading placeholder Response that is
 * appended, detected and later removed together with any other placeholders.
 */
package brivitia.stockcount.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.stockcountapi.lookup.LookupTChkStkProdLotProdLotIdModel

class ProdLotLookupAdapter(var data: ArrayList<LookupTChkStkProdLotProdLotIdModel.Response>?
                           , var prodLotId : Int? = null
): BaseItemsRecyclerAdapter<LookupTChkStkProdLotProdLotIdModel.Response?>() {
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun addItemLoading() {
        data?.add(LookupTChkStkProdLotProdLotIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { it.isLoading } != 0
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Drops every placeholder row whatever the position; any exception turns into false.
            data?.filter { it.isLoading }?.let { data?.removeAll(it) }

            true
        } catch (e: Exception) {

            false
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItem(position: Int): LookupTChkStkProdLotProdLotIdModel.Response? {
        // Unlike getOrNull, get throws for a position outside the list, while a null list yields
        // null.
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.prodLotCode
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // If prodLotId is null, only rows whose own prodLotId is null are ticked.
        return data?.get(position)?.prodLotId == prodLotId
    }
}
