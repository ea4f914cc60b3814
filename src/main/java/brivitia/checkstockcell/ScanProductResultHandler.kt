/*
 * Handles the product barcode lookup. A null response is not treated as an error: the scanned
 * barcode becomes the product name, the ids are nulled, and a placeholder response is built.
 * putProdItem therefore always gets a non-null item, and the success sound plays either way.
 * Finally it resets the camera flag, dismisses progress and clears the quantity incrementer.
 */
package brivitia.checkstockcell

import brivitia.checkstockcellapi.lookup.LookupTHHChkStkDetItemBarcodeModel
import brivitia.common.utility.AlertSoundScanBarcodeUtil

/**
 * Handles the result of the product barcode lookup. An unknown barcode is
 * still added as an item, named after the barcode itself.
 */
internal class ScanProductResultHandler(
    private val activity: CheckStockCellScanActivity
) : (LookupTHHChkStkDetItemBarcodeModel.Response?) -> Unit {
    override fun invoke(response: LookupTHHChkStkDetItemBarcodeModel.Response?) {
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(
            activity,
            activity.isBarcodeDetector
        )

        // On success prod is the response's copy(); on null it stays null until the placeholder
        // replaces it.
        var prod: LookupTHHChkStkDetItemBarcodeModel.Response? =
            response?.let { it.copy() }

        if (response != null) {
            val data = activity.mData
            // mBarcode is stored as itemBarcode in both branches.
            data.itemBarcode = activity.mBarcode
            data.prodId = prod?.prodId
            data.prodName = prod?.prodName
            data.uomId = prod?.uomId
            data.uomCode = prod?.uomCode
        } else {
            val data = activity.mData
            data.itemBarcode = activity.mBarcode
            data.prodId = null
            data.prodName = activity.mBarcode
            data.uomId = null
            data.uomCode = null

            // For example, an unknown barcode ABC123 gives an item named ABC123 with no prodId or
            // uomId.
            val placeholder = LookupTHHChkStkDetItemBarcodeModel.Response()
            placeholder.itemBarcode = activity.mBarcode
            placeholder.prodName = activity.mBarcode
            placeholder.uomCode = activity.mData.uomCode
            placeholder.barcodeTypIdx = 1
            prod = placeholder
        }

        activity.putProdItem(prod)

        activity.isBarcodeDetector = false
        activity.dismissProgress()
        // The quantity field is emptied only after the item is added.
        activity.findViewById<brivitia.common.widget.XInputNumberIncrementer>(
            R.id.inputIncrement
        ).text = ""
    }
}
