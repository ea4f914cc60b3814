/*
 * Lists units of measure and marks the row matching uom_id as checked. Because uom_id and data are
 * public vars, a caller can swap the selection or the list in place, and later reads use the new
 * values.
 */
package brivitia.shipmentconfirm.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortUomIdModel

class LookupTShipCfmShortUomIdAdapter(
    var data: ArrayList<LookupTShipCfmShortUomIdModel.Response>?,
    var uom_id: Int?
) :
    BaseItemsRecyclerAdapter<LookupTShipCfmShortUomIdModel.Response?>() {

    override fun addItemLoading() {
        data?.add(LookupTShipCfmShortUomIdModel.Response().apply {
            isLoading = true
        })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            data?.removeAll(data!!.filter { it.isLoading })

            true
        } catch (e: Exception) {

            false
        }
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getItem(position: Int): LookupTShipCfmShortUomIdModel.Response? {
        // Throws when position is past the end of a non-null list, and returns null when data is
        // null.
        return data?.get(position)
    }

    override fun getLastIndexItems(): Int {

        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {

        return data?.count { it.isLoading } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {

        // A null uom_id counts as 0 here, so a row with uomId 0 is then checked.
        return data?.get(position)?.uomId == uom_id ?: 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {

        return data?.get(position)?.uomIdXShow

    }

}
