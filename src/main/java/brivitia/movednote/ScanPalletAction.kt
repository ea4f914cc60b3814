/*
 * Handles a scanned pallet code, choosing the lookup and the fields to fill from the pallet type
 * that palletTypIdx maps to. For PALLET it looks the pallet up and rejects one already in the
 * page's pallet list. An accepted pallet is recorded as the source, with its location and product
 * count, and added through putPallet. For IN_PALLET the pallet's location becomes the destination,
 * and for OUT_PALLET the source; setNextActive follows either one. With a single pallet per slip,
 * IN_PALLET also writes tWhMv. Any other type does no lookup, and every type clears the barcode
 * field.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.isNullOrEmpty
import brivitia.common.widget.XInputText
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model

/**
 * Action to handle scan to pallet
 * @param activity Parent activity for resource and callback
 * @param palletTypIdx Pallet type for lookup or parse
 * @param tWhMv Source data of item to update
 * @param multiPallet In put many pallet in a slip.
 * @param page Page for data lookup
 */
class ScanPalletAction(
    private val activity: MovedNoteScanActivity,
    private val palletTypIdx: Int?,
    private val tWhMv: CmdGrp3Model.Response.TWhMv?,
    private val multiPallet: Boolean,
    private val page: MovedNoteSingleton.MovedNotePage?,
) : () -> Unit {

    override fun invoke() {
        // Resolved once and used both to pick the branch and, inside the IN_PALLET/OUT_PALLET
        // callback, to tell those two apart.
        val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(palletTypIdx)
        when (movedNoteType) {
            MovedNoteCommon.MovedNoteType.PALLET -> {
                // The duplicate check reads the pallet list from activity.page, while the
                // IN_PALLET single destination update further down uses the page passed to the
                // constructor.
                activity.lookupTWhMvPalletPalletId { data ->
                    val tWhMvPalletList = activity.page
                        ?.cmdGrp3Retrieve
                        ?.tWhMvPallet

                    // Accept the pallet only when it is not already in the list
                    if (data != null && tWhMvPalletList != null &&
                        tWhMvPalletList.isNullOrEmpty { pallet ->
                            pallet.palletId == data.palletId
                        }
                    ) {
                        // On acceptance the pallet data goes into mData; if mData is null the
                        // writes are skipped, but the screen updates still run with null text.
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

                        activity.mData.let {
                            it?.palletId = data.palletId
                            it?.palletIdXShow = data.palletCode
                            it?.fromLocationId = data.fromLocationId
                            it?.fromLocationNameCN = data.locationNameCN
                            it?.palletProdCount = data.palletProdCount

                            // The source warehouse comes from the first accepted pallet that
                            // carries one. For example, a first scan with whId 5 sets fromWhId to
                            // 5, and a later scan with whId 7 leaves it at 5.
                            if (tWhMv?.fromWhId == null && data.whId != null) {
                                tWhMv?.fromWhId = data.whId
                                tWhMv?.fromWhIdXShow = data.whNameCN

                                activity.setItemScanText(
                                    MovedNoteScanActivity.ScanType.WAREHOUSE_FROM,
                                    tWhMv?.fromWhIdXShow
                                )
                            }

                            activity.setItemScanText(
                                MovedNoteScanActivity.ScanType.PALLET,
                                it?.palletIdXShow
                            )
                            activity.setItemScanText(
                                MovedNoteScanActivity.ScanType.LOCATION_FROM,
                                it?.fromLocationNameCN
                            )
                            activity.setHeaderSubText(it?.palletIdXShow, "")

                            // This path ends with putPallet and does not call setNextActive,
                            // unlike the IN_PALLET and OUT_PALLET path.
                            activity.putPallet()
                        }
                    } else {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

                        // A pallet that was found but still lands here is reported as a duplicate;
                        // a null lookup result is reported as not found.
                        AlertIntervalDialog.Builder()
                            .setMessage(
                                activity.getString(
                                    if (data != null) R.string.scan_pallet_duplicate
                                    else R.string.pallet_not_found
                                )
                            )
                            .show(activity.supportFragmentManager)
                    }

                    // Both calls run on the accepted and the rejected path alike.
                    activity.continueBarcodeScan()
                    activity.dismissProgress()
                }
            }

            MovedNoteCommon.MovedNoteType.IN_PALLET,
            MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                // No duplicate check here: any non-null result is accepted.
                activity.lookupTWhMvProdPalletId { data ->
                    if (data != null) {

                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

                        // IN_PALLET treats the pallet's location as the destination; OUT_PALLET,
                        // in the else branch, treats it as the source.
                        if (movedNoteType == MovedNoteCommon.MovedNoteType.IN_PALLET) {
                            activity.mData.let {
                                it?.palletId = data.palletId
                                it?.palletIdXShow = data.palletCode
                                it?.toLocationId = data.locationId
                                it?.toLocationNameCN = data.locationNameCN

                                activity.setItemScanText(
                                    MovedNoteScanActivity.ScanType.PALLET,
                                    it?.palletIdXShow
                                )
                                activity.setItemScanText(
                                    MovedNoteScanActivity.ScanType.LOCATION_TO,
                                    it?.toLocationNameCN
                                )
                                activity.setHeaderSubText(it?.palletIdXShow, "")

                                // As with the source warehouse, the destination warehouse and its
                                // multiUomFlag are set only while toWhId is still empty.
                                if (tWhMv?.toWhId == null && data.whId != null) {
                                    tWhMv?.toWhId = data.whId
                                    tWhMv?.toWhIdXShow = data.whNameCN
                                    tWhMv?.multiUomFlag = data.multiUomFlag

                                    activity.setItemScanText(
                                        MovedNoteScanActivity.ScanType.WAREHOUSE_TO,
                                        tWhMv?.toWhIdXShow
                                    )
                                }

                                // With one pallet per slip, the scanned pallet and its location
                                // are also written to tWhMv and the single destination is applied
                                // to cmdGrp3Retrieve; with multiPallet only mData changes.
                                if (multiPallet.not()) {
                                    tWhMv?.palletId = data.palletId
                                    tWhMv?.palletIdXShow = data.palletCode
                                    tWhMv?.toLocationId = data.locationId
                                    tWhMv?.toLocationIdXShow = data.locationNameCN

                                    page?.cmdGrp3Retrieve?.let { cmdGrp3Retrieve ->
                                        cmdGrp3Retrieve.setProdPalletSingleDestination()
                                    }
                                }
                            }
                        } else {
                            activity.mData.let {
                                it?.palletId = data.palletId
                                it?.palletIdXShow = data.palletCode
                                it?.fromLocationId = data.locationId
                                it?.fromLocationNameCN = data.locationNameCN

                                activity.setItemScanText(
                                    MovedNoteScanActivity.ScanType.PALLET,
                                    it?.palletIdXShow
                                )
                                activity.setItemScanText(
                                    MovedNoteScanActivity.ScanType.LOCATION_FROM,
                                    it?.fromLocationNameCN
                                )
                                activity.setHeaderSubText(it?.palletIdXShow, "")

                                // Same first-one-wins rule for the source warehouse as in the
                                // PALLET branch.
                                if (tWhMv?.fromWhId == null && data.whId != null) {
                                    tWhMv?.fromWhId = data.whId
                                    tWhMv?.fromWhIdXShow = data.whNameCN

                                    activity.setItemScanText(
                                        MovedNoteScanActivity.ScanType.WAREHOUSE_FROM,
                                        tWhMv?.fromWhIdXShow
                                    )
                                }
                            }
                        }

                        // setNextActive is not called on the not-found path.
                        activity.setNextActive()
                    } else {
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

                        AlertIntervalDialog.Builder()
                            .setMessage(
                                activity.getString(
                                    R.string.pallet_not_found
                                )
                            )
                            .show(activity.supportFragmentManager)
                    }

                    // Run after either outcome of the lookup.
                    activity.continueBarcodeScan()
                    activity.dismissProgress()
                }
            }

            else -> {}
        }

        // Runs right after the lookup call returns, and also for pallet types that start no
        // lookup.
        activity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }
}
