/*
 * Binds a nullable list of UspMUom rows to the base items list, showing uomCode and checking the
 * row whose uomId equals uomId. Paging adds and later removes isLoading placeholder rows in the
 * same list.
 */
package brivitia.master.product.lookup

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.uom.ListingModel.Response.UspMUom

class ProductUOMRecyclerAdapter(
    var data: ArrayList<UspMUom>?,
    var uomId: Int? = null
) : BaseItemsRecyclerAdapter<UspMUom>() {


    override fun getItemCount(): Int {
            return data?.size ?: 0
        }

    // true when data is missing or any placeholder loading item is present
    override fun getLastItemLoading(): Boolean = data?.count { it.isLoading } != 0

    /**
     * For example, three rows give 2, an empty list gives -1, and null data gives 0.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    override fun addItemLoading() {
        // Skipped entirely when data is null, leaving no placeholder to remove.
        data?.run {
            add(UspMUom().also {
                it.isLoading = true
            })
        }
    }

    /**
     * Every isLoading row goes regardless of position; only an exception makes this return false.
     */
    override fun removeItemLoading(position: Int) = try {
        data?.run { removeAll(filter { it.isLoading }) }
        true
    } catch (ex: Exception) {
        false
    }

    /**
     * Out-of-range positions throw rather than return null.
     */
    override fun getItem(position: Int): UspMUom? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.uomCode
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.uomId == uomId
    }
}
