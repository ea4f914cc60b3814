/*
 * Holds the working state of one transfer product count flow as a single shared instance. That
 * state is the loaded order (cmdGrp3), the source warehouse, destination department and
 * destination warehouse picks derived from it, the editable product lines, and the queue of line
 * deletions. newInstance hands every caller the same object until clearModel drops it.
 * notifyTransferProductCountModelDataSetChange rebuilds the picks and lines from a fresh order,
 * and updateProdId and deleteProdId then edit the lines in place. The save and restore methods
 * round-trip each field through Gson JSON in a Bundle, and any field that fails to parse comes
 * back null.
 */
package brivitia.transferproductcount.model

import android.content.Context
import android.os.Bundle

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class TransferProductCountModel {

    /**
     * The order as last loaded, which the three picks and the product lines are derived from.
     */
    var cmdGrp3: brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response? = null

    var fromWhId: brivitia.transferproductcountapi.dao.FromWhIdDao.Response? = null

    var toDepId: brivitia.transferproductcountapi.dao.ToDepIdDao.Response? = null

    var toWhId: brivitia.transferproductcountapi.dao.ToWhIdDao.Response? = null

    /**
     * Working copies of the order's lines, made through JSON so edits here leave cmdGrp3's own
     * list untouched; an entry is null when its copy failed to parse.
     */
    var prodId: ArrayList<brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response.TTrnfOrdCountProd?>? = arrayListOf()

    /**
     * Deletion requests built from removed lines, one per removed line that had an xsysId.
     */
    var tTrnfOrdCountProdDelete: ArrayList<brivitia.transferproductcountapi.dao.CommandDao.Request.TTrnfOrdCountProdDelete>? =
        arrayListOf()

    val REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LISTING = 1

    val REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SCAN = 2

    val REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY = 3

    /**
     * dialog
     */
    val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"

    val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"

    val TAG_DIALOG_SAVE = "TAG_DIALOG_SAVE"

    val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"

    val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"

    val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
    val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
    val TAG_DIALOG_CONFIRM_SUCCESS = "TAG_DIALOG_CONFIRM_SUCCESS"

    val TAG_BOTTOM_SHEET_RECEIVE_LISTING = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"

    val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
    val TAG_DIALOG_SELECT_REPORT = "TAG_DIALOG_SELECT_REPORT"


    /**
     * Can be set only inside this class, and nothing shown here changes it from 0.
     */
    var REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LOOKUP = 0
        private set

    companion object {

        /**
         * Lives across screens until clearModel sets it back to null.
         */
        private var model: TransferProductCountModel? = null

        fun newInstance(): TransferProductCountModel {
            if (model == null) {
                model = TransferProductCountModel()
            }
            // Because model is a mutable property, the compiler cannot smart-cast it after the
            // null check, so the elvis supplies a non-null result.
            return model ?: throw TypeCastException(
                "null cannot be cast to non-null type"
                        + " brivitia.transferproductcount.model.TransferProductCountModel"
            )
        }

    }

    fun clearModel(context: Context?) {


        // The session is cleared with cmdGrp3 reparsed as a BaseCmdGrp3 from its JSON, or with
        // null if that parse throws.
        brivitia.transferproductcountapi.model.RequestApiModel.newInstance()
            .clearSession(
                context, gsonCreate().toJson(cmdGrp3).let { json ->
                    try {
                        gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
                    } catch (ignore: Exception) {
                        null
                    }
                }
            )
        // The next newInstance builds a fresh model, but references already held elsewhere still
        // point at the old data.
        model = null
    }

    fun onSaveInstanceState(outState: Bundle? = null) {
        // Each field is stored as a JSON string under its own name, and a null Bundle stores
        // nothing.
        outState?.putString("cmdGrp3", gsonCreate().toJson(cmdGrp3))
        outState?.putString("fromWhId", gsonCreate().toJson(fromWhId))
        outState?.putString("toDepId", gsonCreate().toJson(toDepId))
        outState?.putString("toWhId", gsonCreate().toJson(toWhId))
        outState?.putString("prodId", gsonCreate().toJson(prodId))
        outState?.putString("tTrnfOrdCountProdDelete", gsonCreate().toJson(tTrnfOrdCountProdDelete))
    }


    fun onRestoreInstanceState(savedInstanceState: Bundle? = null) {
        // Each field is restored on its own, so one corrupt entry only nulls that field and a
        // missing key also yields null.
        cmdGrp3 = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("cmdGrp3"),
                brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        fromWhId = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("fromWhId"),
                brivitia.transferproductcountapi.dao.FromWhIdDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        toDepId = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("toDepId"),
                brivitia.transferproductcountapi.dao.ToDepIdDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        toWhId = try {
            gsonCreate().fromJson(
                savedInstanceState?.getString("toWhId"),
                brivitia.transferproductcountapi.dao.ToWhIdDao.Response::class.java
            )
        } catch (e: Exception) {
            null
        }
        prodId =
            try {
                // The TypeToken keeps the list's element type, so the entries come back as product
                // line objects rather than generic maps.
                GsonBuilder().create().fromJson(
                    savedInstanceState?.getString("prodId"),
                    object : TypeToken<ArrayList<brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response.TTrnfOrdCountProd?>?>() {}.type
                )
            } catch (e: Exception) {
                null
            }
        tTrnfOrdCountProdDelete =
            try {
                GsonBuilder().create().fromJson(
                    savedInstanceState?.getString("tTrnfOrdCountProdDelete"),
                    object :
                        TypeToken<ArrayList<brivitia.transferproductcountapi.dao.CommandDao.Request.TTrnfOrdCountProdDelete>?>() {}.type
                )
            } catch (e: Exception) {
                null
            }
    }

    /**
     * Sets only the order and does not rebuild the picks or product lines, unlike
     * notifyTransferProductCountModelDataSetChange.
     */
    fun init(cmdGrp3: brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response? = null) {
        this.cmdGrp3 = cmdGrp3
    }

    fun notifyTransferProductCountModelDataSetChange(cmdGrp3: brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response?) {
        this.cmdGrp3 = cmdGrp3

        // Each pick is built only when its id is present and is otherwise set to null, so a pick
        // left over from an earlier order cannot survive.
        if (cmdGrp3?.tTrnfOrdCount?.fromWhId != null) {
            fromWhId = brivitia.transferproductcountapi.dao.FromWhIdDao.Response()
            fromWhId?.whId = cmdGrp3.tTrnfOrdCount?.fromWhId
            fromWhId?.whIdXShow = cmdGrp3.tTrnfOrdCount?.fromWhIdXShow
        } else {
            fromWhId = null
        }

        if (cmdGrp3?.tTrnfOrdCount?.toDepId != null) {
            toDepId = brivitia.transferproductcountapi.dao.ToDepIdDao.Response()
            toDepId?.depId = cmdGrp3.tTrnfOrdCount?.toDepId
            toDepId?.depIdXShow = cmdGrp3.tTrnfOrdCount?.toDepIdXShow
        } else {
            toDepId = null
        }

        if (cmdGrp3?.tTrnfOrdCount?.toWhId != null) {
            toWhId = brivitia.transferproductcountapi.dao.ToWhIdDao.Response()
            toWhId?.whId = cmdGrp3.tTrnfOrdCount?.toWhId
            toWhId?.whIdXShow = cmdGrp3.tTrnfOrdCount?.toWhIdXShow
        } else {
            toWhId = null
        }

        // The lines are replaced wholesale while the deletion queue is kept; if prodId is null,
        // nothing is refilled.
        prodId?.clear()
        cmdGrp3?.tTrnfOrdCount?.tTrnfOrdCountProd?.forEach {
            prodId?.add(
                gsonCreate().toJson(it).let { json ->
                    try {
                        gsonCreate().fromJson(
                            json,
                            brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response.TTrnfOrdCountProd::class.java
                        )
                    } catch (ignore: Exception) {
                        null
                    }
                }
            )
        }
    }

    /**
     * The JVM name keeps this getter from clashing with the getCfmType function, which would
     * compile to the same signature.
     */
    @get:JvmName("cfmTypeValue")
    val cfmType: String? get() = getCfmType()

    fun getCfmType(): String? {
        // The confirm type is reported only when the order has a trnfOrdCountId, and is null
        // otherwise.
        return if (cmdGrp3?.tTrnfOrdCount?.trnfOrdCountId != null) {
            cmdGrp3?.tTrnfOrdCount?.cfmTyp
        } else null
    }

    fun updateProdId(
        item: brivitia.transferproductcountapi.dao.ProdIdDao.Response?,
        qty: Double?
    ) {
        // Lines are matched by barcode, and the first match gets the quantity added, with a null
        // on either side counting as 0; for example 2.0 plus 3.0 gives 5.0.
        prodId?.filter {
            it?.prodBarcode == item?.prodBarcode
        }?.firstOrNull()?.let {
            it.trnfOrdCountQty = (it.trnfOrdCountQty ?: 0.0) + (qty ?: 0.0)
        } ?: run {
            // The new line is copied from the scanned item through JSON, so only fields whose
            // names match carry over.
            var new = gsonCreate().toJson(item).let { json ->
                try {
                    gsonCreate().fromJson(
                        json,
                        brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response.TTrnfOrdCountProd::class.java
                    )
                } catch (ignore: Exception) {
                    null
                }
            }
            var trnfOrdCountItem = prodId?.maxByOrNull {
                it?.trnfOrdCountItem ?: 0
            }?.trnfOrdCountItem ?: 0
            trnfOrdCountItem++
            new?.itemNo = trnfOrdCountItem.toDouble()
            new?.trnfOrdCountItem = trnfOrdCountItem
            new?.trnfOrdCountQty = qty
            prodId?.add(new)
        }
    }

    fun deleteProdId(item: brivitia.transferproductcountapi.dao.CmdGrp3Dao.Response.TTrnfOrdCountProd?) {
        // Removal goes by equality, and nothing is removed if the item is not in the list.
        prodId?.remove(item)
        if (tTrnfOrdCountProdDelete == null) {
            tTrnfOrdCountProdDelete = arrayListOf()
        }
        // A line without an xsysId is only dropped from the list, and no deletion request is
        // queued for it.
        item?.xsysId?.let { i ->
            tTrnfOrdCountProdDelete?.add(
                brivitia.transferproductcountapi.dao.CommandDao.Request.TTrnfOrdCountProdDelete()
                    .apply {
                        xsysId = i
                    }
            )
        }
    }
}
