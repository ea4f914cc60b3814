/*
 * Binds lot rows to the shared items list, showing each row's prodLotIdXShow and checking the row
 * that matches prod_Lot_Id. Rows with isLoading set act as paging placeholders; they are appended
 * one at a time and removed all together.
 */
package brivitia.shipmentconfirm.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortLotProdLotIdModel

class LookupTShipCfmShortLotProdLotIdAdapter(
    var data: ArrayList<LookupTShipCfmShortLotProdLotIdModel.Response>?,
    var prod_Lot_Id: Int?,
) : BaseItemsRecyclerAdapter<LookupTShipCfmShortLotProdLotIdModel.Response?>() {

    /**
     * A null list gives 0, while an empty list gives -1.
     */
    override fun getLastIndexItems(): Int {
            return data?.run {
                this.lastIndex
            } ?: 0
        }

    /**
     * Also true when the list is null, not only when a placeholder row exists.
     */
    override fun getLastItemLoading(): Boolean {
            return data?.run {
                this.count { it.isLoading } > 0
            } ?: true
        }

    override fun getItem(adapterPosition: Int): LookupTShipCfmShortLotProdLotIdModel.Response? {
        return data?.run {
            this[adapterPosition]
        }
    }

    override fun addItemLoading() {
        data?.add(LookupTShipCfmShortLotProdLotIdModel.Response().apply {
            isLoading = true
        })
    }

    /**
     * Every isLoading row is removed regardless of adapterPosition; an exception returns false.
     */
    override fun removeItemLoading(adapterPosition: Int): Boolean {
        return try {
            val filterLoadingData = data?.filter { it.isLoading }?.toList()

            filterLoadingData?.run {
                data?.removeAll(this)
            }

            true
        } catch (e: Exception) {
            return false
        }
    }

    override fun getText(holder: ViewHolder, adapterPosition: Int): String? {
        return data?.get(adapterPosition)?.run {
            this.prodLotIdXShow
        }
    }

    /**
     * A null selection is compared as 0, so when no lot is preselected, a row whose prodLotId is 0
     * is shown as checked.
     */
    override fun getChecked(holder: ViewHolder, adapterPosition: Int): Boolean {
        return data?.get(adapterPosition)?.prodLotId == (prod_Lot_Id ?: 0)
    }

    /**
     * Zero when the list is null.
     */
    override fun getItemCount(): Int {
        return data?.run {
            this.size
        } ?: 0
    }
}
