/*
 * Maps a possibly null trip ship to its shipIdXShow text, giving an empty string when either is
 * null.
 */
package brivitia.trip

import brivitia.tripapi.CmdGrp3Model.Response.TTrip.TTripShip

private object RefDocShipIdXShowText
    : Function1<TTripShip?, CharSequence> {
    override fun invoke(ship: TTripShip?)
        : CharSequence = ship?.shipIdXShow ?: ""
}
