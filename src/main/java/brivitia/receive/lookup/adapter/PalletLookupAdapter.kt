/*
 * Lists pallets for selection and reads both the checked state and a product count from the
 * current page data in ReceiveSingleton, not from a stored selection. A pallet is checked when any
 * received product already references its palletId. The second text line counts on-hand lookup
 * entries whose toPalletId matches the pallet. The isLoading placeholder rows are added and
 * removed the same way as in the other lookup adapters.
 */
package brivitia.receive.lookup.adapter

import android.content.Context
import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receive.R
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.lookup.LookupTRcvPalletPalletIdModel

class PalletLookupAdapter(
    var data: ArrayList<LookupTRcvPalletPalletIdModel.Response>?,
    var context: Context
) :
    BaseItemsRecyclerAdapter<LookupTRcvPalletPalletIdModel.Response>() {
    override fun addItemLoading() {
        data?.add(LookupTRcvPalletPalletIdModel.Response().apply {
            isLoading = true
        })
    }

    /**
     * Null palletIds are dropped first, so a row without a palletId is never checked. A missing
     * singleton or missing page data yields false.
     */
    override fun getChecked(holder: ViewHolder, position: Int): Boolean =
        ReceiveSingleton.getInstance()?.currentPageData?.rcvProd?.mapNotNull { it?.tRcvProd?.palletId }
            ?.contains(data?.get(position)?.palletId) ?: run { false }

    override fun getItem(position: Int): LookupTRcvPalletPalletIdModel.Response? = data?.get(position)
    override fun getItemCount(): Int = data?.size ?: run { 0 }
    override fun getLastIndexItems(): Int = data?.lastIndex ?: run { 0 }
    override fun getLastItemLoading(): Boolean = data?.any { it.isLoading } ?: run { true }
    override fun getText(holder: ViewHolder, position: Int) = data?.get(position)?.palletCode

    /**
     * For example, three matching entries give the product_list string, then " : 3 ", then the
     * list string. A null chain gives 0.
     */
    override fun getText2(holder: ViewHolder, position: Int): String? =
        "${context.getString(R.string.product_list)} : ${
            ReceiveSingleton.getInstance()?.currentPageData?.dataReferent?.vLookupOnhandAllResponse
                ?.count { it.toPalletId == data?.get(position)?.palletId } ?: run { 0 }
        } ${context.getString(R.string.list)}"

    override fun removeItemLoading(position: Int): Boolean {
        try {
            data?.removeAll(data!!.toList().filter { it.isLoading })
        } catch (_: Exception) {
            return false
        }
        return true
    }
}
