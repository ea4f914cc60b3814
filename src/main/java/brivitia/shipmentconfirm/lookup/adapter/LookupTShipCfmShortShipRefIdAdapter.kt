/*
 * Lists shipment references and marks as checked the row whose shipRefId matches ship_Ref_Id. Both
 * text lines show the same shipRefIdXShow value. Loading placeholder rows share the data list, so
 * they count toward getItemCount and getLastIndexItems until they are removed.
 */
package brivitia.shipmentconfirm.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortShipRefIdModel

class LookupTShipCfmShortShipRefIdAdapter(
    var data: ArrayList<LookupTShipCfmShortShipRefIdModel.Response>?,
    var ship_Ref_Id: Int?
) :
    BaseItemsRecyclerAdapter<LookupTShipCfmShortShipRefIdModel.Response?>() {

    override fun addItemLoading() {
        data?.add(LookupTShipCfmShortShipRefIdModel.Response().apply {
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

    override fun getItem(position: Int): LookupTShipCfmShortShipRefIdModel.Response? {
        return data?.get(position)
    }

    override fun getLastIndexItems(): Int {

        // An empty list gives lastIndex -1, while a null list yields 0, so one-item data and
        // missing data both return 0.
        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {

        return data?.count { it.isLoading } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {

        // The row's id is compared with ship_Ref_Id, or with 0 when that is null; for example,
        // ship_Ref_Id 7 checks only rows whose shipRefId is 7.
        return data?.get(position)?.shipRefId == ship_Ref_Id ?: 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {

        return data?.get(position)?.shipRefIdXShow

    }

    override fun getText2(holder: ViewHolder, position: Int): String? {

        return data?.get(position)?.shipRefIdXShow

    }

}
