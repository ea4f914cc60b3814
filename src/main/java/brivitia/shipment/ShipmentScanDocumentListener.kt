/*
 * Handles the document reference lookup response for the shipment screen. The loading progress is
 * dismissed first, then the number of results picks the path.
 */
package brivitia.shipment

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.shipment.lookup.TShipDetShipRefIdLookupActivity
import brivitia.shipmentapi.lookup.LookupTShipDetShipRefIdModel

class ShipmentScanDocumentListener(private val shipmentActivity: ShipmentActivity, activity: AppCompatActivity, tag: String) : ApiAlertActivityListener<Array<LookupTShipDetShipRefIdModel.Response>>(activity, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTShipDetShipRefIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        shipmentActivity.dismissLoadingProgress(shipmentActivity.supportFragmentManager)
        // A null or empty array counts as zero and leads to the document-not-found alert. One
        // match is applied directly. Two or more open a lookup screen seeded with the typed
        // barcode so the user can choose, and the success sound plays for any non-zero count.
        if ((data?.size ?: 0) > 0) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(shipmentActivity, shipmentActivity.isBarcodeDetector)
            if ((data?.size ?: 0) == 1) {
                val responseDocument = data?.first()
                // Once the document value is set, the callback calls delayCameraScan, clears the
                // barcode input and rebuilds the list adapter.
                shipmentActivity.setScanDocumentValue(responseDocument) {
                    shipmentActivity.delayCameraScan()
                    shipmentActivity.clearTextInputBarcode()
                    shipmentActivity.setAdapter()
                }
            } else {
                val intent = TShipDetShipRefIdLookupActivity.newInstance(shipmentActivity, shipmentActivity. findViewById<XInputText>(R.id.inputText_Barcode).text)
                // request code of the document reference lookup
                intent.start(shipmentActivity, 2)
            }
        } else {
            shipmentActivity.alertDocumentNotFound()
        }
    }
}
