/*
 * Finishes a scanned reference document once its on-hand rows arrive. With rows, the page products
 * are cleared and the step list moves on; without rows, the header fields set by
 * ScanRefDocumentListener are undone.
 */
package brivitia.issue

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.issue.datalayer.IssueSingleton
import brivitia.masterapi.lookup.VLookupOnhandAllModel

class ScanRefOnhandCallback(
    private val listener: ScanRefDocumentListener
) : (VLookupOnhandAllModel.Response?) -> Unit {
    override fun invoke(response: VLookupOnhandAllModel.Response?) {
        if ((response?.vLookupOnhandAllResponse?.size ?: 0) > 0) {
            val activity = listener.scanActivity
            dismissLoadingProgress(activity, activity.supportFragmentManager)
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
            IssueSingleton.getInstance()?.currentPageData?.isuProd?.clear()
            // The step text is written directly on the list item; setNextActive then rebinds and
            // refreshes the list.
            activity.mIssueItemsScan?.find { it.id == IssueScanActivity.STEP_REF_DOCUMENT }?.text =
                IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu?.isuOrdRefIdXShow ?: ""
            activity.mIssueItemsScan?.find { it.id == IssueScanActivity.STEP_REF_DOCUMENT }?.text?.let {
                // An empty document number keeps the reference step selected.
                if (it.isNotEmpty()) {
                    activity.setNextActive()
                }
            }
        } else {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(listener.scanActivity, listener.scanActivity.isBarcodeDetector)
            // Id, number and type go back to empty, so the issue has no reference document.
            IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu?.isuOrdRefId = null
            IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu?.isuOrdRefIdXShow = ""
            IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu?.isuOrdRefTypIdx = null
            AlertIntervalDialog.Builder()
                .setMessage(listener.scanActivity.getString(R.string.document_plan_data_not_found))
                .show(listener.scanActivity.supportFragmentManager)
            // Only the camera re-arm is scheduled; ScanRefDocumentListener has already cleared the
            // field.
            listener.scanActivity.delayCameraScan()
        }
    }
}
