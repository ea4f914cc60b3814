/*
 * Starts the trip plan id lookup for the given request and routes the result to
 * ScanTripPlanNoLookupResultHandler, with alerts tagged for this lookup.
 */
package brivitia.tripplancompare

import brivitia.common.api.ApiAlertEvent
import brivitia.common.widget.XInputText
import brivitia.tripplancompareapi.TripPlanCompareApi
import brivitia.tripplancompareapi.lookup.LookupTTripPlanCompareTripPlanIdModel

internal class ScanTripPlanNoLookupAction(private val activity: TripPlanCompareScanActivity, private val request: LookupTTripPlanCompareTripPlanIdModel.Request) : () -> Unit {

    override fun invoke() {
        TripPlanCompareApi().lookupTTripPlanCompareTripPlanId(
            activity, request, ApiAlertEvent.action(activity, "TAG_API_LOOKUP_T_TRIP_PLAN_COMPARE_TRIP_PLAN_ID", ScanTripPlanNoLookupResultHandler(activity))
        )
        // The input is cleared right after the request is issued, without waiting for the result;
        // the ?. call skips it if the view is not found.
        activity.findViewById<XInputText?>(R.id.inputText_Barcode)?.setText("")
    }
}
