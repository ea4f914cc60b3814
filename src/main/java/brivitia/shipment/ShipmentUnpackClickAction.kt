/*
 * Click handler that undoes a selected pack. It drops the pack item and the last product scan,
 * replaces the box data with an empty response object, and clears the text of row 3. It then
 * reapplies the package value and activates row 2.
 */
package brivitia.shipment

import android.view.View
import brivitia.shipment.model.ShipmentItemsScan
import brivitia.shipmentapi.lookup.LookupTShipPackTypPackTypIdModel

class ShipmentUnpackClickAction(private val shipmentActivity: ShipmentActivity) : ((View, ShipmentItemsScan) -> Unit) {

    override fun invoke(view: View, data: ShipmentItemsScan) {
        with(shipmentActivity) {
            mShipPackItem?.apply {
                mShipPackItem = null
                boxData = LookupTShipPackTypPackTypIdModel.Response()
                lastProductScan = null
                mPackingItemsScan.find { it.id == 3 }?.apply {
                    text = ""
                }
                setScanPackageValue {
                    setActive(2)
                }
            }
        }
    }

}
