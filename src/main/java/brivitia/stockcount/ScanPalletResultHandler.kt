/*
 * Handles the result of a pallet barcode lookup. A non-null response plays the success sound,
 * writes the pallet id and code into the activity's mData, shows the code in the pallet scan field
 * and header, and enables the next step. A null response plays the error sound and shows an alert
 * dialog.
 */
package brivitia.stockcount

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText
import brivitia.stockcountapi.lookup.LookupTChkStkProdPalletIdModel

class ScanPalletResultHandler(
    private val stockCountActivity: StockCountScanActivity,
): (LookupTChkStkProdPalletIdModel.Response?) -> Unit {
    override fun invoke(response: LookupTChkStkProdPalletIdModel.Response?) {
        if(response != null){
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(stockCountActivity, stockCountActivity.isBarcodeDetector)
            val data = stockCountActivity.mData
            data.palletId = response.palletId
            data.palletCode = response.palletCode
            stockCountActivity.setItemScanText(StockCountScanActivity.ScanType.PALLET, data.palletCode)
            stockCountActivity.setHeaderSubText(data.palletCode, "")
            stockCountActivity.setNextActive()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(stockCountActivity, stockCountActivity.isBarcodeDetector)
            val builder = AlertIntervalDialog.Builder()
                .setMessage(stockCountActivity.getString(R.string.location_not_found))
            builder.show(stockCountActivity.supportFragmentManager)
        }
        // This runs on both paths: progress closes, the barcode input is emptied, and scanning
        // continues.
        stockCountActivity.dismissProgress()
        stockCountActivity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
        stockCountActivity.continueBarcodeScan()
    }
}
