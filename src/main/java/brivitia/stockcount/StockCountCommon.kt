/*
 * Converts stock count entries between the in-memory nested product model (product, location,
 * pallet, lot) and the flat request and response rows of the stock count service, and sends the
 * save command. The mode number from getFlag is built from the location, pallet and lot switches
 * plus a product's lotTypIdx, and it decides how deep each product is nested and so how rows are
 * written, read back and deleted. transformRetrieveToProdItems builds nested items from retrieved
 * rows. The Activity overload of command walks those items back into request rows, reusing
 * retrieved rows matched by xsysId and chkStkItem and numbering new ones. prepareProdItemOnRemove
 * and setXSysRemoveProdItem collect delete entries for rows that disappear, the sum functions and
 * transformProdItemToGroup build a grouped summary, and top-level extension functions look up
 * nested entries by id.
 */
package brivitia.stockcount

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import brivitia.stockcountapi.CommandModel
import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isEmptyToNull
import brivitia.common.widget.status.Status
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel
import kotlin.math.abs
import androidx.fragment.app.Fragment
import brivitia.common.model.BaseCmdGrp1
import android.content.Context

// Quantity totals for a product item (available and stock-count quantities) and the
// routine that turns product items into grouped items. sumDiffQty is declared with the
// other members of this class.
@Suppress("NAME_SHADOWING")
class StockCountCommon {
    /**
     * Parcelable holder of product, uom, quantity, lot type, location, pallet and lot fields.
     * Every field is nullable, so any subset can be filled and passed between Android components.
     * The parcel constructor and writeToParcel must stay in step field by field.
     */
    class Extra() : Parcelable {
        // product
        var prodId: Int? = null
        var prodName: String? = null
        var prodBarcode: String? = null

        // uom
        var uomId: Int? = null
        var uomCode: String? = null
        var uomRatio: Double? = null

        var stkQty: Double? = null

        var lotTypIdx: Int? = null

        // location
        var locationId: Int? = null
        var locationCode: String? = null
        var locationName: String? = null

        // pallet
        var palletId: Int? = null
        var palletCode: String? = null

        // product lot
        var prodLotId: Int? = null
        var prodLotCode: String? = null

        /**
         * Reads fields in exactly the order writeToParcel writes them. A Parcel stores no field
         * names, so changing the order, or adding a field on one side only, misreads every later
         * value. Numbers use readValue so a written null comes back as null, and as? turns a value
         * of an unexpected type into null rather than throwing.
         */
        constructor(parcel: Parcel) : this() {
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()

            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double

            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double

            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int

            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationCode = parcel.readString()
            locationName = parcel.readString()

            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletCode = parcel.readString()

            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCode = parcel.readString()
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Numbers go through writeValue, which stores a type tag and accepts null; strings go
         * through writeString, which also accepts null. Any new field must be written here and
         * read in the parcel constructor at the same position.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)

            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(uomRatio)

            parcel.writeValue(stkQty)

            parcel.writeValue(lotTypIdx)

            parcel.writeValue(locationId)
            parcel.writeString(locationCode)
            parcel.writeString(locationName)

            parcel.writeValue(palletId)
            parcel.writeString(palletCode)

            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotCode)
        }

        /**
         * Android finds the creator through a static field named CREATOR, which the companion
         * object's name provides; newArray only allocates an array of nulls for the platform to
         * fill.
         */
        companion object CREATOR : Parcelable.Creator<Extra> {
            override fun createFromParcel(parcel: Parcel): Extra {
                return Extra(parcel)
            }

            override fun newArray(size: Int): Array<Extra?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Grouping key for retrieved rows, built by toKey. Data-class equality compares all three
     * fields, so rows with equal prodId, prodBarcode and uomId fall into one group, and two nulls
     * count as equal. prodBarcode and uomId are var, so a key must not be changed while it sits in
     * a map, or lookups stop finding it.
     */
    data class TChkStkProdGroupKey(val prodId: Int?,
                                   var prodBarcode: String? = null,
                                   var uomId: Int? = null)

    data class CheckWarehouseResult(
        val warehouseId: Int? = null,
        val warehouseCode: String? = null,
        val warehouseName: String? = null,
        val errMsg: String? = null
    )

    /**
     * All helpers live in the companion object, so callers use them as StockCountCommon.name
     * without an instance. The companion holds no fields, so each call works only on the objects
     * passed in and changes them in place.
     */
    companion object {
        /**
         * Appends a delete entry that carries only the xsysId. A null xsysId marks an entry that
         * was never stored, so nothing is added; a null list also adds nothing. Ids are not
         * checked for duplicates, so the same id passed twice is listed twice.
         */
        fun addXsysChkStkProdDelete(xsysId: Int? = null, chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>?) {
            // check params
            if (xsysId != null && chkStkProdDelete != null) {
                var chkStkProdDeleteItem = CommandModel.Request.TChkStkProdDelete()
                chkStkProdDeleteItem.xsysId = xsysId

                // add to list
                chkStkProdDelete.add(chkStkProdDeleteItem)
            }
        }

        /**
         * Same rule as addXsysChkStkProdDelete, for the lot delete list: a null id or a null list
         * adds nothing.
         */
        fun addXsysChkStkProdLotDelete(xsysId: Int? = null, chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>?) {
            // check params
            if (xsysId != null && chkStkProdLotDelete != null) {
                var chkStkProdLotDeleteItem = CommandModel.Request.TChkStkProdLotDelete()
                chkStkProdLotDeleteItem.xsysId = xsysId

                // add to list
                chkStkProdLotDelete.add(chkStkProdLotDeleteItem)
            }
        }

        // Builds the stock count command request from the current command responses and the entered
        // product items, with their locations, pallets and lots, and sends it.
        fun command(
            activity: AppCompatActivity,
            statusType: Status.Type?,
            cmdGrp1: CmdGrp1Model.Response?,
            cmgGrp3: CmdGrp3Model.Response?,
            cmgGrp3Retrieve: CmdGrp3Model.Response?,
            prodItems: ArrayList<StockCountModel.ProdItems>?,
            tChkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>?,
            tChkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>?,
            controlSession: ArrayList<ControlSessionModel>?,
            tagApi: String,
            onNext: (CommandModel.Response?) -> Unit,
        ) {
            // main is the companion object; the lambdas below call getFlag through it.
            val main = this

            // The request starts as a copy of the cmdGrp1 response. The Gson round trip carries
            // every field whose JSON name also exists in CommandModel.Request. A null cmdGrp1
            // serialises to "null", which parses back to null, and that case, like a parse
            // failure, falls back to an empty request.
            val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
            val cmd = try {
                gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request()

            // The control session list comes from the retrieved data only; an empty list is sent
            // when nothing was retrieved.
            val controllingSession = cmgGrp3Retrieve?.controlSessionRequest ?: arrayListOf()
            cmd.controlSessionRequest = controllingSession

            // The first header of cmgGrp3 is converted to request type and serves as the template
            // header. When it is missing or cannot be converted, an empty header is used instead.
            val tCheckStock = cmgGrp3?.tChkStk?.firstOrNull()
            val tCheckStockJson = gsonCreate().toJson(tCheckStock)
            val tCheckStockDefault = try {
                gsonCreate()
                    .fromJson(tCheckStockJson, CommandModel.Request.TChkStk::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request.TChkStk()

            // The retrieved header is preferred when present, so an existing count keeps its
            // chkStkId and stored values. Without one, a copy of the template is used. If the
            // retrieved header cannot be converted, the template object itself, not a copy,
            // becomes the header.
            var tCheckStockItem = when (cmgGrp3Retrieve?.tChkStk?.firstOrNull()) {
                null -> tCheckStockDefault.copy()
                else -> cmgGrp3Retrieve?.tChkStk?.firstOrNull().let { v ->
                    val json = gsonCreate().toJson(v)
                    try {
                        gsonCreate().fromJson(json, CommandModel.Request.TChkStk::class.java)
                    } catch (e: Exception) {
                        null
                    } ?: tCheckStockDefault
                }
            }
            // cfmTyp takes the number of the chosen status; a null status sends null.
            tCheckStockItem.cfmTyp = statusType?.no
            // With runNoFlag "Y", a null or empty chkStkNo becomes the literal "TEMP" and a
            // non-empty number is kept. With any other flag an empty number becomes null. Example:
            // an empty string gives "TEMP" under "Y" and null otherwise.
            tCheckStockItem.chkStkNo =
                (cmd?.xMDepObj?.runNoFlag == "Y").let {
                    when (it) {
                        true -> tCheckStockItem.chkStkNo?.ifEmpty { null } ?: "TEMP"
                        false -> tCheckStockItem.chkStkNo?.ifEmpty { null }
                    }
                }
            // The request always carries exactly one header, and that header's row list is rebuilt
            // further down.
            cmd?.tChkStk = arrayListOf(tCheckStockItem)

            // Delete lists built by prepareProdItemOnRemove and setXSysRemoveProdItem are passed
            // through unchanged; null sends none.
            cmd?.tChkStkProdDelete = tChkStkProdDelete
            cmd?.tChkStkProdLotDelete = tChkStkProdLotDelete

            // The first row of cmgGrp3 is converted into a row template. Every new row starts as a
            // copy of it, and it is also the fallback when a retrieved row cannot be found or
            // converted.
            val tCheckStockProd = cmgGrp3?.tChkStkProd?.firstOrNull()
            val tCheckStockProdJson = gsonCreate().toJson(tCheckStockProd)
            val tCheckStockProdDefault = try {
                gsonCreate().fromJson(
                    tCheckStockProdJson,
                    CommandModel.Request.TChkStk.TChkStkProd::class.java
                )
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request.TChkStk.TChkStkProd()
            // Rows built from the template inherit the header's manualFlag.
            tCheckStockProdDefault.manualFlag = tCheckStockItem.manualFlag

            // The lot template is the template row's first lot, when it has one. It is read here,
            // before each row's lot list is replaced with an empty list.
            val tCheckStockProdLot = tCheckStockProdDefault.tChkStkProdLot?.firstOrNull()
            val tCheckStockProdLotJson =
                gsonCreate().toJson(tCheckStockProdLot)
            val tCheckStockProdLotDefault = try {
                gsonCreate().fromJson(
                    tCheckStockProdLotJson,
                    CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot::class.java
                )
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot()

            // Rows are rebuilt from prodItems on every call. Any rows the header brought from the
            // retrieved or template data are dropped here.
            tCheckStockItem.tChkStkProd = arrayListOf()

            // Highest chkStkItem and itemNo already used by the entered items; new rows continue from there.
            var getChkStkItemSequence2 =
                prodItems?.maxByOrNull { it.chkStkItem ?: 0 }?.chkStkItem ?: 0

            // The same maximum is then taken over locations, over product-level pallets and over
            // pallets inside locations. A null list or null chkStkItem counts as 0, so empty data
            // starts the counter at 0.
            var getChkStkItemSequence3 =
                prodItems?.map { prodItem -> prodItem.location?.maxByOrNull { it.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 }?.chkStkItem ?: 0

            var getChkStkItemSequence4 =
                prodItems?.map { prodItem -> prodItem.pallet?.maxByOrNull { it.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 }?.chkStkItem ?: 0

            var getChkStkItemSequence5 =
                prodItems?.map { prodItem -> prodItem.location?.map { it.pallet?.maxByOrNull { it.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 }?.chkStkItem ?: 0

            // itemNo counters use the same four maxima, but they are Double. Example: a highest
            // itemNo of 3.0 gives the next new row 4.0.
            var getItemNoSequence2 =
                prodItems?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

            var getItemNoSequence3 =
                prodItems?.map { prodItem -> prodItem.location?.maxByOrNull { it.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo ?: 0.0

            var getItemNoSequence4 =
                prodItems?.map { prodItem -> prodItem.pallet?.maxByOrNull { it.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo ?: 0.0

            var getItemNoSequence5 =
                prodItems?.map { prodItem -> prodItem.location?.map { it.pallet?.maxByOrNull { it.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo ?: 0.0

            val getChkStkItemSequence = arrayListOf(
                getChkStkItemSequence2,
                getChkStkItemSequence3,
                getChkStkItemSequence4,
                getChkStkItemSequence5
            )
            // The row counter starts at the largest of the four maxima. Example: products reach
            // chkStkItem 4, locations 7, pallets none; the counter starts at 7 and the first new
            // row gets 8.
            var getChkStkItemSequence1 = getChkStkItemSequence.maxOrNull() ?: 0

            val getItemNoSequence = arrayListOf(
                getItemNoSequence2,
                getItemNoSequence3,
                getItemNoSequence4,
                getItemNoSequence5
            )
            var getItemNoSequence1 = getItemNoSequence.maxOrNull() ?: 0.0

            // Products are visited in list order, so new numbers follow that order. Each product
            // adds zero or more rows depending on its mode, and a mode or branch not handled below
            // adds nothing.
            prodItems?.forEach { prodItem ->
                val flag = main.getFlag(cmdGrp1?.xMVar, prodItem.lotTypIdx)
                val xmVar = cmdGrp1?.xMVar
                val useLocation = (xmVar?.xUseLocationFlag ?: "N") == "Y"
                val usePallet = (xmVar?.xUsePalletFlag ?: "N") == "Y"
                // Lots count as in use only when the switch is on and the item has a lot type,
                // which is the same rule getFlag applies.
                val useProdLot = (xmVar?.xUseProdLotFlag ?: "N") == "Y" && prodItem.lotTypIdx != null

                when (flag) {
                    // One row per product
                    -1 -> {

                        // An item with an xsysId was loaded earlier. Its retrieved row, found by
                        // equal xsysId and chkStkItem, is converted into request form, so fields
                        // not set below keep their stored values. When no row matches,
                        // toJson(null) gives "null", fromJson returns null, and a copy of the
                        // template is used.
                        val getTCheckStockProdSetting = when (prodItem.xsysId) {
                            null -> tCheckStockProdDefault.copy()
                            else -> {
                                val tCheckStockProdFilter =
                                    cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                        retrievedProd.xsysId == prodItem.xsysId && retrievedProd.chkStkItem == prodItem.chkStkItem
                                    }
                                val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                try {
                                    gsonCreate().fromJson(
                                        tCheckStockProdFilterJson,
                                        CommandModel.Request.TChkStk.TChkStkProd::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                } ?: tCheckStockProdDefault.copy()
                            }
                        }

                        // Only items without an xsysId take fresh numbers, and the shared counters
                        // advance before each assignment. Loaded items keep the chkStkItem and
                        // itemNo of their matched row. New numbers therefore come after every
                        // chkStkItem found at the product, location and pallet levels.
                        if (prodItem.xsysId == null) {
                            getChkStkItemSequence1 += 1
                            getItemNoSequence1 += 1
                            getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                            getTCheckStockProdSetting.itemNo = getItemNoSequence1
                        }
                        getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                        getTCheckStockProdSetting.prodId = prodItem.prodId
                        getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                        getTCheckStockProdSetting.uomId = prodItem.uomId
                        getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                        // The counted qty goes to chkStkQty and stkQty goes to cfQty.
                        getTCheckStockProdSetting.chkStkQty = prodItem.qty
                        getTCheckStockProdSetting.cfQty = prodItem.stkQty

                        // diffQty is split by sign. When it equals its absolute value (zero or
                        // positive) it goes to diffIncrQty, otherwise its size goes to
                        // diffDecrQty. Example: -3.5 gives incr 0.0 and decr 3.5, and 2.0 gives
                        // incr 2.0 and decr 0.0. A null fails the first test and puts 0.0 into
                        // both.
                        val getTCheckStockProdDiffIncrQtySetting =
                            when (prodItem.diffQty == abs(prodItem.diffQty ?: 0.0)) {
                                true -> prodItem.diffQty
                                false -> 0.0
                            }
                        getTCheckStockProdSetting.diffIncrQty = getTCheckStockProdDiffIncrQtySetting

                        val getTCheckStockProdDiffDecrQtySetting =
                            when (prodItem.diffQty != abs(prodItem.diffQty ?: 0.0)) {
                                true -> abs(prodItem.diffQty ?: 0.0)
                                false -> 0.0
                            }
                        getTCheckStockProdSetting.diffDecrQty = getTCheckStockProdDiffDecrQtySetting

                        // A missing weight is sent as 0.0.
                        getTCheckStockProdSetting.prodGrossWgt = prodItem.weight ?: 0.0
                        getTCheckStockProdSetting.remark = prodItem.remark.isEmptyToNull()
                        // Rows in this mode carry an empty lot list in place of the template's
                        // lots.
                        getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                        tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                    }
                    // One row per location or per pallet, or one row per product with its lots
                    0 -> when {
                        // Location mode: one row for each location entry, carrying locationId but
                        // no pallet or lots. Each row is matched to its retrieved row by the
                        // location's xsysId and chkStkItem, and its quantities and diffs come from
                        // the location.
                        useLocation -> prodItem.location?.forEach { location ->

                            val getTCheckStockProdSetting = when (location.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                            retrievedProd.xsysId == location.xsysId && retrievedProd.chkStkItem == location.chkStkItem
                                        }
                                    val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                    try {
                                        gsonCreate().fromJson(
                                            tCheckStockProdFilterJson,
                                            CommandModel.Request.TChkStk.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    } ?: tCheckStockProdDefault.copy()
                                }
                            }

                            if (prodItem.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = prodItem.prodId
                            getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                            // Entries loaded without a location hold -1, set in
                            // transformRetrieveToProdItems; takeIf turns -1 back into null for the
                            // request.
                            getTCheckStockProdSetting.locationId = location.locationId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = prodItem.uomId
                            getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                            getTCheckStockProdSetting.chkStkQty = location.qty
                            getTCheckStockProdSetting.cfQty = location.stkQty

                            val getTCheckStockProdDiffIncrQtySetting =
                                when (location.diffQty == abs(location.diffQty ?: 0.0)) {
                                    true -> location.diffQty
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffIncrQty = getTCheckStockProdDiffIncrQtySetting

                            val getTCheckStockProdDiffDecrQtySetting =
                                when (location.diffQty != abs(location.diffQty ?: 0.0)) {
                                    true -> abs(location.diffQty ?: 0.0)
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffDecrQty = getTCheckStockProdDiffDecrQtySetting

                            getTCheckStockProdSetting.prodGrossWgt = location.weight ?: 0.0
                            getTCheckStockProdSetting.remark = location.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                        // Pallet mode: one row for each product-level pallet, carrying palletId,
                        // with quantities, diff split, weight and remark taken from the pallet.
                        usePallet -> prodItem.pallet?.forEach { pallet ->

                            val getTCheckStockProdSetting = when (pallet.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                            retrievedProd.xsysId == pallet.xsysId && retrievedProd.chkStkItem == pallet.chkStkItem
                                        }
                                    val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                    try {
                                        gsonCreate().fromJson(
                                            tCheckStockProdFilterJson,
                                            CommandModel.Request.TChkStk.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    } ?: tCheckStockProdDefault.copy()
                                }
                            }

                            if (prodItem.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = prodItem.prodId
                            getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                            // A palletId of -1 marks a pallet loaded without an id and is sent as
                            // null.
                            getTCheckStockProdSetting.palletId = pallet.palletId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = prodItem.uomId
                            getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                            getTCheckStockProdSetting.chkStkQty = pallet.qty
                            getTCheckStockProdSetting.cfQty = pallet.stkQty

                            val getTCheckStockProdDiffIncrQtySetting =
                                when (pallet.diffQty == abs(pallet.diffQty ?: 0.0)) {
                                    true -> pallet.diffQty
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffIncrQty = getTCheckStockProdDiffIncrQtySetting

                            val getTCheckStockProdDiffDecrQtySetting =
                                when (pallet.diffQty != abs(pallet.diffQty ?: 0.0)) {
                                    true -> abs(pallet.diffQty ?: 0.0)
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffDecrQty = getTCheckStockProdDiffDecrQtySetting

                            getTCheckStockProdSetting.prodGrossWgt = pallet.weight ?: 0.0
                            getTCheckStockProdSetting.remark = pallet.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                        // Lot mode without location or pallet: a single row for the product with
                        // its lots nested in tChkStkProdLot, and row quantities totalled from
                        // those lots. The row is matched by the product item's own xsysId, which
                        // transformRetrieveToProdItems fills only in this mode.
                        useProdLot -> {

                            val getTCheckStockProdSetting = when (prodItem.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                            retrievedProd.xsysId == prodItem.xsysId && retrievedProd.chkStkItem == prodItem.chkStkItem
                                        }
                                    val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                    try {
                                        gsonCreate().fromJson(
                                            tCheckStockProdFilterJson,
                                            CommandModel.Request.TChkStk.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    } ?: tCheckStockProdDefault.copy()
                                }
                            }

                            if (prodItem.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = prodItem.prodId
                            getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                            getTCheckStockProdSetting.uomId = prodItem.uomId
                            getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = prodItem.weight
                            getTCheckStockProdSetting.remark = prodItem.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            // Lot itemNo numbering is separate from the row counters and starts
                            // from the highest itemNo among this item's lots. Example: lots 1.0
                            // and 2.0 plus one new lot give the new lot 3.0.
                            var getItemNoSequenceLot1 =
                                prodItem.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            // The sign-split diffs of all lots are summed here and written to the
                            // parent row after the loop.
                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            prodItem.prodLot?.forEach { prodLot ->

                                val getTCheckStockProdLotSetting = when (prodLot.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        // A loaded lot is matched on xsysId, chkStkItem and itemNo
                                        // together, then converted to request form; without a
                                        // match it starts from a copy of the lot template.
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { retrievedLot ->
                                                retrievedLot.xsysId == prodLot.xsysId && retrievedLot.chkStkItem == prodLot.chkStkItem && retrievedLot.itemNo == prodLot.itemNo
                                            }
                                        val tCheckStockProdLotFilterJson =
                                            gsonCreate().toJson(tCheckStockProdLotFilter)
                                        try {
                                            gsonCreate().fromJson(
                                                tCheckStockProdLotFilterJson,
                                                CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot::class.java
                                            )
                                        } catch (e: Exception) {
                                            null
                                        } ?: tCheckStockProdLotDefault.copy()
                                    }
                                }

                                // Here a lot takes a fresh itemNo only when the product item has
                                // no xsysId. Otherwise itemNo stays as copied from the matched lot
                                // or the template.
                                if (prodItem.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo =
                                        getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId =
                                    tCheckStockItem.chkStkId
                                // Each lot takes its parent row's chkStkItem, which is why the
                                // parent's number is assigned before this loop.
                                // transformRetrieveToProdItems and the fragment command pair lots
                                // with rows through chkStkId and chkStkItem.
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                // A prodLotId of -1 marks a lot loaded without an id and is sent
                                // as null.
                                getTCheckStockProdLotSetting.prodLotId =
                                    prodLot.prodLotId.takeIf { it != -1 }
                                // Lots take manualFlag from the header and prodBarcode from their
                                // parent row.
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = prodLot.qty
                                getTCheckStockProdLotSetting.remark = prodLot.remark
                                getTCheckStockProdLotSetting.cfQty = prodLot.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = prodLot.weight ?: 0.0

                                // Each lot's diff is split by sign just as for rows and added to
                                // the running totals; a null diff adds 0.0 to both.
                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (prodLot.diffQty == abs(prodLot.diffQty ?: 0.0)) {
                                        true -> prodLot.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (prodLot.diffQty != abs(prodLot.diffQty ?: 0.0)) {
                                        true -> abs(prodLot.diffQty ?: 0.0)
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffDecrQty += getTCheckStockProdDiffDecrQtySetting

                                getTCheckStockProdSetting.tChkStkProdLot?.add(
                                    getTCheckStockProdLotSetting
                                )
                            }
                            // Row totals come from the lots, with null quantities counted as 0.
                            // Example: lots counted 5 and 3 against stock 4 and 6 give chkStkQty 8
                            // and cfQty 10, and lot diffs of +1 and -3 give diffIncrQty 1 and
                            // diffDecrQty 3. With no lots both sums are 0.0.
                            getTCheckStockProdSetting.chkStkQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.chkStkQty ?: 0.0 }
                            getTCheckStockProdSetting.cfQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.cfQty ?: 0.0 }
                            getTCheckStockProdSetting.diffIncrQty =
                                getTCheckStockProdDiffIncrQty
                            getTCheckStockProdSetting.diffDecrQty =
                                getTCheckStockProdDiffDecrQty

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                        else -> {}
                    }
                    // One row per pallet of each location, per location with its lots, or per pallet with its lots
                    1 -> when {
                        // Location with pallets: one row for each pallet inside each location,
                        // carrying both ids; a location adds no row of its own. Rows are matched
                        // to retrieved ones by the pallet's xsysId and chkStkItem, and quantities
                        // come from the pallet.
                        useLocation && usePallet -> prodItem.location?.forEach { location ->
                            location.pallet?.forEach { pallet ->

                                val getTCheckStockProdSetting = when (pallet.xsysId) {
                                    null -> tCheckStockProdDefault.copy()
                                    else -> {
                                        val tCheckStockProdFilter =
                                            cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                                retrievedProd.xsysId == pallet.xsysId && retrievedProd.chkStkItem == pallet.chkStkItem
                                            }
                                        val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                        try {
                                            gsonCreate().fromJson(
                                                tCheckStockProdFilterJson,
                                                CommandModel.Request.TChkStk.TChkStkProd::class.java
                                            )
                                        } catch (e: Exception) {
                                            null
                                        } ?: tCheckStockProdDefault.copy()
                                    }
                                }

                                if (prodItem.xsysId == null) {
                                    getChkStkItemSequence1 += 1
                                    getItemNoSequence1 += 1
                                    getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                    getTCheckStockProdSetting.itemNo = getItemNoSequence1
                                }
                                getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                                getTCheckStockProdSetting.prodId = prodItem.prodId
                                getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                                // Both ids are sent, and -1 on either becomes null.
                                getTCheckStockProdSetting.locationId =
                                    location.locationId.takeIf { it != -1 }
                                getTCheckStockProdSetting.palletId =
                                    pallet.palletId.takeIf { it != -1 }
                                getTCheckStockProdSetting.uomId = prodItem.uomId
                                getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                                getTCheckStockProdSetting.chkStkQty = pallet.qty
                                getTCheckStockProdSetting.cfQty = pallet.stkQty

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (pallet.diffQty == abs(pallet.diffQty ?: 0.0)) {
                                        true -> pallet.diffQty
                                        false -> 0.0
                                    }
                                getTCheckStockProdSetting.diffIncrQty =
                                    getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (pallet.diffQty != abs(pallet.diffQty ?: 0.0)) {
                                        true -> abs(pallet.diffQty ?: 0.0)
                                        false -> 0.0
                                    }
                                getTCheckStockProdSetting.diffDecrQty =
                                    getTCheckStockProdDiffDecrQtySetting

                                getTCheckStockProdSetting.prodGrossWgt = pallet.weight ?: 0.0
                                getTCheckStockProdSetting.remark = pallet.remark.isEmptyToNull()
                                getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                                tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                            }
                        }
                        // Location with lots: one row for each location, with that location's lots
                        // nested and row quantities summed from them. Weight and remark come from
                        // the product item, not the location.
                        useLocation && useProdLot -> prodItem.location?.forEach { location ->

                            val getTCheckStockProdSetting = when (location.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                            retrievedProd.xsysId == location.xsysId && retrievedProd.chkStkItem == location.chkStkItem
                                        }
                                    val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                    try {
                                        gsonCreate().fromJson(
                                            tCheckStockProdFilterJson,
                                            CommandModel.Request.TChkStk.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    } ?: tCheckStockProdDefault.copy()
                                }
                            }

                            if (prodItem.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = prodItem.prodId
                            getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                            getTCheckStockProdSetting.locationId =
                                location.locationId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = prodItem.uomId
                            getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = prodItem.weight ?: 0.0
                            getTCheckStockProdSetting.remark = prodItem.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            // The lot counter restarts for every location row from the highest
                            // itemNo in the location's own lot list.
                            var getItemNoSequenceLot1 =
                                location.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            // Row diff totals restart at zero for each location, so every location
                            // row holds only its own lots' diffs.
                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            location.prodLot?.forEach { prodLot ->

                                val getTCheckStockProdLotSetting = when (prodLot.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { retrievedLot ->
                                                retrievedLot.xsysId == prodLot.xsysId && retrievedLot.chkStkItem == prodLot.chkStkItem && retrievedLot.itemNo == prodLot.itemNo
                                            }
                                        val tCheckStockProdLotFilterJson =
                                            gsonCreate().toJson(tCheckStockProdLotFilter)
                                        try {
                                            gsonCreate().fromJson(
                                                tCheckStockProdLotFilterJson,
                                                CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot::class.java
                                            )
                                        } catch (e: Exception) {
                                            null
                                        } ?: tCheckStockProdLotDefault.copy()
                                    }
                                }

                                if (prodItem.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo =
                                        getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId =
                                    tCheckStockItem.chkStkId
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                getTCheckStockProdLotSetting.prodLotId =
                                    prodLot.prodLotId.takeIf { it != -1 }
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = prodLot.qty
                                getTCheckStockProdLotSetting.remark = prodLot.remark
                                getTCheckStockProdLotSetting.cfQty = prodLot.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = prodLot.weight ?: 0.0

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (prodLot.diffQty == abs(prodLot.diffQty ?: 0.0)) {
                                        true -> prodLot.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (prodLot.diffQty != abs(prodLot.diffQty ?: 0.0)) {
                                        true -> abs(prodLot.diffQty ?: 0.0)
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffDecrQty += getTCheckStockProdDiffDecrQtySetting

                                getTCheckStockProdSetting.tChkStkProdLot?.add(
                                    getTCheckStockProdLotSetting
                                )
                            }
                            getTCheckStockProdSetting.chkStkQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.chkStkQty ?: 0.0 }
                            getTCheckStockProdSetting.cfQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.cfQty ?: 0.0 }
                            getTCheckStockProdSetting.diffIncrQty =
                                getTCheckStockProdDiffIncrQty
                            getTCheckStockProdSetting.diffDecrQty =
                                getTCheckStockProdDiffDecrQty

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                        // Pallet with lots: one row for each product-level pallet, with that
                        // pallet's lots nested and totals summed from them. Its lot itemNo counter
                        // starts from the highest itemNo in that pallet's own lot list.
                        usePallet && useProdLot -> prodItem.pallet?.forEach { pallet ->

                            val getTCheckStockProdSetting = when (pallet.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                            retrievedProd.xsysId == pallet.xsysId && retrievedProd.chkStkItem == pallet.chkStkItem
                                        }
                                    val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                    try {
                                        gsonCreate().fromJson(
                                            tCheckStockProdFilterJson,
                                            CommandModel.Request.TChkStk.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    } ?: tCheckStockProdDefault.copy()
                                }
                            }

                            if (prodItem.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem =
                                    getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = prodItem.prodId
                            getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                            getTCheckStockProdSetting.palletId =
                                pallet.palletId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = prodItem.uomId
                            getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = prodItem.weight ?: 0.0
                            getTCheckStockProdSetting.remark = prodItem.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            var getItemNoSequenceLot1 =
                                pallet.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            pallet.prodLot?.forEach { prodLot ->

                                val getTCheckStockProdLotSetting = when (prodLot.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { retrievedLot ->
                                                retrievedLot.xsysId == prodLot.xsysId && retrievedLot.chkStkItem == prodLot.chkStkItem && retrievedLot.itemNo == prodLot.itemNo
                                            }
                                        val tCheckStockProdLotFilterJson =
                                            gsonCreate().toJson(tCheckStockProdLotFilter)
                                        try {
                                            gsonCreate().fromJson(
                                                tCheckStockProdLotFilterJson,
                                                CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot::class.java
                                            )
                                        } catch (e: Exception) {
                                            null
                                        } ?: tCheckStockProdLotDefault.copy()
                                    }
                                }

                                if (prodItem.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo =
                                        getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId =
                                    tCheckStockItem.chkStkId
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                getTCheckStockProdLotSetting.prodLotId =
                                    prodLot.prodLotId.takeIf { it != -1 }
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = prodLot.qty
                                getTCheckStockProdLotSetting.remark = prodLot.remark
                                getTCheckStockProdLotSetting.cfQty = prodLot.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = prodLot.weight ?: 0.0

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (prodLot.diffQty == abs(prodLot.diffQty ?: 0.0)) {
                                        true -> prodLot.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (prodLot.diffQty != abs(prodLot.diffQty ?: 0.0)) {
                                        true -> abs(prodLot.diffQty ?: 0.0)
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffDecrQty += getTCheckStockProdDiffDecrQtySetting

                                getTCheckStockProdSetting.tChkStkProdLot?.add(
                                    getTCheckStockProdLotSetting
                                )
                            }
                            getTCheckStockProdSetting.chkStkQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.chkStkQty ?: 0.0 }
                            getTCheckStockProdSetting.cfQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.cfQty ?: 0.0 }
                            getTCheckStockProdSetting.diffIncrQty =
                                getTCheckStockProdDiffIncrQty
                            getTCheckStockProdSetting.diffDecrQty =
                                getTCheckStockProdDiffDecrQty

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                        else -> {}
                    }
                    // One row per pallet of each location, with its lots
                    2 -> prodItem.location?.forEach { location ->
                        location.pallet?.forEach { pallet ->

                            val getTCheckStockProdSetting = when (pallet.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { retrievedProd ->
                                            retrievedProd.xsysId == pallet.xsysId && retrievedProd.chkStkItem == pallet.chkStkItem
                                        }
                                    val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                    try {
                                        gsonCreate().fromJson(
                                            tCheckStockProdFilterJson,
                                            CommandModel.Request.TChkStk.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        null
                                    } ?: tCheckStockProdDefault.copy()
                                }
                            }

                            // In this mode the test looks at the pallet's own xsysId, not the
                            // product's, so a new pallet added under a loaded product still takes
                            // fresh row numbers.
                            if (pallet.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = prodItem.prodId
                            getTCheckStockProdSetting.prodBarcode = prodItem.prodBarcode
                            getTCheckStockProdSetting.locationId =
                                location.locationId.takeIf { it != -1 }
                            getTCheckStockProdSetting.palletId =
                                pallet.palletId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = prodItem.uomId
                            getTCheckStockProdSetting.uomRatio = prodItem.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = prodItem.weight ?: 0.0
                            getTCheckStockProdSetting.remark = prodItem.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            var getItemNoSequenceLot1 =
                                pallet.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            pallet.prodLot?.forEach { prodLot ->

                                val getTCheckStockProdLotSetting = when (prodLot.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { retrievedLot ->
                                                retrievedLot.xsysId == prodLot.xsysId && retrievedLot.chkStkItem == prodLot.chkStkItem && retrievedLot.itemNo == prodLot.itemNo
                                            }
                                        val tCheckStockProdLotFilterJson =
                                            gsonCreate().toJson(tCheckStockProdLotFilter)
                                        try {
                                            gsonCreate().fromJson(
                                                tCheckStockProdLotFilterJson,
                                                CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot::class.java
                                            )
                                        } catch (e: Exception) {
                                            null
                                        } ?: tCheckStockProdLotDefault.copy()
                                    }
                                }

                                // Likewise, a lot takes a fresh itemNo when the lot itself has no
                                // xsysId.
                                if (prodLot.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo = getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId = tCheckStockItem.chkStkId
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                getTCheckStockProdLotSetting.prodLotId =
                                    prodLot.prodLotId.takeIf { it != -1 }
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = prodLot.qty
                                getTCheckStockProdLotSetting.remark = prodLot.remark
                                getTCheckStockProdLotSetting.cfQty = prodLot.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = prodLot.weight ?: 0.0

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (prodLot.diffQty == abs(prodLot.diffQty ?: 0.0)) {
                                        true -> prodLot.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (prodLot.diffQty != abs(prodLot.diffQty ?: 0.0)) {
                                        true -> abs(prodLot.diffQty ?: 0.0)
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffDecrQty += getTCheckStockProdDiffDecrQtySetting

                                getTCheckStockProdSetting.tChkStkProdLot?.add(
                                    getTCheckStockProdLotSetting
                                )
                            }
                            getTCheckStockProdSetting.chkStkQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.chkStkQty ?: 0.0 }
                            getTCheckStockProdSetting.cfQty =
                                getTCheckStockProdSetting.tChkStkProdLot?.sumOf { it.cfQty ?: 0.0 }
                            getTCheckStockProdSetting.diffIncrQty =
                                getTCheckStockProdDiffIncrQty
                            getTCheckStockProdSetting.diffDecrQty =
                                getTCheckStockProdDiffDecrQty

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                    }
                    else -> {}
                }
            }

            // Sends the finished request using the application context. In this code onNext is
            // called only from alertSuccess, with the response passed straight through.
            StockCountApi().command(
                activity.applicationContext,
                cmd,
                object : ApiAlertActivityListener<CommandModel.Response>(activity, tagApi) {
                    override fun alertSuccess(oResponse: ServiceResponse, response: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        onNext.invoke(response)
                    }
                }
            )
        }

        /**
         * Re-sends the retrieved stock count as stored, changing only the confirm type. Header,
         * rows and lots are all copied from cmgGrp3Retrieve rather than built from edited items,
         * and the delete lists are sent as null.
         */
        fun command(fragment: Fragment, statusType: Status.Type?, cmdGrp1: CmdGrp1Model.Response?, cmgGrp3Retrieve: CmdGrp3Model.Response?
                   , controlSession: ArrayList<ControlSessionModel>?
                   , tagApi: String
                   , onNext: (response: CommandModel.Response?) -> Unit) {

            // Response models are copied into request models through a JSON round trip
            val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
            // A null or unparseable conversion falls back to an empty request.
            val request: CommandModel.Request = try {
                gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request()
            request.controlSessionRequest = cmgGrp3Retrieve?.controlSessionRequest ?: ArrayList()

            val tChkStkJson = gsonCreate().toJson(cmgGrp3Retrieve?.tChkStk?.firstOrNull())
            // The header is the first retrieved header in request form, or an empty one when there
            // is none.
            val tChkStk = try {
                gsonCreate().fromJson(tChkStkJson, CommandModel.Request.TChkStk::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request.TChkStk()

            // cfmTyp is the only header field replaced, using the status number, or null without a
            // status.
            tChkStk.cfmTyp = statusType?.no
            request.tChkStk = arrayListOf(tChkStk)
            request.tChkStkProdDelete = null
            request.tChkStkProdLotDelete = null
            // The row list is reset before the loop so that each retrieved row appears exactly
            // once.
            tChkStk.tChkStkProd = arrayListOf()

            // Each retrieved row is converted to request form and given only the lots whose
            // chkStkId and chkStkItem equal its own. Example: rows with chkStkItem 1 and 2 receive
            // the lots tagged 1 and 2 respectively.
            cmgGrp3Retrieve?.tChkStkProd?.forEach { tChkStkProd ->
                val tChkStkProdJson = gsonCreate().toJson(tChkStkProd)
                val tChkStkProdRequest = try {
                    gsonCreate().fromJson(tChkStkProdJson, CommandModel.Request.TChkStk.TChkStkProd::class.java)
                } catch (e: Exception) {
                    null
                } ?: CommandModel.Request.TChkStk.TChkStkProd()
                tChkStkProdRequest.tChkStkProdLot = arrayListOf()
                val tChkStkProdLotJson = gsonCreate().toJson(cmgGrp3Retrieve.tChkStkProdLot?.filter {
                    it.chkStkId == tChkStkProd.chkStkId && it.chkStkItem == tChkStkProd.chkStkItem
                })
                // The lot list is parsed without an element type and then cast. The cast is
                // unchecked, so it changes only the static type and does no conversion of the
                // elements.
                @Suppress("UNCHECKED_CAST")
                tChkStkProdRequest.tChkStkProdLot = try {
                    gsonCreate().fromJson(tChkStkProdLotJson, ArrayList::class.java)
                } catch (e: Exception) {
                    null
                } as ArrayList<CommandModel.Request.TChkStk.TChkStkProd.TChkStkProdLot>?
                tChkStk.tChkStkProd?.add(tChkStkProdRequest)
            }

            // fragment.context!! throws when the fragment has no context, so this must run while
            // the fragment is attached.
            StockCountApi().command(fragment.context!!, request, object : ApiAlertFragmentListener<CommandModel.Response>(fragment, tagApi) {
                override fun alertSuccess(oResponse: ServiceResponse, value: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(value)
                }
            })

        }

        /**
         * Maps the three switches to a nesting mode. The count starts at 0 with locations on and
         * -1 without, then adds 1 for pallets and 1 for lots when lotTypIdx is non-null. Examples:
         * location only 0, lot only 0, location and pallet 1, pallet and lot 1, all three with a
         * lot type 2, all three without a lot type 1, none -1. orEmpty makes a null switch count
         * as off.
         */
        fun getFlag(xMVar: BaseCmdGrp1.XMVar?, lotTypIdx: Int?): Int {

            var flag = if (xMVar?.xUseLocationFlag.orEmpty() == "Y") 0 else -1
            if (xMVar?.xUsePalletFlag.orEmpty() == "Y") flag += 1
            if (xMVar?.xUseProdLotFlag.orEmpty() == "Y") if (lotTypIdx != null) flag += 1

            return flag

        }

        /**
         * Prunes entries left empty after children are removed and records their xsysIds for
         * deletion. Only modes 1 and 2 prune nested levels. After that, any product with no
         * location, pallet or lot entries is passed to setXSysRemoveProdItem and removed from
         * prodItems. Entries without an xsysId are dropped and leave no delete record.
         */
        fun prepareProdItemOnRemove(prodItems: ArrayList<StockCountModel.ProdItems>?
                                    , chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>?
                                    , chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>?
                                    , xMCmdGrp1Retrieve: BaseCmdGrp1.XMVar?) {

            prodItems?.forEach {items ->
                val flag = getFlag(xMCmdGrp1Retrieve, items.lotTypIdx)

                // Mode 2 prunes from the bottom up. Pallets without lots go first, so a location
                // whose pallets were all removed is empty by the next step and goes too. Example:
                // a location holding one pallet with no lots loses the pallet, then is deleted
                // itself.
                if (flag == 2) {
                    items.location?.forEach { location ->
                        location.pallet?.filter { it.prodLot.isNullOrEmpty() }?.forEach { pallet ->
                            addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                            // The loop walks the filtered copy, so removals change only the live
                            // list it was taken from.
                            location.pallet?.remove(pallet)
                        }
                    }
                    // A location is removed only when it has neither pallets nor lots.
                    items.location?.filter { it.pallet.isNullOrEmpty() && it.prodLot.isNullOrEmpty() }?.forEach { location ->
                        addXsysChkStkProdDelete(location.xsysId, chkStkProdDelete)
                        items.location?.remove(location)
                    }
                }

                // Mode 1 removes locations with neither pallets nor lots, and product-level
                // pallets without lots. Pallets inside a location are not pruned in this mode.
                if (flag == 1) {
                    items.location?.filter { it.pallet.isNullOrEmpty() && it.prodLot.isNullOrEmpty() }?.forEach { location ->
                        addXsysChkStkProdDelete(location.xsysId, chkStkProdDelete)
                        items.location?.remove(location)
                    }
                    items.pallet?.filter { it.prodLot.isNullOrEmpty() }?.forEach { pallet ->
                        addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                        items.pallet?.remove(pallet)
                    }
                }

            }

            // Products now empty at every level are removed whole, after their delete entries are
            // recorded for their mode. The filter builds a separate list first, so removing from
            // prodItems inside the loop does not disturb it.
            prodItems?.filter { it.location.isNullOrEmpty() && it.pallet.isNullOrEmpty() && it.prodLot.isNullOrEmpty() }?.forEach {
                setXSysRemoveProdItem(it, chkStkProdDelete, chkStkProdLotDelete, xMCmdGrp1Retrieve)
                prodItems.remove(it)
            }
        }

        /**
         * Records delete entries for what is stored under one product item, following the mode
         * layout that command uses to write rows, so the entries point at the rows written for
         * that product. Nothing is removed from the model here; the caller removes the item.
         */
        fun setXSysRemoveProdItem(
            prodItems: StockCountModel.ProdItems?,
            chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>?,
            chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>?,
            xmVar: BaseCmdGrp1.XMVar?
        ) {
            val lotTypIdx = prodItems?.lotTypIdx
            val flag = getFlag(xmVar, lotTypIdx)
            // These are the raw switches; unlike getFlag, useProdLot here does not look at
            // lotTypIdx.
            val useLocation = xmVar?.xUseLocationFlag == "Y"
            val usePallet = xmVar?.xUsePalletFlag == "Y"
            val useProdLot = xmVar?.xUseProdLotFlag == "Y"

            when (flag) {
                -1 -> {
                    // In quick count mode the product item is the stored row itself.
                    prodItems?.xsysId?.let { addXsysChkStkProdDelete(it, chkStkProdDelete) }
                }

                // Mode 0 rows may sit at the location, pallet or product level, so all three
                // levels are recorded. Only lots that carry an xsysId go to the lot delete list.
                0 -> {
                    // location, pallet, prod_lot 삭제
                    prodItems?.location?.forEach { addXsysChkStkProdDelete(it.xsysId, chkStkProdDelete) }
                    prodItems?.pallet?.forEach { addXsysChkStkProdDelete(it.xsysId, chkStkProdDelete) }
                    addXsysChkStkProdDelete(prodItems?.xsysId, chkStkProdDelete)
                    prodItems?.prodLot?.forEach {
                        if (it.xsysId != null) addXsysChkStkProdLotDelete(it.xsysId, chkStkProdLotDelete)
                    }
                }

                // With locations on, each location's pallet rows are recorded when pallets are on,
                // and with lots on, the location row and its lots are recorded. Without locations,
                // pallet rows and their lots are recorded only when both pallets and lots are on.
                1 -> {
                    // location 사용 시 location 하위 항목, 아니면 pallet 하위 항목 삭제
                    if (useLocation) {
                        prodItems?.location?.forEach {
                            if (usePallet) it.pallet?.forEach { pallet -> addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete) }
                            if (useProdLot) {
                                addXsysChkStkProdDelete(it.xsysId, chkStkProdDelete)
                                it.prodLot?.forEach { lot -> addXsysChkStkProdLotDelete(lot.xsysId, chkStkProdLotDelete) }
                            }
                        }
                    } else {
                        if (usePallet && useProdLot) {
                            prodItems?.pallet?.forEach { pallet ->
                                addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                                pallet.prodLot?.forEach { lot -> addXsysChkStkProdLotDelete(lot.xsysId, chkStkProdLotDelete) }
                            }
                        }
                    }
                }

                // Mode 2 stores rows per pallet, with lots beneath. Location entries are passed
                // too, and addXsysChkStkProdDelete skips any that have no xsysId.
                2 -> {
                    // location > pallet > prod_lot 삭제
                    prodItems?.location?.forEach { location ->
                        addXsysChkStkProdDelete(location.xsysId, chkStkProdDelete)
                        location.pallet?.forEach { pallet ->
                            addXsysChkStkProdDelete(pallet.xsysId, chkStkProdDelete)
                            pallet.prodLot?.forEach { lot -> addXsysChkStkProdLotDelete(lot.xsysId, chkStkProdLotDelete) }
                        }
                    }
                }
            }
        }

        /**
         * Adds diffQty for each level and each nesting path separately, counting null entries as
         * 0. The declared return type is nullable, but the result is always a number, 0.0 for a
         * null item. Example: a product whose only entries are locations with diffQty 1.0 and -3.0
         * returns -2.0.
         */
        fun sumDiffQty(prodItem: StockCountModel.ProdItems?): Double? {
            var sum = 0.0
            sum += prodItem?.diffQty ?: 0.0
            sum += prodItem?.location?.sumOf { it.diffQty ?: 0.0 } ?: 0.0
            sum += prodItem?.pallet?.sumOf { it.diffQty ?: 0.0 } ?: 0.0
            sum += prodItem?.prodLot?.sumOf { it.diffQty ?: 0.0 } ?: 0.0
            sum += prodItem?.location?.sumOf { it.pallet?.sumOf { pallet -> pallet.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0
            sum += prodItem?.location?.sumOf { it.prodLot?.sumOf { lot -> lot.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0
            sum += prodItem?.pallet?.sumOf { it.prodLot?.sumOf { lot -> lot.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0
            sum += prodItem?.location?.sumOf { location -> location.pallet?.sumOf { pallet -> pallet.prodLot?.sumOf { lot -> lot.diffQty ?: 0.0 } ?: 0.0 } ?: 0.0 } ?: 0.0
            return sum
        }

        /**
         * Menghitung total semua stkQty dari level item hingga lot
         */
        fun sumStkQty(prodItem: StockCountModel.ProdItems?): Double? {
            // Each of the eight partial sums covers one level or nesting path, and a null list or
            // null stkQty adds 0. A null prodItem returns 0.0, never null. Example: item stkQty
            // null and two product-level pallets with 4 and 6 and no lots returns 10.0.
            val sumProdStkQty = prodItem?.stkQty ?: 0.0
            var sumLocStkQty = 0.0
            var sumLocPltStkQty = 0.0
            var sumPltStkQty = 0.0
            var sumLotStkQty = 0.0
            var sumLocLotStkQty = 0.0
            var sumPltLotStkQty = 0.0
            var sumPltLocLotStkQty = 0.0

            // ========== 1. stkQty di level location ==========
            prodItem?.location?.forEach { location ->
                sumLocStkQty += location.stkQty ?: 0.0
            }

            // ========== 2. stkQty di level pallet ==========
            prodItem?.pallet?.forEach { pallet ->
                sumPltStkQty += pallet.stkQty ?: 0.0
            }

            // ========== 3. stkQty di level lot ==========
            prodItem?.prodLot?.forEach { prodLot ->
                sumLotStkQty += prodLot.stkQty ?: 0.0
            }

            // ========== 4. stkQty di level location → pallet ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                // A location's pallets are subtotalled and then added, which gives the same total
                // as one flat loop.
                location.pallet?.forEach { pallet ->
                    locationSubtotal += pallet.stkQty ?: 0.0
                }
                sumLocPltStkQty += locationSubtotal
            }

            // ========== 5. stkQty di level location → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.prodLot?.forEach { prodLot ->
                    locationSubtotal += prodLot.stkQty ?: 0.0
                }
                sumLocLotStkQty += locationSubtotal
            }

            // ========== 6. stkQty di level pallet → lot ==========
            prodItem?.pallet?.forEach { pallet ->
                var palletSubtotal = 0.0
                pallet.prodLot?.forEach { prodLot ->
                    palletSubtotal += prodLot.stkQty ?: 0.0
                }
                sumPltLotStkQty += palletSubtotal
            }

            // ========== 7. stkQty di level location → pallet → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.pallet?.forEach { pallet ->
                    var palletSubtotal = 0.0
                    pallet.prodLot?.forEach { prodLot ->
                        palletSubtotal += prodLot.stkQty ?: 0.0
                    }
                    locationSubtotal += palletSubtotal
                }
                sumPltLocLotStkQty += locationSubtotal
            }

            // TOTAL
            return sumProdStkQty + sumLocStkQty + sumPltStkQty + sumLotStkQty + sumLocPltStkQty + sumLocLotStkQty + sumPltLotStkQty + sumPltLocLotStkQty
        }

        /**
         * Transformasi dari Product Item ke Product Item Group
         */
        fun transformProdItemToGroup(groupProdItems: ArrayList<StockCountModel.GroupProdItems>?, prodItems: ArrayList<StockCountModel.ProdItems>?, onNext: () -> Unit) {
            // The target list is cleared first, then refilled with one group for each product item
            // in prodItems order. onNext runs synchronously once every group is built, and it
            // still runs when either list is null.
            groupProdItems?.clear()
            prodItems?.forEach { prodItem ->
                groupProdItems?.add(
                    StockCountModel.GroupProdItems().also {
                        it.prodId = prodItem.prodId
                        it.prodName = prodItem.prodName
                        it.prodBarcode = prodItem.prodBarcode
                        it.uomId = prodItem.uomId
                        it.uomCode = prodItem.uomCode
                        it.uomRatio = prodItem.uomRatio
                        // Each group starts with empty lists, so the adds below never skip because
                        // a list is null.
                        it.locations = arrayListOf()
                        it.pallets = arrayListOf()
                        it.lots = arrayListOf()

                        // Names and codes are collected as display strings, with null becoming an
                        // empty string and repeats kept. The order is location names with their
                        // pallets and those pallets' lots, then product-level pallets with their
                        // lots, then product-level lots.
                        prodItem.location?.forEach { location ->
                            it.locations?.add(location.locationName ?: "")
                            location.pallet?.forEach { pallet ->
                                it.pallets?.add(pallet.palletCode ?: "")

                                pallet.prodLot?.forEach { prodLot ->
                                    it.lots?.add(prodLot.prodLotCode ?: "")
                                }
                            }
                        }

                        // Product-level pallets are added after all location pallets, so a group
                        // can list pallets from both levels.
                        prodItem.pallet?.forEach { pallet ->
                            it.pallets?.add(pallet.palletCode ?: "")

                            pallet.prodLot?.forEach { prodLot ->
                                it.lots?.add(prodLot.prodLotCode ?: "")
                            }
                        }

                        // Product-level lots come last.
                        prodItem.prodLot?.forEach { prodLot ->
                            it.lots?.add(prodLot.prodLotCode ?: "")
                        }

                        // The three totals use the sum helpers, so they include every level, and
                        // each is 0.0 when the item has no quantities.
                        it.qty = sumQty(prodItem)
                        it.stkQty = sumStkQty(prodItem)
                        it.diffQty = sumDiffQty(prodItem)
                    }
                )
            }

            // Callers refresh their display here; no data is passed because the group list was
            // filled in place.
            onNext.invoke()
        }

        /**
         * Menghitung total semua qty dari level item hingga lot
         */
        fun sumQty(prodItem: StockCountModel.ProdItems?): Double? {
            // Same layout as sumStkQty but over the counted qty. A null prodItem returns 0.0.
            // Example: item qty null and product-level lots 2.0 and 3.0 returns 5.0.
            val sumProdQty = prodItem?.qty ?: 0.0
            var sumLocQty = 0.0
            var sumLocPltQty = 0.0
            var sumPltQty = 0.0
            var sumLotQty = 0.0
            var sumLocLotQty = 0.0
            var sumPltLotQty = 0.0
            var sumPltLocLotQty = 0.0

            // ========== 1. Qty di level location ==========
            prodItem?.location?.forEach { location ->
                sumLocQty += location.qty ?: 0.0
            }

            // ========== 2. Qty di level pallet ==========
            prodItem?.pallet?.forEach { pallet ->
                sumPltQty += pallet.qty ?: 0.0
            }

            // ========== 3. Qty di level lot ==========
            prodItem?.prodLot?.forEach { prodLot ->
                sumLotQty += prodLot.qty ?: 0.0
            }

            // ========== 4. Qty di level location → pallet ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.pallet?.forEach { pallet ->
                    locationSubtotal += pallet.qty ?: 0.0
                }
                sumLocPltQty += locationSubtotal
            }

            // ========== 5. Qty di level location → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                location.prodLot?.forEach { prodLot ->
                    locationSubtotal += prodLot.qty ?: 0.0
                }
                sumLocLotQty += locationSubtotal
            }

            // ========== 6. Qty di level pallet → lot ==========
            prodItem?.pallet?.forEach { pallet ->
                var palletSubtotal = 0.0
                pallet.prodLot?.forEach { prodLot ->
                    palletSubtotal += prodLot.qty ?: 0.0
                }
                sumPltLotQty += palletSubtotal
            }

            // ========== 7. Qty di level location → pallet → lot ==========
            prodItem?.location?.forEach { location ->
                var locationSubtotal = 0.0
                // A location's pallets are subtotalled from their lots before adding, matching one
                // flat loop over all those lots.
                location.pallet?.forEach { pallet ->
                    var palletSubtotal = 0.0
                    pallet.prodLot?.forEach { prodLot ->
                        palletSubtotal += prodLot.qty ?: 0.0
                    }
                    locationSubtotal += palletSubtotal
                }
                sumPltLocLotQty += locationSubtotal
            }

            // TOTAL
            return sumProdQty + sumLocQty + sumPltQty + sumLotQty + sumLocPltQty + sumLocLotQty + sumPltLotQty + sumPltLocLotQty
        }

        /**
         * Rebuilds prodItems from retrieved rows. Rows are grouped by product, barcode and uom,
         * and each group becomes nested entries according to its mode. Loaded entries keep xsysId,
         * chkStkItem and itemNo so that command and the delete helpers can match them to stored
         * rows, and a missing id becomes -1 with a placeholder label.
         */
        fun transformRetrieveToProdItems(
            context: Context?, cmdGrp3Retrieve: CmdGrp3Model.Response?,
            prodItems: ArrayList<StockCountModel.ProdItems>?, xmVar: BaseCmdGrp1.XMVar?
        ) {
            // The list is cleared first, so a null or empty retrieval leaves it empty.
            prodItems?.clear()
            var tChkStkProdGroupMap: LinkedHashMap<TChkStkProdGroupKey, ArrayList<CmdGrp3Model.Response.TChkStkProd>?>? =
                null
            // LinkedHashMap keeps groups in the order their first row appears, and the data-class
            // key puts rows with equal prodId, prodBarcode and uomId into one group. Example: rows
            // for product 10 uom 1, product 11, product 10 uom 1 give two groups, the first
            // holding rows one and three.
            if (cmdGrp3Retrieve != null && cmdGrp3Retrieve.tChkStkProd != null) {
                tChkStkProdGroupMap =
                    LinkedHashMap<TChkStkProdGroupKey, ArrayList<CmdGrp3Model.Response.TChkStkProd>?>()
                for (tItem in cmdGrp3Retrieve.tChkStkProd!!) {
                    val groupKey = tItem.toKey()
                    if (!tChkStkProdGroupMap.containsKey(groupKey)) {
                        tChkStkProdGroupMap[groupKey] =
                            ArrayList<CmdGrp3Model.Response.TChkStkProd>()
                    }
                    tChkStkProdGroupMap[groupKey]?.add(tItem)
                }

            }
            // Placeholder labels for entries whose id is missing; without a context they are null.
            val noLocationWording: String? =
                context?.getString(R.string.no_location_specified)
            val noPalletWording: String? = context?.getString(R.string.no_pallet_specified)
            val noProdLotWording: String? = context?.getString(R.string.no_lot_specified)
            // The switches are forced to "N" only when xmVar is null. A null flag inside a
            // non-null xmVar stays null and never equals "Y".
            val useProdLotFlag: String? = if (xmVar == null) "N" else xmVar.xUseProdLotFlag
            val usePalletFlag: String? = if (xmVar == null) "N" else xmVar.xUsePalletFlag
            val useLocationFlag: String? = if (xmVar == null) "N" else xmVar.xUseLocationFlag
            if (tChkStkProdGroupMap != null) {
                for (tKey in tChkStkProdGroupMap.keys) {
                    val tProds: ArrayList<CmdGrp3Model.Response.TChkStkProd>? =
                        tChkStkProdGroupMap[tKey]
                    val tProdsFirstRc: CmdGrp3Model.Response.TChkStkProd? =
                        tProds?.firstOrNull()
                    // The whole group takes its mode from the first row's lotTypIdx, so every row
                    // in the group is shaped by that one value.
                    val processFlag: Int = getFlag(xmVar, tProdsFirstRc?.lotTypIdx)
                    val useProdLot: Boolean = useProdLotFlag == "Y" &&
                            tProdsFirstRc != null && tProdsFirstRc.lotTypIdx != null
                    val usePallet: Boolean = usePalletFlag == "Y"
                    val useLocation: Boolean = useLocationFlag == "Y"
                    //ProcessFlag 0=Prod with one level (Location, Pallet or ProdLot)
                    //ProcessFlag 1=Prod with two levels
                    //ProcessFlag 2=Prod + LocationId + PalletId + ProdLotId
                    //ProcessFlag -1=Quick count mode
                    if (processFlag == -1) {     //Quick count mode
                        // Quick count mode: one product item for each row, with no nested lists,
                        // so a product stored in two rows appears twice, each copy keeping its
                        // row's identifiers.
                        if (tProds != null) {
                            for (tProdItem in tProds) {
                                val beanProdItemTmp = StockCountModel.ProdItems()
                                beanProdItemTmp.xsysId = tProdItem.xsysId
                                beanProdItemTmp.chkStkItem = tProdItem.chkStkItem
                                beanProdItemTmp.itemNo = tProdItem.itemNo
                                beanProdItemTmp.prodId = tProdItem.prodId
                                beanProdItemTmp.prodName = tProdItem.prodName
                                beanProdItemTmp.prodBarcode = tProdItem.prodBarcode
                                beanProdItemTmp.uomId = tProdItem.uomId
                                beanProdItemTmp.uomCode = tProdItem.uomIdXShow
                                beanProdItemTmp.uomRatio = tProdItem.uomRatio
                                beanProdItemTmp.location = null
                                beanProdItemTmp.prodLot = null
                                beanProdItemTmp.pallet = null
                                beanProdItemTmp.assort = null
                                beanProdItemTmp.lotTypIdx = tProdItem.lotTypIdx
                                beanProdItemTmp.qty = tProdItem.chkStkQty
                                beanProdItemTmp.stkQty = tProdItem.cfQty
                                // The difference is counted minus stock, with null counted as 0.
                                // Example: counted 7 and stock 10 give -3.0.
                                beanProdItemTmp.diffQty =
                                    (beanProdItemTmp.qty ?: 0.0) - (beanProdItemTmp.stkQty ?: 0.0)
                                beanProdItemTmp.weight = tProdItem.prodGrossWgt
                                beanProdItemTmp.remark = tProdItem.remark
                                prodItems?.add(beanProdItemTmp)
                            }

                        }
                    } else {
                        //Create new ProdItem
                        val beanProdItemTmp = StockCountModel.ProdItems()
                        // One product item per group, with display fields taken from the group's
                        // first row.
                        beanProdItemTmp.prodId = tProdsFirstRc?.prodId
                        beanProdItemTmp.prodName = tProdsFirstRc?.prodName
                        beanProdItemTmp.prodBarcode = tProdsFirstRc?.prodBarcode
                        beanProdItemTmp.uomId = tProdsFirstRc?.uomId
                        beanProdItemTmp.uomCode = tProdsFirstRc?.uomIdXShow
                        beanProdItemTmp.uomRatio = tProdsFirstRc?.uomRatio
                        // The nested lists start empty rather than null, so the adds below, and
                        // later edits, have a list to work on.
                        beanProdItemTmp.location = ArrayList()
                        beanProdItemTmp.prodLot = ArrayList()
                        beanProdItemTmp.pallet = ArrayList()
                        beanProdItemTmp.assort = ArrayList()
                        beanProdItemTmp.lotTypIdx = tProdsFirstRc?.lotTypIdx
                        // Only in lot-only mode is the product item itself a stored row, since
                        // command writes one row per product with lots nested beneath. So it takes
                        // the first row's identifiers here; in the other modes the stored rows
                        // belong to nested entries.
                        if (processFlag == 0 && useProdLot) {
                            beanProdItemTmp.xsysId = tProdsFirstRc?.xsysId
                            beanProdItemTmp.chkStkItem = tProdsFirstRc?.chkStkItem
                            beanProdItemTmp.itemNo = tProdsFirstRc?.itemNo
                        }

                        // The item is added before its children are filled. Later adds go into the
                        // same object, so they appear in prodItems.
                        prodItems?.add(beanProdItemTmp)

                        //Process location, pallet, prodLot
                        when (processFlag) {
                            0 -> {   //Prod
                                if (tProds != null) {
                                    for (tProdItem in tProds) {
                                        // Mode 0: each row becomes one location entry or one
                                        // pallet entry, or adds its lots to the product. The tests
                                        // run in the same order as the row builder in command.
                                        if (useLocation) {
                                            val tmpLoc = StockCountModel.ProdItems.Location()
                                            tmpLoc.xsysId = tProdItem.xsysId
                                            tmpLoc.chkStkItem = tProdItem.chkStkItem
                                            tmpLoc.itemNo = tProdItem.itemNo
                                            // A missing locationId is stored as -1 and labelled
                                            // with the placeholder in both code and name;
                                            // otherwise both show locationIdXShow.
                                            tmpLoc.locationId = if (tProdItem.locationId == null)
                                                -1
                                            else
                                                tProdItem.locationId
                                            tmpLoc.locationCode =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.locationName =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.qty = tProdItem.chkStkQty
                                            tmpLoc.stkQty = tProdItem.cfQty
                                            tmpLoc.diffQty =
                                                (tmpLoc.qty ?: 0.0) - (tmpLoc.stkQty ?: 0.0)
                                            tmpLoc.weight = tProdItem.prodGrossWgt
                                            tmpLoc.remark = tProdItem.remark
                                            beanProdItemTmp.location?.add(tmpLoc)
                                        } else if (usePallet) {
                                            // Pallet entries follow the same -1 and placeholder
                                            // rule and copy quantities, weight and remark from the
                                            // row.
                                            val tmpPallet = StockCountModel.ProdItems.Pallet()
                                            tmpPallet.xsysId = tProdItem.xsysId
                                            tmpPallet.chkStkItem = tProdItem.chkStkItem
                                            tmpPallet.itemNo = tProdItem.itemNo
                                            tmpPallet.palletId =
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                            tmpPallet.palletCode =
                                                if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                            tmpPallet.qty = tProdItem.chkStkQty
                                            tmpPallet.stkQty = tProdItem.cfQty
                                            tmpPallet.diffQty =
                                                (tmpPallet.qty ?: 0.0) - (tmpPallet.stkQty ?: 0.0)
                                            tmpPallet.weight = tProdItem.prodGrossWgt
                                            tmpPallet.remark = tProdItem.remark
                                            beanProdItemTmp.pallet?.add(tmpPallet)
                                        } else if (useProdLot) {
                                            // A row's lots are those sharing its chkStkId and
                                            // chkStkItem. Each lot keeps its own identifiers, its
                                            // missing prodLotId becomes -1, and its diff is
                                            // counted minus stock.
                                            val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                                cmdGrp3Retrieve?.tChkStkProdLot?.filter { retrievedLot ->
                                                    retrievedLot.chkStkId == tProdItem.chkStkId &&
                                                            retrievedLot.chkStkItem == tProdItem.chkStkItem
                                                }
                                            if (tmpProdLotList != null) {
                                                for (tmpProdLot in tmpProdLotList) {
                                                    val beanProdLotTmp =
                                                        StockCountModel.ProdItems.ProdLot()
                                                    beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                    beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                    beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                    beanProdLotTmp.prodLotId =
                                                        if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                    beanProdLotTmp.prodLotCode =
                                                        if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                    beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                    beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                    beanProdLotTmp.diffQty =
                                                        (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                    beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                    beanProdLotTmp.remark = tmpProdLot.remark
                                                    beanProdItemTmp.prodLot?.add(beanProdLotTmp)
                                                }
                                            }
                                        }

                                    }

                                }
                            }
                            1 -> {   //Prod with two levels
                                if (tProds != null) {
                                    for (tProdItem in tProds) {

                                        //UseLocation is true and usePallet is true
                                        if (useLocation && usePallet) {       //Location -> Pallet
                                            // Location with pallets: rows with the same
                                            // locationId, or -1 when it is missing, share one
                                            // Location created on first sight. That Location gets
                                            // no xsysId because the stored rows belong to the
                                            // pallets, and each row adds one pallet to it.
                                            var tmpLoc = beanProdItemTmp.findLocation(
                                                if (tProdItem.locationId == null) -1 else tProdItem.locationId!!
                                            )
                                            if (tmpLoc == null) {
                                                tmpLoc = StockCountModel.ProdItems.Location()
                                                tmpLoc.locationId =
                                                    if (tProdItem.locationId == null) -1 else tProdItem.locationId
                                                tmpLoc.locationCode =
                                                    if (tmpLoc.locationId == -1) noLocationWording
                                                    else
                                                        tProdItem.locationIdXShow
                                                tmpLoc.locationName =
                                                    if (tmpLoc.locationId == -1) noLocationWording else
                                                        tProdItem.locationIdXShow
                                                tmpLoc.pallet = ArrayList()
                                                beanProdItemTmp.location?.add(tmpLoc)
                                            }
                                            // The pallet carries the row's identifiers, so command
                                            // can match it back by xsysId and chkStkItem.
                                            val tmpPallet = StockCountModel.ProdItems.Pallet()
                                            tmpPallet.xsysId = tProdItem.xsysId
                                            tmpPallet.chkStkItem = tProdItem.chkStkItem
                                            tmpPallet.itemNo = tProdItem.itemNo
                                            tmpPallet.palletId =
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                            tmpPallet.palletCode =
                                                if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                            tmpPallet.qty = tProdItem.chkStkQty
                                            tmpPallet.stkQty = tProdItem.cfQty
                                            tmpPallet.diffQty =
                                                (tmpPallet.qty ?: 0.0) - (tmpPallet.stkQty ?: 0.0)
                                            tmpPallet.weight = tProdItem.prodGrossWgt
                                            tmpPallet.remark = tProdItem.remark
                                            tmpLoc.pallet?.add(tmpPallet)
                                            continue

                                            //UseLocation is true and useProdLot is true
                                        } else if (useLocation && useProdLot) {
                                            // Location with lots: the Location is created from the
                                            // first row seen for its locationId and takes that
                                            // row's identifiers. Later rows with the same
                                            // locationId only add their lots to it.
                                            var tmpLoc = beanProdItemTmp.findLocation(
                                                if (tProdItem.locationId == null) -1 else tProdItem.locationId!!
                                            )
                                            if (tmpLoc == null) {     // -> ProdLot
                                                tmpLoc = StockCountModel.ProdItems.Location()
                                                tmpLoc.xsysId = tProdItem.xsysId
                                                tmpLoc.chkStkItem = tProdItem.chkStkItem
                                                tmpLoc.itemNo = tProdItem.itemNo
                                                tmpLoc.locationId =
                                                    if (tProdItem.locationId == null) -1 else tProdItem.locationId
                                                tmpLoc.locationCode =
                                                    if (tmpLoc.locationId == -1) noLocationWording
                                                    else
                                                        tProdItem.locationIdXShow
                                                tmpLoc.locationName =
                                                    if (tmpLoc.locationId == -1) noLocationWording
                                                    else
                                                        tProdItem.locationIdXShow
                                                tmpLoc.prodLot = ArrayList()
                                                beanProdItemTmp.location?.add(tmpLoc)
                                            }

                                            // Lots come from the current row's chkStkId and
                                            // chkStkItem, even when the Location was created by an
                                            // earlier row.
                                            val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                                cmdGrp3Retrieve?.tChkStkProdLot?.filter { retrievedLot ->
                                                    retrievedLot.chkStkId == tProdItem.chkStkId &&
                                                            retrievedLot.chkStkItem == tProdItem.chkStkItem
                                                }
                                            if (tmpProdLotList != null) {
                                                for (tmpProdLot in tmpProdLotList) {
                                                    val beanProdLotTmp =
                                                        StockCountModel.ProdItems.ProdLot()
                                                    beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                    beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                    beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                    beanProdLotTmp.prodLotId =
                                                        if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                    beanProdLotTmp.prodLotCode =
                                                        if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                    beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                    beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                    beanProdLotTmp.diffQty =
                                                        (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                    beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                    beanProdLotTmp.remark = tmpProdLot.remark
                                                    //Add the ProdLot to the location
                                                    tmpLoc.prodLot?.add(beanProdLotTmp)
                                                }
                                            }
                                            continue

                                        } else if (usePallet && useProdLot) {       //Pallet -> ProdLot
                                            // Pallet with lots: the same scheme keyed on palletId,
                                            // with the first row seen for a pallet supplying its
                                            // identifiers.
                                            var tmpPallet = beanProdItemTmp.findPallet(
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId!!
                                            )
                                            if (tmpPallet == null) {
                                                tmpPallet = StockCountModel.ProdItems.Pallet()
                                                tmpPallet.xsysId = tProdItem.xsysId
                                                tmpPallet.chkStkItem = tProdItem.chkStkItem
                                                tmpPallet.itemNo = tProdItem.itemNo
                                                tmpPallet.palletId =
                                                    if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                                tmpPallet.palletCode =
                                                    if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                                tmpPallet.prodLot = ArrayList()
                                                beanProdItemTmp.pallet?.add(tmpPallet)
                                            }

                                            val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                                cmdGrp3Retrieve?.tChkStkProdLot?.filter { retrievedLot ->
                                                    retrievedLot.chkStkId == tProdItem.chkStkId &&
                                                            retrievedLot.chkStkItem == tProdItem.chkStkItem
                                                }

                                            if (tmpProdLotList != null) {
                                                for (tmpProdLot in tmpProdLotList) {
                                                    val beanProdLotTmp =
                                                        StockCountModel.ProdItems.ProdLot()
                                                    beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                    beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                    beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                    beanProdLotTmp.prodLotId =
                                                        if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                    beanProdLotTmp.prodLotCode =
                                                        if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                    beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                    beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                    beanProdLotTmp.diffQty =
                                                        (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                    beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                    beanProdLotTmp.remark = tmpProdLot.remark
                                                    tmpPallet.prodLot?.add(beanProdLotTmp)
                                                }
                                            }
                                            continue
                                        }
                                    }
                                }
                            }
                            2 -> {   //Prod + LocationId + PalletId + ProdLotId
                                if (tProds != null) {
                                    for (tProdItem in tProds) {
                                        // Mode 2: each row is placed under a location and then a
                                        // pallet found by id. Both are created on first sight with
                                        // the identifiers of the row that created them, and the
                                        // row's lots are added under the pallet. Example: two rows
                                        // for location 5 pallet 8 give one location, one pallet
                                        // and both rows' lots.
                                        var tmpLoc = beanProdItemTmp.findLocation(
                                            if (tProdItem.locationId == null) -1 else tProdItem.locationId!!
                                        )
                                        if (tmpLoc == null) {
                                            tmpLoc = StockCountModel.ProdItems.Location()
                                            tmpLoc.xsysId = tProdItem.xsysId
                                            tmpLoc.chkStkItem = tProdItem.chkStkItem
                                            tmpLoc.itemNo = tProdItem.itemNo
                                            tmpLoc.locationId =
                                                if (tProdItem.locationId == null) -1 else tProdItem.locationId
                                            tmpLoc.locationCode =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.locationName =
                                                if (tmpLoc.locationId == -1) noLocationWording
                                                else
                                                    tProdItem.locationIdXShow
                                            tmpLoc.pallet = ArrayList()
                                            beanProdItemTmp.location?.add(tmpLoc)
                                        }
                                        // The pallet is looked up only inside this location, so
                                        // the same palletId under two locations gives two separate
                                        // pallets.
                                        var tmpPallet = tmpLoc.findPallet(
                                            if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                        )
                                        if (tmpPallet === null) {
                                            tmpPallet = StockCountModel.ProdItems.Pallet()
                                            tmpPallet.xsysId = tProdItem.xsysId
                                            tmpPallet.chkStkItem = tProdItem.chkStkItem
                                            tmpPallet.itemNo = tProdItem.itemNo
                                            tmpPallet.palletId =
                                                if (tProdItem.palletId == null) -1 else tProdItem.palletId
                                            tmpPallet.palletCode =
                                                if (tmpPallet.palletId == -1) noPalletWording else tProdItem.palletIdXShow
                                            tmpPallet.prodLot = ArrayList()
                                            tmpLoc.pallet?.add(tmpPallet)
                                        }
                                        // Lots are selected by the current row's chkStkId and
                                        // chkStkItem and appended, so a shared pallet collects
                                        // lots from every row that maps to it.
                                        val tmpProdLotList: List<CmdGrp3Model.Response.TChkStkProdLot>? =
                                            cmdGrp3Retrieve?.tChkStkProdLot?.filter { retrievedLot ->
                                                retrievedLot.chkStkId == tProdItem.chkStkId &&
                                                        retrievedLot.chkStkItem == tProdItem.chkStkItem
                                            }
                                        if (tmpProdLotList != null) {
                                            for (tmpProdLot in tmpProdLotList) {
                                                val beanProdLotTmp =
                                                    StockCountModel.ProdItems.ProdLot()
                                                beanProdLotTmp.xsysId = tmpProdLot.xsysId
                                                beanProdLotTmp.chkStkItem = tmpProdLot.chkStkItem
                                                beanProdLotTmp.itemNo = tmpProdLot.itemNo
                                                beanProdLotTmp.prodLotId =
                                                    if (tmpProdLot.prodLotId == null) -1 else tmpProdLot.prodLotId
                                                beanProdLotTmp.prodLotCode =
                                                    if (beanProdLotTmp.prodLotId == -1) noProdLotWording else tmpProdLot.prodLotIdXShow
                                                beanProdLotTmp.qty = tmpProdLot.chkStkQty
                                                beanProdLotTmp.stkQty = tmpProdLot.cfQty
                                                beanProdLotTmp.diffQty =
                                                    (beanProdLotTmp.qty ?: 0.0) - (beanProdLotTmp.stkQty ?: 0.0)
                                                beanProdLotTmp.weight = tmpProdLot.prodGrossWgt
                                                beanProdLotTmp.remark = tmpProdLot.remark
                                                tmpPallet.prodLot?.add(beanProdLotTmp)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }
}

//------------------------------------------------------------------------------------------------------------------------
// ext
//------------------------------------------------------------------------------------------------------------------------
fun StockCountCommon.Extra?.copy(): StockCountCommon.Extra? {
    // Deep-copies through a Gson round trip. A null receiver serialises nothing and the parse
    // returns null, and a parse failure is caught and also gives null.
    val model = this?.let { extra -> gsonCreate().toJson(extra) }
    return try {
        gsonCreate().fromJson(model, StockCountCommon.Extra::class.java)
    } catch (e: Exception) {
        null
    }
}

/**
 * Matches on locationId alone; passing -1 finds the entry that holds rows without a location.
 */
fun StockCountModel.ProdItems?.findLocation(locationId: Int?): StockCountModel.ProdItems.Location? {
    return this?.findLocation(locationId) { true }
}

/**
 * Returns the first location with the given id that also passes predicate. A null receiver or a
 * null location list gives null.
 */
fun StockCountModel.ProdItems?.findLocation(locationId: Int?, predicate: (locaiton: StockCountModel.ProdItems.Location) -> Boolean): StockCountModel.ProdItems.Location? {
    return this?.location?.firstOrNull {
        (it.locationId == locationId) && (predicate(it))
    }
}

/**
 * First location with that id that holds a pallet with palletId; a location with a null pallet
 * list never matches.
 */
fun StockCountModel.ProdItems?.findLocationPallet(locationId: Int?,
                                                  palletId: Int?): StockCountModel.ProdItems.Location? {
    return this?.findLocation(locationId) {
        it.pallet?.any { pallet ->
            pallet.palletId == palletId
        } ?: false
    }
}

/**
 * First location with that id that holds a lot with prodLotId; a location with a null lot list
 * never matches.
 */
fun StockCountModel.ProdItems?.findLocationProdLot(locationId: Int?,
                                                   prodLotId: Int?): StockCountModel.ProdItems.Location? {
    return this?.findLocation(locationId) {
        it.prodLot?.any { prodLot ->
            prodLot.prodLotId == prodLotId
        } ?: false
    }
}

/**
 * Pallet lookup inside one location by palletId only.
 */
fun StockCountModel.ProdItems.Location?.findPallet(palletId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) { true }
}

/**
 * First pallet in the location with the given id that passes predicate, or null when the location
 * or its list is null.
 */
fun StockCountModel.ProdItems.Location?.findPallet(palletId: Int?, predicate: (locaiton: StockCountModel.ProdItems.Pallet) -> Boolean): StockCountModel.ProdItems.Pallet? {
    return this?.pallet?.firstOrNull {
        (it.palletId == palletId) && (predicate(it))
    }
}

/**
 * Pallet lookup among product-level pallets by palletId only.
 */
fun StockCountModel.ProdItems?.findPallet(palletId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) { true }
}

/**
 * Same as the location version, but over the product's own pallet list.
 */
fun StockCountModel.ProdItems?.findPallet(palletId: Int?, predicate: (locaiton: StockCountModel.ProdItems.Pallet) -> Boolean): StockCountModel.ProdItems.Pallet? {
    return this?.pallet?.firstOrNull {
        (it.palletId == palletId) && (predicate(it))
    }
}

/**
 * Pallet in this location with that id that holds a lot with prodLotId; a pallet with a null lot
 * list never matches.
 */
fun StockCountModel.ProdItems.Location?.findPalletProdLot(palletId: Int?,
                                                          prodLotId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) {
        it.prodLot?.any { prodLot ->
            prodLot.prodLotId == prodLotId
        } ?: false
    }
}

/**
 * Same check over product-level pallets.
 */
fun StockCountModel.ProdItems?.findPalletProdLot(palletId: Int?,
                                                 prodLotId: Int?): StockCountModel.ProdItems.Pallet? {
    return this?.findPallet(palletId) {
        it.prodLot?.any { prodLot ->
            prodLot.prodLotId == prodLotId
        } ?: false
    }
}

/**
 * First lot in the location with that prodLotId; -1 finds lots loaded without an id.
 */
fun StockCountModel.ProdItems.Location?.findProdLot(prodLotId: Int?): StockCountModel.ProdItems.ProdLot? {
    return this?.prodLot?.firstOrNull {
        (it.prodLotId == prodLotId)
    }
}

/**
 * First lot on the pallet with that prodLotId.
 */
fun StockCountModel.ProdItems.Pallet?.findProdLot(prodLotId: Int?): StockCountModel.ProdItems.ProdLot? {
    return this?.prodLot?.firstOrNull {
        (it.prodLotId == prodLotId)
    }
}

/**
 * First product-level lot with that prodLotId.
 */
fun StockCountModel.ProdItems?.findProdLot(prodLotId: Int?): StockCountModel.ProdItems.ProdLot? {
    return this?.prodLot?.firstOrNull {
        (it.prodLotId == prodLotId)
    }
}

/**
 * First item matching prodId, prodBarcode and uomId, the same fields as TChkStkProdGroupKey; a
 * null argument matches only a null field.
 */
fun ArrayList<StockCountModel.ProdItems>?.getProdItem(prodId: Int?, prodBarcode: String?, uomId: Int?): StockCountModel.ProdItems? {
    return this?.firstOrNull {
        (it.prodId == prodId) && (it.prodBarcode == prodBarcode) && (it.uomId == uomId)
    }
}

/**
 * Always returns a new list, which is empty when the receiver is null; filterTo adds the matches
 * in their original order.
 */
fun ArrayList<StockCountModel.ProdItems>?.getProdItems(prodId: Int?, prodBarcode: String?, uomId: Int?): ArrayList<StockCountModel.ProdItems> {
    return ArrayList<StockCountModel.ProdItems>().apply {
        this@getProdItems?.filterTo(this) {
            (it.prodId == prodId) && (it.prodBarcode == prodBarcode) && (it.uomId == uomId)
        }
    }
}

/**
 * Builds the key that transformRetrieveToProdItems uses to group retrieved rows.
 */
fun CmdGrp3Model.Response.TChkStkProd.toKey(): StockCountCommon.TChkStkProdGroupKey {
    return StockCountCommon.TChkStkProdGroupKey(prodId, prodBarcode, uomId)
}
//------------------------------------------------------------------------------------------------------------------------
