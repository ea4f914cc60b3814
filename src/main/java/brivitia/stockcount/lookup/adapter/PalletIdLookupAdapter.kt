/*
 * Supplies pallet lookup rows to the shared list adapter base. It checks the row whose palletId
 * equals the selected palletId and shows that row's palletCode as its text. Paging appends a
 * loading placeholder to data and later strips all placeholders.
 */
package brivitia.stockcount.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.stockcountapi.lookup.LookupTChkStkProdPalletIdModel

class PalletIdLookupAdapter(
    var data: ArrayList<LookupTChkStkProdPalletIdModel.Response>?,
    var palletId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTChkStkProdPalletIdModel.Response?>() {

    override fun getItem(position: Int): LookupTChkStkProdPalletIdModel.Response? {
        return data?.getOrNull(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // Null data yields 0, while an empty list yields -1, since lastIndex is size minus one.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return data?.count { item ->
            item.isLoading
        } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.palletId == palletId
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return getItem(position)?.palletCode
    }

    override fun addItemLoading() {
        data?.add(LookupTChkStkProdPalletIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every placeholder is removed, whatever position is passed; the result is false only
            // if the removal throws.
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
