/*
 * Keeps a point-of-sale bill in three local tables and syncs it with the server: SellTable holds
 * the invoice header, read through first(); BasketSellTable holds the product lines; PaidTable
 * holds the payments. The two query methods fetch an invoice and overwrite the header and basket
 * tables. The save methods later read those tables back to build hold, QR and paid requests. Each
 * network call reports through an ApiAlert listener, and callbacks fire only from its success or
 * error hooks. The control-session id CS_Xsys_Id is stored on the header row, sent with saves, and
 * released through Session once a save or payment succeeds.
 */
package brivitia.pos.sell

import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment

import java.util.ArrayList

import brivitia.authenticationapi.Session
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDoubleFormat
import brivitia.pos.shopinvoiceday.ShopInvoiceDayActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.sell.DeleteBillModel
import brivitia.posapi.sell.QueryShopInvModel
import brivitia.posapi.shopinvoice.SaveShopInvModel
import brivitia.posapi.shopinvoice.ShopInvoiceApi
import brivitia.posapi.shopinvoice.ShopInvoiceNewApi
import brivitia.posapi.shopinvoiceday.CmdGrp3Model
import brivitia.posapi.shopinvoiceday.ShopInvoiceDayApi
import brivitia.posapi.shopmaster.GetShopInvDayModel
import brivitia.posapi.shopmaster.ShopMasterApi
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopMasterModel

/**
 * Bound to one activity, which serves as the database context for every table helper and as the
 * host for API alerts and the loading dialog; the class keeps no state of its own between calls.
 */
class CommonSell(val activity: AppCompatActivity) {

    /**
     * Bill total before payments: the sum of the lines' pre-discount amounts, minus the line
     * discounts, minus the header discount. Example: lines of 100 and 50 with line discounts of 5
     * and 0 and a header discount of 10 give 150 - (5 + 10) = 135. An empty basket with no header
     * row gives 0.0, and a missing header row counts as a header discount of 0.
     */
    fun getTotalAmount(): Double {
        val table = SellTable(activity).first()
        val tableBasket = BasketSellTable(activity).toList()
        val totalBalance = tableBasket.sumOf { it.shop_Inv_Before_Disc_Amt }
        val totalDisc = tableBasket.sumOf { it.disc_Amt }
        val balAmount = totalBalance - (totalDisc + (table?.discountAmount ?: 0.0))
        return balAmount
    }

    /**
     * Computes the same total as getTotalAmount, then subtracts what has been paid. Example: a
     * total of 135 with payments of 100 (adjustment 0) and 20 (adjustment null) gives 135 - 120 =
     * 15. The result turns negative when the payments exceed the total.
     */
    fun getBalanceAmount(): Double {
        val table = SellTable(activity).first()
        val tableBasket = BasketSellTable(activity).toList()
        val totalBalance = tableBasket.sumOf { it.shop_Inv_Before_Disc_Amt }
        val tablePaid = PaidTable(activity).toList()
        val totalPaid = tablePaid.sumOf { it.paidAmount + (it.payAdjAmt ?: 0.0) }.toDoubleFormat()
        val totalDisc = tableBasket.sumOf { it.disc_Amt }
        val balAmount = totalBalance - (totalDisc + (table?.discountAmount ?: 0.0)) - totalPaid
        return balAmount
    }

    /**
     * Fetches one invoice by id and, if the response holds at least one header row, replaces the
     * local basket and header tables with it and then calls onNext. If the response has no header
     * rows, nothing local changes and onNext is never called.
     */
    fun queryShopInvBill(
        shopInvId: Int? = null,
        controlSession: ArrayList<ControlSessionModel>? = null,
        tag: String,
        onNext: () -> Unit
    ) {
        val shopInvApi = ShopInvoiceApi()
        val request = QueryShopInvModel.Request()
        // If the request has no queryShopInvRequest object, the safe call skips the id and the
        // request goes out without it.
        request.queryShopInvRequest?.shopInvId = shopInvId
        // A null controlSession is sent as an empty list, never as null.
        request.controlSessionRequest = controlSession ?: arrayListOf()
        shopInvApi.queryShopInvBill(
            activity,
            request,
            object :
                ApiAlertActivityListener<QueryShopInvModel.Response>(activity, tag) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: QueryShopInvModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    if ((data?.queryShopInvTShopInv?.size ?: 0) > 0) {
                        // BasketSellTableDelete is emptied too, so rows it held for the previous
                        // bill do not carry over to the loaded one.
                        BasketSellTableDelete(activity).deleteAll()
                        // A JSON round trip copies the server's product rows into
                        // BasketSellTable.ENTRIES by matching field names. If parsing fails, the
                        // result is null and the basket is written empty instead of throwing.
                        val json = gsonCreate().toJson(data?.queryShopInvTShopInvProd)
                        val queryShopInvTShopInvProd: Array<BasketSellTable.ENTRIES>? =
                            try {
                                gsonCreate().fromJson(json,
                                    Array<BasketSellTable.ENTRIES>::class.java)
                            } catch (ex: Exception) {
                                null
                            }
                        val oList: ArrayList<BasketSellTable.ENTRIES> =
                            arrayListOf()
                        oList.addAll(queryShopInvTShopInvProd
                            ?: arrayOf())
                        // Clearing first makes the basket hold exactly the loaded invoice's lines,
                        // never a mix with the previous bill.
                        BasketSellTable(activity).apply {
                            deleteAll()
                            addArray(oList)
                        }
                        val invoiceJson = gsonCreate().toJson(data?.queryShopInvTShopInv)
                        // The header rows are mapped the same way. A failed parse falls back to an
                        // empty array.
                        val sellTable: Array<SellTable.ENTRIES> = (try {
                            gsonCreate().fromJson(invoiceJson, Array<SellTable.ENTRIES>::class.java)
                        } catch (ex: Exception) {
                            null
                        } ?: arrayOf())
                        // When the response carries a control session, its first id is stamped
                        // onto the header row, so later saves and clearSession send and release
                        // that session.
                        cmdGrp3?.controlSessionRequest?.apply {
                            if (size > 0) {
                                sellTable[0].CS_Xsys_Id = this[0].cSXsysId
                            }
                        }
                        // deleteAll before addOrUpdate keeps SellTable at a single row, which is
                        // the row every first() call in this class reads.
                        SellTable(activity).apply {
                            deleteAll()
                            addOrUpdate(sellTable[0])
                        }
                        // Runs only after both tables are written, so the caller sees the loaded
                        // bill.
                        onNext()
                    }
                }
            }
        )

    }

    /**
     * Releases the control session stored on the current header row, if it has one. onNext runs
     * right after, even when there is no row or no session id.
     */
    fun clearSession(onNext: () -> Unit) {
        val table = SellTable(activity).first()
        if (table?.CS_Xsys_Id != null) {
            val controlSessions: ArrayList<ControlSessionModel> =
                arrayListOf()
            controlSessions.add(ControlSessionModel().apply {
                cSXsysId = table.CS_Xsys_Id
            })
            Session(activity).clear(controlSessions)
        }
        onNext()
    }

    /**
     * Same load as queryShopInvBill, with one extra step: if the server returns a control session
     * different from the one already stored, the old one is released before it is overwritten, so
     * its id is not lost while still open.
     */
    fun queryShopInvBillHoldBill(
        shopInvId: Int? = null,
        controlSession: ArrayList<ControlSessionModel>? = null,
        tag: String,
        onNext: () -> Unit
    ) {
        val shopInvApi = ShopInvoiceApi()
        val request = QueryShopInvModel.Request()
        request.queryShopInvRequest?.shopInvId = shopInvId
        request.controlSessionRequest = controlSession ?: arrayListOf()
        shopInvApi.queryShopInvBill(
            activity,
            request,
            object :
                ApiAlertActivityListener<QueryShopInvModel.Response>(activity, tag) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: QueryShopInvModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    if ((data?.queryShopInvTShopInv?.size ?: 0) > 0) {
                        BasketSellTableDelete(activity).deleteAll()

                        val json = gsonCreate().toJson(data?.queryShopInvTShopInvProd)
                        val queryShopInvTShopInvProd: Array<BasketSellTable.ENTRIES>? =
                            try {
                                gsonCreate().fromJson(json,
                                    Array<BasketSellTable.ENTRIES>::class.java)
                            } catch (ex: Exception) {
                                null
                            }
                        val oList: ArrayList<BasketSellTable.ENTRIES> =
                            arrayListOf()
                        oList.addAll(queryShopInvTShopInvProd
                            ?: arrayOf())
                        BasketSellTable(activity).apply {
                            deleteAll()
                            addArray(oList)
                        }
                        val invoiceJson = gsonCreate().toJson(data?.queryShopInvTShopInv)
                        val sellTable: Array<SellTable.ENTRIES> = (try {
                            gsonCreate().fromJson(invoiceJson, Array<SellTable.ENTRIES>::class.java)
                        } catch (ex: Exception) {
                            null
                        } ?: arrayOf())

                        cmdGrp3?.controlSessionRequest?.apply {
                            if (size > 0) {
                                // The header row is read here, before the deleteAll further down,
                                // so the previous session id is still available for comparison.
                                val table = SellTable(activity).first()

                                // Clear the previous control session when the server returns a different one
                                if (table?.CS_Xsys_Id != null && table.CS_Xsys_Id != this[0].cSXsysId) {
                                    val controlSessions: ArrayList<ControlSessionModel> =
                                        arrayListOf()
                                    controlSessions.add(ControlSessionModel().apply {
                                        cSXsysId = table.CS_Xsys_Id
                                    })
                                    Session(activity).clear(controlSessions)
                                }
                                sellTable[0].CS_Xsys_Id = this[0].cSXsysId
                            }
                        }
                        SellTable(activity).apply {
                            deleteAll()
                            addOrUpdate(sellTable[0])
                        }
                        // Re-reads the row just written, only to log the session id that was
                        // actually stored.
                        val sellModel = SellTable(activity).first()
                        Log.d("CS_Xsys_Id", sellModel?.CS_Xsys_Id.toString())
                        onNext()
                    }
                }
            }
        )

    }

    /**
     * Asks the server to delete the invoice shopInvIdDelete. objId goes to the ShopInvoiceApi
     * constructor. onNext runs on success, whatever the response holds, and no local table is
     * touched here.
     */
    fun deleteBill(
        objId: Int? = null,
        shopInvIdDelete: Int? = null,
        tag: String,
        onNext: () -> Unit
    ) {
        val request = DeleteBillModel.Request()
        // If deleteBillRequest is null, the safe call leaves the id unset.
        request.deleteBillRequest?.shopInvId = shopInvIdDelete

        ShopInvoiceApi(objId).deleteBill(
            activity,
            request,
            object :
                ApiAlertActivityListener<DeleteBillModel.Response>(activity, tag) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: DeleteBillModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    onNext()
                }
            }
        )
    }

    /**
     * Deletes the invoice behind the current header row, leaving objId null. With no header row,
     * no request is sent and onNext runs at once.
     */
    fun deleteBill(tag: String, onNext: () -> Unit) {
        val table = SellTable(activity).first()
        if (table != null) {
            deleteBill(shopInvIdDelete = table.shopInvId, tag = tag) {
                onNext()
            }
        } else {
            onNext()
        }
    }

    /**
     * Chains two calls: get the invoice day for the shop and shift, then run cmdGrp3 on that day's
     * first id in view mode 0. The activity then starts ShopInvoiceDayActivity with both responses
     * under requestCode. The loading dialog shown here is dismissed in the inner success handler,
     * just before the launch.
     */
    fun openShopInvoiceDay(
        shopMaster: ShopMasterModel.Response.ShopMaster?,
        requestCode: Int,
        apiTag: String,
    ) {
        showLoadingProgress(activity, activity.supportFragmentManager)
        val shopInvApi = ShopMasterApi()
        val request = GetShopInvDayModel.Request()
        // A null shopMaster sends null shop and shift ids.
        request.shopId = shopMaster?.shopId
        request.posShiftId = shopMaster?.posShiftId

        shopInvApi.getShopInvDay(
            activity,
            request,
            object : ApiAlertActivityListener<GetShopInvDayModel.Response>(
                activity,
                apiTag
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: GetShopInvDayModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Kept in its own val because the inner callback's data parameter shadows this
                    // one, and the day response is still needed when launching the screen.
                    val getShopInvDay = data
                    val shopInvDayId =
                        data?.shopInvDayResponse?.firstOrNull()?.shopInvDayId
                    val cmdGrp3Request = CmdGrp3Model.Request()
                    // An empty control-session list and viewMode 0 are sent on every call.
                    cmdGrp3Request.controlSessionRequest = arrayListOf()
                    cmdGrp3Request.viewMode = 0

                    ShopInvoiceDayApi(shopInvDayId).cmdGrp3(
                        activity,
                        cmdGrp3Request,
                        object :
                            ApiAlertActivityListener<CmdGrp3Model.Response>(
                                activity,
                                apiTag
                            ) {
                            override fun alertSuccess(
                                oResponse: ServiceResponse,
                                data: CmdGrp3Model.Response?,
                                responseAlert: BaseResponseAlert?,
                                cmdGrp3: BaseCmdGrp3?
                            ) {
                                dismissLoadingProgress(
                                    activity,
                                    activity.supportFragmentManager
                                )
                                ShopInvoiceDayActivity.newInstance(
                                    activity,
                                    null,
                                    data,
                                    getShopInvDay
                                ).start(
                                    activity,
                                    requestCode
                                )
                            }
                        }
                    )
                }
            }
        )

    }

    /**
     * Builds and sends a hold save (cfmTyp "H") from the basket, the header row, and the shop's
     * POS settings. Errors reach the listener after the default alert. On success with a non-empty
     * response, the listener is notified and then, if clearSession is true, the bill's control
     * session is released.
     */
    fun saveShopInv(
        mpsShopModel: MPsShopPosModel.Response?,
        listener: OnSaveShopInvListener,
        tag: String,
        clearSession: Boolean = true
    ) {
        val tableBasket = BasketSellTable(activity).toList()
        val table = SellTable(activity).first()
        val oList = ArrayList<SaveShopInvModel.Request.SaveShopInvTShopInvProd>()
        // Lines are renumbered in basket order, whatever numbers the stored rows held. Three rows
        // get itemNo 1.0, 2.0, 3.0 and shopInvItem 1, 2, 3.
        var oIndex = 1
        tableBasket.forEach {
            // Each basket row is copied into a product request by field name. A row that fails to
            // parse still becomes a blank product object with its number, so the product list
            // always has one entry per basket row.
            val json = gsonCreate().toJson(it)

            (try {
                gsonCreate().fromJson(
                    json,
                    SaveShopInvModel.Request.SaveShopInvTShopInvProd::class.java
                )
            } catch (ex: Exception) {
                null
            } ?: SaveShopInvModel.Request.SaveShopInvTShopInvProd()).apply {
                itemNo = oIndex.toDouble()
                shopInvItem = oIndex
                oIndex++
            }.apply {
                oList.add(this)
            }
        }
        // Only the first POS settings row is used. With none, every shop, POS, VAT and
        // service-charge field is sent as null.
        val mPsShop = mpsShopModel?.mPsShopPosResponse?.firstOrNull()
        val request =
            SaveShopInvModel.Request.SaveShopInvTShopInv().apply {
                // Fixed values sent with every hold save built here, whatever the settings or
                // table hold.
                shopInvTypIdx = 2
                shopInvSaleTypIdx = 1
                shopId = mPsShop?.shopId
                posId = mPsShop?.posId
                posShiftId = -999
                vatInclFlag = mPsShop?.vatInclFlag
                vatPct = mPsShop?.vatPct
                // Without a header row, both header discount fields are sent as 0.0.
                discPct = table?.percentDiscount ?: 0.0
                discAmt = table?.discountAmount ?: 0.0
                servChargeTypIdx = mPsShop?.servChargeTypIdx
                servChargeFlag = mPsShop?.servChargeFlag
                servChargePct = mPsShop?.servChargePct
                // Customer and salesperson fields are always sent empty.
                salePersonId = null
                memberCardId = null
                memberTypId = null
                refCardNo = null
                mobile = null
                remark = ""
                shopInvDayCloseId = -999
                // Invoice id and number are set only when a header row exists; otherwise they keep
                // the model's defaults.
                table?.let {
                    shopInvId = it.shopInvId
                    shopInvNo = it.shop_Inv_No
                }
            }
        val saveShopInvRequest =
            SaveShopInvModel.Request.SaveShopInvRequest().apply {
                table?.let {
                    this.shopInvId = it.shopInvId
                }
                this.shopId = mPsShop?.shopId
                reverseFlag = "N"
                cfmTyp = "H"
                // Sends the session id that queryShopInvBill or queryShopInvBillHoldBill stored,
                // or null if none was stored.
                cSXsysId = table?.CS_Xsys_Id
            }
        val saveRequest = SaveShopInvModel.Request()
        saveRequest.saveShopInvRequest = saveShopInvRequest
        // If saveShopInvTShopInv is null, the safe call drops the header entry.
        saveRequest.saveShopInvTShopInv?.add(request)
        saveRequest.saveShopInvTShopInvProd = oList
        val shopInvApi = ShopInvoiceNewApi()
        shopInvApi.saveShopInv(
            activity,
            saveRequest,
            object :
                ApiAlertActivityListener<SaveShopInvModel.Response>(activity, tag) {
                override fun alertError(
                    oResponse: ServiceResponse,
                    data: SaveShopInvModel.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The base alert runs first, so the normal error display still happens before
                    // the caller reacts.
                    super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                    listener.onError(oResponse, data, title, message, responseAlert)
                }

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: SaveShopInvModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // A success with an empty saveShopInvResponse fires neither listener callback
                    // and keeps the session.
                    if ((data?.saveShopInvResponse?.size ?: 0) > 0) {
                        listener.onSuccess(oResponse, data, responseAlert)
                        // table was read before the request, so the session released here is the
                        // one that was sent.
                        if (table?.CS_Xsys_Id != null && clearSession) {
                            val controlSessions: ArrayList<ControlSessionModel> =
                                arrayListOf()
                            controlSessions.add(ControlSessionModel().apply {
                                cSXsysId = table.CS_Xsys_Id
                            })
                            Session(activity).clear(controlSessions)
                        }
                    }
                }
            }
        )
    }

    /**
     * Callback pair used by saveShopInv and paidShopInv. onError follows the base class's error
     * alert. onSuccess fires only when the save response holds at least one entry, and before the
     * control session is released.
     */
    interface OnSaveShopInvListener {
        fun onError(
            oResponse: ServiceResponse,
            data: SaveShopInvModel.Response?,
            title: String?,
            message: String?,
            responseAlert: BaseResponseAlert?
        )

        fun onSuccess(
            oResponse: ServiceResponse,
            data: SaveShopInvModel.Response?,
            responseAlert: BaseResponseAlert?
        )
    }

    /**
     * Sends only the bill's QR entry (code, amount, payment reference) under a hold confirmation
     * for the current invoice, with no product or header lines. onNext runs only on success with a
     * non-empty response.
     */
    fun saveShopInvQr(
        mpsShopModel: MPsShopPosModel.Response?,
        tag: String,
        fragment: AppCompatDialogFragment? = null,
        onNext: () -> Unit
    ) {
        // Without a header row, it returns at once and onNext is never called.
        val table = SellTable(activity).first() ?: return
        // Only an empty string stops here. A null QR_Code gives null, not true, so the request is
        // still built with a null code.
        if (table.QR_Code?.isEmpty() == true) {
            return
        }
        val mPsShop = mpsShopModel?.mPsShopPosResponse?.firstOrNull()


        val request =
            SaveShopInvModel.Request.SaveShopInvRequest().apply {
                shopInvId = table.shopInvId
                shopId = mPsShop?.shopId
                reverseFlag = "N"
                cfmTyp = "H"
                cSXsysId = table.CS_Xsys_Id
            }
        val requestQR = SaveShopInvModel.Request.SaveShopInvTShopInvQR()
        requestQR.qRCode = table.QR_Code
        requestQR.qRAmt = table.qr_Amt
        requestQR.billPaymentRef2 = table.billPaymentRef2
        val saveRequest = SaveShopInvModel.Request()
        saveRequest.saveShopInvTShopInvQR?.add(requestQR)
        saveRequest.saveShopInvRequest = request
        val shopInvApi = ShopInvoiceNewApi()
        // With a fragment, its context and a fragment-bound alert listener are used. Otherwise the
        // activity handles both. The request is the same either way.
        if (fragment != null) {
            shopInvApi.saveShopInv(
                fragment.requireContext(),
                saveRequest,
                object :
                    ApiAlertFragmentListener<SaveShopInvModel.Response>(fragment, tag) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: SaveShopInvModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        if ((data?.saveShopInvResponse?.size ?: 0) > 0) {
                            onNext()
                        }
                    }
                }
            )
        } else {
            shopInvApi.saveShopInv(
                activity,
                saveRequest,
                object :
                    ApiAlertActivityListener<SaveShopInvModel.Response>(activity, tag) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: SaveShopInvModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        if ((data?.saveShopInvResponse?.size ?: 0) > 0) {
                            onNext()
                        }
                    }
                }
            )
        }
    }

    /**
     * Confirms payment of the current bill (cfmTyp "Y"). It sorts PaidTable rows by paidTypeId
     * into three lists: -999 goes to payments, -888 to other payments, and every other value to CC
     * entries. Errors and success reach the listener as in saveShopInv. After a successful save
     * the session is always released when the header has one, since there is no clearSession flag
     * here.
     */
    fun paidShopInv(
        mpsShopModel: MPsShopPosModel.Response?,
        listener: OnSaveShopInvListener,
        tag: String,
        fragment: AppCompatDialogFragment? = null
    ) {
        val tableSell = SellTable(activity).first()
        val tablePaid = PaidTable(activity).toList()
        val oListCC = ArrayList<SaveShopInvModel.Request.SaveShopInvTShopInvCC>()
        val oListPay = ArrayList<SaveShopInvModel.Request.SaveShopInvTShopInvPayment>()
        val oListOtherPay =
            ArrayList<SaveShopInvModel.Request.SaveShopInvTShopInvOtherPayment>()

        // Payment rows are copied by field name without renumbering. A row that fails to parse
        // still adds a blank payment object.
        tablePaid.filter { it.paidTypeId == -999 }.forEach {
            val json = gsonCreate().toJson(it)

            (try {
                gsonCreate().fromJson(
                    json,
                    SaveShopInvModel.Request.SaveShopInvTShopInvPayment::class.java
                )
            } catch (ex: Exception) {
                null
            } ?: SaveShopInvModel.Request.SaveShopInvTShopInvPayment()).apply {
                oListPay.add(this)
            }
        }

        // Other payments and CC entries keep separate counters. Example: rows typed -999, -888, 5,
        // -888 give one payment, other payments numbered 1 and 2, and one CC entry numbered 1.
        var incrementOth = 1
        tablePaid.filter { it.paidTypeId == -888 }.forEach {
            // Other payments are built field by field, so only the type, amount and numbering are
            // sent. payAdjAmt is not included, and shopInvId is null when there is no header row.
            SaveShopInvModel.Request.SaveShopInvTShopInvOtherPayment().apply {
                othPaymentTypId = it.payTypIdx
                shopInvId = tableSell?.shopInvId
                payAmt = it.paidAmount
                shopInvPayItem = incrementOth
                itemNo = incrementOth.toDouble()
                incrementOth++
            }.apply {
                oListOtherPay.add(this)
            }
        }
        var incrementCC = 1
        // CC rows are copied by field name, and then the header's invoice id overrides any
        // shopInvId the paid row carried.
        tablePaid.filter { it.paidTypeId != -999 && it.paidTypeId != -888 }.forEach {
            val json = gsonCreate().toJson(it)

            (try {
                gsonCreate().fromJson(
                    json,
                    SaveShopInvModel.Request.SaveShopInvTShopInvCC::class.java
                )
            } catch (ex: Exception) {
                null
            } ?: SaveShopInvModel.Request.SaveShopInvTShopInvCC()).apply {
                tableSell?.let { sell ->
                    shopInvId = sell.shopInvId
                }
                shopInvCCItem = incrementCC
                itemNo = incrementCC.toDouble()
                incrementCC++
            }.apply {
                oListCC.add(this)
            }
        }

        val mPsShop = mpsShopModel?.mPsShopPosResponse?.firstOrNull()
        val request =
            SaveShopInvModel.Request.SaveShopInvRequest().apply {
                tableSell?.let {
                    this.shopInvId = it.shopInvId
                }
                this.shopId = mPsShop?.shopId
                reverseFlag = "N"
                // "Y" here, where the hold saves send "H".
                cfmTyp = "Y"
                cSXsysId = tableSell?.CS_Xsys_Id
            }
        val saveRequest = SaveShopInvModel.Request()
        saveRequest.saveShopInvRequest = request
        saveRequest.saveShopInvTShopInvCC = oListCC
        saveRequest.saveShopInvTShopInvPayment = oListPay
        saveRequest.saveShopInvTShopInvOtherPayment = oListOtherPay
        val shopInvApi = ShopInvoiceNewApi()
        // The fragment and activity branches send the same request and differ only in context and
        // alert host.
        if (fragment != null) {
            shopInvApi.saveShopInv(
                fragment.requireContext(),
                saveRequest,
                object : ApiAlertFragmentListener<SaveShopInvModel.Response>(
                    fragment,
                    tag
                ) {
                    override fun alertError(
                        oResponse: ServiceResponse,
                        data: SaveShopInvModel.Response?,
                        title: String?,
                        message: String?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                        listener.onError(oResponse, data, title, message, responseAlert)
                    }

                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: SaveShopInvModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        if ((data?.saveShopInvResponse?.size ?: 0) > 0) {
                            listener.onSuccess(oResponse, data, responseAlert)
                            if (tableSell?.CS_Xsys_Id != null) {
                                val controlSessions: ArrayList<ControlSessionModel> =
                                    arrayListOf()
                                controlSessions.add(ControlSessionModel().apply {
                                    cSXsysId = tableSell.CS_Xsys_Id
                                })
                                // Qualified with this@CommonSell so that the class's own activity
                                // is used inside the fragment listener object.
                                Session(this@CommonSell.activity).clear(controlSessions)
                            }
                        }
                    }
                }
            )

        } else {
            shopInvApi.saveShopInv(
                activity,
                saveRequest,
                object :
                    ApiAlertActivityListener<SaveShopInvModel.Response>(activity, tag) {
                    override fun alertError(
                        oResponse: ServiceResponse,
                        data: SaveShopInvModel.Response?,
                        title: String?,
                        message: String?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        super.alertError(oResponse, data, title, message, responseAlert, cmdGrp3)
                        listener.onError(oResponse, data, title, message, responseAlert)
                    }

                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: SaveShopInvModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // As in the fragment branch: an empty response fires no callback and keeps
                        // the session.
                        if ((data?.saveShopInvResponse?.size ?: 0) > 0) {
                            listener.onSuccess(oResponse, data, responseAlert)
                            if (tableSell?.CS_Xsys_Id != null) {
                                val controlSessions: ArrayList<ControlSessionModel> =
                                    arrayListOf()
                                controlSessions.add(ControlSessionModel().apply {
                                    cSXsysId = tableSell.CS_Xsys_Id
                                })
                                Session(activity).clear(controlSessions)
                            }
                        }
                    }
                }
            )
        }
    }
}
