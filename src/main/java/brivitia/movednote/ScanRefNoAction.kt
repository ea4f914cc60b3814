/*
 * Handles a scanned reference document number by having the activity look it up. A null or empty
 * result plays the error sound, shows a not-found dialog and resumes scanning. A single match is
 * copied onto the first movement header, shown in the scan field and header, and then
 * warpVLookupOnHandAll runs. Several matches open a lookup screen seeded from the first movement
 * header so the user can choose one. Both match cases end with setNextActive.
 */
package brivitia.movednote

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.movednote.lookup.TWhMvWhMvOrdRefIdLookupActivity
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

internal class ScanRefNoAction(private val activity: MovedNoteScanActivity): () -> Unit {
    override fun invoke() {
        activity.lookupTWhMvWhMvOrdRefId {
            // A non-null but empty list is handled the same way as null, as not found.
            if (it != null && it!!.isNotEmpty()) {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)

                if (it!!.size == 1) {
                    val document = it!!.firstOrNull()
                    val whMv = activity.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()
                    whMv?.apply {
                        whMvOrdRefId = document?.trackRefId
                        whMvOrdRefIdXShow = document?.trackRefNo
                        whMvOrdRefTypIdx = document?.whMvOrdRefTypIdx
                        whMvOrdRefTypIdxXShow = document?.whMvOrdRefTypIdxXShow
                        // Only a non-null pallet type replaces the header's, so a document without
                        // one keeps the current value.
                        if (document?.palletTypIdx != null) {
                            palletTypIdx = document?.palletTypIdx
                        }
                    }

                    activity.setItemScanText(MovedNoteScanActivity.ScanType.REF_NO, whMv?.whMvOrdRefIdXShow)
                    activity.setHeaderSubText(whMv?.whMvOrdRefIdXShow, "")
                    // For a single match, scanning resumes and the progress indicator closes only
                    // when warpVLookupOnHandAll calls back, not right away.
                    activity.warpVLookupOnHandAll {
                        activity.continueBarcodeScan()
                        activity.dismissProgress()
                    }
                } else {

                    val page = activity.page
                    val tWhMv = page?.cmdGrp3Retrieve?.tWhMv
                    // The first movement header becomes the lookup request's TWhMv by a JSON round
                    // trip, so only fields whose names match carry over; a parse failure leaves the
                    // request null.
                    val json = gsonCreate().toJson(mapOf("TWhMv" to tWhMv?.firstOrNull()))
                    var lookupObj: LookupTWhMvWhMvOrdRefIdModel.Request? = null
                    try {
                        lookupObj = gsonCreate().fromJson(json, LookupTWhMvWhMvOrdRefIdModel.Request::class.java)
                    } catch (ex: Exception) {
                        lookupObj = null
                    }
                    // The lookup screen gets the page's cmdGrp1 and the request built above, which
                    // may be null; 2 is passed to start together with the activity.
                    TWhMvWhMvOrdRefIdLookupActivity.newInstance(activity,
                            page?.cmdGrp1,
                            lookupObj).start(activity, 2)

                    activity.continueBarcodeScan()
                    activity.dismissProgress()
                }

                // This runs after either match branch, so with several matches focus moves on
                // right after the lookup screen is started.
                activity.setNextActive()

            } else {
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)

                var alertDialog = AlertIntervalDialog.Builder()
                        .setMessage(activity.getString(R.string.ref_document_not_found))
                alertDialog.show(activity.supportFragmentManager)

                activity.continueBarcodeScan()
                activity.dismissProgress()
            }
        }

        // This clears the barcode input once the lookup call returns.
        activity.findViewById<XInputText>(R.id.inputText_Barcode).text = ""
    }
}
