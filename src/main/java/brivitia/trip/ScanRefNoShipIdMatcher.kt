/*
 * Predicate on trip ships comparing shipId with the response's trackRefId. A null ship matches
 * only when trackRefId is null.
 */
package brivitia.trip

import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.lookup.LookupTTripShipShipIdModel

class ScanRefNoShipIdMatcher(
    private val response: LookupTTripShipShipIdModel.Response
) : (CmdGrp3Model.Response.TTrip.TTripShip?) -> Boolean {

    override fun invoke(ship: CmdGrp3Model.Response.TTrip.TTripShip?): Boolean {
        return ship?.shipId == response.trackRefId
    }
}
