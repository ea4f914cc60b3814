/*
 * Lists units of measure as text rows for a lookup, showing uomCode and ticking the row whose
 * uomId equals the uomId property. Paging uses an isLoading placeholder Response that is appended,
 * detected and then removed together with any other placeholders.
 */
package brivitia.stockcount.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.stockcountapi.lookup.LookupTChkStkProdUomIdModel

class UomLookupAdapter(var data: ArrayList<LookupTChkStkProdUomIdModel.Response>?
                       , var uomId : Int? = null
): BaseItemsRecyclerAdapter<LookupTChkStkProdUomIdModel.Response?>() {
    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun addItemLoading() {
        data?.add(LookupTChkStkProdUomIdModel.Response().apply {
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

    override fun getItem(position: Int): LookupTChkStkProdUomIdModel.Response? {
        // Throws for a position outside the list; a null list yields null.
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.uomCode
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // If uomId is null, only rows whose own uomId is null are ticked.
        return data?.get(position)?.uomId == uomId
    }
}
