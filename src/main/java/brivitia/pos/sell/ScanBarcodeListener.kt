/*
 * Handles the product-price lookup response for a scanned barcode. onNext runs first on every
 * success, then the first alert's id picks the branch: -1 found, -2 not found locally but found in
 * center, -3 not found anywhere, and anything else, including no alerts, only clears the detector
 * flag.
 */
package brivitia.pos.sell

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText
import brivitia.masterapi.product.ShopProdPriceModel
import brivitia.pos.R
import brivitia.pos.dialog.AlertDialogCreateProductPosFragment

class ScanBarcodeListener constructor(
    private val activity : ScanSellActivity,
    private val onNext : () -> Unit,
    context: AppCompatActivity,
    tag: String
) : ApiAlertActivityListener<ShopProdPriceModel.Response>(context, tag) {

    override fun alertSuccess(oResponse: ServiceResponse, data: ShopProdPriceModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        onNext()
        when (responseAlert?.alerts?.firstOrNull()?.alertId) {
            // Found
            -1 -> {
                // Passes the current isBarcodeDetector value so the sound reflects how the scan
                // was triggered.
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

                // A null list counts as empty, so only a non-empty list leads to picking its first
                // entry.
                if ((data?.shopProdPriceResponse ?: ArrayList()).size > 0) {
                    activity.pickProduct(
                        data!!.shopProdPriceResponse!![0]
                    )
                }
                // Clears the latch so the camera processor can accept the next barcode.
                activity.isBarcodeDetector = false
            }

            // Not found, Found in Center
            -2 -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)
                // Stores a copy of the center barcode data on the activity, or null when the
                // response lacks it.
                activity.dataBarcodeCenter = data?.shopProdPriceBarcodeResponse?.copy()
                // Opens the create-product dialog with the input's text, or an empty string; this
                // branch leaves isBarcodeDetector set.
                AlertDialogCreateProductPosFragment.newInstance(activity.findViewById<XInputText>(R.id.textInput_Barcode).text ?: "").show(activity.supportFragmentManager, "TAG_DIALOG_CREATE_PRODUCT_CENTER")
            }
            // Not Found (All)
            -3 -> {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)
                // Same dialog as the -2 case but under a different tag, and without storing center
                // data.
                AlertDialogCreateProductPosFragment.newInstance(activity.findViewById<XInputText>(R.id.textInput_Barcode).text ?: "").show(activity.supportFragmentManager, "TAG_DIALOG_CREATE_PRODUCT")
            }
            else -> {
                activity.isBarcodeDetector = false
            }
        }
    }
}
