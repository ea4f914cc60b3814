/*
 * Looks up the sales order set for a scanned summary number and reconciles it with the set the
 * activity already holds. The API callback stores the result in mLookupTSoSetCompareSoSetIdsNew.
 * It then reports not found, adopts the new set, calls setNextActive when the same set is scanned
 * again, or shows a confirmation dialog when the held set already has compare products. Every
 * callback path ends by resuming scanning and dismissing progress, and it reads the activity's
 * lists and mCmdGrp3Retrieve as they are when the response arrives.
 */
package brivitia.salesordersetcompare

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.widget.XInputText
import brivitia.salesorderapi.salesordersetcompare.SalesOrderSetCompareApi
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupTSoSetCompareSoSetIdModel

internal class ScanSalesRangeSummaryNoAction(private val activity: SalesOrderSetCompareScanActivity, private val request: LookupTSoSetCompareSoSetIdModel.Request) : () -> Unit {
  override fun invoke() {
    // The tag names this call for ApiAlertEvent, and the response array handed to the lambda may
    // be null.
    SalesOrderSetCompareApi().lookupTSoSetCompareSoSetId(activity, request,
    ApiAlertEvent.action<Array<LookupTSoSetCompareSoSetIdModel.Response>>(
    activity, "TAG_API_LOOKUP_T_SO_SET_COMPARE_SO_SET_ID") { _: ServiceResponse, responses: Array<LookupTSoSetCompareSoSetIdModel.Response>?, alert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3? ->
      activity.mLookupTSoSetCompareSoSetIdsNew = ArrayList(responses?.toList() ?: arrayListOf())
      // After the assignment above, the list is never null, so this is true exactly when the
      // lookup returned null or an empty array.
      if (activity.mLookupTSoSetCompareSoSetIdsNew?.isNullOrEmpty() == true) {
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)
        AlertIntervalDialog.Builder().setMessage(activity.getString(R.string.sales_range_summary_no_not_found)).show(activity.supportFragmentManager)
        activity.continueBarcodeScan()
        activity.dismissProgress()
        return@action
      }

      // With no set held yet, the else branch adopts the new one directly.
      if(!activity.mLookupTSoSetCompareSoSetIds.isNullOrEmpty()) {
        // Only the first entries' soSetId are compared; if both are null, they count as the same
        // set.
        if (activity.mLookupTSoSetCompareSoSetIds?.firstOrNull()?.soSetId != activity.mLookupTSoSetCompareSoSetIdsNew?.firstOrNull()?.soSetId) {
          if (activity.mSoSetCompareId == null) {
            // Nothing compared yet: switch to the new set without asking
            if (activity.mCmdGrp3Retrieve?.tSoSetCompare?.tSoSetCompareProd.isNullOrEmpty()) {
              activity.mLookupTSoSetCompareSoSetIds = activity.mLookupTSoSetCompareSoSetIdsNew
              activity.setSoSetCompareSoSet()
              AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
              activity.continueBarcodeScan()
              activity.dismissProgress()
              return@action
            }
              // Compare products already exist, so the old set's display id leads the message and
              // the warning follows on the next line.
              val soSetIdXShow = activity.mLookupTSoSetCompareSoSetIds?.firstOrNull()?.soSetIdXShow ?: ""
              val message = SpannableStringBuilder(soSetIdXShow + "\n" + activity.getString(R.string.will_be_deleted_do_you_want_to_continue))
              // The span runs from 0 to soSetIdXShow.length, so only the id is coloured; for
              // example, an 8-character id colours characters 0–7 and leaves the newline and
              // warning uncoloured.
              message.setSpan(ForegroundColorSpan(getColor(ColorsTheme.COLOR15)), 0, soSetIdXShow.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
              AlertDialog2.Builder(activity.getString(R.string.change_data), message, activity.getString(R.string.ok), activity.getString(R.string.continue_text), true)
                      .show(activity.supportFragmentManager, "TAG_DIALOG_DELETE_NEW_SO_SET")
            // The held set is left unchanged here; the new lookup stays only in
            // mLookupTSoSetCompareSoSetIdsNew.
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)
          }
        } else {
          // The same set was scanned again, so no set state changes.
          AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
          activity.setNextActive()
        }
      } else {
        // Assigns the same list reference, so both fields point at one ArrayList.
        activity.mLookupTSoSetCompareSoSetIds = activity.mLookupTSoSetCompareSoSetIdsNew
        activity.setSoSetCompareSoSet()
        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
      }
      // Reached by every branch that does not return early, including while the confirmation
      // dialog is showing.
      activity.continueBarcodeScan()
      activity.dismissProgress()
    })
    // Runs right after the lookup is issued, outside the callback, so the field is cleared
    // whatever the lookup returns.
    activity.findViewById<XInputText>(R.id.inputText_Barcode)?.setText("")
  }
}
