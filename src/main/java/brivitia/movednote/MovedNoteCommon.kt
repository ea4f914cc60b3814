/*
 * Edits a CmdGrp3Model.Response in memory and turns it into a CommandModel.Request sent through
 * MovedNoteApi. The response holds a header list tWhMv, whose first row is the one used; prod
 * rows; lot rows linked to a prod row by whMvItem; and pallet rows keyed by palletId and
 * fromLocationId. putWhMvProd and putWhMvPallet insert or update rows. The remove extensions drop
 * rows and, for rows with an xsysId, append entries to delete lists; the activity form of command
 * reads those lists from the page held by MovedNoteSingleton. The header's palletTypIdx, mapped to
 * MovedNoteType, changes how removal and the two transform functions match and group rows.
 */
package brivitia.movednote

import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel
import brivitia.common.utility.isNullOrEmpty
import brivitia.movednote.model.MovedNoteModel

/**
 * Acts as a namespace. The shared logic sits in the companion object, and the nested classes are
 * plain carriers passed into it; the Parcelable ones can also be placed in an Intent or Bundle.
 */
class MovedNoteCommon {

    /**
     * Ids for the header's palletTypIdx: 1 PROD, 2 PALLET, 3 OUT_PALLET, 4 IN_PALLET. No branch in
     * this file names PALLET, so it takes the same paths as a null or unknown type.
     */
    enum class MovedNoteType(var id: Int) {
        PROD(1),
        PALLET(2),
        OUT_PALLET(3),
        IN_PALLET(4)
    }

    /**
     * Data-class key used by transformProdItemToGroup through toKey. equals and hashCode cover all
     * five fields, so rows share a group only when prodId, prodBarcode, uomId, assortId and
     * whMvOrdRefItem are all equal, with null equal to null. Location, pallet and lot are not in
     * the key, so rows that differ only in those fall into one group.
     */
    data class TWhMvProdGroupKey(
        val prodId: Int?,
        var prodBarcode: String?= null,
        var uomId: Int?= null,
        var assortId: Int?,
        var whMvOrdRefItem: Int?
    )

    companion object {

        /**
         * Built once, when the companion is initialized, from every constant keyed by its id. The
         * four ids are distinct, so associateBy drops no entry.
         */
        private val mapId = MovedNoteType.values().associateBy { it.id }
        /**
         * Returns null both for a null id and for an id with no constant: 3 gives OUT_PALLET,
         * while 7 gives null. Callers then treat null like any type their branches do not name.
         */
        fun movedNoteTypeFromId(id: Int?): MovedNoteType? {
            if (id == null) return null
            return mapId[id]
        }

        /**
         * Starts a CmdGrp1Model call with a default Request and returns nothing. The reply is
         * handled by MovedNoteCmdGrp1Listener, which is built with onNext, the activity and
         * tagApi.
         */
        fun cmdGrp1(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: ((cmdGrp1: CmdGrp1Model.Response?) -> Unit)) {
            MovedNoteApi().cmdGrp1(
                activity,
                CmdGrp1Model.Request(),
                MovedNoteCmdGrp1Listener(onNext, activity, tagApi)
            )
        }

        /**
         * Same pattern for CmdGrp3Model with the no-argument MovedNoteApi. The page's cmdGrp3
         * field, read by putWhMvProd and putWhMvPallet, has this response type; there its first
         * rows act as templates for new rows.
         */
        fun cmdGrp3(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: ((cmdGrp3: CmdGrp3Model.Response?) -> Unit)) {
            MovedNoteApi().cmdGrp3(
                activity,
                CmdGrp3Model.Request(),
                MovedNoteCmdGrp3Listener(onNext, activity, tagApi)
            )
        }

        /**
         * Unlike cmdGrp3, this passes hHChkStkId to the MovedNoteApi constructor and sends the
         * control session list. A null list is replaced by an empty ArrayList, so the request
         * field is never null. The reply goes to MovedNoteCmdGrp3RetrieveListener.
         */
        fun cmdGrp3Retrieve(
            activity: AppCompatActivity,
            hHChkStkId: Int?,
            controlSession: ArrayList<ControlSessionModel>?,
            tagApi: String,
            onNext: (cmdGrp3: CmdGrp3Model.Response?) -> Unit
        ) {
            val request = CmdGrp3Model.Request()
            request.controlSessionRequest = controlSession ?: ArrayList()
            MovedNoteApi(hHChkStkId).cmdGrp3(
                activity,
                request,
                MovedNoteCmdGrp3RetrieveListener(onNext, activity, tagApi)
            )
        }

        /**
         * Builds the save request from the page's stored state. It copies the page's cmdGrp1 into
         * a CommandModel.Request and takes the control session from cmdGrp3Retrieve. It then
         * copies the first header row and attaches copies of every prod row, each with its lot
         * rows, and of every pallet row. Finally it attaches the page's three delete lists and
         * sends the request with the application context.
         */
        fun command(
            activity: AppCompatActivity,
            statusType: Status.Type?,
            pageId: String?,
            tagApi: String,
            onNext: (data: CommandModel.Response?) -> Unit
        ) {
            // Every later read of page goes through ?., so a null page yields a request built from
            // default objects instead of an exception.
            val page = MovedNoteSingleton.instance.getPage(pageId)
            val cmgGrp1 = page?.cmdGrp1
            // Converts between model types by a JSON round trip: fields carry over where the JSON
            // names match, and the rest keep the target's defaults. With Gson, a null cmgGrp1
            // serializes to "null" and parses back to null, so the elvis falls back to a new
            // CommandModel.Request(). A parse exception takes the same fallback.
            val cmgGrp1Json = gsonCreate().toJson(cmgGrp1)
            val cmgGrp1Request = try {
                gsonCreate().fromJson(cmgGrp1Json, CommandModel.Request::class.java)
            } catch (ex: Exception) { null } ?: CommandModel.Request()

            val cmgGrp3Retrieve = page?.cmdGrp3Retrieve
            // The control session always comes from the stored cmdGrp3Retrieve, never from
            // cmdGrp1. An empty list is sent when none is stored.
            cmgGrp1Request.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: ArrayList()
            // Only the first header row is used; any further tWhMv rows in cmdGrp3Retrieve are not
            // copied into the request.
            val cmdGrp3RetrieveTWhMv = cmgGrp3Retrieve?.tWhMv?.firstOrNull()
            val cmdGrp3RetrieveTWhMvJson = gsonCreate().toJson(cmdGrp3RetrieveTWhMv)
            val tWhMvRequest = try {
                gsonCreate().fromJson(cmdGrp3RetrieveTWhMvJson, CommandModel.Request.TWhMv::class.java)
            } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv()
            // cfmTyp takes the status type's no, or null when statusType is null.
            tWhMvRequest.cfmTyp = statusType?.no
            // The number depends on runNoFlag in the cmdGrp1 copy. With "Y", a whMvNo that passes
            // the isNullOrEmpty check is sent as "TEMP"; otherwise such a number is sent as null.
            // A number that fails the check is kept in both cases. For example, runNoFlag "Y" with
            // whMvNo null gives "TEMP".
            tWhMvRequest.whMvNo = if (cmgGrp1Request.xMDepObj?.runNoFlag == "Y") {
                if (tWhMvRequest.whMvNo.isNullOrEmpty()) "TEMP" else tWhMvRequest.whMvNo
            } else {
                if (tWhMvRequest.whMvNo.isNullOrEmpty()) null else tWhMvRequest.whMvNo
            }

            // Each value is the highest itemNo in its list, counting null as 0.0, or 0.0 when the
            // list is null or empty. Rows without an xsysId get the next numbers in list order.
            // Prod rows numbered 1.0 and 4.0, plus two rows lacking an xsysId, give those two rows
            // 5.0 and 6.0. The numbers are written onto the page's cmdGrp3Retrieve rows.
            var maxForPallet = cmgGrp3Retrieve?.tWhMvPallet?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            var maxForProd = cmgGrp3Retrieve?.tWhMvProd?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            var maxForLot = cmgGrp3Retrieve?.tWhMvProdLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            // Each prod row is converted to its request type, and its lot rows are then attached
            // beneath it. One lot counter is shared across all prods, so lot itemNo values keep
            // rising from one prod row to the next.
            cmgGrp3Retrieve?.tWhMvProd?.forEach { prod ->
                if (tWhMvRequest.tWhMvProd.isNullOrEmpty()) tWhMvRequest.tWhMvProd = ArrayList()
                val prodJson = gsonCreate().toJson(prod)
                val prodRequest = try {
                    gsonCreate().fromJson(prodJson, CommandModel.Request.TWhMv.TWhMvProd::class.java)
                } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv.TWhMvProd()
                if (prod.xsysId == null) { maxForProd += 1; prod.itemNo = maxForProd }

                // Lots are found by the source row's whMvItem, so a prod row and its lots must
                // share that value, as putWhMvProd arranges.
                val tWhMvProdLotList = getTWhMvProdLotItem(cmgGrp3Retrieve, prod.whMvItem)
                tWhMvProdLotList.forEach { lot ->
                    if (prodRequest.tWhMvProdLot.isNullOrEmpty()) prodRequest.tWhMvProdLot = ArrayList()
                    val lotJson = gsonCreate().toJson(lot)
                    val lotRequest = try {
                        gsonCreate().fromJson(lotJson, CommandModel.Request.TWhMv.TWhMvProd.TWhMvProdLot::class.java)
                    } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv.TWhMvProd.TWhMvProdLot()
                    if (lot.xsysId == null) { maxForLot += 1; lot.itemNo = maxForLot }
                    prodRequest.tWhMvProdLot?.add(lotRequest)
                }
                tWhMvRequest.tWhMvProd?.add(prodRequest)
            }
            // Pallet rows are attached flat to the header request, not under prods, and are
            // numbered from maxForPallet in the same way.
            cmgGrp3Retrieve?.tWhMvPallet?.forEach { pallet ->
                if (tWhMvRequest.tWhMvPallet.isNullOrEmpty()) tWhMvRequest.tWhMvPallet = ArrayList()
                val palletJson = gsonCreate().toJson(pallet)
                val palletRequest = try {
                    gsonCreate().fromJson(palletJson, CommandModel.Request.TWhMv.TWhMvPallet::class.java)
                } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv.TWhMvPallet()
                if (pallet.xsysId == null) { maxForPallet += 1; pallet.itemNo = maxForPallet }
                tWhMvRequest.tWhMvPallet?.add(palletRequest)
            }
            // Replaces the header list with a one-item list, so the request carries exactly one
            // tWhMv.
            cmgGrp1Request.tWhMv = ArrayList()
            cmgGrp1Request.tWhMv?.add(tWhMvRequest)
            // These are the page's own list objects as they stand; a null list on the page is sent
            // as null.
            cmgGrp1Request.tWhMvPalletDelete = page?.tWhMvPalletDelete
            cmgGrp1Request.tWhMvProdDelete = page?.tWhMvProdDelete
            cmgGrp1Request.tWhMvProdLotDelete = page?.tWhMvProdLotDelete
            // The API call gets the application context, while the listener still receives the
            // activity for the reply.
            MovedNoteApi().command(activity.applicationContext, cmgGrp1Request,
                MovedNoteCommandActivityListener(onNext, activity, tagApi))
        }

        /**
         * Fragment variant that builds the request from caller-supplied values instead of the
         * page. response becomes the base request, controlSession becomes the session list, and
         * the first cmgGrp3Retrieve header becomes the single tWhMv. It adds no prod, pallet or
         * lot rows itself and sets all three delete lists to null, so what it changes beyond the
         * copied data is the header's cfmTyp.
         */
        fun command(
            fragment: Fragment,
            statusType: Status.Type?,
            response: CmdGrp1Model.Response?,
            cmgGrp3Retrieve: CmdGrp3Model.Response?,
            controlSession: ArrayList<ControlSessionModel>?,
            tagApi: String,
            onNext: ((cmdGrp2: CommandModel.Response?) -> Unit)
        ) {
            val cmgGrp1Json = gsonCreate().toJson(response)
            val cmgGrp1Request = try {
                gsonCreate().fromJson(cmgGrp1Json, CommandModel.Request::class.java)
            } catch (ex: Exception) { null } ?: CommandModel.Request()

            cmgGrp1Request.controlSessionRequest = controlSession ?: ArrayList()
            val cmdGrp3RetrieveTWhMv = cmgGrp3Retrieve?.tWhMv?.firstOrNull()
            val cmdGrp3RetrieveTWhMvJson = gsonCreate().toJson(cmdGrp3RetrieveTWhMv)
            val tWhMvRequest = try {
                gsonCreate().fromJson(cmdGrp3RetrieveTWhMvJson, CommandModel.Request.TWhMv::class.java)
            } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv()
            tWhMvRequest.cfmTyp = statusType?.no

            cmgGrp1Request.tWhMv = ArrayList()
            cmgGrp1Request.tWhMv?.add(tWhMvRequest)
            cmgGrp1Request.tWhMvPalletDelete = null
            cmgGrp1Request.tWhMvProdDelete = null
            cmgGrp1Request.tWhMvProdLotDelete = null
            // fragment.context!! throws when the fragment has no context, so this must run while
            // the fragment is attached.
            MovedNoteApi().command(fragment.context!!, cmgGrp1Request,
                MovedNoteCommandFragmentListener(onNext, fragment, tagApi))
        }

        /**
         * Adds or updates one prod row for item and returns that row. An existing row is found by
         * getTWhMvProdItem; otherwise a new row is built from the page's first cmdGrp3 prod row,
         * or a blank row, then numbered and appended. With a prodLotId, the quantity goes to a lot
         * row and the prod totals are recomputed from its lots; without one, the quantities go
         * straight onto the prod row.
         */
        fun putWhMvProd(pageId: String?, response: CmdGrp3Model.Response?, item: WhMvProdItem, isScan: Boolean?= false): CmdGrp3Model.Response.TWhMvProd {
            val page = MovedNoteSingleton.instance.getPage(pageId)
            val tWhMvProdStruct = page?.cmdGrp3?.tWhMvProd?.firstOrNull()
            val tWhMvProdLotStruct = page?.cmdGrp3?.tWhMvProdLot?.firstOrNull()

            // Ensures there is a list to append to. When response itself is null, tWhMvProdList is
            // null, so a new row is built and returned but stored nowhere.
            if (response?.tWhMvProd == null) response?.tWhMvProd = ArrayList()
            val tWhMvProdList = response?.tWhMvProd
            // A new row gets one above the highest whMvItem: rows 1 and 3 give a new row 4, and an
            // empty list gives 1. The increment happens only inside apply, so only a newly created
            // row uses up a number.
            var tWhMvItem = response?.tWhMvProd?.maxByOrNull { it.whMvItem ?: 0 }?.whMvItem ?: 0
            // The apply block runs only for a new row. An existing row keeps its descriptive
            // fields and only has the quantity and remark fields below rewritten.
            val tWhMvProdItem = getTWhMvProdItem(response, item) ?: (tWhMvProdStruct?.copy() ?: CmdGrp3Model.Response.TWhMvProd()).apply {
                tWhMvItem += 1
                whMvItem = tWhMvItem
                prodLotOrdFlag = item.prodLotOrdFlag
                prodId = item.prodId
                prodBarcode = item.prodBarcode
                prodIdXShow = item.prodIdXShow
                prodName = item.prodName
                uomId = item.uomId
                uomIdXShow = item.uomIdXShow
                uomRatio = item.uomRatio
                fromLocationId = item.fromLocationId
                fromLocationIdXShow = item.fromLocationIdXShow
                toLocationId = item.toLocationId
                toLocationIdXShow = item.toLocationIdXShow
                palletId = item.palletId
                palletIdXShow = item.palletIdXShow
                lotTypIdx = item.lotTypIdx
                whMvOrdRefItem = item.trackRefItem
                tWhMvProdList?.add(this)
            }

            // A lot row belongs to its prod row through whMvItem and is matched by prodLotId
            // together with that whMvItem. The same lot under two prod rows therefore gives two
            // lot rows.
            if (item.prodLotId != null) {
                if (response?.tWhMvProdLot == null) response?.tWhMvProdLot = ArrayList()
                val tWhMvProdLotList = response?.tWhMvProdLot
                // A new lot row starts from a copy of the page's first cmdGrp3 lot row, or a blank
                // one, and is linked to the prod row before being appended.
                val tWhMvProdLotItem = getTWhMvProdLotItem(response, item.prodLotId, tWhMvProdItem.whMvItem) ?: (tWhMvProdLotStruct?.copy() ?: CmdGrp3Model.Response.TWhMvProdLot()).apply {
                    this.prodLotId = item.prodLotId
                    this.prodLotIdXShow = item.prodLotCode
                    this.whMvItem = tWhMvProdItem.whMvItem
                    tWhMvProdLotList?.add(this)
                }
                // With isScan true, the scanned quantity is added, with null counted as 0.0: a lot
                // at 2.0 scanned with 1.0 becomes 3.0. Otherwise the quantity is replaced by
                // item.whMvQty, which may be null.
                tWhMvProdLotItem.whMvQty = if (isScan == true) { (tWhMvProdLotItem.whMvQty ?: 0.0) + (item.whMvQty ?: 0.0) } else { item.whMvQty }
                tWhMvProdLotItem.onhandQty = item.onHandQty
                tWhMvProdLotItem.prodGrossWgt = item.prodGrossWgt
                tWhMvProdLotItem.frmStkQty = item.frmStkQty
                tWhMvProdLotItem.toStkQty = item.toStkQty
                tWhMvProdLotItem.remark = item.remark

                // Each prod total is the sum over all of that prod's lot rows, with null as 0.0:
                // lots of 3.0 and 5.0 give whMvQty 8.0. The lots are filtered again for each
                // total, and all five sums see the same set.
                tWhMvProdItem.whMvQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.whMvQty ?: 0.0 }
                tWhMvProdItem.onhandQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.onhandQty ?: 0.0 }
                tWhMvProdItem.prodGrossWgt = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.prodGrossWgt ?: 0.0 }
                tWhMvProdItem.frmStkQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.frmStkQty ?: 0.0 }
                tWhMvProdItem.toStkQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.toStkQty ?: 0.0 }
                // With lots the remark is kept per lot
                tWhMvProdItem.remark = null
            } else {
                // Without a lot, the prod row carries the quantity itself. isScan adds to it (2.0
                // plus 1.0 gives 3.0); otherwise the value is replaced.
                tWhMvProdItem.whMvQty = if (isScan == true) { (tWhMvProdItem.whMvQty ?: 0.0) + (item.whMvQty ?: 0.0) } else { item.whMvQty }
                tWhMvProdItem.onhandQty = item.onHandQty
                tWhMvProdItem.prodGrossWgt = item.prodGrossWgt
                tWhMvProdItem.frmStkQty = item.frmStkQty
                tWhMvProdItem.toStkQty = item.toStkQty
                tWhMvProdItem.remark = item.remark
            }

            return tWhMvProdItem
        }

        /**
         * Adds or updates a pallet row matched on palletId and fromLocationId, using the page's
         * first cmdGrp3 pallet row as the template. A new row is numbered one above the highest
         * whMvPalletItem, or 1 when there is none. The location, pallet, remark and
         * palletProdCount fields are then written from item on new and matched rows alike, so an
         * existing match has its toLocation overwritten.
         */
        fun putWhMvPallet(pageId: String?, response: CmdGrp3Model.Response?, item: WhMvPalletItem): CmdGrp3Model.Response.TWhMvPallet {
            val page = MovedNoteSingleton.instance.getPage(pageId)
            val tWhMvProdStruct = page?.cmdGrp3?.tWhMvPallet?.firstOrNull()

            if (response?.tWhMvPallet == null) response?.tWhMvPallet = ArrayList()
            val tWhMvPalletList = response?.tWhMvPallet
            var whMvPalletItem = response?.tWhMvPallet?.maxByOrNull { it.whMvPalletItem ?: 0 }?.whMvPalletItem ?: 0

            val tWhMvPalletItem = getTWhMvPalletItem(response, item) ?: (tWhMvProdStruct?.copy() ?: CmdGrp3Model.Response.TWhMvPallet()).apply {
                whMvPalletItem += 1
                this.whMvPalletItem = whMvPalletItem
                tWhMvPalletList?.add(this)
            }
            tWhMvPalletItem.fromLocationId = item.fromLocationId
            tWhMvPalletItem.fromLocationIdXShow = item.fromLocationIdXShow
            tWhMvPalletItem.toLocationId = item.toLocationId
            tWhMvPalletItem.toLocationIdXShow = item.toLocationIdXShow
            tWhMvPalletItem.palletId = item.palletId
            tWhMvPalletItem.palletIdXShow = item.palletIdXShow
            tWhMvPalletItem.remark = item.remark
            tWhMvPalletItem.palletProdCount = item.palletProdCount
            return tWhMvPalletItem
        }

        /**
         * Returns a fresh list of the lot rows whose whMvItem equals the argument, or an empty
         * list when response or its lot list is null. Changing the returned list leaves the
         * response's list as it is, though the rows themselves are shared.
         */
        fun getTWhMvProdLotItem(response: CmdGrp3Model.Response?, whMvItem: Int?): ArrayList<CmdGrp3Model.Response.TWhMvProdLot> {
            val tWhMvProdLotList = ArrayList<CmdGrp3Model.Response.TWhMvProdLot>()
            response?.tWhMvProdLot?.filterTo(tWhMvProdLotList, { value -> value.whMvItem == whMvItem })
            return tWhMvProdLotList
        }

        /**
         * Returns the first lot row where both prodLotId and whMvItem are equal, or null if none
         * matches. == treats two nulls as equal.
         */
        fun getTWhMvProdLotItem(response: CmdGrp3Model.Response?, prodLotId: Int?, whMvItem: Int?): CmdGrp3Model.Response.TWhMvProdLot? =
            response?.tWhMvProdLot?.firstOrNull { it.prodLotId == prodLotId && it.whMvItem == whMvItem }

        /**
         * Prod rows are matched on prodId, prodBarcode, uomId, palletId, fromLocationId,
         * toLocationId, and whMvOrdRefItem against item.trackRefItem. The lot is not part of the
         * key, so different lots of one product under the same key share one prod row.
         */
        fun getTWhMvProdItem(response: CmdGrp3Model.Response?, item: WhMvProdItem): CmdGrp3Model.Response.TWhMvProd? =
            response?.tWhMvProd?.firstOrNull { it.prodId == item.prodId && it.prodBarcode == item.prodBarcode && it.uomId == item.uomId && it.palletId == item.palletId && it.fromLocationId == item.fromLocationId && it.toLocationId == item.toLocationId && it.whMvOrdRefItem == item.trackRefItem }

        /**
         * The pallet match ignores toLocationId, so at most one row per palletId and
         * fromLocationId pair is found and updated.
         */
        fun getTWhMvPalletItem(response: CmdGrp3Model.Response?, item: WhMvPalletItem): CmdGrp3Model.Response.TWhMvPallet? =
            response?.tWhMvPallet?.firstOrNull { it.palletId == item.palletId && it.fromLocationId == item.fromLocationId }

        /**
         * Fetches the pallet-type lookup entries through MovedNoteApi with a default request. The
         * reply goes to MovedNotePalletTypIdxListener together with onNext.
         */
        fun palletTypIdx(activity: AppCompatActivity, tagApi: String, onNext: ((data: ArrayList<LookupTWhMvPalletTypIdxModel.Response>) -> Unit)) {
            MovedNoteApi().lookupTWhMvPalletTypIdx(activity, LookupTWhMvPalletTypIdxModel.Request(),
                MovedNotePalletTypIdxListener(onNext, activity, tagApi))
        }
    }

    /**
     * Input for putWhMvProd: its fields are copied onto a new prod row, and its key fields drive
     * getTWhMvProdItem. onHandQty starts at 0.00, while every other field starts at null.
     */
    class WhMvProdItem {
        var prodId: Int? = null
        var prodBarcode: String? = null
        var prodIdXShow: String? = null
        var prodName: String? = null
        var fromLocationId: Int? = null
        var fromLocationIdXShow: String? = null
        var toLocationId: Int? = null
        var toLocationIdXShow: String? = null
        var palletId: Int? = null
        var palletIdXShow: String? = null
        var uomId: Int? = null
        var uomIdXShow: String? = null
        var uomRatio: Double? = null
        var prodLotId: Int? = null
        var prodLotCode: String? = null
        var prodLotOrdFlag: String? = null
        var lotTypIdx: Int? = null
        var prodGrossWgt: Double? = null
        var whMvQty: Double? = null
        var balQty: Double? = null
        var onHandQty: Double? = 0.00
        var frmStkQty: Double? = null
        var toStkQty: Double? = null
        var trackRefItem: Int? = null
        var remark: String? = null
    }

    /**
     * Input for putWhMvPallet. palletId and fromLocationId select the row, and the remaining
     * fields are written onto it.
     */
    class WhMvPalletItem {
        var palletId: Int? = null
        var palletIdXShow: String? = null
        var fromLocationId: Int? = null
        var fromLocationIdXShow: String? = null
        var toLocationId: Int? = null
        var toLocationIdXShow: String? = null
        var palletProdCount: Double? = null
        var remark: String? = null
    }

    /**
     * Identifies the prod and lot rows that removeProdDetailItem drops, and can travel in a
     * Parcel. Nullable Int fields use writeValue and readValue, which keep null; String fields use
     * writeString and readString.
     */
    class WhMvProdDetailItem() : Parcelable {
        var trackRefItem: Int? = null
        var prodId: Int? = null
        var prodBarcode: String? = null
        var uomId: Int? = null
        var palletId: Int? = null
        var palletIdXShow: String? = null
        var prodLotId: Int? = null
        var prodLotCode: String? = null
        var fromLocationId: Int? = null
        var fromLocationIdXShow: String? = null
        var toLocationId: Int? = null
        var toLocationIdXShow: String? = null

        /**
         * Reads the twelve fields in exactly the order writeToParcel writes them. Any change to
         * one order must be mirrored in the other, or values land in the wrong fields. The as? Int
         * cast yields null for a stored null.
         */
        constructor(parcel: Parcel) : this() {
            trackRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletIdXShow = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCode = parcel.readString()
            fromLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationIdXShow = parcel.readString()
            toLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            toLocationIdXShow = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(trackRefItem)
            parcel.writeValue(prodId)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeValue(palletId)
            parcel.writeString(palletIdXShow)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotCode)
            parcel.writeValue(fromLocationId)
            parcel.writeString(fromLocationIdXShow)
            parcel.writeValue(toLocationId)
            parcel.writeString(toLocationIdXShow)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so the class gets the static CREATOR field that Android's
         * Parcelable handling looks up.
         */
        companion object CREATOR : Parcelable.Creator<WhMvProdDetailItem> {
            override fun createFromParcel(parcel: Parcel): WhMvProdDetailItem {
                return WhMvProdDetailItem(parcel)
            }

            override fun newArray(size: Int): Array<WhMvProdDetailItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcelable carrier of a pallet and a location. The Parcel order (palletId, palletCode,
     * locationId, locationNameCN) must stay the same in the constructor and in writeToParcel.
     */
    class PalletOutParam() : Parcelable {
        var palletId: Int? = null
        var palletCode: String? = null
        var locationId: Int? = null
        var locationNameCN: String? = null

        constructor(parcel: Parcel) : this() {
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletCode = parcel.readString()
            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(palletId)
            parcel.writeString(palletCode)
            parcel.writeValue(locationId)
            parcel.writeString(locationNameCN)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<PalletOutParam> {
            override fun createFromParcel(parcel: Parcel): PalletOutParam {
                return PalletOutParam(parcel)
            }

            override fun newArray(size: Int): Array<PalletOutParam?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcelable carrier of a single nullable whMvId, written with writeValue so that null
     * survives the round trip.
     */
    class Data() : Parcelable {
        var whMvId: Int? = null

        constructor(parcel: Parcel) : this() {
            whMvId = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(whMvId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/**
 * For each pallet row with an xsysId, sets palletProdCount to the number of prod rows sharing its
 * palletId and fromLocationId: three such prods give 3.0, and none gives 0.0. The count becomes
 * null when the prod list is null, and pallet rows without an xsysId keep their value.
 */
fun CmdGrp3Model.Response?.calcPalletProdCount(){
    val palletItems = this?.tWhMvPallet
    val prodItems = this?.tWhMvProd
    if (palletItems != null) {
        for (palletItem in palletItems) {
            if (palletItem.xsysId != null) {    //update - don't care
                var prodCount: Double? = null
                if (prodItems != null) {
                    val prodFilter = prodItems.filter {
                        it.palletId == palletItem.palletId
                                && it.fromLocationId == palletItem.fromLocationId
                    }
                    prodCount = prodFilter.count().toDouble()
                }
                palletItem.palletProdCount = prodCount
            }
        }
    }
}
/**
 * Removes every pallet row matching palletId and fromLocationId. For a removed row with an xsysId,
 * it also queues a pallet delete and removes the prod rows on that pallet and location, along with
 * their lot rows by whMvItem. Deletes are queued for each of those rows that has an xsysId. A null
 * delete list only skips the queuing.
 */
fun CmdGrp3Model.Response?.removePalletItem(
    palletId: Int?,
    fromLocationId: Int?,
    tWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>? = arrayListOf(),
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?
) {
    val palletItems = this?.tWhMvPallet
    // filter returns a new list, so removing from palletItems inside the loop does not disturb the
    // iteration. The prod and lot loops below rely on the same property.
    val palletItem = palletItems?.filter {
        it.palletId == palletId
                && it.fromLocationId == fromLocationId
    }
    val prodItems = this?.tWhMvProd
    val lotItems = this?.tWhMvProdLot
    if (palletItem != null) {
        for (pallet in palletItem) {
            palletItems.remove(pallet)
            if (pallet.xsysId != null) { //update - don't care
                tWhMvPalletDelete?.add(
                    CommandModel.Request.TWhMvPalletDelete().also {
                        it.xsysId = pallet.xsysId
                    }
                )
                val matchingProds = prodItems?.filter {
                    it.palletId == pallet.palletId
                            && it.fromLocationId == pallet.fromLocationId
                }
                if (matchingProds != null) {
                    for (prod in matchingProds) {
                        prodItems.remove(prod)
                        if (prod.xsysId != null) { //update - don't care
                            tWhMvProdDelete?.add(
                                CommandModel.Request.TWhMvProdDelete().also {
                                    it.xsysId = prod.xsysId
                                }
                            )
                        }
                        val matchingLots = lotItems?.filter {
                            it.whMvItem == prod.whMvItem
                        }
                        if (matchingLots != null) {
                            for (lot in matchingLots) {
                                lotItems.remove(lot)
                                if (lot.xsysId != null) { //update - don't care
                                    tWhMvProdLotDelete?.add(
                                        CommandModel.Request.TWhMvProdLotDelete().also {
                                            it.xsysId = lot.xsysId
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
/**
 * Removes the prod or lot rows described by prodDetailItem. For IN_PALLET or OUT_PALLET with no
 * palletId given, the item is first expanded into one copy per prod row matching product, barcode,
 * uom and both locations, each copy carrying that row's palletId. Each detail item then removes
 * either one lot or whole prod rows, and deletes are queued for rows with an xsysId.
 */
fun CmdGrp3Model.Response?.removeProdDetailItem(
    prodDetailItem: MovedNoteCommon.WhMvProdDetailItem?,
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?
) {
    val prodItems = this?.tWhMvProd
    val lotItems = this?.tWhMvProdLot
    val whmv = this?.tWhMv?.firstOrNull()
    val palletType: MovedNoteCommon.MovedNoteType? =
        MovedNoteCommon.movedNoteTypeFromId(whmv?.palletTypIdx)
    val dtl = arrayListOf<MovedNoteCommon.WhMvProdDetailItem?>()
    if ((palletType == MovedNoteCommon.MovedNoteType.IN_PALLET
                || palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET)
        && prodDetailItem?.palletId == null
    ) {
        // one copy of the detail item per matching pallet
        val matchingProds = prodItems?.filter {
            it.prodId == prodDetailItem?.prodId
                    && it.prodBarcode == prodDetailItem?.prodBarcode
                    && it.uomId == prodDetailItem?.uomId
                    && it.fromLocationId == prodDetailItem?.fromLocationId
                    && it.toLocationId == prodDetailItem?.toLocationId
        }
        if (matchingProds != null) {
            for (prod in matchingProds) {
                // Copies the detail item by a JSON round trip, so each copy gets its own palletId
                // while the caller's object is left unchanged. A failed parse puts null into dtl.
                val dtlItemGson = gsonCreate().toJson(prodDetailItem)
                val dtlItem = try {
                    gsonCreate().fromJson(
                        dtlItemGson,
                        MovedNoteCommon.WhMvProdDetailItem::class.java
                    )
                } catch (e: Exception) {
                    null
                }
                dtlItem?.palletId = prod.palletId
                dtl.add(dtlItem)
            }
        }
    } else {
        dtl.add(prodDetailItem)
    }

    // With a prodLotId, only that lot is removed from each matching prod row; without one, the
    // matching prod rows themselves are removed.
    for (detailItem in dtl) {
        if (detailItem?.prodLotId != null) {
            val matchingProds = prodItems?.filter {
                it.prodId == detailItem.prodId
                        && it.prodBarcode == detailItem.prodBarcode
                        && it.uomId == detailItem.uomId
                        && it.palletId == detailItem.palletId
                        && it.fromLocationId == detailItem.fromLocationId
                        && it.toLocationId == detailItem.toLocationId
            }
            if (matchingProds != null) {
                for (prod in matchingProds) {
                    val matchingLots = lotItems?.filter {
                        it.whMvItem == prod.whMvItem
                                && it.prodLotId == detailItem.prodLotId
                    }
                    if (matchingLots != null) {
                        for (lot in matchingLots) {
                            lotItems.remove(lot)
                            if (lot.xsysId != null) { //update - don't care
                                tWhMvProdLotDelete?.add(
                                    CommandModel.Request.TWhMvProdLotDelete().also {
                                        it.xsysId = lot.xsysId
                                    }
                                )
                            }
                        }
                    }
                    //delete prod
                    if (lotItems != null && lotItems.isNullOrEmpty { it.whMvItem == prod.whMvItem }) {
                        // Reached when lotItems exists and its isNullOrEmpty check for this prod's
                        // whMvItem passes. The prod row is then dropped and, if it has an xsysId,
                        // queued for deletion.
                        prodItems.remove(prod)
                        if (prod.xsysId != null) { //update - don't care
                            tWhMvProdDelete?.add(
                                CommandModel.Request.TWhMvProdDelete().also { it.xsysId = prod.xsysId }
                            )
                        }
                    } else {
                        //get prod tot qty
                        var prodTotQty: Double? = null
                        if (lotItems != null) {
                            val prodTotQtyFilter =
                                lotItems.filter { it.whMvItem == prod.whMvItem }
                            // lotTotal is the running total of the lot rows left under this prod row.
                            var lotTotal = 0.0
                            for (remainingLot in prodTotQtyFilter) {
                                lotTotal += remainingLot.whMvQty ?: 0.0
                            }
                            prodTotQty = lotTotal
                        }
                        // The prod row stays, with whMvQty recomputed from its remaining lots:
                        // lots of 2.0, 3.0 and 5.0 with the 3.0 lot removed give 7.0. When the
                        // response has no lot list, this branch still runs and whMvQty becomes
                        // null.
                        prod.whMvQty = prodTotQty
                    }
                }
            }
        } else {
            val matchingProds = prodItems?.filter {
                it.prodId == detailItem?.prodId
                        && it.prodBarcode == detailItem?.prodBarcode
                        && it.uomId == detailItem?.uomId
                        && it.palletId == detailItem?.palletId
                        && it.fromLocationId == detailItem?.fromLocationId
                        && it.toLocationId == detailItem?.toLocationId
            }
            if (matchingProds != null) {
                for (prod in matchingProds) {
                    // Whole matching prod rows are removed here, matched on product, barcode, uom,
                    // pallet and both locations.
                    prodItems.remove(prod)
                    if (prod.xsysId != null) { //update - don't care
                        tWhMvProdDelete?.add(
                            CommandModel.Request.TWhMvProdDelete().also { it.xsysId = prod.xsysId }
                        )
                    }
                    // Here detailItem.prodLotId is null, so only lot rows with a null prodLotId under the
                    // removed prod row are removed and queued.
                    val matchingLots = lotItems?.filter {
                        it.whMvItem == prod.whMvItem
                                && it.prodLotId == detailItem?.prodLotId
                    }
                    if (matchingLots != null) {
                        for (lot in matchingLots) {
                            lotItems.remove(lot)
                            if (lot.xsysId != null) { //update - don't care
                                tWhMvProdLotDelete?.add(
                                    CommandModel.Request.TWhMvProdLotDelete().also {
                                        it.xsysId = lot.xsysId
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Removes all prod rows matching prodId, prodBarcode and uomId, together with every lot row under
 * each by whMvItem. palletId narrows the match only under OUT_PALLET; for any other or null type,
 * every pallet and location of the product goes. The default delete lists are fresh objects the
 * caller never sees, so omitting them removes rows without keeping the queued entries.
 */
fun CmdGrp3Model.Response?.removeProdItem(
    prodId: Int?,
    prodBarcode: String?,
    uomId: Int?,
    palletId: Int?,
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>? = arrayListOf(),
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>? = arrayListOf()
) {
    val prodItems = this?.tWhMvProd
    val lotItems = this?.tWhMvProdLot
    val whmv = this?.tWhMv?.firstOrNull()
    val palletType: MovedNoteCommon.MovedNoteType? =
        MovedNoteCommon.movedNoteTypeFromId(whmv?.palletTypIdx)
    val matchingProds = prodItems?.filter {
        it.prodId == prodId
                && it.prodBarcode == prodBarcode
                && it.uomId == uomId
                && ((palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET
                && it.palletId == palletId)
                || (palletType != MovedNoteCommon.MovedNoteType.OUT_PALLET))
    }
    if (matchingProds != null) {
        for (prod in matchingProds) {
            prodItems.remove(prod)
            if (prod.xsysId != null) { //update - don't care
                tWhMvProdDelete?.add(
                    CommandModel.Request.TWhMvProdDelete().also {
                        it.xsysId = prod.xsysId
                    }
                )
            }
            val matchingLots = lotItems?.filter {
                it.whMvItem == prod.whMvItem
            }
            if (matchingLots != null) {
                for (lot in matchingLots) {
                    lotItems.remove(lot)
                    if (lot.xsysId != null) { //update - don't care
                        tWhMvProdLotDelete?.add(
                            CommandModel.Request.TWhMvProdLotDelete().also {
                                it.xsysId = lot.xsysId
                            }
                        )
                    }
                }
            }
        }
    }
}
/**
 * Copies the header's toLocationId and its display value onto every pallet row, nulls included, so
 * a header without a destination clears the rows' destinations.
 */
fun CmdGrp3Model.Response?.setPalletToLocationSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val toLocationId = whMv?.toLocationId
    val toLocationIdXShow = whMv?.toLocationIdXShow
    val whMvPallet = this?.tWhMvPallet
    if (whMvPallet != null) {
        for (pallet in whMvPallet) {
            pallet.toLocationId = toLocationId
            pallet.toLocationIdXShow = toLocationIdXShow
        }
    }
}

/**
 * Copies the header's fromLocationId and its display value onto every prod row, nulls included.
 */
fun CmdGrp3Model.Response?.setProdFromLocationSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val fromLocationId = whMv?.fromLocationId
    val fromLocationIdXShow = whMv?.fromLocationIdXShow
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        for (prod in whMvProd) {
            prod.fromLocationId = fromLocationId
            prod.fromLocationIdXShow = fromLocationIdXShow
        }
    }
}
/**
 * Sets each prod row's to-location and pallet from the header in a single pass, nulls included.
 */
fun CmdGrp3Model.Response?.setProdPalletSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val toLocationId = whMv?.toLocationId
    val toLocationIdXShow = whMv?.toLocationIdXShow
    val palletId = whMv?.palletId
    val palletIdXShow = whMv?.palletIdXShow
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        for (prod in whMvProd) {
            prod.toLocationId = toLocationId
            prod.toLocationIdXShow = toLocationIdXShow
            prod.palletId = palletId
            prod.palletIdXShow = palletIdXShow
        }
    }
}

/**
 * Sets only the prod rows' to-location from the header; their pallet fields are left unchanged.
 */
fun CmdGrp3Model.Response?.setProdToLocationSingleDestination() {
    val whMv = this?.tWhMv?.firstOrNull()
    val toLocationId = whMv?.toLocationId
    val toLocationIdXShow = whMv?.toLocationIdXShow
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        for (prod in whMvProd) {
            prod.toLocationId = toLocationId
            prod.toLocationIdXShow = toLocationIdXShow
        }
    }
}
/**
 * Passes the fields positionally in the key's declared order: prodId, prodBarcode, uomId,
 * assortId, whMvOrdRefItem.
 */
fun CmdGrp3Model.Response.TWhMvProd.toKey() = MovedNoteCommon.TWhMvProdGroupKey(
    prodId, prodBarcode, uomId, assortId, whMvOrdRefItem
)
/**
 * Collapses prod rows into one GroupProdItem per grouping key. The order follows each key's first
 * row, because groupBy keeps encounter order. Each item sums whMvQty and gathers the locations,
 * pallets (according to the header type) and lots of its rows; display fields come from the
 * group's first row.
 */
fun CmdGrp3Model.Response?.transformProdItemToGroup(): ArrayList<MovedNoteModel.GroupProdItem> {
    val dtl = arrayListOf<MovedNoteModel.GroupProdItem>()
    //===========main
    val whMv = this?.tWhMv?.firstOrNull()
    //===========dtl
    val whMvProd = this?.tWhMvProd
    if (whMvProd != null) {
        val whMvProdGrp = whMvProd.groupBy { it.toKey() }
        for (groupKey in whMvProdGrp.keys) {
            var newItem = MovedNoteModel.GroupProdItem()
            //key
            newItem.prodId = groupKey.prodId
            newItem.prodBarcode = groupKey.prodBarcode
            newItem.assortId = groupKey.assortId
            newItem.uomId = groupKey.uomId
            //prodqty (sum)
            var prodQty: Double? = null
            // Descriptive fields come only from the group's first row. prodBarcode is set again
            // here, with the same value the key already gave.
            val groupRows = whMvProdGrp[groupKey]
            val firstRow = groupRows?.firstOrNull()
            newItem.prodBarcode = firstRow?.prodBarcode
            newItem.prodLotOrdFlag = firstRow?.prodLotOrdFlag
            newItem.prodName = firstRow?.prodName
            newItem.uomCode = firstRow?.uomIdXShow
            newItem.uomRatio = firstRow?.uomRatio ?: 1.0     //1.0 when no ratio is set
            newItem.assortName = firstRow?.assortIdXShow
            //sum qty
            if (groupRows != null) {
                // Sums whMvQty across the group, counting null as 0.0: rows of 2.0, null and 4.0
                // give 6.0.
                var qtyTotal = 0.0
                for (row in groupRows) {
                    qtyTotal += row.whMvQty ?: 0.0
                }
                prodQty = qtyTotal
            }
            newItem.qty = prodQty
            //work value
            newItem.fromLocation =
                arrayListOf()
            newItem.toLocation =
                arrayListOf()
            newItem.pallet =
                arrayListOf()
            newItem.prodLot =
                arrayListOf()
            newItem.lotTypIdx = firstRow?.lotTypIdx
            newItem.trackRefItem = groupKey.whMvOrdRefItem
            // Each row adds its locations, pallet and lots to the group. Null location ids are
            // skipped, and each add is gated by isNullOrEmpty with an id predicate on the target
            // list.
            if (groupRows != null) {
                for (row in groupRows) {
                    //fromLocationId
                    if (newItem.fromLocation.isNullOrEmpty { it.locationId == row.fromLocationId }
                        && row.fromLocationId != null
                    ) {
                        newItem.fromLocation?.add(
                            MovedNoteModel.GroupProdItem.Location().also {
                                it.locationId = row.fromLocationId
                                it.locationIdXShow = row.fromLocationIdXShow
                            }
                        )
                    }
                    //toLocationId
                    if (newItem.toLocation.isNullOrEmpty { it.locationId == row.toLocationId }
                        && row.toLocationId != null
                    ) {
                        newItem.toLocation?.add(
                            MovedNoteModel.GroupProdItem.Location().also {
                                it.locationId = row.toLocationId
                                it.locationIdXShow = row.toLocationIdXShow
                            }
                        )
                    }
                    //pallet
                    val palletType: MovedNoteCommon.MovedNoteType? =
                        MovedNoteCommon.movedNoteTypeFromId(
                            whMv?.palletTypIdx
                        )
                    // Under IN_PALLET the group keeps a flat pallet list; palletId is not checked
                    // for null here.
                    if (palletType == MovedNoteCommon.MovedNoteType.IN_PALLET
                        && newItem.pallet.isNullOrEmpty { it.palletId == row.palletId }
                    ) {
                        newItem.pallet?.add(
                            MovedNoteModel.GroupProdItem.Pallet().also {
                                it.palletId = row.palletId
                                it.palletIdXShow = row.palletIdXShow
                            }
                        )
                    }
                    // Under OUT_PALLET, the group's pallet entry for this palletId is reused or
                    // created. This row's from-location is then recorded on that pallet, so each
                    // pallet lists where its rows come from.
                    if (palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET) {
                        val existingPallet = newItem.pallet?.find { it.palletId == row.palletId }
                        (existingPallet ?: run {
                            val newPallet = MovedNoteModel.GroupProdItem.Pallet()
                            newPallet.palletId = row.palletId
                            newPallet.palletIdXShow = row.palletIdXShow
                            newItem.pallet?.add(newPallet)
                            //assign
                            newPallet
                        }).apply {
                            // grp from location
                            if (fromLocation.isNullOrEmpty()) {
                                fromLocation = arrayListOf()
                            }
                            if (fromLocation.isNullOrEmpty { it.locationId == row.fromLocationId }) {
                                fromLocation?.add(
                                    MovedNoteModel.GroupProdItem.Location().also {
                                        it.locationId = row.fromLocationId
                                        it.locationIdXShow = row.fromLocationIdXShow
                                    }
                                )
                            }
                        }
                    }
                    //lot filter
                    if (row.lotTypIdx == null) continue
                    // Reached only when row.lotTypIdx is set; the continue above skips lot
                    // gathering for other rows. Lots are linked by whMvItem and added to the group
                    // by prodLotId.
                    val whMvProdLotItem = this?.tWhMvProdLot?.filter { it.whMvItem == row.whMvItem }
                    if (whMvProdLotItem != null) {
                        for (lot in whMvProdLotItem) {
                            if (newItem.prodLot.isNullOrEmpty { it.prodLotId == lot.prodLotId }) {
                                newItem.prodLot?.add(
                                    MovedNoteModel.GroupProdItem.ProdLot().also {
                                        it.prodLotId = lot.prodLotId
                                        it.prodLotIdXShow = lot.prodLotIdXShow
                                    }
                                )
                            }
                        }
                    }
                }
            }
            dtl.add(newItem)
        }
    }
    return dtl
}

/**
 * Builds the detail entries for one product. Rows must match prodId, prodBarcode and trackRefItem,
 * and under OUT_PALLET also palletId and fromLocationId. Matching rows are merged into entries
 * keyed by uom, both locations and reference item. Each entry's qty comes from lots, pallets or
 * the row itself, depending on the header type.
 */
fun CmdGrp3Model.Response?.transformProdItemToItemDetail(
    prodId: Int?,
    prodBarcode: String?,
    trackRefItem: Int?,
    palletId: Int?,
    fromLocationId: Int?
): ArrayList<MovedNoteModel.ItemDetailProdItem> {
    val dtl = arrayListOf<MovedNoteModel.ItemDetailProdItem>()
    //===========parent
    val whMv = this?.tWhMv?.firstOrNull()
    val palletType: MovedNoteCommon.MovedNoteType? =
        MovedNoteCommon.movedNoteTypeFromId(
            whMv?.palletTypIdx
        )
    //===========dtl
    val whMvProd = this?.tWhMvProd
    val whMvProdFiltered = whMvProd?.filter {
        it.prodId == prodId
                && it.prodBarcode == prodBarcode
                && it.whMvOrdRefItem == trackRefItem
                && ((palletType == MovedNoteCommon.MovedNoteType.OUT_PALLET
                && (it.palletId == palletId && it.fromLocationId == fromLocationId))
                || palletType != MovedNoteCommon.MovedNoteType.OUT_PALLET)
    }
    if (whMvProdFiltered != null) {
        for (row in whMvProdFiltered) {
            //need to put it outside, so it can be populated if it needed more than 1 of whMvProd
            var newItem = dtl.find {
                it.prodId == row.prodId
                        && it.prodBarcode == row.prodBarcode
                        && it.uomId == row.uomId
                        && it.fromLocationId == row.fromLocationId
                        && it.toLocationId == row.toLocationId
                        && it.whMvOrdRefItem == row.whMvOrdRefItem
            }
            if (newItem == null) {
                newItem = MovedNoteModel.ItemDetailProdItem()
                //track
                newItem.whMvOrdRefItem = row.whMvOrdRefItem
                newItem.prodLotOrdFlag = row.prodLotOrdFlag
                //prod
                newItem.prodId = row.prodId
                newItem.prodName = row.prodName
                newItem.prodBarcode = row.prodBarcode
                //location
                newItem.fromLocationId = row.fromLocationId
                newItem.fromLocationIdXShow = row.fromLocationIdXShow
                newItem.toLocationId = row.toLocationId
                newItem.toLocationIdXShow = row.toLocationIdXShow
                newItem.lotTypIdx = row.lotTypIdx
                //move uom
                newItem.uomId = row.uomId
                newItem.uomCode = row.uomIdXShow
                dtl.add(newItem)
            }
            //qty (sum)
            var qty: Double? = null
            //check qty by type
            when (
                palletType
            ) {
                // Under PROD, this row's lots are appended to the entry's prodLot, and qty is the
                // sum of the whole list, so lots added by earlier rows of the entry count too. For
                // example, lots of 1.0 and 2.0 from one row plus 4.0 from another give 7.0 after
                // the second row. Without a lotTypIdx, qty is this row's whMvQty.
                MovedNoteCommon.MovedNoteType.PROD -> {
                    //lot detail
                    if (row.lotTypIdx != null) {
                        val whMvProdLotItem =
                            MovedNoteCommon.getTWhMvProdLotItem(
                                this,
                                row.whMvItem
                            )
                        if (whMvProdLotItem != null) {
                            for (lot in whMvProdLotItem) {
                                if (newItem.prodLot.isNullOrEmpty()) {
                                    newItem.prodLot =
                                        arrayListOf()
                                }
                                newItem.prodLot?.add(
                                    MovedNoteModel.ItemDetailProdItem.ProdLot().also {
                                        it.prodLotId = lot.prodLotId
                                        it.prodLotCode = lot.prodLotIdXShow
                                        it.uomId = row.uomId
                                        it.uomCode = row.uomIdXShow
                                        it.qty = lot.whMvQty
                                    }
                                )
                            }
                        }
                        if (newItem.prodLot != null) {
                            var qtyTotal = 0.0
                            for (entry in newItem.prodLot!!) {
                                qtyTotal += entry.qty ?: 0.0
                            }
                            qty = qtyTotal
                        }
                    } else qty = row.whMvQty
                }
                // Under either pallet type, the entry keeps one Pallet per palletId, found or
                // created. A pallet's qty is the sum of its accumulated lots or, without a lot
                // type, the row's whMvQty. The entry's qty is the sum over all of its pallets.
                MovedNoteCommon.MovedNoteType.IN_PALLET,
                MovedNoteCommon.MovedNoteType.OUT_PALLET -> {
                    if (newItem.pallet == null) {
                        newItem.pallet =
                            arrayListOf()
                    }
                    val existingPallet = newItem.pallet?.find { it.palletId == row.palletId }
                    (existingPallet ?: run {
                        val newPallet = MovedNoteModel.ItemDetailProdItem.Pallet()
                        newPallet.palletId = row.palletId
                        newPallet.palletIdXShow = row.palletIdXShow
                        newPallet.uomCode = row.uomIdXShow
                        newItem.pallet?.add(newPallet)
                        //assign
                        newPallet
                    }).apply {
                        var palletQty: Double? = null
                        //lot detail
                        if (row.lotTypIdx != null) {
                            // The labelled this is needed because, inside apply, a plain this is
                            // the Pallet and not the response.
                            val whMvProdLotItem =
                                MovedNoteCommon.getTWhMvProdLotItem(
                                    this@transformProdItemToItemDetail,
                                    row.whMvItem
                                )
                            if (whMvProdLotItem != null) {
                                for (lot in whMvProdLotItem) {
                                    if (prodLot.isNullOrEmpty()) {
                                        prodLot =
                                            arrayListOf()
                                    }
                                    prodLot?.add(
                                        MovedNoteModel.ItemDetailProdItem.ProdLot().also {
                                            it.prodLotId = lot.prodLotId
                                            it.prodLotCode = lot.prodLotIdXShow
                                            it.uomId = row.uomId
                                            it.uomCode = row.uomIdXShow
                                            it.qty = lot.whMvQty
                                        }
                                    )
                                }
                            }
                            if (prodLot != null) {
                                var qtyTotal = 0.0
                                for (entry in prodLot!!) {
                                    qtyTotal += entry.qty ?: 0.0
                                }
                                palletQty = qtyTotal
                            }
                        } else palletQty = row.whMvQty
                        // this. is written out because the row-level local qty would otherwise be
                        // assigned in place of the pallet's field.
                        this.qty = palletQty
                    }

                    // Here qty is the row-level local, set to the total over the entry's pallets
                    // and assigned to newItem.qty after the when: pallets of 2.0 and 3.0 give 5.0.
                    newItem.pallet?.apply {
                        var qtyTotal = 0.0
                        for (entry in this) {
                            qtyTotal += entry.qty ?: 0.0
                        }
                        qty = qtyTotal
                    }
                }

                else -> continue
            }
            //assign to parent
            newItem.qty = qty
        }
    }
    // Entries under a null or unlisted header type are still returned, because they were added
    // before the when; the continue there skips only the qty assignment.
    return dtl
}

// Several screens call the extensions above in the plain form f(response, ...); these forward to
// them unchanged.
@JvmName("calcPalletProdCountOf") fun calcPalletProdCount(response: CmdGrp3Model.Response?) = response.calcPalletProdCount()

@JvmName("removePalletItemOf") fun removePalletItem(
    response: CmdGrp3Model.Response?,
    palletId: Int?,
    fromLocationId: Int?,
    tWhMvPalletDelete: ArrayList<CommandModel.Request.TWhMvPalletDelete>? = arrayListOf(),
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?
) = response.removePalletItem(palletId, fromLocationId, tWhMvPalletDelete, tWhMvProdDelete, tWhMvProdLotDelete)

/**
 * Forwards its arguments in order. It has no defaults, so both delete lists must be passed, even
 * if null.
 */
@JvmName("removeProdDetailItemOf") fun removeProdDetailItem(
    response: CmdGrp3Model.Response?,
    prodDetailItem: MovedNoteCommon.WhMvProdDetailItem?,
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?
) = response.removeProdDetailItem(prodDetailItem, tWhMvProdDelete, tWhMvProdLotDelete)

/**
 * Uses the same defaults as removeProdItem: fresh lists the caller never sees unless its own are
 * passed in.
 */
@JvmName("removeProdItemOf") fun removeProdItem(
    response: CmdGrp3Model.Response?,
    prodId: Int?,
    prodBarcode: String?,
    uomId: Int?,
    palletId: Int?,
    tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>? = arrayListOf(),
    tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>? = arrayListOf()
) = response.removeProdItem(prodId, prodBarcode, uomId, palletId, tWhMvProdDelete, tWhMvProdLotDelete)

/**
 * Plain-call form of the pallet to-location setter; its JVM name differs for the same reason as
 * the wrappers above.
 */
@JvmName("setPalletToLocationSingleDestinationOf") fun setPalletToLocationSingleDestination(response: CmdGrp3Model.Response?) = response.setPalletToLocationSingleDestination()

/**
 * Plain-call form of the prod from-location setter, forwarded unchanged.
 */
@JvmName("setProdFromLocationSingleDestinationOf") fun setProdFromLocationSingleDestination(response: CmdGrp3Model.Response?) = response.setProdFromLocationSingleDestination()

/**
 * Returns the same list the extension builds, so callers receive the grouped items directly.
 */
@JvmName("transformProdItemToGroupOf") fun transformProdItemToGroup(response: CmdGrp3Model.Response?) = response.transformProdItemToGroup()

/**
 * The arguments are forwarded in the extension's parameter order; callers passing them by position
 * must keep prodId, prodBarcode, trackRefItem, palletId and fromLocationId in that order.
 */
@JvmName("transformProdItemToItemDetailOf") fun transformProdItemToItemDetail(
    response: CmdGrp3Model.Response?,
    prodId: Int?,
    prodBarcode: String?,
    trackRefItem: Int?,
    palletId: Int?,
    fromLocationId: Int?
) = response.transformProdItemToItemDetail(prodId, prodBarcode, trackRefItem, palletId, fromLocationId)
