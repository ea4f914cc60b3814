/*
 * A predicate over pack-type entries that matches when tripPackPackTypItem equals the detail
 * row's. A null entry matches only when that value is null.
 */
package brivitia.trippack.model

import brivitia.trippackapi.dao.CmdGrp3Dao

internal class DeleteTripPackItemFilter constructor(
    private val item: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet
) : (CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?) -> Boolean {

    override fun invoke(
        typ: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?
    ): Boolean = typ?.tripPackPackTypItem == item.tripPackPackTypItem
}
