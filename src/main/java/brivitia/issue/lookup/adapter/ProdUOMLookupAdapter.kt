/*
 * Backs a unit-of-measure lookup list through BaseItemsRecyclerAdapter's hooks, and all of them
 * read the nullable data list. The row whose uomId equals uomId is reported as checked, and each
 * row shows its uomCode. Paging adds a placeholder row marked isLoading at the end, which
 * removeItemLoading clears.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuProdUomIdModel

class ProdUOMLookupAdapter(
    var data: ArrayList<LookupTIsuProdUomIdModel.Response>?,
    var uomId: Int? = null
): BaseItemsRecyclerAdapter<LookupTIsuProdUomIdModel.Response>() {

    override fun addItemLoading() {
        data?.add(LookupTIsuProdUomIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return data?.get(position)?.uomId == uomId
    }

    override fun getItem(position: Int): LookupTIsuProdUomIdModel.Response? {
        return data?.get(position)
    }

    override fun getItemCount(): Int { return data?.size ?: 0 }

    override fun getLastIndexItems(): Int { return (data?.size?.minus(1) ?: 0) }

    /**
     * With data null, count yields null, which is not equal to 0, so this reports true.
     */
    override fun getLastItemLoading(): Boolean {return data?.count { it.isLoading } != 0 }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.uomCode
    }

    /**
     * position is unused: every placeholder goes, and any exception becomes a false result instead
     * of propagating.
     */
    override fun removeItemLoading(position: Int) : Boolean {
        return try {
            data?.filter{ it.isLoading }?.let { data?.removeAll(it) }
            true
        } catch (e: Exception) { false }
    }
}
