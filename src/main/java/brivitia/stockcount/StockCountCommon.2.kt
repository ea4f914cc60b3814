package brivitia.stockcount

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isEmptyToNull
import brivitia.common.widget.status.Status
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CmdGrp3Model
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel
import kotlin.math.abs

/**
 * Nested lambdas below reuse the implicit it, as in the location-pallet maximums, which would
 * otherwise raise shadowing warnings.
 */
@Suppress("NAME_SHADOWING")
class StockCountCommon {

    companion object {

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
            onNext: (CommandModel.Response) -> Unit,
        ) {
            // This is the companion object, through which getFlag is called inside the loops.
            val main = this

            val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
            // The JSON round trip copies every field of cmdGrp1 whose name matches a request
            // field, into new objects. A null cmdGrp1 serialises to "null", which parses back to
            // null, so an empty request is used. A parse failure does the same.
            val cmd = try {
                gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request()

            // The control session always comes from the retrieve response and replaces any copied
            // from cmdGrp1. With none it is an empty list, never null.
            val controllingSession = cmgGrp3Retrieve?.controlSessionRequest ?: arrayListOf()
            cmd.controlSessionRequest = controllingSession

            val tCheckStock = cmgGrp3?.tChkStk?.firstOrNull()
            val tCheckStockJson = gsonCreate().toJson(tCheckStock)
            // The same round trip turns the first tChkStk of cmgGrp3 into a separate request
            // object. It falls back to an empty one when there is none or it cannot be parsed.
            val tCheckStockDefault = try {
                gsonCreate()
                    .fromJson(tCheckStockJson, CommandModel.Request.TChkStk::class.java)
            } catch (e: Exception) {
                null
            } ?: CommandModel.Request.TChkStk()

            // A header already returned by the retrieve call takes priority and keeps its stored
            // fields. Without one, a copy of the template starts the header. If the retrieved
            // header cannot be parsed, the template object itself is used.
            var tCheckStockItem = when (cmgGrp3Retrieve?.tChkStk?.firstOrNull()) {
                // copy() gives the header its own object, so changes below do not reach the
                // template.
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
            // A null statusType clears cfmTyp, even on a retrieved header.
            tCheckStockItem.cfmTyp = statusType?.no
            // With runNoFlag "Y", a missing or empty chkStkNo is sent as "TEMP". Otherwise an
            // empty chkStkNo is sent as null and any other value is kept. The flag is read from
            // the request built from cmdGrp1, so it is absent when cmdGrp1 had no such field.
            tCheckStockItem.chkStkNo =
                (cmd?.xmDepObj?.runNoFlag == "Y").let {
                    when (it) {
                        true -> tCheckStockItem.chkStkNo?.ifEmpty { null } ?: "TEMP"
                        false -> tCheckStockItem.chkStkNo?.ifEmpty { null }
                    }
                }
            cmd?.tChkStk = arrayListOf(tCheckStockItem)

            // Rows to delete are sent exactly as the caller passed them, including null.
            cmd?.tChkStkProdDelete = tChkStkProdDelete
            cmd?.tChkStkProdLotDelete = tChkStkProdLotDelete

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
            // New product rows inherit the header's manualFlag, so this must run after the header
            // is chosen.
            tCheckStockProdDefault.manualFlag = tCheckStockItem.manualFlag

            // The lot template is the first lot nested in the product template, not an entry of a
            // flat lot list. With none, new lots start from an empty object.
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

            // Product rows are rebuilt from prodItems on every call, so anything already in the
            // header's list is dropped. The list is non-null for the adds below.
            tCheckStockItem.tChkStkProd = arrayListOf()

            // Highest chkStkItem and itemNo already used by the entered items; new rows continue from there.
            var getChkStkItemSequence2 =
                prodItems?.maxByOrNull { it.chkStkItem ?: 0 }?.chkStkItem ?: 0

            var getChkStkItemSequence3 =
                prodItems?.map { p -> p.location?.maxByOrNull { it.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 }?.chkStkItem ?: 0

            var getChkStkItemSequence4 =
                prodItems?.map { p -> p.pallet?.maxByOrNull { it.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 }?.chkStkItem ?: 0

            var getChkStkItemSequence5 =
                prodItems?.map { p -> p.location?.map { it.pallet?.maxByOrNull { it.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 } }
                    ?.maxByOrNull { it?.chkStkItem ?: 0 }?.chkStkItem ?: 0

            var getItemNoSequence2 =
                prodItems?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

            var getItemNoSequence3 =
                prodItems?.map { p -> p.location?.maxByOrNull { it.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo ?: 0.0

            var getItemNoSequence4 =
                prodItems?.map { p -> p.pallet?.maxByOrNull { it.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo ?: 0.0

            var getItemNoSequence5 =
                prodItems?.map { p -> p.location?.map { it.pallet?.maxByOrNull { it.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 } }
                    ?.maxByOrNull { it?.itemNo ?: 0.0 }?.itemNo ?: 0.0

            // The next chkStkItem continues after the highest one used at any level: product,
            // location, product pallet or location pallet. With a product at 3, a location at 5
            // and a pallet under that location at 7, the first new row gets 8.
            val getChkStkItemSequence = arrayListOf(
                getChkStkItemSequence2,
                getChkStkItemSequence3,
                getChkStkItemSequence4,
                getChkStkItemSequence5
            )
            // Both counters are shared by every product and every branch below. Each new row gets
            // a number above every value already in prodItems and above the row numbered before
            // it, in prodItems order.
            var getChkStkItemSequence1 = getChkStkItemSequence.maxOrNull() ?: 0

            // itemNo follows the same rule as a Double and steps by 1.0. A highest itemNo of 12.0
            // gives 13.0 to the first new row.
            val getItemNoSequence = arrayListOf(
                getItemNoSequence2,
                getItemNoSequence3,
                getItemNoSequence4,
                getItemNoSequence5
            )
            var getItemNoSequence1 = getItemNoSequence.maxOrNull() ?: 0.0

            // The flag returned for xmVar and the product's lotTypIdx selects one of the layouts
            // below. Any other value adds no rows for this product.
            prodItems?.forEach { p ->
                val flag = main.getFlag(cmdGrp1?.xmVar, p.lotTypIdx)
                val xmVar = cmdGrp1?.xmVar
                // Settings missing from xmVar count as "N", so a null cmdGrp1 turns off locations,
                // pallets and lots.
                val useLocation = (xmVar?.xUseLocationFlag ?: "N") == "Y"
                val usePallet = (xmVar?.xUsePalletFlag ?: "N") == "Y"
                // Lots are used only when they are switched on and the product has a lotTypIdx.
                val useProdLot = (xmVar?.xUseProdLotFlag ?: "N") == "Y" && p.lotTypIdx != null

                when (flag) {
                    // One row per product
                    -1 -> {

                        // A row that already has an xsysId is matched in the retrieved rows on
                        // both xsysId and chkStkItem. Its stored fields survive and only the
                        // entered values below overwrite them.
                        val getTCheckStockProdSetting = when (p.xsysId) {
                            null -> tCheckStockProdDefault.copy()
                            else -> {
                                val tCheckStockProdFilter =
                                    cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                        t.xsysId == p.xsysId && t.chkStkItem == p.chkStkItem
                                    }
                                // When nothing matches, null serialises to "null" and parses back
                                // to null, so the template is used instead.
                                val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                try {
                                    gsonCreate().fromJson(
                                        tCheckStockProdFilterJson,
                                        CommandModel.Request.TChkStk.TChkStkProd::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                } ?: tCheckStockProdDefault
                            }
                        }

                        // A product with no xsysId takes the next chkStkItem and itemNo. An
                        // existing one keeps the numbers supplied by its retrieved row or the
                        // template.
                        if (p.xsysId == null) {
                            getChkStkItemSequence1 += 1
                            getItemNoSequence1 += 1
                            getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                            getTCheckStockProdSetting.itemNo = getItemNoSequence1
                        }
                        getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                        getTCheckStockProdSetting.prodId = p.prodId
                        getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                        getTCheckStockProdSetting.uomId = p.uomId
                        getTCheckStockProdSetting.uomRatio = p.uomRatio
                        getTCheckStockProdSetting.chkStkQty = p.qty
                        getTCheckStockProdSetting.cfQty = p.stkQty

                        val getTCheckStockProdDiffIncrQtySetting =
                            when (p.diffQty == abs(p.diffQty ?: 0.0)) {
                                true -> p.diffQty
                                false -> 0.0
                            }
                        getTCheckStockProdSetting.diffIncrQty = getTCheckStockProdDiffIncrQtySetting

                        val getTCheckStockProdDiffDecrQtySetting =
                            when (p.diffQty != abs(p.diffQty ?: 0.0)) {
                                true -> abs(p.diffQty ?: 0.0)
                                false -> 0.0
                            }
                        getTCheckStockProdSetting.diffDecrQty = getTCheckStockProdDiffDecrQtySetting

                        getTCheckStockProdSetting.prodGrossWgt = p.weight ?: 0.0
                        getTCheckStockProdSetting.remark = p.remark.isEmptyToNull()
                        // This layout carries no lots, so lots copied from the retrieved row or
                        // template are cleared.
                        getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                        tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                    }
                    // One row per location or per pallet, or one row per product with its lots
                    0 -> when {
                        // Branches are tried in order, so locations win over pallets and pallets
                        // over lots. With none enabled the product adds no rows.
                        useLocation -> p.location?.forEach { l ->

                            val getTCheckStockProdSetting = when (l.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                            t.xsysId == l.xsysId && t.chkStkItem == l.chkStkItem
                                        }
                                    val tCheckStockProdFilterJson = gsonCreate().toJson(tCheckStockProdFilter)
                                    try {
                                        gsonCreate().fromJson(
                                            tCheckStockProdFilterJson,
                                            CommandModel.Request.TChkStk.TChkStkProd::class.java
                                        )
                                    } catch (e: Exception) {
                                        // The copy keeps rows from sharing one template object,
                                        // since every row is modified below.
                                        null
                                    } ?: tCheckStockProdDefault.copy()
                                }
                            }

                            // New numbers are given only when the product itself has no xsysId.
                            // Location rows of a product that has one keep whatever chkStkItem and
                            // itemNo the lookup above supplied.
                            if (p.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = p.prodId
                            getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                            // A locationId of -1 is sent as null.
                            getTCheckStockProdSetting.locationId = l.locationId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = p.uomId
                            getTCheckStockProdSetting.uomRatio = p.uomRatio
                            getTCheckStockProdSetting.chkStkQty = l.qty
                            getTCheckStockProdSetting.cfQty = l.stkQty

                            val getTCheckStockProdDiffIncrQtySetting =
                                when (l.diffQty == abs(l.diffQty ?: 0.0)) {
                                    true -> l.diffQty
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffIncrQty = getTCheckStockProdDiffIncrQtySetting

                            val getTCheckStockProdDiffDecrQtySetting =
                                when (l.diffQty != abs(l.diffQty ?: 0.0)) {
                                    true -> abs(l.diffQty ?: 0.0)
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffDecrQty = getTCheckStockProdDiffDecrQtySetting

                            getTCheckStockProdSetting.prodGrossWgt = l.weight ?: 0.0
                            getTCheckStockProdSetting.remark = l.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                        usePallet -> p.pallet?.forEach { pp ->

                            val getTCheckStockProdSetting = when (pp.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                            t.xsysId == pp.xsysId && t.chkStkItem == pp.chkStkItem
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

                            if (p.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = p.prodId
                            getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                            getTCheckStockProdSetting.palletId = pp.palletId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = p.uomId
                            getTCheckStockProdSetting.uomRatio = p.uomRatio
                            getTCheckStockProdSetting.chkStkQty = pp.qty
                            getTCheckStockProdSetting.cfQty = pp.stkQty

                            val getTCheckStockProdDiffIncrQtySetting =
                                when (pp.diffQty == abs(pp.diffQty ?: 0.0)) {
                                    true -> pp.diffQty
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffIncrQty = getTCheckStockProdDiffIncrQtySetting

                            val getTCheckStockProdDiffDecrQtySetting =
                                when (pp.diffQty != abs(pp.diffQty ?: 0.0)) {
                                    true -> abs(pp.diffQty ?: 0.0)
                                    false -> 0.0
                                }
                            getTCheckStockProdSetting.diffDecrQty = getTCheckStockProdDiffDecrQtySetting

                            getTCheckStockProdSetting.prodGrossWgt = pp.weight ?: 0.0
                            getTCheckStockProdSetting.remark = pp.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                        }
                        useProdLot -> {

                            val getTCheckStockProdSetting = when (p.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                            t.xsysId == p.xsysId && t.chkStkItem == p.chkStkItem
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

                            if (p.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = p.prodId
                            getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                            getTCheckStockProdSetting.uomId = p.uomId
                            getTCheckStockProdSetting.uomRatio = p.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = p.weight
                            getTCheckStockProdSetting.remark = p.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            // Lot itemNo continues after the highest itemNo in the product's lot
                            // list. With lots at 1.0 and 2.0, the first renumbered lot gets 3.0.
                            var getItemNoSequenceLot1 =
                                p.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            p.prodLot?.forEach { pl ->

                                val getTCheckStockProdLotSetting = when (pl.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        // Lots are matched in the flat lot list of the retrieved
                                        // response on xsysId, chkStkItem and itemNo together. A
                                        // change in any of the three makes the lot fall back to
                                        // the template.
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { t ->
                                                t.xsysId == pl.xsysId && t.chkStkItem == pl.chkStkItem && t.itemNo == pl.itemNo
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

                                // Lot itemNo is assigned only for a new product. Lots of an
                                // existing product keep the itemNo from their retrieved lot or the
                                // template.
                                if (p.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo =
                                        getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId =
                                    tCheckStockItem.chkStkId
                                // Each lot is tied to its parent row by the parent's chkStkItem.
                                // The parent must therefore be numbered before its lots are built.
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                getTCheckStockProdLotSetting.prodLotId =
                                    pl.prodLotId.takeIf { it != -1 }
                                // Lots take the header's manualFlag and the parent row's barcode,
                                // not values from the entered lot.
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = pl.qty
                                getTCheckStockProdLotSetting.remark = pl.remark
                                getTCheckStockProdLotSetting.cfQty = pl.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = pl.weight ?: 0.0

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (pl.diffQty == abs(pl.diffQty ?: 0.0)) {
                                        true -> pl.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (pl.diffQty != abs(pl.diffQty ?: 0.0)) {
                                        true -> abs(pl.diffQty ?: 0.0)
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffDecrQty += getTCheckStockProdDiffDecrQtySetting

                                getTCheckStockProdSetting.tChkStkProdLot?.add(
                                    getTCheckStockProdLotSetting
                                )
                            }
                            // The row's counted and stock quantities are the sums over its lots
                            // and replace anything taken from the retrieved row. With no lots both
                            // become 0.0, because the lot list was reset to empty above and is
                            // never null here.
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
                        // The first matching pair wins: location with pallet, then location with
                        // lots, then pallet with lots. Any other combination adds no rows.
                        useLocation && usePallet -> p.location?.forEach { l ->
                            l.pallet?.forEach { pp ->

                                val getTCheckStockProdSetting = when (pp.xsysId) {
                                    null -> tCheckStockProdDefault.copy()
                                    else -> {
                                        val tCheckStockProdFilter =
                                            cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                                t.xsysId == pp.xsysId && t.chkStkItem == pp.chkStkItem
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

                                if (p.xsysId == null) {
                                    getChkStkItemSequence1 += 1
                                    getItemNoSequence1 += 1
                                    getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                    getTCheckStockProdSetting.itemNo = getItemNoSequence1
                                }
                                getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                                getTCheckStockProdSetting.prodId = p.prodId
                                getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                                getTCheckStockProdSetting.locationId =
                                    l.locationId.takeIf { it != -1 }
                                getTCheckStockProdSetting.palletId =
                                    pp.palletId.takeIf { it != -1 }
                                getTCheckStockProdSetting.uomId = p.uomId
                                getTCheckStockProdSetting.uomRatio = p.uomRatio
                                getTCheckStockProdSetting.chkStkQty = pp.qty
                                getTCheckStockProdSetting.cfQty = pp.stkQty

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (pp.diffQty == abs(pp.diffQty ?: 0.0)) {
                                        true -> pp.diffQty
                                        false -> 0.0
                                    }
                                getTCheckStockProdSetting.diffIncrQty =
                                    getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (pp.diffQty != abs(pp.diffQty ?: 0.0)) {
                                        true -> abs(pp.diffQty ?: 0.0)
                                        false -> 0.0
                                    }
                                getTCheckStockProdSetting.diffDecrQty =
                                    getTCheckStockProdDiffDecrQtySetting

                                getTCheckStockProdSetting.prodGrossWgt = pp.weight ?: 0.0
                                getTCheckStockProdSetting.remark = pp.remark.isEmptyToNull()
                                getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                                tCheckStockItem.tChkStkProd?.add(getTCheckStockProdSetting)
                            }
                        }
                        useLocation && useProdLot -> p.location?.forEach { l ->

                            val getTCheckStockProdSetting = when (l.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                            t.xsysId == l.xsysId && t.chkStkItem == l.chkStkItem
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

                            if (p.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = p.prodId
                            getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                            getTCheckStockProdSetting.locationId =
                                l.locationId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = p.uomId
                            getTCheckStockProdSetting.uomRatio = p.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = p.weight ?: 0.0
                            getTCheckStockProdSetting.remark = p.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            // The lot counter restarts for every location row from the highest
                            // itemNo in the product's own lot list, while the lots numbered are
                            // the location's.
                            var getItemNoSequenceLot1 =
                                p.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            l.prodLot?.forEach { pl ->

                                val getTCheckStockProdLotSetting = when (pl.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { t ->
                                                t.xsysId == pl.xsysId && t.chkStkItem == pl.chkStkItem && t.itemNo == pl.itemNo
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

                                if (p.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo =
                                        getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId =
                                    tCheckStockItem.chkStkId
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                getTCheckStockProdLotSetting.prodLotId =
                                    pl.prodLotId.takeIf { it != -1 }
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = pl.qty
                                getTCheckStockProdLotSetting.remark = pl.remark
                                getTCheckStockProdLotSetting.cfQty = pl.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = pl.weight ?: 0.0

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (pl.diffQty == abs(pl.diffQty ?: 0.0)) {
                                        true -> pl.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (pl.diffQty != abs(pl.diffQty ?: 0.0)) {
                                        true -> abs(pl.diffQty ?: 0.0)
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
                        usePallet && useProdLot -> p.pallet?.forEach { pp ->

                            val getTCheckStockProdSetting = when (pp.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                            t.xsysId == pp.xsysId && t.chkStkItem == pp.chkStkItem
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

                            if (p.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem =
                                    getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = p.prodId
                            getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                            getTCheckStockProdSetting.palletId =
                                pp.palletId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = p.uomId
                            getTCheckStockProdSetting.uomRatio = p.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = p.weight ?: 0.0
                            getTCheckStockProdSetting.remark = p.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            var getItemNoSequenceLot1 =
                                p.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            pp.prodLot?.forEach { pl ->

                                val getTCheckStockProdLotSetting = when (pl.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { t ->
                                                t.xsysId == pl.xsysId && t.chkStkItem == pl.chkStkItem && t.itemNo == pl.itemNo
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

                                if (p.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo =
                                        getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId =
                                    tCheckStockItem.chkStkId
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                getTCheckStockProdLotSetting.prodLotId =
                                    pl.prodLotId.takeIf { it != -1 }
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = pl.qty
                                getTCheckStockProdLotSetting.remark = pl.remark
                                getTCheckStockProdLotSetting.cfQty = pl.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = pl.weight ?: 0.0

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (pl.diffQty == abs(pl.diffQty ?: 0.0)) {
                                        true -> pl.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (pl.diffQty != abs(pl.diffQty ?: 0.0)) {
                                        true -> abs(pl.diffQty ?: 0.0)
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
                    2 -> p.location?.forEach { l ->
                        l.pallet?.forEach { pp ->

                            val getTCheckStockProdSetting = when (pp.xsysId) {
                                null -> tCheckStockProdDefault.copy()
                                else -> {
                                    val tCheckStockProdFilter =
                                        cmgGrp3Retrieve?.tChkStkProd?.firstOrNull { t ->
                                            t.xsysId == pp.xsysId && t.chkStkItem == pp.chkStkItem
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

                            // In this layout numbering follows each pallet's own xsysId, so a
                            // pallet without one gets fresh numbers even under an existing
                            // product.
                            if (pp.xsysId == null) {
                                getChkStkItemSequence1 += 1
                                getItemNoSequence1 += 1
                                getTCheckStockProdSetting.chkStkItem = getChkStkItemSequence1
                                getTCheckStockProdSetting.itemNo = getItemNoSequence1
                            }
                            getTCheckStockProdSetting.chkStkId = tCheckStockItem.chkStkId
                            getTCheckStockProdSetting.prodId = p.prodId
                            getTCheckStockProdSetting.prodBarcode = p.prodBarcode
                            getTCheckStockProdSetting.locationId =
                                l.locationId.takeIf { it != -1 }
                            getTCheckStockProdSetting.palletId =
                                pp.palletId.takeIf { it != -1 }
                            getTCheckStockProdSetting.uomId = p.uomId
                            getTCheckStockProdSetting.uomRatio = p.uomRatio
                            getTCheckStockProdSetting.prodGrossWgt = p.weight ?: 0.0
                            getTCheckStockProdSetting.remark = p.remark.isEmptyToNull()
                            getTCheckStockProdSetting.tChkStkProdLot = arrayListOf()

                            var getItemNoSequenceLot1 =
                                p.prodLot?.maxByOrNull { it.itemNo ?: 0.0 }?.itemNo ?: 0.0

                            var getTCheckStockProdDiffIncrQty = 0.0
                            var getTCheckStockProdDiffDecrQty = 0.0

                            pp.prodLot?.forEach { pl ->

                                val getTCheckStockProdLotSetting = when (pl.xsysId) {
                                    null -> tCheckStockProdLotDefault.copy()
                                    else -> {
                                        val tCheckStockProdLotFilter =
                                            cmgGrp3Retrieve?.tChkStkProdLot?.firstOrNull { t ->
                                                t.xsysId == pl.xsysId && t.chkStkItem == pl.chkStkItem && t.itemNo == pl.itemNo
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

                                // Lot numbering here follows each lot's own xsysId rather than the
                                // product's.
                                if (pl.xsysId == null) {
                                    getItemNoSequenceLot1 += 1
                                    getTCheckStockProdLotSetting.itemNo = getItemNoSequenceLot1
                                }
                                getTCheckStockProdLotSetting.chkStkId = tCheckStockItem.chkStkId
                                getTCheckStockProdLotSetting.chkStkItem =
                                    getTCheckStockProdSetting.chkStkItem
                                getTCheckStockProdLotSetting.prodLotId =
                                    pl.prodLotId.takeIf { it != -1 }
                                getTCheckStockProdLotSetting.manualFlag =
                                    tCheckStockItem.manualFlag
                                getTCheckStockProdLotSetting.prodBarcode =
                                    getTCheckStockProdSetting.prodBarcode
                                getTCheckStockProdLotSetting.chkStkQty = pl.qty
                                getTCheckStockProdLotSetting.remark = pl.remark
                                getTCheckStockProdLotSetting.cfQty = pl.stkQty
                                getTCheckStockProdLotSetting.prodGrossWgt = pl.weight ?: 0.0

                                val getTCheckStockProdDiffIncrQtySetting =
                                    when (pl.diffQty == abs(pl.diffQty ?: 0.0)) {
                                        true -> pl.diffQty ?: 0.0
                                        false -> 0.0
                                    }
                                getTCheckStockProdDiffIncrQty += getTCheckStockProdDiffIncrQtySetting

                                val getTCheckStockProdDiffDecrQtySetting =
                                    when (pl.diffQty != abs(pl.diffQty ?: 0.0)) {
                                        true -> abs(pl.diffQty ?: 0.0)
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

            // The request is sent only after every product row is built. Only the successful
            // response is forwarded to onNext, and no other callback is overridden here.
            StockCountApi().command(
                activity.applicationContext,
                cmd,
                object : OnApiAlertHandlerListener<CommandModel.Response>(activity, tagApi) {
                    override fun onNext(response: CommandModel.Response) {
                        onNext.invoke(response)
                    }
                }
            )
        }
    }
}
