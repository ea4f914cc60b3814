/*
 * Handles a scanned from-location barcode by asking the activity to look the location up. On a
 * match it stores the location in mData and on screen, fills in missing data on the first tWhMv
 * record, and moves to the next input. When nothing is found it plays the error sound and shows a
 * not-found dialog.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText

class ScanLocationFromAction(
	private val activity: MovedNoteScanActivity
) : () -> Unit {
	override fun invoke() {
		// The callback gets either one looked-up location or null, and both branches end by
		// resuming scanning and dismissing the progress display.
		activity.lookupTWhMvProdFromLocationId { responseData ->
			if (responseData != null) {
				AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

				val page = activity.page
				val cmdGrp3Retrieve = page?.cmdGrp3Retrieve
				val mData = activity.mData

				mData?.fromLocationId = responseData.locationId
				mData?.fromLocationNameCN = responseData.locationNameCN

				activity.setItemScanText(MovedNoteScanActivity.ScanType.LOCATION_FROM, mData?.fromLocationNameCN)
				activity.setHeaderSubText(mData?.fromLocationNameCN, "")

				val mv = activity.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()

				// The scanned location's warehouse fills the first tWhMv record only when that
				// record has no from-warehouse yet, so a warehouse set by an earlier scan is kept.
				if (mv?.fromWhId == null && responseData.whId != null) {
					mv?.fromWhId = responseData.whId
					mv?.fromWhIdXShow = responseData.whNameCN
					activity.setItemScanText(MovedNoteScanActivity.ScanType.WAREHOUSE_FROM, mv?.fromWhIdXShow)
				}

				when (MovedNoteCommon.movedNoteTypeFromId(mv?.palletTypIdx)) {
					MovedNoteCommon.MovedNoteType.PROD, MovedNoteCommon.MovedNoteType.IN_PALLET -> {
						// Only when multiFromLocationFlag is "N" is this single location written
						// onto the record. After that, setProdFromLocationSingleDestination runs
						// and groupProdItems is rebuilt from cmdGrp3Retrieve.
						if (mv?.multiFromLocationFlag == "N") {
							mv.fromLocationId = responseData.locationId
							mv.fromLocationIdXShow = responseData.locationNameCN

							if (cmdGrp3Retrieve != null) {
								setProdFromLocationSingleDestination(cmdGrp3Retrieve)
							}
							if (page != null) {
								page.groupProdItems = transformProdItemToGroup(page.cmdGrp3Retrieve)
							}
						}
					}
					else -> {}
				}

				activity.setNextActive()
			} else {
				AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

				AlertIntervalDialog.Builder()
					.setMessage(activity.getString(R.string.location_not_found))
					.show(activity.supportFragmentManager)
			}
			activity.continueBarcodeScan()
			activity.dismissProgress()
		}
		// This clears the barcode field as soon as the lookup is started, not when its result
		// arrives.
		activity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
	}
}
