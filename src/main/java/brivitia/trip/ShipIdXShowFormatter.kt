/*
 * Formats a trip ship as its shipIdXShow text, empty when ship or value is null.
 */
package brivitia.trip

import brivitia.tripapi.CmdGrp3Model

object ShipIdXShowFormatter
    : (CmdGrp3Model.Response.TTrip.TTripShip?) -> CharSequence
{
    override fun invoke(ship: CmdGrp3Model.Response.TTrip.TTripShip?): CharSequence {
        return ( ship?.shipIdXShow ?: "" )
    }
}
