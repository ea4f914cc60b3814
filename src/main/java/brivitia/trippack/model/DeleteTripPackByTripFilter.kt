/*
 * A predicate that matches a by-trip entry to the given onhand row by prodBarcode. With a null
 * item, a null entry or an entry whose prodBarcode is null matches.
 */
package brivitia.trippack.model

import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

internal class DeleteTripPackByTripFilter constructor(
    private val item: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse?
) : (CmdGrp3Dao.Response.TTripPack.TTripPackByTrip?) -> Boolean {

    override fun invoke(
        typ: CmdGrp3Dao.Response.TTripPack.TTripPackByTrip?
    ): Boolean = typ?.prodBarcode == item?.prodBarcode
}
