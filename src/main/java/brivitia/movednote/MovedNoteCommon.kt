package brivitia.movednote

import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel

class MovedNoteCommon {

    /**
     * The id values are the lookup keys for movedNoteTypeFromId, so each id must stay unique.
     * associateBy keeps only the last entry for a repeated id.
     */
    enum class MovedNoteType(var id: Int) {
        PROD(1),
        PALLET(2),
        OUT_PALLET(3),
        IN_PALLET(4)
    }

    data class TWhMvProdGroupKey(
        val prodId: Int?,
        var prodBarcode: String?= null,
        var uomId: Int?= null,
        var assortId: Int?,
        var whMvOrdRefItem: Int?
    )

    companion object {

        private val mapId = MovedNoteType.values().associateBy { it.id }
        /**
         * Returns null both for a null id and for an id that matches no entry.
         */
        fun movedNoteTypeFromId(id: Int?): MovedNoteType? {
            if (id == null) return null
            return mapId[id]
        }

        fun cmdGrp1(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: ((cmdGrp1: CmdGrp1Model.Response) -> Unit)) {
            MovedNoteApi().cmdGrp1(
                activity,
                CmdGrp1Model.Request(),
                object : OnApiAlertHandlerListener<CmdGrp1Model.Response>(activity, tagApi) {
                    override fun onNext(data: CmdGrp1Model.Response) {
                        onNext.invoke(data)
                    }
                }
            )
        }

        fun cmdGrp3(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: ((cmdGrp3: CmdGrp3Model.Response) -> Unit)) {
            MovedNoteApi().cmdGrp3(
                activity,
                CmdGrp3Model.Request(),
                object : OnApiAlertHandlerListener<CmdGrp3Model.Response>(activity, tagApi) {
                    override fun onNext(data: CmdGrp3Model.Response) {
                        onNext.invoke(data)
                    }
                }
            )
        }

        /**
         * A null control session is sent as an empty list, never as null. hHChkStkId goes to the
         * MovedNoteApi constructor, unlike cmdGrp3, which uses the no-argument one.
         */
        fun cmdGrp3Retrieve(
            activity: AppCompatActivity,
            hHChkStkId: Int?,
            controlSession: ArrayList<ControlSessionModel>?,
            tagApi: String,
            onNext: (cmdGrp3: CmdGrp3Model.Response) -> Unit
        ) {
            val request = CmdGrp3Model.Request()
            request.controlSessionRequest = controlSession ?: ArrayList()
            MovedNoteApi(hHChkStkId).cmdGrp3(
                activity,
                request,
                object : OnApiAlertHandlerListener<CmdGrp3Model.Response>(activity, tagApi) {
                    override fun onNext(data: CmdGrp3Model.Response) {
                        onNext.invoke(data)
                    }
                }
            )
        }

        /**
         * Builds the save request from the page cached in MovedNoteSingleton. A missing page gives
         * an empty request with empty control session and child lists.
         */
        fun command(
            activity: AppCompatActivity,
            statusType: Status.Type?,
            pageId: String?,
            tagApi: String,
            onNext: (data: CommandModel.Response) -> Unit
        ) {
            val page = MovedNoteSingleton.instance.getPage(pageId)
            val cmgGrp1 = page?.cmdGrp1
            // Response models are turned into request models by a Gson round trip, so only fields
            // with matching names carry over. A parse failure falls back to a blank request rather
            // than aborting.
            val cmgGrp1Json = gsonCreate().toJson(cmgGrp1)
            val cmgGrp1Request = try {
                gsonCreate().fromJson(cmgGrp1Json, CommandModel.Request::class.java)
            } catch (ex: Exception) { null } ?: CommandModel.Request()

            val cmgGrp3Retrieve = page?.cmdGrp3Retrieve
            cmgGrp1Request.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: ArrayList()
            val cmdGrp3RetrieveTWhMv = cmgGrp3Retrieve?.tWhMv?.firstOrNull()
            val cmdGrp3RetrieveTWhMvJson = gsonCreate().toJson(cmdGrp3RetrieveTWhMv)
            val tWhMvRequest = try {
                gsonCreate().fromJson(cmdGrp3RetrieveTWhMvJson, CommandModel.Request.TWhMv::class.java)
            } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv()
            tWhMvRequest.cfmTyp = statusType?.no
            // With runNoFlag "Y", an empty number is sent as the placeholder "TEMP". Otherwise an
            // empty string is sent as null, so the server never receives "".
            tWhMvRequest.whMvNo = if (cmgGrp1Request.xMDepObj?.runNoFlag == "Y") {
                if (tWhMvRequest.whMvNo.isNullOrEmpty()) "TEMP" else tWhMvRequest.whMvNo
            } else {
                if (tWhMvRequest.whMvNo.isNullOrEmpty()) null else tWhMvRequest.whMvNo
            }

            // New rows are numbered after the highest existing itemNo of their own list, counting
            // a null itemNo as 0.0. For example, items 1.0 and 2.0 plus two new rows give 3.0 and
            // 4.0.
            var maxForPallet = cmgGrp3Retrieve?.tWhMvPallet?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            var maxForProd = cmgGrp3Retrieve?.tWhMvProd?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            var maxForLot = cmgGrp3Retrieve?.tWhMvProdLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0
            cmgGrp3Retrieve?.tWhMvProd?.forEach { prod ->
                if (tWhMvRequest.tWhMvProd.isNullOrEmpty()) tWhMvRequest.tWhMvProd = ArrayList()
                val prodJson = gsonCreate().toJson(prod)
                val prodRequest = try {
                    gsonCreate().fromJson(prodJson, CommandModel.Request.TWhMv.TWhMvProd::class.java)
                } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv.TWhMvProd()
                // A row without xsysId counts as new. The number is written on the page's cached
                // row, after prodRequest has already been built from its JSON.
                if (prod.xsysId == null) { maxForProd += 1; prod.itemNo = maxForProd }

                // Lots are nested under the product that shares their whMvItem. Lot numbering runs
                // across all products, not per product.
                val tWhMvProdLotList = getTWhMvProdLotItem(cmgGrp3Retrieve, prod.whMvItem)
                tWhMvProdLotList.forEach { lot ->
                    if (prodRequest.tWhMvProdLot.isNullOrEmpty()) prodRequest.tWhMvProdLot = ArrayList()
                    val lotJson = gsonCreate().toJson(lot)
                    val lotRequest = try {
                        gsonCreate().fromJson(lotJson, CommandModel.Request.TWhMv.TWhMvProd.TWhMvProdLot::class.java)
                    } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv.TWhMvProd.TWhMvProdLot()
                    // Same rule as for products: only lots without xsysId take the next itemNo.
                    if (lot.xsysId == null) { maxForLot += 1; lot.itemNo = maxForLot }
                    prodRequest.tWhMvProdLot?.add(lotRequest)
                }
                tWhMvRequest.tWhMvProd?.add(prodRequest)
            }
            cmgGrp3Retrieve?.tWhMvPallet?.forEach { pallet ->
                if (tWhMvRequest.tWhMvPallet.isNullOrEmpty()) tWhMvRequest.tWhMvPallet = ArrayList()
                val palletJson = gsonCreate().toJson(pallet)
                val palletRequest = try {
                    gsonCreate().fromJson(palletJson, CommandModel.Request.TWhMv.TWhMvPallet::class.java)
                } catch (ex: Exception) { null } ?: CommandModel.Request.TWhMv.TWhMvPallet()
                if (pallet.xsysId == null) { maxForPallet += 1; pallet.itemNo = maxForPallet }
                tWhMvRequest.tWhMvPallet?.add(palletRequest)
            }
            // The request always carries exactly one tWhMv, built from the first retrieved header.
            cmgGrp1Request.tWhMv = ArrayList()
            cmgGrp1Request.tWhMv?.add(tWhMvRequest)
            // Deletions recorded on the page are sent with the save as separate lists.
            cmgGrp1Request.tWhMvPalletDelete = page?.tWhMvPalletDelete
            cmgGrp1Request.tWhMvProdDelete = page?.tWhMvProdDelete
            cmgGrp1Request.tWhMvProdLotDelete = page?.tWhMvProdLotDelete
            MovedNoteApi().command(activity.applicationContext, cmgGrp1Request,
                object : OnApiAlertHandlerListener<CommandModel.Response>(activity, tagApi) {
                    override fun onNext(data: CommandModel.Response) {
                        onNext.invoke(data)
                    }
                })
        }

        /**
         * Variant for a fragment that works from explicit responses instead of the singleton page.
         * It sends no delete lists and does not renumber or nest child rows.
         */
        fun command(
            fragment: Fragment,
            statusType: Status.Type?,
            response: CmdGrp1Model.Response?,
            cmgGrp3Retrieve: CmdGrp3Model.Response?,
            controlSession: ArrayList<ControlSessionModel>?,
            tagApi: String,
            onNext: ((cmdGrp2: CommandModel.Response) -> Unit)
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
            // Throws if the fragment is not attached to a context when this is called.
            MovedNoteApi().command(fragment.context!!, cmgGrp1Request,
                object : OnApiAlertHandlerListener<CommandModel.Response>(fragment, tagApi) {
                    override fun onNext(data: CommandModel.Response) {
                        onNext.invoke(data)
                    }
                })
        }

        /**
         * Adds or updates the product row that matches item. A new row starts as a copy of the
         * first tWhMvProd in the page's cmdGrp3 template, or as a blank row. If response is null,
         * the row is built and returned but stored nowhere.
         */
        fun putWhMvProd(pageId: String?, response: CmdGrp3Model.Response?, item: WhMvProdItem, isScan: Boolean?= false): CmdGrp3Model.Response.TWhMvProd {
            val page = MovedNoteSingleton.instance.getPage(pageId)
            val tWhMvProdStruct = page?.cmdGrp3?.tWhMvProd?.firstOrNull()
            val tWhMvProdLotStruct = page?.cmdGrp3?.tWhMvProdLot?.firstOrNull()

            if (response?.tWhMvProd == null) response?.tWhMvProd = ArrayList()
            val tWhMvProdList = response?.tWhMvProd
            // A new row takes the highest whMvItem plus one. For example, existing 1 and 3 give 4,
            // and an empty list gives 1.
            var tWhMvItem = response?.tWhMvProd?.maxByOrNull { it.whMvItem ?: 0 }?.whMvItem ?: 0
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

            // With a lot, quantities are stored on the lot row and the product row holds their
            // sums. Without a lot, they are stored directly on the product row.
            if (item.prodLotId != null) {
                val tWhMvProdLotList = response?.tWhMvProdLot
                val tWhMvProdLotItem = getTWhMvProdLotItem(response, item.prodLotId, tWhMvProdItem.whMvItem) ?: (tWhMvProdLotStruct?.copy() ?: CmdGrp3Model.Response.TWhMvProdLot()).apply {
                    this.prodLotId = item.prodLotId
                    this.prodLotIdXShow = item.prodLotCode
                    this.whMvItem = tWhMvProdItem.whMvItem
                    tWhMvProdLotList?.add(this)
                }
                // A scan adds to the stored quantity; any other call replaces it. For example, a
                // stored 2.0 plus a scan of 3.0 gives 5.0.
                tWhMvProdLotItem.whMvQty = if (isScan == true) { (tWhMvProdLotItem.whMvQty ?: 0.0) + (item.whMvQty ?: 0.0) } else { item.whMvQty }
                tWhMvProdLotItem.onhandQty = item.onHandQty
                tWhMvProdLotItem.prodGrossWgt = item.prodGrossWgt
                tWhMvProdLotItem.frmStkQty = item.frmStkQty
                tWhMvProdLotItem.toStkQty = item.toStkQty
                tWhMvProdLotItem.remark = item.remark

                // Totals are recomputed from every lot under this whMvItem. For example, lots of
                // 5.0 and 4.0 give 9.0, so edits to other lots stay reflected.
                tWhMvProdItem.whMvQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.whMvQty ?: 0.0 }
                tWhMvProdItem.onhandQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.onhandQty ?: 0.0 }
                tWhMvProdItem.prodGrossWgt = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.prodGrossWgt ?: 0.0 }
                tWhMvProdItem.frmStkQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.frmStkQty ?: 0.0 }
                tWhMvProdItem.toStkQty = getTWhMvProdLotItem(response, tWhMvProdItem.whMvItem).sumOf { value -> value.toStkQty ?: 0.0 }
                // With lots the remark is kept per lot
                tWhMvProdItem.remark = null
            } else {
                // Same add-on-scan or replace rule as for lots.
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
         * Adds or updates the pallet row that matches item. A new row starts from the first pallet
         * of the page's cmdGrp3 template and takes the highest whMvPalletItem plus one.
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
            // These fields are overwritten on matched rows too, so a match with a different
            // toLocationId takes the new target.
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
         * Returns a new list, so adding to it does not change response. It is empty when response
         * or its lot list is null.
         */
        fun getTWhMvProdLotItem(response: CmdGrp3Model.Response?, whMvItem: Int?): ArrayList<CmdGrp3Model.Response.TWhMvProdLot> {
            val tWhMvProdLotList = ArrayList<CmdGrp3Model.Response.TWhMvProdLot>()
            response?.tWhMvProdLot?.filterTo(tWhMvProdLotList, { value -> value.whMvItem == whMvItem })
            return tWhMvProdLotList
        }

        /**
         * A lot is identified by prodLotId within one product row. The same lot under two products
         * gives two rows.
         */
        fun getTWhMvProdLotItem(response: CmdGrp3Model.Response?, prodLotId: Int?, whMvItem: Int?): CmdGrp3Model.Response.TWhMvProdLot? =
            response?.tWhMvProdLot?.firstOrNull { it.prodLotId == prodLotId && it.whMvItem == whMvItem }

        /**
         * This is the product row key. Lot and quantities are not part of it, so every lot of one
         * product, barcode, uom, pallet, route and tracking item shares one row. Null fields match
         * only null.
         */
        fun getTWhMvProdItem(response: CmdGrp3Model.Response?, item: WhMvProdItem): CmdGrp3Model.Response.TWhMvProd? =
            response?.tWhMvProd?.firstOrNull { it.prodId == item.prodId && it.prodBarcode == item.prodBarcode && it.uomId == item.uomId && it.palletId == item.palletId && it.fromLocationId == item.fromLocationId && it.toLocationId == item.toLocationId && it.whMvOrdRefItem == item.trackRefItem }

        /**
         * Pallet rows are keyed only by pallet and source location.
         */
        fun getTWhMvPalletItem(response: CmdGrp3Model.Response?, item: WhMvPalletItem): CmdGrp3Model.Response.TWhMvPallet? =
            response?.tWhMvPallet?.firstOrNull { it.palletId == item.palletId && it.fromLocationId == item.fromLocationId }

        fun palletTypIdx(activity: AppCompatActivity, tagApi: String, onNext: ((data: ArrayList<LookupTWhMvPalletTypIdxModel.Response>) -> Unit)) {
            MovedNoteApi().lookupTWhMvPalletTypIdx(activity, LookupTWhMvPalletTypIdxModel.Request(),
                object : OnApiAlertHandlerListener<ArrayList<LookupTWhMvPalletTypIdxModel.Response>>(activity, tagApi) {
                    override fun onNext(data: ArrayList<LookupTWhMvPalletTypIdxModel.Response>) {
                        onNext.invoke(data)
                    }
                })
        }
    }

    /**
     * Input for putWhMvProd. trackRefItem maps to whMvOrdRefItem on the stored row.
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
        /**
         * Defaults to 0.00 where the other quantities default to null, so an unset value is stored
         * as zero.
         */
        var onHandQty: Double? = 0.00
        var frmStkQty: Double? = null
        var toStkQty: Double? = null
        var trackRefItem: Int? = null
        var remark: String? = null
    }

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
         * Reads must follow the exact order and types used in writeToParcel. readValue keeps null
         * Int values as null.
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

        /**
         * Changing this order without changing the Parcel constructor shifts every later field.
         */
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

        companion object CREATOR : Parcelable.Creator<WhMvProdDetailItem> {
            override fun createFromParcel(parcel: Parcel): WhMvProdDetailItem {
                return WhMvProdDetailItem(parcel)
            }

            override fun newArray(size: Int): Array<WhMvProdDetailItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    class PalletOutParam() : Parcelable {
        var palletId: Int? = null
        var palletCode: String? = null
        var locationId: Int? = null
        var locationNameCN: String? = null

        /**
         * Field order has to match writeToParcel.
         */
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

    class Data() : Parcelable {
        var whMvId: Int? = null

        /**
         * Must read in the order writeToParcel writes.
         */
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
