/*
 * Matches a trip product-pack row to the current scan by scanned barcode, product id and unit id.
 */
package brivitia.trip

import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

internal class TripScanSetProdPackPredicate(private val activity: TripScanActivity,
                                            private val mVLookUpFirst: LookupVLookupShipProdPackModel.VLookupShipProdPackResponse?) : (CmdGrp3Model.Response.TTripProdPack?) -> Boolean {
    override fun invoke(pack: CmdGrp3Model.Response.TTripProdPack?): Boolean {
        // A null pack matches only if the scanned barcode and both lookup ids are null too.
        return when {
            pack?.prodBarcode == activity.mBarcode -> when {
                pack?.prodId == mVLookUpFirst?.prodId -> when {
                    pack?.uomId == mVLookUpFirst?.uomId -> true
                    else -> false
                }
                else -> false
            }
            else -> false
        }
    }
}
