/*
 * Stores the group 3 response on the page. When mTripId is set, it fetches the trip and leaves
 * onNext to that step; otherwise it prepares an emptied working copy for a new trip.
 */
package brivitia.trip

import brivitia.common.utility.gsonCreate
import brivitia.tripapi.CmdGrp3Model

internal class WarpCmdGrp3Callback (private val activity: TripScanActivity, val onNext:()->Unit): (CmdGrp3Model.Response) -> Unit {


    override fun invoke(obj: CmdGrp3Model.Response) {
        activity.page?.cmdGrp3 = obj
        if(activity.mTripId!=null) {
            activity.warpCmdGrp3Retrieve(WarpCmdGrp3OnNext(this))
        }else {
            activity.page?.let { page ->
                val cmdGrp3Json = page.cmdGrp3?.let { gsonCreate().toJson(it) }
                // The JSON round trip yields a separate object, so clearing its lists leaves
                // cmdGrp3 intact; a parse failure leaves it null.
                page.cmdGrp3Retrieve = try {
                    gsonCreate().fromJson(cmdGrp3Json, CmdGrp3Model.Response::class.java)
                } catch (e: Exception) { null }
            }
            activity.page?.cmdGrp3Retrieve?.apply{
                tTrip?.tTripPackTyp?.clear()
                tTrip?.tTripProdPack?.clear()
                tTrip?.tTripShip?.clear()
            }
        activity.setScanItems()
        onNext()
        }
    }
}
