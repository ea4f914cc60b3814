/*
 * Supplies other payment types to the shared list base class and tells it each row's text and
 * whether that row is checked. Null data counts as an empty list, and the loading-row hooks do
 * nothing. The row whose othPaymentTypId equals otherPaymentTypId is the checked one.
 */
package brivitia.pos.adapter

import java.util.ArrayList

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.posapi.shoppayment.QueryOthPaymentTypModel

class OtherPaidLookupAdapter(
    var data: ArrayList<QueryOthPaymentTypModel.Response.QueryOthPaymentTypResponse>?,
    var otherPaymentTypId: Int? = null
) : BaseItemsRecyclerAdapter<QueryOthPaymentTypModel.Response.QueryOthPaymentTypResponse>() {
    override fun getItem(position: Int): QueryOthPaymentTypModel.Response.QueryOthPaymentTypResponse? {
        return data?.get(position)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastIndexItems(): Int {
        // Null data gives 0, while an empty list gives -1.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        return false
    }

    override fun removeItemLoading(position: Int): Boolean {
        return true
    }

    override fun getText(
        holder: BaseItemsRecyclerAdapter.ViewHolder,
        position: Int
    ): String {
        // A null item or name comes out as the text "null", because toString on a null value
        // returns that string.
        return (data?.get(position))?.othPaymentTypName.toString()
    }

    override fun getChecked(
        holder: BaseItemsRecyclerAdapter.ViewHolder,
        position: Int
    ): Boolean {
        // When otherPaymentTypId is null, no row with a non-null id is checked.
        return (data?.get(position))?.othPaymentTypId == otherPaymentTypId
    }

    override fun addItemLoading() {}
}
