/*
 * Supplies assort lookup rows to the shared list adapter base and marks as checked the row whose
 * assortId equals the selected one. Paging appends a loading placeholder to the mutable data list
 * and later strips all placeholders, so every method reads and changes that one list, which may be
 * null.
 */
package brivitia.stockcount.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.stockcountapi.lookup.LookupTChkStkProdAssortIdModel

class AssortLookupAdapter(
    var data: java.util.ArrayList<LookupTChkStkProdAssortIdModel.Response>?,
    var assortId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTChkStkProdAssortIdModel.Response?>() {
    override fun getItem(position: Int): LookupTChkStkProdAssortIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // True if any entry, not only the last one, is flagged as loading.
        return data?.count { it.isLoading } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.assortId == assortId
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.assortName
    }

    override fun addItemLoading() {
        data?.add(LookupTChkStkProdAssortIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes every flagged placeholder and ignores position; filter copies them first, so
            // the list is not changed while it is being scanned.
            data?.filter { it.isLoading }?.let {
                data?.removeAll(it)
            }
            true
        } catch (e: Exception) {
            false
        }
    }
}
