/*
 * Lists return-remark types for picking and marks the row whose rtnRemarkTypId equals the id given
 * at construction. Loading placeholder rows are appended to and removed from the same list that
 * the counts and row text read from.
 */
package brivitia.shipmentconfirm.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortRtnRemarkTypIdModel

class LookupTShipCfmShortRtnRemarkTypIdAdapter(
    var data: ArrayList<LookupTShipCfmShortRtnRemarkTypIdModel.Response>?,
    var rtn_Remark_Typ_Id: Int?
) :
    BaseItemsRecyclerAdapter<LookupTShipCfmShortRtnRemarkTypIdModel.Response?>() {

    override fun addItemLoading() {
        data?.add(LookupTShipCfmShortRtnRemarkTypIdModel.Response().apply {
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

    override fun getItem(position: Int): LookupTShipCfmShortRtnRemarkTypIdModel.Response? {
        return data?.get(position)
    }

    override fun getLastIndexItems(): Int {

        return data?.lastIndex ?: 0
    }

    override fun getLastItemLoading(): Boolean {

        return data?.count { it.isLoading } != 0
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {

        // The elvis operator binds before ==, so a null rtn_Remark_Typ_Id is compared as 0. With
        // it null, a row whose id is 0 shows checked and a row with a null id does not.
        return data?.get(position)?.rtnRemarkTypId == rtn_Remark_Typ_Id ?: 0
    }

    override fun getText(holder: ViewHolder, position: Int): String? {

        return data?.get(position)?.rtnRemarkTypIdXShow

    }

}
