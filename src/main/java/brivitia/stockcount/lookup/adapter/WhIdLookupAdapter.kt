/*
 * Backs a warehouse lookup list: rows come from a nullable list of warehouse responses, the row
 * whose whId equals the selected whId is marked checked, and each row shows its code and name.
 * Paging is handled by adding a placeholder item flagged isLoading and later removing every
 * flagged item.
 */
package brivitia.stockcount.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.stockcountapi.lookup.LookupTChkStkWhIdModel

class WhIdLookupAdapter(
    var data: ArrayList<LookupTChkStkWhIdModel.Response>?,
    var whId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTChkStkWhIdModel.Response?>() {
    override fun addItemLoading() {
        data?.add(LookupTChkStkWhIdModel.Response().apply { this.isLoading = true })
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // When whId is null, any row whose whId is also null counts as checked.
        return data?.get(position)?.whId == whId
    }

    override fun getItem(position: Int): LookupTChkStkWhIdModel.Response? {
        return if (data != null) data!![position] else null
    }

    override fun getItemCount(): Int {
        return if (data != null) data!!.size else 0
    }

    override fun getLastIndexItems(): Int {
        // A null list gives 0, but an empty list gives -1.
        return if (data != null) data!!.size - 1 else 0
    }

    // Without data this reports true; with data, true only if a loading item is present
    override fun getLastItemLoading(): Boolean {
        return if (data?.filter { it.isLoading }?.size == 0) false else true
    }

    override fun getText(holder: ViewHolder, position: Int): String {
        return "${data?.get(position)?.whCode} ${data?.get(position)?.whName}"
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Every loading item is removed, whatever position is passed in.
            val removeUependingPriceGrpList = data?.filter { it.isLoading }
            removeUependingPriceGrpList?.let {
                data?.removeAll(removeUependingPriceGrpList)
            }
            true
        } catch (ex: Exception) {
            false
        }
    }
}
