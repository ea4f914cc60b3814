/*
 * Handles the package type lookup response. It stores the first result as the activity's box data
 * and shows an alert when nothing came back. Otherwise it plays the success sound, applies the
 * package value and activates row 3.
 */
package brivitia.shipment

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.shipmentapi.lookup.LookupTShipPackTypPackTypIdModel

class ShipmentScanPackageListener(private val shipmentActivity: ShipmentActivity, activity: AppCompatActivity, tag: String) : ApiAlertActivityListener<Array<LookupTShipPackTypPackTypIdModel.Response>>(activity, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTShipPackTypPackTypIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        shipmentActivity.dismissLoadingProgress(shipmentActivity.supportFragmentManager)
        // firstOrNull turns both a null and an empty array into null box data, so either case ends
        // in the package-not-found alert. Entries after the first are ignored.
        shipmentActivity.boxData = data?.firstOrNull()
        if (shipmentActivity.boxData == null) {
            shipmentActivity.alertPackageNotFound()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(shipmentActivity, shipmentActivity.isBarcodeDetector)
            shipmentActivity.setScanPackageValue {
                shipmentActivity.delayCameraScan()
                shipmentActivity.clearTextInputBarcode()
                shipmentActivity.setActive(3)
            }
        }

    }
}
