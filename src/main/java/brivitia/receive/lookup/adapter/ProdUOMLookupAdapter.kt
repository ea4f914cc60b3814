/*
 * Shows unit-of-measure lookup results, displaying each uomCode. A row counts as checked only when
 * both its uomId and rcvOrdRefItem match the selected values. Loading placeholders are handled in
 * the data list.
 */
package brivitia.receive.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.receiveapi.lookup.LookupTRcvProdUomIdModel

class ProdUOMLookupAdapter(
    var data: ArrayList<LookupTRcvProdUomIdModel.Response>?,
    var uomId: Int? = null,
    var rcvOrdRefItem : Int? = null
) : BaseItemsRecyclerAdapter<LookupTRcvProdUomIdModel.Response>() {

    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.uomCode

    override fun getItem(position: Int) = data?.get(position)

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        // The return inside the if leaves the method early. For example, with uomId 3 and
        // rcvOrdRefItem null selected, an item with uomId 3 and rcvOrdRefItem 5 gives false, and a
        // uomId mismatch gives false.
        val check = if (data?.get(position)?.uomId == uomId) return data?.get(position)?.rcvOrdRefItem == rcvOrdRefItem else false
        return check
    }

    override fun getItemCount() = if (data != null) data!!.size else 0

    override fun getLastIndexItems() = if (data != null) data!!.lastIndex else 0

    override fun addItemLoading() {
        data?.add(LookupTRcvProdUomIdModel.Response().apply { isLoading = true })
    }

    override fun removeItemLoading(position: Int) = try { data?.filter { it.isLoading }.run { if (this != null) data?.removeAll(this); true } } catch (e: Exception) { false }


    override fun getLastItemLoading() = if (data != null) data?.count { it.isLoading }!=0 else true

}
