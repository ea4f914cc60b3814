/*
 * Binds a list of shipment rows to the shared items list, showing each row's ship number and
 * formatted date. The row whose shipId equals the selected shipId is shown as checked. Loading
 * placeholders are rows with isLoading set: addItemLoading appends one, and removeItemLoading
 * drops all of them at once.
 */
package brivitia.shipmentconfirm.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShipIdModel

class LookupTShipCfmShipIdAdapter(
        var data: ArrayList<LookupTShipCfmShipIdModel.Response>?,
        var shipId: Int? = null
) : BaseItemsRecyclerAdapter<LookupTShipCfmShipIdModel.Response?>() {

    /**
     * A null list reports 0, while an empty list reports -1 from lastIndex.
     */
    override fun getLastIndexItems(): Int {
            return data?.run {
                this.lastIndex
            } ?: 0
        }

    /**
     * True when any placeholder row is present, and also when the list is null.
     */
    override fun getLastItemLoading(): Boolean {
            return data?.run {
                this.count { it.isLoading } > 0
            } ?: true
        }

    override fun getItem(adapterPosition: Int): LookupTShipCfmShipIdModel.Response? {
        return data?.run {
            this[adapterPosition]
        }
    }

    override fun addItemLoading() {
        data?.add(LookupTShipCfmShipIdModel.Response().apply {
            isLoading = true
        })
    }

    /**
     * Removes every placeholder whatever position is given, and returns false only if the removal
     * throws.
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
            shipNo
        }
    }

    /**
     * The raw value is parsed with a pattern that includes milliseconds and a literal T, then
     * shown as day/month/year.
     */
    override fun getText2(holder: ViewHolder, adapterPosition: Int): String? {
        return data?.get(adapterPosition)?.shipDate
            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .toStringFormat("dd/MM/yyyy")
    }

    override fun getChecked(holder: ViewHolder, adapterPosition: Int): Boolean {
        return data?.get(adapterPosition)?.shipId == shipId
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
