/*
 * Handles IssueScanActivity's reference document lookup according to how many documents match. No
 * match gives the error sound and dialog. One match is written into the page header and followed
 * by an on-hand lookup, whose answer ScanRefOnhandCallback handles. Several matches open
 * IsuOrdRefLookupActivity, and the choice comes back to the activity's onActivityResult.
 */
package brivitia.issue

import androidx.appcompat.app.AppCompatActivity

import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.issue.datalayer.IssueDataLayer
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.IsuOrdRefLookupActivity
import brivitia.issueapi.Module
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefIdModel

/**
 * Takes the scan activity twice: typed, for its fields and scan methods, and as AppCompatActivity
 * for the base listener together with the API tag.
 */
class ScanRefDocumentListener(
    val scanActivity: IssueScanActivity,
    appActivity: AppCompatActivity,
    s: String
) :
    ApiAlertActivityListener<Array<LookupTIsuIsuOrdRefIdModel.Response>>(
        appActivity,
        s
    ) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTIsuIsuOrdRefIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        dismissLoadingProgress(scanActivity, scanActivity.supportFragmentManager)
        if ((data?.size ?: 0) > 0) {
            if ((data?.size ?: 0) == 1) {
                val firstOrNull = data?.firstOrNull()
                // A null first row only gives the error sound.
                if (firstOrNull == null) {
                    dismissLoadingProgress(scanActivity, scanActivity.supportFragmentManager)
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(scanActivity, scanActivity.isBarcodeDetector)
                } else {
                    // Document id, number and type are set on the header before the on-hand
                    // lookup; ScanRefOnhandCallback resets all three if no plan rows come back.
                    IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu?.isuOrdRefId =
                        firstOrNull.trackRefId
                    IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu?.isuOrdRefIdXShow =
                        firstOrNull.trackRefNo ?: ""
                    IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu?.isuOrdRefTypIdx =
                        firstOrNull.isuOrdRefTypIdx
                    // This tag equals the activity's on-hand tag, so the activity's
                    // connection-lost handlers clear or retry this lookup.
                    IssueDataLayer(scanActivity as AppCompatActivity).vLookupOnhandAll(
                        "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_LOOK_UP_ON_HAND",
                        ScanRefOnhandCallback(this)
                    )
                    // Scanning is re-armed at once, without waiting for the on-hand answer.
                    scanActivity.continueBarcodeScan()
                }
            } else {
                // With several matches, the barcode still in the field becomes the lookup screen's
                // search text, and the choice returns under the activity's REQ_ISU_ORD_REF_LOOKUP
                // code.
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(scanActivity, scanActivity.isBarcodeDetector)
                // 3 is the request code of the order reference lookup
                start(
                    IsuOrdRefLookupActivity.newInstance(
                        scanActivity,
                        IssueSingleton.getInstance()?.currentPageData?.mCmdGrp1,
                        scanActivity.findViewById<XInputText>(R.id.inputText_Barcode).text,
                        Module.ISSUE.id
                    ),
                    scanActivity, 3
                )
            }
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(scanActivity, scanActivity.isBarcodeDetector)
            AlertIntervalDialog.Builder()
                .setMessage(scanActivity.getString(R.string.data_not_found))
                .show(scanActivity.supportFragmentManager)
            // No match leaves the barcode in the field and only schedules the camera re-arm.
            scanActivity.delayCameraScan()
        }
    }
}
