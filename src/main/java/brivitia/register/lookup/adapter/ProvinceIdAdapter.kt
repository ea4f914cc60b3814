/*
 * Supplies province lookup rows to BaseItemsRecyclerAdapter, labels each row with provinceNameCN
 * and checks the row whose provinceId equals the adapter's provinceId. It can add a Response
 * flagged isLoading to the end of the list and later remove it.
 */
package brivitia.register.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.registerapi.lookup.LookupMBranchProvinceIdModel

class ProvinceIdAdapter(var data: ArrayList<LookupMBranchProvinceIdModel.Response>?, var provinceId: Int? = null
): BaseItemsRecyclerAdapter<LookupMBranchProvinceIdModel.Response>() {
    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // When both sides are null the row counts as checked.
        return data?.get(position)?.provinceId == provinceId
    }

    override fun getItem(position: Int) = data?.get(position)

    override fun getItemCount() = data?.size ?: 0

    /**
     * Gives 0 for null data but -1 for an empty list.
     */
    override fun getLastIndexItems() = data?.lastIndex ?: 0

    override fun getLastItemLoading() = data?.count { it.isLoading } != 0

    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.provinceNameCN?.toString()

    override fun addItemLoading() {
        data?.add(LookupMBranchProvinceIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Ignores position and removes every isLoading row.
            data?.removeAll(data?.filter { it.isLoading } ?: listOf())
            true
        } catch (e:Exception) { false }
    }
}
