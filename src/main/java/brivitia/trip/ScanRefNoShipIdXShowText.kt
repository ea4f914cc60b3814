/*
 * Maps a trip ship to its shipIdXShow text, giving an empty string when either is null.
 */
package brivitia.trip

import brivitia.tripapi.CmdGrp3Model

object ScanRefNoShipIdXShowText : (CmdGrp3Model.Response.TTrip.TTripShip?) -> CharSequence {

    override fun invoke(ship: CmdGrp3Model.Response.TTrip.TTripShip?): CharSequence {
        return ship?.shipIdXShow ?: ""
    }
}
