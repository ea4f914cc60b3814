/*
 * Click handler that acts only when a pack item is selected. It clears that item and the last
 * product scan, empties the text of scan row 3, reapplies the package value and then makes row 3
 * active. Unlike the unpack action, it keeps the box data.
 */
package brivitia.shipment

import android.view.View
import brivitia.shipment.model.ShipmentItemsScan

class ShipmentPackClickAction(private val shipmentActivity: ShipmentActivity) : ((View, ShipmentItemsScan) -> Unit) {

    override fun invoke(view: View, data: ShipmentItemsScan) {
        with(shipmentActivity) {
            mShipPackItem?.apply {
                mShipPackItem = null
                lastProductScan = null
                mPackingItemsScan.find { it.id == 3 }?.apply {
                    text = ""
                }
                setScanPackageValue {
                    setActive(3)
                }
            }
        }
    }

}
