/*
 * Supplies the shared recycler base with rows for unit-of-measure lookup results, showing uomName
 * per row. The data list is mutated in place: addItemLoading appends a Response flagged isLoading,
 * and removeItemLoading strips every flagged entry. A row is checked when its uomId equals the
 * selected uomId.
 */
package brivitia.movednote.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel

class TWhMvProdUomIdLookupAdapter(
        var data: ArrayList<LookupTWhMvProdUomIdModel.Response>?,
        var uomId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTWhMvProdUomIdModel.Response>() {

    override fun getItemCount(): Int = data?.size ?: 0

    override fun getText(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): String? {
        getItem(position)?.let {
            return it.uomName
        }
        return null
    }

    override fun getItem(position: Int): LookupTWhMvProdUomIdModel.Response? =
            data?.get(position)


    /**
     * Returns 0 when data is null and -1 when it is empty.
     */
    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    override fun addItemLoading() {
        data?.let {
            val progressBar = LookupTWhMvProdUomIdModel.Response()
            progressBar.isLoading = true
            it.add(progressBar)
        }
    }

    /**
     * Position is not used; every isLoading entry goes, and the result is false only if removal
     * throws.
     */
    override fun removeItemLoading(position: Int): Boolean =
            try {
                data?.filter { it.isLoading }?.let {

                    data?.removeAll(it)
                }

                true
            } catch (e: Exception) {
                false
            }

    /**
     * A null list makes this true, because null count is compared with 0.
     */
    override fun getLastItemLoading(): Boolean = data?.filter { it.isLoading }?.count() != 0

    /**
     * Goes through getItem, so a null list with a null selected uomId marks the row checked.
     */
    override fun getChecked(holder: BaseItemsRecyclerAdapter.ViewHolder, position: Int): Boolean = getItem(position)?.uomId == uomId

}
