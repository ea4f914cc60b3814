/*
 * Lists pallet lookup rows by palletCode and adds a second line with the number of on-hand entries
 * tied to each pallet. It reads that count, and the checked state, from the current page data held
 * by IssueSingleton. The lookup list never drives selection here: a row is checked when its
 * palletId already appears among the products on the current page. Loading placeholders are
 * Response objects with isLoading set, appended and removed like the other lookups.
 */
package brivitia.issue.lookup.adapter

import android.content.Context
import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issueapi.lookup.LookupTIsuPalletPalletIdModel
import brivitia.masterapi.lookup.VLookupOnhandAllModel

class PalletLookupAdapter(
    var data: ArrayList<LookupTIsuPalletPalletIdModel.Response>?,
    var context: Context
) : BaseItemsRecyclerAdapter<LookupTIsuPalletPalletIdModel.Response>() {

    override fun getItem(position: Int): LookupTIsuPalletPalletIdModel.Response? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.palletCode
    }

    // Number of on-hand entries taken from this pallet
    override fun getText2(holder: ViewHolder, position: Int): String? {
        // Filters the current page's vLookupOnhandAllResponse by fromPalletId equal to this row's
        // palletId. For example, three entries with fromPalletId 7 give 3 for the pallet whose id
        // is 7.
        val count = IssueSingleton.instance?.currentPageData?.dataReferent?.vLookupOnhandAllResponse?.filter { it.fromPalletId == data?.get(position)?.palletId }?.count()
        // The count is placed between the two string resources.
        return context.getString(R.string.product_list) + " : $count ${context.getString(R.string.list)}"
    }

    /**
     * A null list is treated as loading.
     */
    override fun getLastItemLoading(): Boolean = data?.any { it.isLoading } ?: true

    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * Drops every isLoading placeholder, whatever position is passed, and returns false on any
     * exception.
     */
    override fun removeItemLoading(position: Int) = try {
        val items = data?.filter { it.isLoading }
        if (items != null) data?.removeAll(items)
        true
    } catch (e: Exception) {
        false
    }

    override fun addItemLoading() {
        data?.add(LookupTIsuPalletPalletIdModel.Response().apply { isLoading = true })
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getChecked(holder: ViewHolder, position: Int) : Boolean {
        var result = false
        // Gathers palletIds from each tIsuProd on the current page, skipping nulls. If any link in
        // the singleton chain is null, the row is left unchecked.
        val palletIds = IssueSingleton.instance?.currentPageData?.isuProd?.mapNotNull { it.tIsuProd }?.mapNotNull { it.palletId } ?: return result
        // For example, with palletIds [4, 9], a row with palletId 9 is checked and a row with
        // palletId 5 is not.
        if (palletIds.contains(data?.get(position)?.palletId)) result = true
        return result
    }
}
