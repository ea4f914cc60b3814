/*
 * A predicate over detail rows that matches by prodBarcode alone. A null row matches only when the
 * given item's prodBarcode is also null.
 */
package brivitia.trippack.model

import brivitia.trippackapi.dao.CmdGrp3Dao

internal class DeleteTripPackProdBarcodeFilter constructor(
    private val item: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet
) : (CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet?) -> Boolean {

    override fun invoke(
        typDet: CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp.TTripPackPackTypDet?
    ): Boolean = typDet?.prodBarcode == item.prodBarcode
}
