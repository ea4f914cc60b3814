/*
 * Shows pallet lookup results through the base item adapter: each row displays the pallet code,
 * and the row whose palletId equals the selected palletId is shown as checked. Loading
 * placeholders are added to and removed from the same data list.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvProdPalletIdModel

class ProdPalletLookupAdapter(
    var data: ArrayList<LookupTRcvProdPalletIdModel.Response>?,
    var palletId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTRcvProdPalletIdModel.Response>() {

    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.palletCode

    override fun getItem(position: Int) = data?.get(position)

    override fun getChecked(holder: ViewHolder, position: Int) = data?.get(position)?.palletId == palletId

    override fun getItemCount() = if (data != null) data!!.size else 0

    override fun getLastIndexItems() = if (data != null) data!!.lastIndex else 0

    override fun addItemLoading() {
        data?.add(LookupTRcvProdPalletIdModel.Response().apply { isLoading = true })
    }

    /**
     * Removes every row flagged isLoading, whatever position is passed, and returns true. Any
     * exception while filtering or removing returns false.
     */
    override fun removeItemLoading(position: Int) = try { data?.filter { it.isLoading }.run { if (this != null) data?.removeAll(this); true } } catch (e: Exception) { false }


    override fun getLastItemLoading() = if (data != null) data?.count { it.isLoading }!=0 else true

}
