/*
 * Handles a scanned destination location by asking the activity to look it up and acting on the
 * result in the callback. A found location goes into mData and onto the screen. The record tWhMv
 * and the grouped product items are updated only when the move has a single destination. Every
 * callback path ends by resuming scanning and dismissing the progress indicator.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText

/**
 * Action to handle scan to location
 * @param activity Parent activity for resource and callback
 */
class ScanLocationToAction(
    private val activity: MovedNoteScanActivity
) : () -> Unit {

    override fun invoke() {
        // Everything in this block runs inside the lookup callback, not at invoke time; a null
        // result is treated as location not found.
        activity.lookupTWhMvProdToLocationId { data ->
            val page = activity.page
            val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
            val tWhMv = cmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val palletTypIdx = tWhMv?.palletTypIdx

            // Only the exact string "Y" allows several destinations; "N", any other value or a
            // missing tWhMv gives false.
            val multiToLocationFlag = tWhMv?.multiToLocationFlag == "Y"

            if (data != null) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

                // If mData is null, the field writes are skipped by the safe calls, but the screen
                // updates below still run, with null text.
                activity.mData.let {
                    it?.toLocationId = data.locationId
                    it?.toLocationNameCN = data.locationNameCN

                    val movedNoteTypeFromId = MovedNoteCommon.movedNoteTypeFromId(
                        palletTypIdx
                    )
                    activity.setItemScanText(
                        MovedNoteScanActivity.ScanType.LOCATION_TO,
                        it?.toLocationNameCN
                    )
                    activity.setHeaderSubText(it?.toLocationNameCN, "")

                    // The destination warehouse is filled only once: the first scanned location
                    // carrying a whId sets it, and later scans keep it even if their whId differs.
                    if (tWhMv?.toWhId == null && data.whId != null) {
                        tWhMv?.toWhId = data.whId
                        tWhMv?.toWhIdXShow = data.whNameCN
                        tWhMv?.multiUomFlag = data.multiUomFlag

                        activity.setItemScanText(
                            MovedNoteScanActivity.ScanType.WAREHOUSE_TO,
                            tWhMv?.toWhIdXShow
                        )
                    }

                    // Single destination case: the pallet type is not IN_PALLET and several
                    // destinations are not allowed, so the scanned location is also written to
                    // tWhMv itself.
                    if (
                        movedNoteTypeFromId != MovedNoteCommon.MovedNoteType.IN_PALLET
                        && multiToLocationFlag.not()
                    ) {
                        tWhMv?.toLocationId = data.locationId
                        tWhMv?.toLocationIdXShow = data.locationNameCN
                        tWhMv?.multiUomFlag = data.multiUomFlag

                        // Called before groupProdItems is rebuilt from cmdGrp3Retrieve and before
                        // the footer is refreshed.
                        cmdGrp3Retrieve?.setProdToLocationSingleDestination()
                        page?.let { currentPage ->
                            currentPage.groupProdItems =
                                currentPage.cmdGrp3Retrieve
                                    ?.transformProdItemToGroup()
                        }

                        activity.setFooterText()
                    }
                }

                activity.setNextActive()
            } else {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

                AlertIntervalDialog.Builder()
                    .setMessage(activity.getString(R.string.location_not_found))
                    .show(activity.supportFragmentManager)
            }

            // Reached on both the found and the not-found path.
            activity.continueBarcodeScan()
            activity.dismissProgress()
        }

        // Runs right after the lookup call returns, whether or not its callback has run yet.
        activity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }
}
