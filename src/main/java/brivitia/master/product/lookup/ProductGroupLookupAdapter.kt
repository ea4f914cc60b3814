/*
 * Supplies product-group rows from the nullable data list to the base recycler adapter, checks the
 * row whose prodGrpId equals the selected id, and appends or removes placeholder rows flagged
 * isLoading during paging.
 */
package brivitia.master.product.lookup

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.product.LookUpMProductProdGrpIdModel

class ProductGroupLookupAdapter(
    var data: ArrayList<LookUpMProductProdGrpIdModel.Response>?,
    var prodGrpId: Int? = null,
) :
    BaseItemsRecyclerAdapter<LookUpMProductProdGrpIdModel.Response>() {

    override fun addItemLoading() {
        data?.add(LookUpMProductProdGrpIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getChecked(
        holder: ViewHolder,
        position: Int,
    ): Boolean {
        // When prodGrpId is null, any row whose prodGrpId is also null counts as checked.
        return data?.get(position)?.prodGrpId == prodGrpId
    }

    override fun getItem(position: Int): LookUpMProductProdGrpIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount() = data?.size ?: 0

    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun getLastItemLoading(): Boolean {
        // Returns false only when a non-null list holds no loading rows; a null list yields true.
        data?.count { it.isLoading }?.let { size ->
            if (size == 0) return false
        }
        return true
    }

    override fun getText(
        holder: ViewHolder,
        position: Int,
    ): String? {
        return data?.get(position)?.prodGrpName
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes every row flagged isLoading, whatever the position; an exception yields
            // false.
            data?.filter { response -> response.isLoading }
                ?.let { data?.removeAll(it) }
            true
        } catch (e: Exception) {
            false
        }
    }
}
