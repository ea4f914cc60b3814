/*
 * Runs a status command for the current document, recording the old and new confirm types first
 * and using CommandResultAction as the result callback.
 */
package brivitia.tripplancompare

import brivitia.common.widget.status.Status

internal class CommandAction(internal val activity: TripPlanCompareSummaryActivity, internal val type: Status.Type, private val tag: String) :
    () -> Unit {
    override fun invoke() {
        // The old value comes from the last retrieve, and the new one comes from the chosen status
        // number.
        activity.mOldCfmTyp = activity.mCmdGrp3Retrieve?.tTripPlanCompare?.cfmTyp
        activity.mNewCfmTyp = type.no

        TripPlanCompareCommon.command(activity, type, activity.mCmdGrp1,
                activity.mCmdGrp3Retrieve, activity.mTTripPlanCompareProdDelete, tag, CommandResultAction(this))
    }
}
