/*
 * Handles a scanned pallet destination location. The activity looks the location up. On a hit, the
 * location is copied into the activity's current scan data, and the destination warehouse is
 * filled in if it is not set yet. The scan field and header are then updated. With a single
 * destination, the location also goes onto the movement header and, when a retrieved response
 * exists, is passed on to setPalletToLocationSingleDestination; otherwise focus moves to the next
 * field. A miss plays the error sound and shows a not-found dialog. The barcode input is cleared
 * once the lookup call returns.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText
import brivitia.movednoteapi.CmdGrp3Model

/**
 * tWhMv is the movement header that may receive the warehouse and, in single-destination mode, the
 * location; multiToLocation picks the mode.
 */
internal class ScanPalletLocationToAction(private val activity: MovedNoteScanActivity,
                               private val tWhMv: CmdGrp3Model.Response.TWhMv?,
                               private val multiToLocation: Boolean,
                               private val cmdGrp3Retrieve: CmdGrp3Model.Response?) : () -> Unit {
    override fun invoke() {
        activity.lookupTWhMvPalletToLocationId {
            if (it != null) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

                val data = activity.mData
                data?.toLocationId = it!!.locationId
                data?.toLocationNameCN = it!!.locationNameCN

                // The warehouse is taken from the location only when the header has none yet and
                // the location carries one, so a warehouse already set on the header is kept.
                if (tWhMv?.toWhId == null && it!!.whId != null) {
                    tWhMv?.toWhId = it!!.whId
                    tWhMv?.toWhIdXShow = it!!.whNameCN
                    activity.setItemScanText(MovedNoteScanActivity.ScanType.WAREHOUSE_TO, tWhMv?.toWhIdXShow)
                    activity.setHeaderSubText(tWhMv?.toWhIdXShow, "")
                }

                activity.setItemScanText(MovedNoteScanActivity.ScanType.LOCATION_TO, data?.toLocationNameCN)
                activity.setHeaderSubText(data?.toLocationNameCN, "")

                // Only in single-destination mode does the header itself take the location and its
                // multiUomFlag; in multi mode the location stays in the current scan data only.
                if (!multiToLocation) {
                    tWhMv?.toLocationId = it!!.locationId
                    tWhMv?.toLocationIdXShow = it!!.locationNameCN
                    tWhMv?.multiUomFlag = it!!.multiUomFlag

                    if (cmdGrp3Retrieve != null) {
                        setPalletToLocationSingleDestination(cmdGrp3Retrieve)
                    }
                } else {
                    activity.setNextActive()
                }
            } else {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

                var alertDialog = AlertIntervalDialog.Builder()
                        .setMessage(activity.getString(R.string.location_not_found))
                alertDialog.show(activity.supportFragmentManager)
            }
            // This runs after both a hit and a miss, so scanning is resumed and the progress
            // indicator closed after every lookup result.
            activity.continueBarcodeScan()
            activity.dismissProgress()
        }

        activity.findViewById<XInputText>(R.id.inputText_Barcode).text = ""
    }
}
