/*
 * Builds and posts the LookupTWhMvProdUomId request for MovedNoteProdDetailInputActivity. It
 * starts from a JSON copy of the page's cmdGrp1 and assembles a LookupTWhMvRequest from copies of
 * the retrieved header and the first product row. It then overwrites that row's keys with the
 * screen's values in mData, converts the result into the four table sections of the request and
 * limits paging to one row. Every copy is a Gson round trip whose failure is swallowed and
 * replaced by an empty object or null, so a failed copy never stops the call. The reply goes to
 * LookupTWhMvProdUomIdListener.
 */
package brivitia.movednote

import brivitia.common.utility.gsonCreate

internal class LookupTWhMvProdUomIdAction(
    internal val activity: brivitia.movednote.MovedNoteProdDetailInputActivity,
    val onNext: (brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel.Response?) -> Unit,
    private val tag: String
) : Function0<Unit> {
    override fun invoke() {
        val cmdGrp1Copy: brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel.Request?

        run {
            var parsed: brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel.Request? = null
            try {
                // A JSON round trip copies cmdGrp1 into a new Request. A null page, or any
                // serialization error, leaves cmdGrp1Copy null and falls back to an empty Request.
                parsed = gsonCreate()
                    .fromJson(gsonCreate().toJson(activity.page?.cmdGrp1), brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel.Request::class.java)
            } catch (e: Exception) {
                // ignore
            }
            cmdGrp1Copy = parsed
        }

        val requestModelIn: brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel.Request = cmdGrp1Copy
            ?: brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel.Request()

        val headerCopy: brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMv

        // Copies the first retrieved header row. cmdGrp3Retrieve is the source here, while the
        // product row below comes from cmdGrp3. A missing row or a failed copy gives an empty
        // TWhMv.
        run {
            var parsed: brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMv? = null
            try {
                parsed = gsonCreate()
                    .fromJson(gsonCreate().toJson(activity.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()), brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMv::class.java)
            } catch (e: Exception) {
                // ignore
            }
            headerCopy = parsed ?: brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMv()
        }

        val prodCopy: brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMvProd

        run {
            var parsed: brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMvProd? = null
            try {
                parsed = gsonCreate()
                    .fromJson(gsonCreate().toJson(activity.page?.cmdGrp3?.tWhMvProd?.firstOrNull()), brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMvProd::class.java)
            } catch (e: Exception) {
                // ignore
            }
            prodCopy = parsed ?: brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMvProd()
        }

        // Working on copies keeps the edits below off the page's own objects.
        val inputParams = brivitia.movednoteapi.lookup.LookupTWhMvRequest()
        inputParams.tWhMv = headerCopy
        inputParams.tWhMvProd = prodCopy
        // The product row takes its keys from mData, and each ...New value wins when it is set.
        // For example, uomIdNew null with uomId 7 sends 7, and uomIdNew 9 sends 9. trackRefItem,
        // prodId and prodLotOrdFlag are copied directly.
        inputParams.tWhMvProd?.whMvOrdRefItem = activity.mData.trackRefItem
        inputParams.tWhMvProd?.prodId = activity.mData.prodId
        inputParams.tWhMvProd?.uomId = activity.mData.uomIdNew ?: activity.mData.uomId
        inputParams.tWhMvProd?.fromLocationId = activity.mData.fromLocationIdNew ?: activity.mData.fromLocationId
        inputParams.tWhMvProd?.toLocationId = activity.mData.toLocationIdNew ?: activity.mData.toLocationId
        inputParams.tWhMvProd?.palletId = activity.mData.palletIdNew ?: activity.mData.palletId
        inputParams.tWhMvProd?.prodLotOrdFlag = activity.mData.prodLotOrdFlag

        // A fresh lot section that carries only the lot id, using the new one if it is set.
        inputParams.tWhMvProdLot = brivitia.movednoteapi.lookup.LookupTWhMvRequest.TWhMvProdLot()
        inputParams.tWhMvProdLot?.prodLotId = activity.mData.prodLotIdNew ?: activity.mData.prodLotId

        val tables: brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel.Request?

        run {
            var parsed: brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel.Request? = null
            try {
                // The filled request is copied into LookupTWhMvProdProdIdModel.Request through a
                // JSON round trip, so fields carry over only where their JSON names match. If this
                // fails, tables is null and the four sections below are all set to null.
                parsed = gsonCreate()
                    .fromJson(gsonCreate().toJson(inputParams), brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel.Request::class.java)
            } catch (e: Exception) {
                // ignore
            }
            tables = parsed
        }
        // These four sections replace whatever the cmdGrp1 copy held.
        requestModelIn.tWhMv = tables?.tWhMv
        requestModelIn.tWhMvPallet = tables?.tWhMvPallet
        requestModelIn.tWhMvProd = tables?.tWhMvProd
        requestModelIn.tWhMvProdLot = tables?.tWhMvProdLot

        // Paging is forced to a single row with no search text; if filter is null, these lines do
        // nothing.
        requestModelIn.filter?.search = ""
        requestModelIn.filter?.pagingFrom = 0
        requestModelIn.filter?.pagingTo = 1

        // LookupTWhMvProdUomIdListener receives this action, the activity and the tag to handle
        // the reply.
        brivitia.movednoteapi.MovedNoteApi().lookupTWhMvProdUomId(
            activity,
            requestModelIn,
            LookupTWhMvProdUomIdListener(
                this,
                activity,
                tag
            )
        )
    }
}
