/*
 * Holds the working state of one consignment sale: the loaded CmdGrp3 response, the lookup
 * selections taken from its tConsSale, the editable product list, and the xsysIds of products
 * removed from that list. newInstance hands out one shared instance, which stays in use until
 * clearModel drops it. notifyTransferProductCountModelDataSetChange rebuilds every derived field
 * from a response. onSaveInstanceState and onRestoreInstanceState store each field as a JSON
 * string in a Bundle, keyed by its property name. updateTConsSaleProdDelete moves a product out of
 * the editable list and records it for deletion.
 */
package brivitia.consign.model

import android.content.Context
import android.os.Bundle
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.CommandDao
import brivitia.consignapi.dao.ConsCusIdDao
import brivitia.consignapi.dao.ConsDepIdDao
import brivitia.consignapi.dao.ConsPromoIdDao
import brivitia.consignapi.dao.ConsPromoOnTopIdDao
import brivitia.consignapi.dao.SalePersonIdDao
import brivitia.consignapi.dao.WhIdDao
import brivitia.consignapi.model.RequestApiModel

class ConsignModel {

    val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
    val TAG_DIALOG_DELETE_CONS_PROMO_ID = "TAG_DIALOG_DELETE_CONS_PROMO_ID"
    val TAG_DIALOG_DELETE_CONS_PROMO_ON_TOP_ID = "TAG_DIALOG_DELETE_CONS_PROMO_ON_TOP_ID"
    val TAG_DIALOG_EXCHANGE_CONS_PROMO_ID = "TAG_DIALOG_EXCHANGE_CONS_PROMO_ID"
    val TAG_DIALOG_EXCHANGE_CONS_PROMO_ON_TOP_ID = "TAG_DIALOG_EXCHANGE_CONS_PROMO_ON_TOP_ID"
    val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
    val TAG_DIALOG_CONFIRM_SUCCESS = "TAG_DIALOG_CONFIRM_SUCCESS"
    val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
    val TAG_DIALOG_REVISE = "TAG_DIALOG_REVISE"
    val TAG_DIALOG_CANCEL = "TAG_DIALOG_CANCEL"
    val TAG_DIALOG_RETURN = "TAG_DIALOG_RETURN"
    val TAG_DIALOG_SELECT_REPORT = "TAG_DIALOG_SELECT_REPORT"
    val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

    val TAG_BOTTOM_SHEET_LISTING = "TAG_BOTTOM_SHEET_RECEIVE_LISTING"
    val TAG_API_PRINT_BOTTOM_SHEET = "TAG_API_PRINT_BOTTOM_SHEET"

    val REQUEST_CODE_CONSIGN_LOOKUP = 1
    val REQUEST_CODE_CONSIGN_SCAN_LOOKUP = 2
    val REQUEST_CODE_CONSIGN_SUMMARY = 3
    val REQUEST_CODE_CONSIGN_LISTING = 4
    val REQUEST_CODE_CONSIGN_DETAILS = 5

    var REQUEST_CODE_CONSIGN_INFORMATION = 0
        private set
    var cmdGrp3: CmdGrp3Dao.Response? = null
    var salePersonId: SalePersonIdDao.Response? = null
    var consCusId: ConsCusIdDao.Response? = null
    var consDepId: ConsDepIdDao.Response? = null
    var whId: WhIdDao.Response? = null
    var consPromoId: ConsPromoIdDao.Response? = null
    var consPromoOnTopId: ConsPromoOnTopIdDao.Response? = null
    /**
     * The list starts empty but is nullable, because onRestoreInstanceState sets it to null when
     * the saved JSON is missing or cannot be parsed.
     */
    var tConsSaleProd: ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>? = ArrayList()
    /**
     * Gets one entry per removed product that has an xsysId, added by updateTConsSaleProdDelete. A
     * failed restore sets it to null, and later removals are then not recorded.
     */
    var tConsSaleProdDelete: ArrayList<CommandDao.Request.TConsSaleProdDelete>? = ArrayList()

    companion object {
        // The first newInstance call creates this instance, and later calls reuse it. After
        // clearModel resets it to null, the next call builds a fresh instance with empty lists and
        // null lookups.
        private var model: ConsignModel? = null
        fun newInstance(): ConsignModel {
            if (model == null)
                model = ConsignModel()
            return model as ConsignModel
        }
    }

    /**
     * The session is cleared with a BaseCmdGrp3, so cmdGrp3 is converted through JSON. A
     * conversion that throws passes null instead. Only the shared reference is dropped: any caller
     * still holding this instance keeps its old fields.
     */
    fun clearModel(context: Context) {
        val requestApiModel = RequestApiModel.newInstance()
        val json = gsonCreate().toJson(cmdGrp3)
        requestApiModel.clearSession(context, try {
            gsonCreate().fromJson(json, BaseCmdGrp3::class.java)
        } catch (e: Exception) {
            null
        })
        model = null
    }

    /**
     * The value is non-null only when cmdGrp3, its consSaleId and its cfmTyp are all present. For
     * example, a response with cfmTyp set but no consSaleId yields null.
     */
    val cfmType: String? get() {
        val consSaleId = this.cmdGrp3?.tConsSale?.consSaleId
        val cfmTyp = this.cmdGrp3?.tConsSale?.cfmTyp
        if (consSaleId == null) {
            return null
        } else if (cmdGrp3 == null) {
            return null
        } else if (cfmTyp == null) {
            return null
        }
        return this.cmdGrp3?.tConsSale?.cfmTyp
    }

    /**
     * Only cmdGrp3 is replaced. The lookup fields and product lists keep their current values,
     * unlike notifyTransferProductCountModelDataSetChange.
     */
    fun init(cmdGrp3: CmdGrp3Dao.Response? = null) {
        this.cmdGrp3 = cmdGrp3
    }

    /**
     * Each of the six lookup fields is rebuilt from tConsSale when its id is non-null, and set to
     * null otherwise. A null response therefore clears all six.
     */
    fun notifyTransferProductCountModelDataSetChange(cmdGrp3: CmdGrp3Dao.Response?) {
        this.cmdGrp3 = cmdGrp3

        if (cmdGrp3?.tConsSale?.salePersonId != null) {
            this.salePersonId = SalePersonIdDao.Response().also {
                it.personId = cmdGrp3.tConsSale?.salePersonId
                it.personIdXShow = cmdGrp3.tConsSale?.salePersonIdXShow
                it.personName = cmdGrp3.tConsSale?.salePersonName
            }
        } else
            this.salePersonId = null

        if (cmdGrp3?.tConsSale?.consCusId != null) {
            this.consCusId = ConsCusIdDao.Response().also {
                it.cusId = cmdGrp3.tConsSale?.consCusId
                it.cusIdXShow = cmdGrp3.tConsSale?.consCusIdXShow
                it.cusName = cmdGrp3.tConsSale?.consCusName
            }
        } else
            this.consCusId = null

        if (cmdGrp3?.tConsSale?.depId != null) {
            this.consDepId = ConsDepIdDao.Response().also {
                it.depId = cmdGrp3.tConsSale?.depId
                it.depIdXShow = cmdGrp3.tConsSale?.consDepIdXShow
                it.depName = cmdGrp3.tConsSale?.consDepName
            }
        } else
            this.consDepId = null

        if (cmdGrp3?.tConsSale?.whId != null) {
            this.whId = WhIdDao.Response().also {
                it.whId = cmdGrp3.tConsSale?.whId
                it.whIdXShow = cmdGrp3.tConsSale?.whIdXShow
            }
        } else
            this.whId = null

        if (cmdGrp3?.tConsSale?.consPromoId != null) {
            this.consPromoId = ConsPromoIdDao.Response().also {
                it.consPromoId = cmdGrp3.tConsSale?.consPromoId
                it.consPromoIdXShow = cmdGrp3.tConsSale?.consPromoIdXShow
            }
        } else
            this.consPromoId = null

        if (cmdGrp3?.tConsSale?.consPromoOnTopId != null) {
            this.consPromoOnTopId = ConsPromoOnTopIdDao.Response().also {
                it.consPromoOnTopId = cmdGrp3.tConsSale?.consPromoOnTopId
                it.consPromoOnTopIdXShow = cmdGrp3.tConsSale?.consPromoOnTopIdXShow
            }
        } else
            this.consPromoOnTopId = null

        // The existing list object is emptied and refilled rather than replaced. If tConsSaleProd
        // is null, the clear and the adds below are skipped and it stays null.
        this.tConsSaleProd?.clear()

        // Each product is copied through a JSON round trip; a failed copy is added as null
        cmdGrp3?.tConsSale?.tConsSaleProd?.forEach {
            val json = gsonCreate().toJson(it)
            val prod: CmdGrp3Dao.Response.TConsSale.TConsSaleProd? = try {
                gsonCreate().fromJson(json, CmdGrp3Dao.Response.TConsSale.TConsSaleProd::class.java)
            } catch (e: Exception) {
                null
            }
            // The cast to a list of nullable elements lets a failed copy be added as null into the
            // same list object.
            @Suppress("UNCHECKED_CAST")
            val products = this.tConsSaleProd as ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd?>?
            products?.add(prod)
        }

    }


    /**
     * Each field is written under a key equal to its property name. A null field is stored as the
     * JSON text null, and a null outState writes nothing.
     */
    fun onSaveInstanceState(outState: Bundle? = null) {
        outState?.putString("cmdGrp3", gsonCreate().toJson(cmdGrp3))
        outState?.putString("salePersonId", gsonCreate().toJson(salePersonId))
        outState?.putString("consCusId", gsonCreate().toJson(consCusId))
        outState?.putString("consDepId", gsonCreate().toJson(consDepId))
        outState?.putString("whId", gsonCreate().toJson(whId))
        outState?.putString("consPromoId", gsonCreate().toJson(consPromoId))
        outState?.putString("consPromoOnTopId", gsonCreate().toJson(consPromoOnTopId))
        outState?.putString("tConsSaleProd", gsonCreate().toJson(tConsSaleProd))
        outState?.putString("tConsSaleProdDelete", gsonCreate().toJson(tConsSaleProdDelete))
    }

    /**
     * Each field is parsed on its own, so one bad entry does not affect the others. A missing key
     * yields a null string, which Gson turns into null. The lists use a TypeToken so that Gson
     * keeps their element types.
     */
    fun onRestoreInstanceState(savedInstanceState: Bundle? = null) {
        this.cmdGrp3 = try { gsonCreate().fromJson(savedInstanceState?.getString("cmdGrp3"), CmdGrp3Dao.Response::class.java) } catch (e: Exception) { null }
        this.salePersonId = try { gsonCreate().fromJson(savedInstanceState?.getString("salePersonId"), SalePersonIdDao.Response::class.java) } catch (e: Exception) { null }
        this.consCusId = try { gsonCreate().fromJson(savedInstanceState?.getString("consCusId"), ConsCusIdDao.Response::class.java) } catch (e: Exception) { null }
        this.consDepId = try { gsonCreate().fromJson(savedInstanceState?.getString("consDepId"), ConsDepIdDao.Response::class.java) } catch (e: Exception) { null }
        this.whId = try { gsonCreate().fromJson(savedInstanceState?.getString("whId"), WhIdDao.Response::class.java) } catch (e: Exception) { null }
        this.consPromoId = try { gsonCreate().fromJson(savedInstanceState?.getString("consPromoId"), ConsPromoIdDao.Response::class.java) } catch (e: Exception) { null }
        this.consPromoOnTopId = try { gsonCreate().fromJson(savedInstanceState?.getString("consPromoOnTopId"), ConsPromoOnTopIdDao.Response::class.java) } catch (e: Exception) { null }
        this.tConsSaleProd = try { GsonBuilder().create().fromJson<ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>>(savedInstanceState?.getString("tConsSaleProd"), object : TypeToken<ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>>() {}.type) } catch (e: Exception) { null }
        this.tConsSaleProdDelete = try { GsonBuilder().create().fromJson<ArrayList<CommandDao.Request.TConsSaleProdDelete>>(savedInstanceState?.getString("tConsSaleProdDelete"), object : TypeToken<ArrayList<CommandDao.Request.TConsSaleProdDelete>>() {}.type) } catch (e: Exception) { null }
    }

    /**
     * Only items with an xsysId get a delete request. An item without one, such as a product added
     * in this session, is simply removed from the list. A null item records nothing and removes
     * the first null entry, if there is one.
     */
    fun updateTConsSaleProdDelete(item: CmdGrp3Dao.Response.TConsSale.TConsSaleProd?) {
        if (item?.xsysId != null)
            tConsSaleProdDelete?.add(CommandDao.Request.TConsSaleProdDelete().also {
                it.xsysId = item.xsysId
            })
        // remove uses equals and drops only the first matching element. If item is not in the
        // list, nothing is removed, but a delete request may still have been recorded above.
        tConsSaleProd?.remove(item)
    }

}
