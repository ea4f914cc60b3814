/*
 * A predicate that matches any pack-type entry sharing the onhand row's tripPlanCusBarcode,
 * whatever its packTypBarcode, so every pack type under that barcode matches.
 */
package brivitia.trippack.model

import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

internal class DeleteTripPackPlanCusBarcodeFilter constructor(
    private val item: X496101VLookupOnhandAllTripPackDao.Response.VLookupOnhandAllTripPackPackTypResponse
) : (CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?) -> Boolean {

    override fun invoke(
        typ: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp?
    ): Boolean = typ?.tripPlanCusBarcode == item.tripPlanCusBarcode
}
