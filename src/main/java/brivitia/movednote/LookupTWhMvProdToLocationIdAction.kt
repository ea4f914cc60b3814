/*
 * Builds a destination-location lookup request from the detail input screen's page data and its
 * current entry values, sends it through MovedNoteApi, and passes the reply to onNext through
 * LookupTWhMvProdToLocationIdListener. Page records are copied through JSON before they are
 * changed, so the screen's own objects stay as they were.
 */
package brivitia.movednote

import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

internal class LookupTWhMvProdToLocationIdAction(
    val activity: MovedNoteProdDetailInputActivity,
    val onNext: (LookupTWhMvProdToLocationIdModel.Response?) -> Unit,
    val tag: String
) : () -> Unit {
    override fun invoke() {
        // Copies cmdGrp1 into a fresh Request. A null page, a null cmdGrp1 or a failed copy falls
        // back to an empty Request.
        val request = activity.page?.cmdGrp1.run { this?.gsonCopy<LookupTWhMvProdToLocationIdModel.Request>() }
            ?: LookupTWhMvProdToLocationIdModel.Request()
        val mv = (activity.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()).run { this?.gsonCopy<LookupTWhMvRequest.TWhMv>() }
            ?: LookupTWhMvRequest.TWhMv()
        // Only the first tWhMvProd row of cmdGrp3 is taken. Because it is a copy, the field writes
        // below never reach the page.
        val prod = (activity.page?.cmdGrp3?.tWhMvProd?.firstOrNull()).run { this?.gsonCopy<LookupTWhMvRequest.TWhMvProd>() }
            ?: LookupTWhMvRequest.TWhMvProd()
        // The tables are assembled as LookupTWhMvRequest and then converted by JSON into
        // LookupTWhMvProdProdIdModel.Request. Only its four table sections are read back.
        val tables = LookupTWhMvRequest().apply {
            tWhMv = mv
            tWhMvProd = prod
            tWhMvProd?.whMvOrdRefItem = activity.mData.trackRefItem
            tWhMvProd?.prodId = activity.mData.prodId
            tWhMvProd?.uomId = activity.mData.uomIdNew ?: activity.mData.uomId
            tWhMvProd?.fromLocationId = activity.mData.fromLocationIdNew ?: activity.mData.fromLocationId
            // Non-null edits override originals. For example, toLocationIdNew set sends it, and
            // toLocationIdNew null sends toLocationId.
            tWhMvProd?.toLocationId = activity.mData.toLocationIdNew ?: activity.mData.toLocationId
            tWhMvProd?.palletId = activity.mData.palletIdNew ?: activity.mData.palletId
            tWhMvProd?.prodLotOrdFlag = activity.mData.prodLotOrdFlag
            tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot().apply {
                prodLotId = activity.mData.prodLotIdNew ?: activity.mData.prodLotId
            }
        }.run { this.gsonCopy<LookupTWhMvProdProdIdModel.Request>() }
        // tables is null if its JSON conversion failed, which leaves all four sections null.
        request.apply {
            tWhMv = tables?.tWhMv
            tWhMvPallet = tables?.tWhMvPallet
            tWhMvProd = tables?.tWhMvProd
            tWhMvProdLot = tables?.tWhMvProdLot

            // These filter settings are skipped if filter is null. The 0-to-1 window matches the
            // listener, which uses only the first row.
            filter?.search = ""
            filter?.pagingFrom = 0
            filter?.pagingTo = 1
        }

        // The listener keeps a reference to this action for onNext and activity.
        MovedNoteApi().lookupTWhMvProdToLocationId(activity, request, LookupTWhMvProdToLocationIdListener(this, activity, tag))
    }

    // Copies matching fields into a new T through a JSON round trip; null if parsing fails.
    private inline fun <reified T> Any?.gsonCopy(): T? {
        val json = gsonCreate().toJson(this)
        return try {
            gsonCreate().fromJson(json, T::class.java)
        } catch (e: Exception) {
            null
        }
    }

}
