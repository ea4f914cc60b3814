/*
 * Presents assortment lookup rows by assortName and checks the row whose assortId equals the
 * assortId held by the adapter. While more pages load, a Response with isLoading set is appended
 * as a placeholder and later removed. Because every member goes through the nullable data list, a
 * null list shows zero rows.
 */
package brivitia.issue.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.issueapi.lookup.LookupTIsuProdAssortIdModel

class ProdAssortLookupAdapter(
    var data: ArrayList<LookupTIsuProdAssortIdModel.Response>?,
    var assortId: Int? = null,
) : BaseItemsRecyclerAdapter<LookupTIsuProdAssortIdModel.Response>() {

    override fun getItem(position: Int): LookupTIsuProdAssortIdModel.Response? {
        return data?.get(position)
    }

    override fun getText(holder: ViewHolder, position: Int): String? {
        return data?.get(position)?.assortName
    }

    /**
     * With no list at all, this reports loading as true.
     */
    override fun getLastItemLoading(): Boolean = data?.any { it.isLoading } ?: true

    override fun getLastIndexItems(): Int = data?.lastIndex ?: 0

    /**
     * The position argument is unused, and every loading placeholder is removed. A thrown
     * exception becomes false.
     */
    override fun removeItemLoading(position: Int) = try {
        val items = data?.filter { it.isLoading }
        if (items != null) data?.removeAll(items)
        true
    } catch (e: Exception) {
        false
    }

    override fun addItemLoading() {
        data?.add(LookupTIsuProdAssortIdModel.Response().apply { isLoading = true })
    }

    override fun getItemCount(): Int = data?.size ?: 0

    /**
     * If assortId is null, rows whose assortId is also null show as checked.
     */
    override fun getChecked(holder: ViewHolder, position: Int) = data?.get(position)?.assortId == assortId
}
