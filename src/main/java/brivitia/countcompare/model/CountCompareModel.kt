/*
 * Holds the working state of a count-compare screen: the loaded command group, its detail rows, a
 * count-reference lookup, looked-up counts and detail rows queued for deletion. Detail rows come
 * from a server response through notifyCountCompareDataSetChange, from looked-up counts through
 * generateTCountDetFromVLookupAllCount, or from display items through transferDataFromDisplay.
 * deleteTCountDet removes rows and queues the saved ones for deletion. The five fields round-trip
 * through a Bundle as JSON strings under matching keys, and newInstance hands out one cached
 * instance that clearModel discards.
 */
package brivitia.countcompare.model

import android.content.Context
import android.os.Bundle

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.countcompare.dao.ItemCountLocationDao
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.CommandDao
import brivitia.countcompareapi.dao.LookupTCountCountRefIdDao
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao
import brivitia.countcompareapi.model.RequestApiModel

open class CountCompareModel {
    /**
     * The request codes take the distinct values 1 to 8, so a returned code identifies its request
     * by value alone.
     */
    val REQUEST_CODE_COUNT_COMPARE =
        1
    val REQUEST_CODE_COUNT_COMPARE_LISTING =
        2
    val REQUEST_CODE_CAMERA_PERMISSION_REQUEST =
        3
    val REQUEST_CODE_DOCUMENT_COUNT_COMPARE =
        4
    val REQUEST_CODE_COUNT_COMPARE_SUMMARY =
        5
    val REQUEST_CODE_SUMMARY_COMPARE_PRODUCT =
        6
    val REQUEST_CODE_COUNT_COMPARE_SUB_SUMMARY =
        7
    val REQUEST_CODE_SUB_SUMMARY_COUNT_COMPARE_DOCUMENT =
        8
    val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
    val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"
    val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
    val TAG_DIALOG_CONFIRM_SUCCESS = "TAG_DIALOG_CONFIRM_SUCCESS"
    val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
    val TAG_DIALOG_WITH_SPINNER = "TAG_DIALOG_WITH_SPINNER"
    val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
    val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
    val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
    val TAG_DIALOG_SELECT_REPORT = "TAG_DIALOG_SELECT_REPORT"
    val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
    val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_LISTING"
    val DATA_IS_ALREADY = "DATA IS ALREADY"

    /**
     * Stays null until init, notifyCountCompareDataSetChange or onRestoreInstanceState sets it, so
     * every read uses safe calls.
     */
    var cmdGrp3: CmdGrp3Dao.Response? = null
    /**
     * Can become null after a restore or after notifyCountCompareDataSetChange with no detail
     * rows, not only empty.
     */
    var tCountDet: ArrayList<CmdGrp3Dao.Response.TCount.TCountDet?>? = ArrayList()
    var lookupTCountCountRefIdModel: LookupTCountCountRefIdDao.Response? = null
    var mVLookupAllCount: ArrayList<X12101VLookupAllCountDao.Response.VLookupAllCountResponse>? = ArrayList()
    /**
     * Gains one entry, carrying only xsysId, for each already-saved row that deleteTCountDet
     * removes.
     */
    var tCountDetDelete: ArrayList<CommandDao.Request.TCountDetDelete>? = ArrayList()

    /**
     * cmdGrp3 is narrowed to BaseCmdGrp3 by a JSON round trip, so only fields that BaseCmdGrp3
     * also has carry over, and a failed conversion passes null.
     */
    open fun clearModel(context: Context) {
        RequestApiModel.newInstance().clearSession(context, try {
            gsonCreate().fromJson(gsonCreate().toJson(cmdGrp3), BaseCmdGrp3::class.java)
        } catch (e: Exception) { null })
        // Clears only the companion cache; this object keeps its fields, and the next newInstance
        // call builds a fresh model.
        model = null
    }

    /**
     * The header fields all come from the first looked-up count, so a null or empty list leaves
     * tCountDet empty and sets those five fields to null.
     */
    fun generateTCountDetFromVLookupAllCount(mVLookupAllCount: ArrayList<X12101VLookupAllCountDao.Response.VLookupAllCountResponse>?) {
        // An existing list is cleared in place rather than replaced, so any holder of the same
        // list sees the new rows.
        if(tCountDet.isNullOrEmpty()) tCountDet =
            ArrayList() else tCountDet?.clear()
        mVLookupAllCount?.forEach {
            // A null element maps to a null row, which is still added.
            this.tCountDet?.add(transferData(it))
        }
        cmdGrp3?.tCount?.countRefId = mVLookupAllCount?.firstOrNull()?.countRefId
        cmdGrp3?.tCount?.countRefIdXShow = mVLookupAllCount?.firstOrNull()?.countRefNo
        cmdGrp3?.tCount?.fromWhBarcode = mVLookupAllCount?.firstOrNull()?.whBarcode
        cmdGrp3?.tCount?.whId = mVLookupAllCount?.firstOrNull()?.whId
        cmdGrp3?.tCount?.whNameCN = mVLookupAllCount?.firstOrNull()?.whNameCN
    }

    /**
     * Each field is decoded on its own. A missing key gives a null string, which Gson reads as
     * null, and any parse failure also leaves that field null.
     */
    open fun onRestoreInstanceState(savedInstanceState: Bundle? = null) {
        cmdGrp3 = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("cmdGrp3"),
                CmdGrp3Dao.Response::class.java
            )
        } catch (e: Exception) { null }
        lookupTCountCountRefIdModel = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("lookupTCountCountRefIdModel"),
                LookupTCountCountRefIdDao.Response::class.java
            )
        } catch (e: Exception) { null }
        tCountDet = try {
            val gsonBuilder = GsonBuilder()
            // The lists are read with a default Gson although onSaveInstanceState wrote them with
            // gsonCreate().
            gsonBuilder.create().fromJson(savedInstanceState?.getString("tCountDet"), object :
                TypeToken<ArrayList<CmdGrp3Dao.Response.TCount.TCountDet>>() {
            }.type)
        } catch (e: Exception) {
            null
        }
        tCountDetDelete = try {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.create().fromJson(savedInstanceState?.getString("tCountDetDelete"), object :
                TypeToken<ArrayList<CommandDao.Request.TCountDetDelete>>() {
            }.type)
        } catch (e: Exception) {
            null
        }
        mVLookupAllCount = try {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.create().fromJson(savedInstanceState?.getString("mVLookupAllCount"), object :
                TypeToken<ArrayList<X12101VLookupAllCountDao.Response.VLookupAllCountResponse>>() {
            }.type)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Keys must match those read in onRestoreInstanceState; a null field is written as the JSON
     * text null and reads back as null.
     */
    open fun onSaveInstanceState(outState: Bundle? = null) {
        outState?.putString("cmdGrp3", gsonCreate().toJson(cmdGrp3))
        outState?.putString("lookupTCountCountRefIdModel", gsonCreate().toJson(lookupTCountCountRefIdModel))
        outState?.putString("tCountDet", gsonCreate().toJson(tCountDet))
        outState?.putString("tCountDetDelete", gsonCreate().toJson(tCountDetDelete))
        outState?.putString("mVLookupAllCount", gsonCreate().toJson(mVLookupAllCount))
    }

    /**
     * Returns null for a null row. The location and product barcodes move to fromLocationBarcode
     * and itemBarcode, and a missing itemQty becomes 0.0 while countQty is copied as is.
     */
    fun transferData(it: X12101VLookupAllCountDao.Response.VLookupAllCountResponse?): CmdGrp3Dao.Response.TCount.TCountDet? {
        it ?: return null
        return CmdGrp3Dao.Response.TCount.TCountDet().apply {
            barcodeTypIdx = it.barcodeTypIdx
            countQty = it.countQty
            fromLocationBarcode = it.locationBarcode
            fromLocationId = it.locationId
            fromLocationNameCN = it.locationNameCN
            itemBarcode = it.prodBarcode
            itemQty = it.itemQty ?: 0.0
            palletBarcode = it.palletBarcode
            palletCode = it.palletCode
            palletId = it.palletId
            prodCode = it.prodCode
            prodId = it.prodId
            prodLotCode = it.prodLotCode
            prodLotId = it.prodLotId
            prodName = it.prodName
            uomId = it.uomId
            uomName = it.uomName
        }
    }

    // Copies the item through JSON, then sets the new quantities on the copy
    fun transferData(it: CmdGrp3Dao.Response.TCount.TCountDet?, itemQty: Double, countQty: Double): CmdGrp3Dao.Response.TCount.TCountDet? {
        // The JSON round trip yields a separate object, so the caller's row keeps its old
        // quantities. A null row or a failed parse gives null, and the apply block then does
        // nothing.
        return it?.let { gsonCreate().toJson(it) }?.let {
            try {
                gsonCreate().fromJson(it, CmdGrp3Dao.Response.TCount.TCountDet::class.java)
            } catch (e: Exception) { null }
        }.apply {
            this?.itemQty = itemQty
            this?.countQty = countQty
        }
    }

    /**
     * Never returns null: a null item yields a row whose fields are all null, and unlike
     * transferData itemQty gets no 0.0 default.
     */
    fun transferDataFromDisplay(item: ItemCountLocationDao?): CmdGrp3Dao.Response.TCount.TCountDet {
        return CmdGrp3Dao.Response.TCount.TCountDet().apply {
            countId = item?.countId
            countItem = item?.countItem
            itemNo = item?.itemNo
            prodId = item?.prodId
            itemBarcode = item?.itemBarcode
            prodName = item?.prodName
            fromLocationId = item?.locationId
            fromLocationBarcode = item?.locationBarcode
            fromLocationNameCN = item?.locationNameCN
            palletId = item?.palletId
            palletBarcode = item?.palletBarcode
            palletCode = item?.palletCode
            prodLotId = item?.prodLotId
            prodLotCode = item?.prodLotCode
            itemQty = item?.itemQty
            countQty = item?.countQty
            xsysId = item?.xsysId
        }
    }

    /**
     * Sets only cmdGrp3; the detail list and lookup model keep whatever they held.
     */
    open fun init(cmdGrp3: CmdGrp3Dao.Response?) {
        this.cmdGrp3 = cmdGrp3
    }

    fun notifyCountCompareDataSetChange(cmdGrp3: CmdGrp3Dao.Response?) {
        this.cmdGrp3 = cmdGrp3
        // The lookup model exists only when the count has a countRefId, otherwise it is reset to
        // null.
        lookupTCountCountRefIdModel = cmdGrp3?.tCount?.countRefId?.let { LookupTCountCountRefIdDao.Response().apply {
            countRefId = cmdGrp3.tCount?.countRefId
            countRefNo = cmdGrp3.tCount?.countRefIdXShow
            countRefTypIdx = cmdGrp3.tCount?.countRefTypIdx
            countRefTypIdxName = cmdGrp3.tCount?.countRefTypIdxXShow
        } }
        // The rows are copied through JSON, so later edits and deletions on tCountDet leave
        // cmdGrp3's own list unchanged.
        tCountDet = if (cmdGrp3?.tCount?.tCountDet.isNullOrEmpty()) null else {
            try {
                GsonBuilder().create().fromJson<ArrayList<CmdGrp3Dao.Response.TCount.TCountDet?>>(gsonCreate().toJson(cmdGrp3?.tCount?.tCountDet), object : TypeToken<ArrayList<CmdGrp3Dao.Response.TCount.TCountDet>>() {}.type)
            } catch (e: Exception) { null }
        }
    }

    /**
     * The matches are collected into a separate list first, so tCountDet is not modified while it
     * is being filtered. Example: rows for prodId 7 at locations 1 and 2, removing the row at
     * location 1 with removeAll false drops one row, and with true drops both. Null ids match null
     * ids.
     */
    fun deleteTCountDet(item: CmdGrp3Dao.Response.TCount.TCountDet?, removeAll: Boolean = false) {
        var list: List<CmdGrp3Dao.Response.TCount.TCountDet?>? = null
        if(removeAll) {
            list = tCountDet?.filterTo(ArrayList()) { it?.prodId == item?.prodId }
        } else {
            list = tCountDet?.filterTo(ArrayList()) {
                it?.prodId == item?.prodId
                        && it?.fromLocationId == item?.fromLocationId
                        && it?.palletId == item?.palletId
                        && it?.prodLotId == item?.prodLotId
            }
        }
        list?.forEach {
            tCountDet?.remove(it)
            // Rows without xsysId were never saved, so they are only dropped from the list.
            if(it?.xsysId != null) tCountDetDelete?.add(CommandDao.Request.TCountDetDelete().apply { xsysId = it.xsysId })
        }
    }

    /**
     * A null or missing flag gives false; "Y" and "y" both give true.
     */
    fun xUseLocationFlag(): Boolean {
        val xUseLocationFlag = cmdGrp3?.xMVar?.xUseLocationFlag
        return xUseLocationFlag.equals("Y", ignoreCase = true)
    }

    fun xUsePalletFlag(): Boolean {
        val xUsePalletFlag = cmdGrp3?.xMVar?.xUsePalletFlag
        return xUsePalletFlag.equals("Y", ignoreCase = true)
    }

    /**
     * True only when all five pairs are equal. Omitted pairs are null on both sides and so match,
     * e.g. filterProd(prodId = 3, prodIdCompare = 3) is true whatever the other ids are.
     */
    fun filterProd(whId: Int? = null, whIdCompare: Int? = null,
                   locationId: Int? = null, locationIdCompare: Int? = null,
                   palletId: Int? = null, palletIdCompare: Int? = null,
                   prodId: Int? = null, prodIdCompare: Int? = null,
                   prodLotId: Int? = null, prodLotIdCompare: Int? = null)
            = whId == whIdCompare
            && locationId == locationIdCompare
            && palletId == palletIdCompare
            && prodId == prodIdCompare
            && prodLotId == prodLotIdCompare

    /**
     * The JVM getter is renamed because the default name getCfmType would clash with the function
     * below.
     */
    @get:JvmName("cfmTypeValue")
    val cfmType: String? get() = getCfmType()

    /**
     * Null for a count without countId; a count with countId but no cfmTyp reports the NEW status
     * number.
     */
    fun getCfmType(): String?
            = if(cmdGrp3?.tCount?.countId != null) cmdGrp3?.tCount?.cfmTyp ?: Status.Type.NEW.no else null

    companion object {
        private var model: CountCompareModel? = null

        fun newInstance(): CountCompareModel {
            // Created lazily on the first call and reused until clearModel resets it to null.
            if (model == null) model = CountCompareModel()
            return model as CountCompareModel
        }
    }
}
