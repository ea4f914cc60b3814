/*
 * Stores the retrieved response, then looks up trip plan IDs from its tripPlanIdXShow and
 * isuDepId; setUI and onNext run only inside that lookup's callback.
 */
package brivitia.tripplancompare

import brivitia.tripplancompareapi.CmdGrp3Model

internal class WarpCmdGrp3RetrieveCallback(
    private val activity: TripPlanCompareScanActivity,
    private val onNext: () -> Unit,
) : (CmdGrp3Model.Response) -> Unit {
    override fun invoke(p1: CmdGrp3Model.Response) {
        activity.mCmdGrp3Retrieve = p1
        // Nulls are passed when the response has no tTripPlanCompare.
        activity.lookupTTripPlanCompareTripPlanIds(
            activity.mCmdGrp3Retrieve?.tTripPlanCompare?.tripPlanIdXShow,
            activity.mCmdGrp3Retrieve?.tTripPlanCompare?.isuDepId,
            {
                activity.setUI()
                onNext()
            }
        )
    }
}
