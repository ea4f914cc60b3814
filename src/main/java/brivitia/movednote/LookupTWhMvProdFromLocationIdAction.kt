/*
 * Builds a moved-note product lookup request from the current screen and sends it through
 * MovedNoteApi.lookupTWhMvProdFromLocationId. invoke reads activity.page and activity.mData at
 * call time, so both must already be filled. Data flows page groups → request types → overrides
 * from mData → request. A LookupTWhMvProdFromLocationIdListener built around this action then
 * hands the first result row to onNext.
 */
package brivitia.movednote

import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest

/**
 * The class is a () -> Unit, so the whole lookup runs as a plain function call. The listener
 * reaches activity and onNext back through this object.
 */
internal class LookupTWhMvProdFromLocationIdAction(
    internal val activity: MovedNoteProdDetailInputActivity,
    internal val onNext: (data: LookupTWhMvProdFromLocationIdModel.Response?) -> Unit,
    internal val tag: String
) : () -> Unit {
    override fun invoke() {
        // Each model is copied into the request types through a JSON round trip; a parse failure yields the default
        val reqJson = gsonCreate().toJson(activity.page?.cmdGrp1)
        val req = try {
            gsonCreate().fromJson(reqJson, LookupTWhMvProdFromLocationIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvProdFromLocationIdModel.Request()
        // The header group comes from cmdGrp3Retrieve, but the product group below comes from
        // cmdGrp3. Only the first element of each list is used.
        val reqCmdGrp3TmvJson = gsonCreate().toJson(activity.page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val reqCmdGrp3Tmv = try {
            gsonCreate().fromJson(reqCmdGrp3TmvJson, LookupTWhMvRequest.TWhMv::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val reqCmdGrp3TmvProdJson = gsonCreate().toJson(activity.page?.cmdGrp3?.tWhMvProd?.firstOrNull())
        val reqCmdGrp3TmvProd = try {
            gsonCreate().fromJson(reqCmdGrp3TmvProdJson, LookupTWhMvRequest.TWhMvProd::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMvProd()

        val reqCmdGrp3 = LookupTWhMvRequest()
        reqCmdGrp3.tWhMv = reqCmdGrp3Tmv
        reqCmdGrp3.tWhMvProd = reqCmdGrp3TmvProd
        // mData values overwrite the copied product fields, and each "New" value wins when it is
        // set. For example, if uomIdNew is null and uomId is "PCS", then "PCS" is sent.
        reqCmdGrp3.tWhMvProd?.whMvOrdRefItem = activity.mData.trackRefItem
        reqCmdGrp3.tWhMvProd?.prodId = activity.mData.prodId
        reqCmdGrp3.tWhMvProd?.uomId = activity.mData.uomIdNew ?: activity.mData.uomId
        reqCmdGrp3.tWhMvProd?.fromLocationId = activity.mData.fromLocationIdNew ?: activity.mData.fromLocationId
        reqCmdGrp3.tWhMvProd?.toLocationId = activity.mData.toLocationIdNew ?: activity.mData.toLocationId
        reqCmdGrp3.tWhMvProd?.palletId = activity.mData.palletIdNew ?: activity.mData.palletId
        reqCmdGrp3.tWhMvProd?.prodLotOrdFlag = activity.mData.prodLotOrdFlag
        // A fresh lot group is created on every call, so prodLotId is the only field it carries.
        reqCmdGrp3.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        reqCmdGrp3.tWhMvProdLot?.prodLotId = activity.mData.prodLotIdNew ?: activity.mData.prodLotId

        val reqCmdGrp3Json = gsonCreate().toJson(reqCmdGrp3)
        // This copy has no fallback. On a parse failure, all four groups assigned below become
        // null.
        val reqCmdGrp3Lookup = try {
            gsonCreate().fromJson(reqCmdGrp3Json, LookupTWhMvProdProdIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }

        req.tWhMv = reqCmdGrp3Lookup?.tWhMv
        req.tWhMvPallet = reqCmdGrp3Lookup?.tWhMvPallet
        req.tWhMvProd = reqCmdGrp3Lookup?.tWhMvProd
        req.tWhMvProdLot = reqCmdGrp3Lookup?.tWhMvProdLot

        // These fields are set only when cmdGrp1 supplied a filter. The 0 to 1 paging window
        // matches the listener, which reads only the first row.
        req.filter?.search = ""
        req.filter?.pagingFrom = 0
        req.filter?.pagingTo = 1

        val api = MovedNoteApi()
        api.lookupTWhMvProdFromLocationId(
            activity,
            req,
            LookupTWhMvProdFromLocationIdListener(
                this,
                activity,
                tag
            )
        )
    }
}
