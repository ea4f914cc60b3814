/*
 * A predicate that matches a pack-type entry to the given one only when both tripPlanCusBarcode
 * and packTypBarcode are equal.
 */
package brivitia.trippack.model

import brivitia.trippackapi.dao.CmdGrp3Dao

internal class DeleteTripPackPackTypFilter constructor(
    private val item: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp
) : (CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?) -> Boolean {

    override fun invoke(
        typ: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?
    ): Boolean = typ?.tripPlanCusBarcode == item.tripPlanCusBarcode
            && typ?.packTypBarcode == item.packTypBarcode
}
