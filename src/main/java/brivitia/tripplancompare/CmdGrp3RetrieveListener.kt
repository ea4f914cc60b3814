/*
 * Handles a successful retrieve response by storing the data on the activity. It then asks the
 * activity to look up compare ids from the trip plan show id and department id. The onNext
 * callback is passed through to that lookup unchanged.
 */
package brivitia.tripplancompare

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.tripplancompareapi.CmdGrp3Model

class CmdGrp3RetrieveListener(
    private val activity: TripPlanCompareSummaryActivity,
    private val onNext: () -> Unit,
    context: AppCompatActivity,
    tag: String,
) : ApiAlertActivityListener<CmdGrp3Model.Response>(context, tag) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: CmdGrp3Model.Response?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?,
    ) {
        // Stored first because the next line reads both ids back from this field; null data passes
        // two nulls.
        activity.mCmdGrp3Retrieve = data
        activity.lookupTSoSetCompareSoSetIds(activity.mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanIdXShow,
            activity.mCmdGrp3Retrieve?.tTripPlanCompare?.isuDepId, onNext)
    }
}
