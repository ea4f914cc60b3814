/*
 * Holds the working state of a consignment transfer product count flow as one shared instance: the
 * loaded command group response, the lookup selections taken from it, the product lines being
 * edited and the deletions waiting to be sent. notifyTransferProductCountModelDataSetChange
 * rebuilds the selections and product lines from a response. updateProdId and deleteProdId then
 * edit the product list, and removing a line that has an xsysId queues it in
 * tTrnfOrdCountProdDelete. onSaveInstanceState and onRestoreInstanceState round-trip each data
 * field as JSON through a Bundle. clearModel clears the request session and drops the shared
 * instance.
 */
package brivitia.transferconsignproductcount.model

import android.content.Context
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao
import brivitia.transferconsignproductcountapi.dao.CommandDao
import brivitia.transferconsignproductcountapi.dao.ConsTrnfTypIdxDao
import brivitia.transferconsignproductcountapi.dao.FromConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ProdIdDao
import brivitia.transferconsignproductcountapi.dao.ToConsCusIdDao
import brivitia.transferconsignproductcountapi.dao.ToConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ToDepIdDao
import brivitia.transferconsignproductcountapi.model.RequestApiModel

class TransferConsignProductCountModel {

    companion object {
        private var model: TransferConsignProductCountModel?=null
        /**
         * Creates the instance lazily on the first call and returns that same object afterwards,
         * so screens share state until clearModel resets the reference.
         */
        fun newInstance(): TransferConsignProductCountModel{
            if (model==null){
                model= TransferConsignProductCountModel()
            }
            return model as TransferConsignProductCountModel
        }
    }
    /**
     * Only this request code has a private setter; the other codes and dialog tags are read-only.
     */
    var REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LOOKUP:Int=0
        private set
    val REQUEST_CODE_TRANSFER_PRODUCT_COUNT_LISTING:Int=1
    val REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SCAN:Int=2
    val REQUEST_CODE_TRANSFER_PRODUCT_COUNT_SUMMARY:Int=3
    val TAG_DIALOG_DELETE_ITEM: String = "TAG_DIALOG_DELETE_ITEM"
    val TAG_DIALOG_CONFIRM: String = "TAG_DIALOG_CONFIRM"
    val TAG_DIALOG_SAVE: String = "TAG_DIALOG_SAVE"
    val TAG_DIALOG_REVISE: String = "TAG_DIALOG_REVISE"
    val TAG_DIALOG_CANCEL: String = "TAG_DIALOG_CANCEL"
    val TAG_DIALOG_RETURN: String = "TAG_DIALOG_RETURN"
    val TAG_DIALOG_SAVE_SUCCESS: String = "TAG_DIALOG_SAVE_SUCCESS"
    val TAG_DIALOG_CONFIRM_SUCCESS: String = "TAG_DIALOG_CONFIRM_SUCCESS"
    val TAG_BOTTOM_SHEET_RECEIVE_LISTING: String = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"
    val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE: String = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"
    val TAG_DIALOG_SELECT_REPORT: String = "TAG_DIALOG_SELECT_REPORT"
    /**
     * Lookup selections rebuilt by notifyTransferProductCountModelDataSetChange; each is null when
     * the matching id is absent from cmdGrp3.
     */
    var consTrnfTypIdx: ConsTrnfTypIdxDao.Response?=null
    var fromConsGpBarId: FromConsGpBarIdDao.Response?=null
    var toConsGpBarId:  ToConsGpBarIdDao.Response?=null
    var toConsCusId: ToConsCusIdDao.Response?=null
    var toDepId: ToDepIdDao.Response?=null
    var cmdGrp3: CmdGrp3Dao.Response?=null
    /**
     * Elements can be null when a Gson conversion fails, and the whole list can become null after
     * a failed restore, so every use goes through safe calls.
     */
    var prodId: ArrayList<CmdGrp3Dao.Response.TConsTrnfOrdCountProd?>?= ArrayList()
    /**
     * Holds the xsysId of each removed line that already had one, so the deletion can be sent
     * later.
     */
    var tTrnfOrdCountProdDelete: ArrayList<CommandDao.Request.TConsTrnfOrdCountProdDelete>?= ArrayList()

    fun updateProdId(item: ProdIdDao.Response?, qty: Double?) {
        // Lines are matched by prodBarcode, so a second scan of the same barcode adds to the
        // existing line; a null barcode matches the first line whose barcode is also null.
        val result = prodId?.find { it?.prodBarcode==item?.prodBarcode }
        // Example: an existing qty of 2.0 plus a scanned qty of 3.0 gives 5.0, and a null qty on
        // either side counts as 0.
        if (result!=null) result.consTrnfOrdCountQty = (result.consTrnfOrdCountQty ?: 0.0) + (qty ?: 0.0)
        else {
            // Converts the lookup response into a count line by a JSON round trip, which copies
            // fields whose JSON names match; if parsing fails, newItem is null and that null is
            // still added.
            val itemJson = gsonCreate().toJson(item)
            val newItem = try {
                gsonCreate().fromJson(itemJson, CmdGrp3Dao.Response.TConsTrnfOrdCountProd::class.java)
            } catch (e: Exception) {
                null
            }
            // New lines are numbered one past the highest consTrnfOrdCountItem, with null counting
            // as 0. For example, items 1, 2 and 5 give 6, with itemNo 6.0, and an empty list gives
            // 1.
            var lastItem: CmdGrp3Dao.Response.TConsTrnfOrdCountProd? = prodId?.maxByOrNull { it?.consTrnfOrdCountItem?:0 }
            val lastNo = lastItem?.consTrnfOrdCountItem ?: 0
            newItem?.itemNo = lastNo.inc().toDouble()
            newItem?.consTrnfOrdCountItem = lastNo.inc()
            // Unlike the merge path, a new line keeps qty exactly as passed, including null.
            newItem?.consTrnfOrdCountQty = qty
            prodId?.add(newItem)
        }
    }

    fun deleteProdId(item: CmdGrp3Dao.Response.TConsTrnfOrdCountProd?) {
        // Removes the first element equal to item. A deletion is still queued below even when
        // nothing was removed.
        prodId?.remove(item)
        // Recreates the list, because a failed restore can leave it null.
        if (tTrnfOrdCountProdDelete==null) tTrnfOrdCountProdDelete= ArrayList()
        // Only lines that have an xsysId are queued; lines without one are just dropped from
        // prodId.
        if (item?.xsysId!=null){
            tTrnfOrdCountProdDelete?.add(CommandDao.Request.TConsTrnfOrdCountProdDelete().also {
                it.xsysId=item.xsysId
            })
        }
    }

    fun clearModel(context: Context) {
        val requestApiModel = RequestApiModel.newInstance()
        // Converts cmdGrp3 to BaseCmdGrp3 through JSON so the session clear gets the common type;
        // a parse failure passes null instead.
        val cmdGrp3Json = gsonCreate().toJson(cmdGrp3)
        requestApiModel.clearSession(context,cmdGrp3= try {
            gsonCreate().fromJson(cmdGrp3Json, BaseCmdGrp3::class.java)
        } catch (e: Exception) {
            null
        })
        // The next newInstance returns a fresh model, but callers still holding the old reference
        // keep its state.
        model=null
    }

    /**
     * Sets only cmdGrp3; the selections and prodId are not rebuilt here, unlike
     * notifyTransferProductCountModelDataSetChange.
     */
    fun init(cmdGrp3: CmdGrp3Dao.Response?=null) {
        this.cmdGrp3=cmdGrp3
    }

    /**
     * The JVM name keeps this getter from clashing with the getCfmType method, and both return the
     * same value.
     */
    @get:JvmName("cfmTypeValue")
    val cfmType: String? get() = getCfmType()

    fun getCfmType(): String? {
        // cfmTyp is returned only once the count has a consTrnfOrdCountId; before that the result
        // is null even if cfmTyp is set.
        if (cmdGrp3?.tConsTrnfOrdCount?.consTrnfOrdCountId!=null){
            return cmdGrp3?.tConsTrnfOrdCount?.cfmTyp
        }
        return null
    }

    fun notifyTransferProductCountModelDataSetChange(cmdGrp3: CmdGrp3Dao.Response?) {
        this.cmdGrp3= cmdGrp3
        // Each selection is built from its id and its XShow value, or set to null when the id is
        // null, so no selection from an earlier response survives.
        if (cmdGrp3?.tConsTrnfOrdCount?.consTrnfTypIdx!=null){
            consTrnfTypIdx= ConsTrnfTypIdxDao.Response().also {
                it.consTrnfTypIdx= cmdGrp3.tConsTrnfOrdCount?.consTrnfTypIdx
                it.consTrnfTypIdxXShow= cmdGrp3.tConsTrnfOrdCount?.consTrnfTypIdxXShow
            }
        } else consTrnfTypIdx= null

        if (cmdGrp3?.tConsTrnfOrdCount?.fromConsGpBarId!=null){
            fromConsGpBarId= FromConsGpBarIdDao.Response().also {
                it.consGpBarId= cmdGrp3.tConsTrnfOrdCount?.fromConsGpBarId
                it.consGpBarIdXShow= cmdGrp3.tConsTrnfOrdCount?.fromConsGpBarIdXShow
            }
        } else fromConsGpBarId= null


        if (cmdGrp3?.tConsTrnfOrdCount?.toConsGpBarId!=null){
            toConsGpBarId= ToConsGpBarIdDao.Response().also {
                it.consGpBarId= cmdGrp3.tConsTrnfOrdCount?.toConsGpBarId
                it.consGpBarIdXShow= cmdGrp3.tConsTrnfOrdCount?.toConsGpBarIdXShow
            }
        } else toConsGpBarId= null


        if (cmdGrp3?.tConsTrnfOrdCount?.toConsCusId!=null){
            toConsCusId= ToConsCusIdDao.Response().also {
                it.cusId= cmdGrp3.tConsTrnfOrdCount?.toConsCusId
                it.cusIdXShow= cmdGrp3.tConsTrnfOrdCount?.toConsCusIdXShow
            }
        } else toConsCusId= null


        if (cmdGrp3?.tConsTrnfOrdCount?.toDepId!=null){
            toDepId= ToDepIdDao.Response().also {
                it.depId= cmdGrp3.tConsTrnfOrdCount?.toDepId
                it.depIdXShow= cmdGrp3.tConsTrnfOrdCount?.toDepIdXShow
            }
        } else toDepId= null

        // prodId is refilled with JSON copies, so editing lines does not change the lists inside
        // cmdGrp3. tTrnfOrdCountProdDelete is left as it is, and a null prodId stays empty.
        prodId?.clear()
        cmdGrp3?.tConsTrnfOrdCount?.tConsTrnfOrdCountProd?.forEach {
            val prodJson = gsonCreate().toJson(it)
            val prod = try {
                gsonCreate().fromJson(prodJson, CmdGrp3Dao.Response.TConsTrnfOrdCountProd::class.java)
            } catch (e: Exception) {
                null
            }
            prodId?.add(prod)
        }

    }

    fun onSaveInstanceState(outState: Bundle? = null) {
        // Each field is written under its own key so onRestoreInstanceState can read it back by
        // the same name.
        outState?.putString("cmdGrp3", gsonCreate().toJson(cmdGrp3))
        outState?.putString("consTrnfTypIdx", gsonCreate().toJson(consTrnfTypIdx))
        outState?.putString("fromConsGpBarId", gsonCreate().toJson(fromConsGpBarId))
        outState?.putString("toConsGpBarId", gsonCreate().toJson(toConsGpBarId))
        outState?.putString("toConsCusId", gsonCreate().toJson(toConsCusId))
        outState?.putString("toDepId", gsonCreate().toJson(toDepId))
        outState?.putString("prodId", gsonCreate().toJson(prodId))
        outState?.putString("tTrnfOrdCountProdDelete", gsonCreate().toJson(tTrnfOrdCountProdDelete))
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle? = null) {
        // Unparsable saved values are restored as null
        cmdGrp3= try { gsonCreate().fromJson(savedInstanceState?.getString("cmdGrp3"), CmdGrp3Dao.Response::class.java) } catch (e: Exception) { null }
        consTrnfTypIdx= try { gsonCreate().fromJson(savedInstanceState?.getString("consTrnfTypIdx"), ConsTrnfTypIdxDao.Response::class.java) } catch (e: Exception) { null }
        fromConsGpBarId= try { gsonCreate().fromJson(savedInstanceState?.getString("fromConsGpBarId"), FromConsGpBarIdDao.Response::class.java) } catch (e: Exception) { null }
        toConsGpBarId= try { gsonCreate().fromJson(savedInstanceState?.getString("toConsGpBarId"), ToConsGpBarIdDao.Response::class.java) } catch (e: Exception) { null }
        toConsCusId= try { gsonCreate().fromJson(savedInstanceState?.getString("toConsCusId"), ToConsCusIdDao.Response::class.java) } catch (e: Exception) { null }
        toDepId= try { gsonCreate().fromJson(savedInstanceState?.getString("toDepId"), ToDepIdDao.Response::class.java) } catch (e: Exception) { null }
        // The lists use a TypeToken so Gson keeps the element type. A missing key makes fromJson
        // return null, which leaves the list null and turns later updateProdId calls into no-ops.
        prodId= try { GsonBuilder().create().fromJson<ArrayList<CmdGrp3Dao.Response.TConsTrnfOrdCountProd?>>(savedInstanceState?.getString("prodId"),object: TypeToken<ArrayList<CmdGrp3Dao.Response.TConsTrnfOrdCountProd?>>(){}.type) } catch (e: Exception) { null }
        tTrnfOrdCountProdDelete= try { GsonBuilder().create().fromJson<ArrayList<CommandDao.Request.TConsTrnfOrdCountProdDelete>>(savedInstanceState?.getString("tTrnfOrdCountProdDelete"),object: TypeToken<ArrayList<CommandDao.Request.TConsTrnfOrdCountProdDelete>>(){}.type) } catch (e: Exception) { null }
    }

}
