package brivitia.trip

import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

/**
 * Match [CmdGrp3Model.Response.TTripPackTyp] items with scanned barcode and first [LookupVLookupShipProdPackModel.VLookupShipProdPackResponse]
 * [packTypBarcode] == [TripScanActivity.mBarcode] and [packTypId] == [vLookUpFirst.packTypId] and [packTypUomId] == [vLookUpFirst.uomId]
 *
 */
class PackTypMatcher(private val activity: TripScanActivity, private val vLookUpFirst: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse?) : (CmdGrp3Model.Response.TTripPackTyp?) -> Boolean {
    /**
     * All three fields must match. A null packTyp or vLookUpFirst compares its fields as null, so
     * it matches only when the other sides are null too.
     */
    override fun invoke(packTyp: CmdGrp3Model.Response.TTripPackTyp?): Boolean =
            packTyp?.packTypBarcode == activity.mBarcode && packTyp?.packTypId == vLookUpFirst?.packTypId && packTyp?.packTypUomId == vLookUpFirst?.uomId
}
