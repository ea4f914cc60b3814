/*
 * Handles the answer of the destination-warehouse lookup started by ScanWarehouseToAction. A found
 * warehouse plays the success sound and writes its id, name and multiUomFlag into the first header
 * row. It then shows the name on the row and header and selects the next row. A null answer plays
 * the error sound and shows the not-found dialog. Either way, scanning is re-armed and the loader
 * closed.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel

internal class ScanWarehouseToResponseHandler(private val owner: ScanWarehouseToAction) : (LookupTWhMvToWhIdModel.Response?) -> Unit {
    override fun invoke(response: LookupTWhMvToWhIdModel.Response?) {
        val activity   = owner.activity

        if (response != null) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

            val page       = activity.page
            val cmdGrp3Ret = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            cmdGrp3Ret?.toWhId        = response.whId
            cmdGrp3Ret?.toWhIdXShow   = response.whNameCN
            // The footers read multiUomFlag to decide whether amounts are scaled by uomRatio.
            cmdGrp3Ret?.multiUomFlag  = response.multiUomFlag

            activity.setItemScanText(MovedNoteScanActivity.ScanType.WAREHOUSE_TO, cmdGrp3Ret?.toWhIdXShow)
            activity.setHeaderSubText(cmdGrp3Ret?.toWhIdXShow, "")
            activity.setNextActive()
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

            AlertIntervalDialog.Builder()
                .setMessage(activity.getString(R.string.warehouse_not_found))
                .show(activity.supportFragmentManager)
        }

        activity.continueBarcodeScan()
        activity.dismissProgress()
    }
}
