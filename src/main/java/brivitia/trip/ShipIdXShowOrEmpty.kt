/*
 * Returns a shipment's shipIdXShow, or empty text when either is null.
 */
package brivitia.trip

import brivitia.tripapi.CmdGrp3Model

internal object ShipIdXShowOrEmpty:(CmdGrp3Model.Response.TTrip.TTripShip?)->CharSequence{
    override fun invoke(it: CmdGrp3Model.Response.TTrip.TTripShip?) = it?.shipIdXShow ?:""
}
