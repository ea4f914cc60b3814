/*
 * Handles the result of a location barcode lookup. A non-null response plays the success sound and
 * copies the location id, code and name into the activity's mData. It then shows the code in the
 * location scan field and header and enables the next step. A null response plays the error sound
 * and opens a not-found dialog instead.
 */
package brivitia.stockcount

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText
import brivitia.stockcountapi.lookup.LookupTChkStkProdLocationIdModel

class ScanLocationResultHandler(
    private val stockCountActivity: StockCountScanActivity,
): (LookupTChkStkProdLocationIdModel.Response?) -> Unit {
    override fun invoke(response: LookupTChkStkProdLocationIdModel.Response?) {
        if(response != null){
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(stockCountActivity, stockCountActivity.isBarcodeDetector)
            val data = stockCountActivity.mData
            data.locationId = response.locationId
            data.locationCode = response.locationCode
            data.locationName = response.locationName
            stockCountActivity.setItemScanText(StockCountScanActivity.ScanType.LOCATION, data.locationCode)
            stockCountActivity.setHeaderSubText(data.locationCode, "")
            stockCountActivity.setNextActive()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(stockCountActivity, stockCountActivity.isBarcodeDetector)
            val builder = AlertIntervalDialog.Builder()
                .setMessage(stockCountActivity.getString(R.string.location_not_found))
            builder.show(stockCountActivity.supportFragmentManager)
        }
        // These last three steps run after either branch: progress closes, the barcode field is
        // cleared for the next scan, and scanning resumes.
        stockCountActivity.dismissProgress()
        stockCountActivity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        stockCountActivity.continueBarcodeScan()
    }
}
