/*
 * Adapts the lookup response list to the shared item list, showing each row's trackRefNo and never
 * marking any row as checked. A loading placeholder is a Response flagged with setLoading(true),
 * which is appended at the end and later removed by filtering rather than by position. A null list
 * yields zero items, and setData swaps in the activity's list reference.
 */
package brivitia.shipment.lookup.adapter

import brivitia.common.adapter.BaseItemsRecyclerAdapter
import brivitia.shipmentapi.lookup.LookupTShipDetShipRefIdModel

class TShipDetShipRefIdLookupAdapter(private var data: ArrayList<LookupTShipDetShipRefIdModel.Response>?)
    : BaseItemsRecyclerAdapter<LookupTShipDetShipRefIdModel.Response?>(){
    //region Override base method
    override fun getText(holder: ViewHolder, position: Int): String?{
        return data?.get(position )?.trackRefNo
    }

    override fun getChecked(holder: ViewHolder, position: Int): Boolean {
        return false
    }

    override fun getLastIndexItems(): Int {
        // An empty list gives -1 here, while a null list gives 0.
        return data?.lastIndex ?: 0
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun getLastItemLoading(): Boolean {
        // True when at least one loading row exists; a null list also yields true.
        return !(data?.count { it.isLoading() } == 0)
    }

    override fun addItemLoading() {
        data?.add(LookupTShipDetShipRefIdModel.Response().apply {
            setLoading(true)
        })
    }

    override fun removeItemLoading(position: Int): Boolean {
        return try {
            // Removes every loading row whatever position is passed, and reports any exception as
            // false.
            data?.removeAll(data?.filter { it.isLoading() }?.toTypedArray() ?: arrayOf())

            true
        } catch (e: Exception){
            false
        }
    }

    override fun getItem(position: Int): LookupTShipDetShipRefIdModel.Response?{
        return data?.get(position)
    }
    //endregion

    //region Getter & Setter
    /**
     * Get data
     */
    fun getData(): ArrayList<LookupTShipDetShipRefIdModel.Response>? {
        return this.data
    }

    /**
     * Set data
     */
    fun setData(
        data: ArrayList<LookupTShipDetShipRefIdModel.Response>?) {
        this.data = data
    }
    //endregion

}
