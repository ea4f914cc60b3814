/*
 * Shows a nullable list of LookupMProdPackUomIdModel responses in the base items list, labelling
 * rows by uomCode and checking the row whose uomId equals the adapter's uomId. Paging appends a
 * placeholder row flagged isLoading, then strips every such row later.
 */
package brivitia.master.product.lookup

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.product.LookupMProdPackUomIdModel

class ProductUOMLookupRecyclerAdapter(
    var data: ArrayList<LookupMProdPackUomIdModel.Response>?,
    var uomId: Int? = null
) : BaseItemsRecyclerAdapter<LookupMProdPackUomIdModel.Response>() {

    override fun getItemCount(): Int {
            return data?.size ?: 0
        }

    // true when data is missing or any placeholder loading item is present
    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading } != 0

    /**
     * A null list gives 0, while an empty list gives -1 from lastIndex.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    override fun addItemLoading() {
        // With null data nothing is added, so getItemCount stays 0.
        data?.run {
            add(LookupMProdPackUomIdModel.Response().also {
                it.isLoading = true
            })
        }
    }

    /**
     * The position is unused: every isLoading row is removed, and true returns even when none
     * matched.
     */
    override fun removeItemLoading(position: Int) = try {
        data?.run { removeAll(filter { it.isLoading }) }
        true
    } catch (ex: Exception) {
        false
    }

    override fun getItem(position: Int): LookupMProdPackUomIdModel.Response? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.uomCode
    }

    /**
     * A placeholder row takes part in this comparison like any other row.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.uomId == uomId
    }
}
