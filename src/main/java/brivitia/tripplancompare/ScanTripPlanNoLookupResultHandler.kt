/*
 * Handles the trip plan id lookup result. It stores the returned rows as the new candidate list
 * and compares them with the list the activity already holds. An empty result shows a not-found
 * dialog with the scanned barcode in color. A first match or a repeated id is accepted. A
 * different id either replaces the loaded plan when no products are recorded, or asks for
 * confirmation. Every path resumes scanning and dismisses progress.
 */
package brivitia.tripplancompare

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.tripplancompareapi.CmdGrp3Model
import brivitia.tripplancompareapi.lookup.LookupTTripPlanCompareTripPlanIdModel

internal class ScanTripPlanNoLookupResultHandler(private val activity: TripPlanCompareScanActivity) : (ServiceResponse, Array<LookupTTripPlanCompareTripPlanIdModel.Response>?, BaseResponseAlert?, BaseCmdGrp3?) -> Unit {

    override fun invoke(response: ServiceResponse, rows: Array<LookupTTripPlanCompareTripPlanIdModel.Response>?, alert: BaseResponseAlert?, cmdGrpX: BaseCmdGrp3?) {
        // Null rows become an empty list, so the New list is never null after this line and the
        // empty check below catches both cases.
        activity.mLookupTTripPlanCompareTripPlanIdsNew = ArrayList(rows?.toList() ?: ArrayList())

        // No matching trip plan: play the error sound, show the dialog, then return early.
        if (activity.mLookupTTripPlanCompareTripPlanIdsNew?.isEmpty() == true) {
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)
            val builder = SpannableStringBuilder(activity.mBarcode)
            val spanExclusive = ForegroundColorSpan(getColor(ColorsTheme.COLOR15))
            // Colors the whole barcode text, from index 0 to its length.
            builder.setSpan(spanExclusive, 0, activity.mBarcode?.length ?: 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            val alertDialog = AlertDialog.Builder(
                    activity.getString(R.string.delivery_plan_number_not_found),
                    builder,
                    activity.getString(R.string.ok)
            )
            alertDialog.show(activity.supportFragmentManager)

            // Resume scanning and hide progress here because the early return skips the shared
            // ending at the bottom.
            activity.continueBarcodeScan()
            activity.dismissProgress()
            return
        }
        // A plan is already loaded, so the new result is compared against it by the first row's
        // tripPlanId.
        if (activity.mLookupTTripPlanCompareTripPlanIds?.isNotEmpty() == true) {
            // A different trip plan was scanned than the one already loaded
            if (activity.mLookupTTripPlanCompareTripPlanIds?.firstOrNull()?.tripPlanId != activity.mLookupTTripPlanCompareTripPlanIdsNew?.firstOrNull()?.tripPlanId) {
                // Handled only when no compare id exists yet; otherwise nothing happens and
                // control falls to the common ending.
                if (activity.mTripPlanCompareId == null) {
                    // With no products recorded, the new plan replaces the old one without asking;
                    // a null in this chain gives false and leads to the confirmation dialog.
                    if (activity.mCmdGrp3Retrieve?.tTripPlanCompare?.tTripPlanCompareProd?.isEmpty() == true) {
                        activity.mLookupTTripPlanCompareTripPlanIds = activity.mLookupTTripPlanCompareTripPlanIdsNew
                        activity.setTripPlan()
                        AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
                        activity.continueBarcodeScan()
                        activity.dismissProgress()
                        return
                    }
                    // The dialog names the currently loaded plan, the one to be deleted; orEmpty
                    // keeps the span length valid.
                    val deliveryPlanNo = activity.mLookupTTripPlanCompareTripPlanIds?.firstOrNull()?.tripPlanIdXShow.orEmpty()
                    val question = activity.getString(R.string.will_be_deleted_do_you_want_to_continue)
                    val builder = SpannableStringBuilder(
                            "$deliveryPlanNo\n$question"
                    )
                    val spanExclusive = ForegroundColorSpan(getColor(ColorsTheme.COLOR15))
                    // Only the plan number before the newline is colored, e.g. for "TP01" the span
                    // covers indices 0 to 4.
                    builder.setSpan(spanExclusive, 0, deliveryPlanNo.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    val ok = activity.getString(R.string.ok)
                    val cancel = activity.getString(R.string.continue_text)
                    val alertDialog = AlertDialog2.Builder(
                            activity.getString(R.string.change_data),
                            builder,
                            ok,
                            cancel,
                            true
                    )
                    // The new rows are not adopted here; they stay only in
                    // mLookupTTripPlanCompareTripPlanIdsNew while the dialog is open.
                    alertDialog.show(activity.supportFragmentManager, "TAG_DIALOG_DELETE_NEW_TRIP_PLAN")

                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(activity, activity.isBarcodeDetector)
                }
            } else {
                // The same trip plan was scanned again, so the activity moves on through
                // setNextActive.
                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
                activity.setNextActive()
            }
        } else {
            // Nothing is loaded yet, so the first non-empty result is adopted directly.
            activity.mLookupTTripPlanCompareTripPlanIds = activity.mLookupTTripPlanCompareTripPlanIdsNew
            activity.setTripPlan()
            AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(activity, activity.isBarcodeDetector)
        }
        // Shared ending for every path that does not return early, including the dialog case and
        // the case where a compare id is set.
        activity.continueBarcodeScan()
        activity.dismissProgress()
    }
}
