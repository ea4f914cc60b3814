/*
 * Wraps the receive screen's server calls and moves data between them and the shared page state
 * held in ReceiveSingleton.instance.currentPageData. Each request gets an ApiAlertActivityListener
 * bound to the activity and a tag, and hands its result to the caller's onNext. command builds a
 * save request by copying stored models through JSON. Its base is mCmdGrp1Default, which
 * getCmdGrp1 fills, so getCmdGrp1 should succeed first. It also takes its header template from the
 * first tRcv of currentPageData.mCmdGrp3 and overlays the page's current header, products, pallets
 * and deletion lists. commandByGroup3 sends models passed in by the caller and skips the page
 * state. vLookupOnhandAll and clearDocumentRefReceive fill and reset the cached reference data in
 * dataReferent.
 */
package brivitia.receive.singleton

import androidx.appcompat.app.AppCompatActivity
import android.widget.Toast
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.start
import brivitia.masterapi.lookup.LookupMasterApi
import brivitia.masterapi.lookup.VLookupOnhandAllModel
import brivitia.receive.ReceiveListingActivity
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.CommandModel
import brivitia.receiveapi.Module
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvPalletTypModel

class ReceiveDataLayer(val activity: AppCompatActivity) {
    /**
     * Clears the order reference id and type index on the page's receive header and drops the
     * cached lookup result that vLookupOnhandAll stores. It then calls onNext right away. If the
     * singleton or page data is null, the assignments do nothing, but onNext still runs.
     */
    fun clearDocumentRefReceive(onNext: () -> Unit) {
        ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefId = null
        ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefTypIdx = null
        ReceiveSingleton.instance?.currentPageData?.dataReferent = null

        onNext()
    }

    /**
     * Builds and sends the receive command from the shared page state. On success onNext gets
     * (data, true). On an alert message it gets (data, false) before the base alert handling runs.
     * If the page has no usable header template, a toast is shown and onNext is never called.
     */
    @Suppress("UNCHECKED_CAST")
    fun command(
        cfmTyp: String,
        tag: String,
        copyBtn: String? = null,
        onNext: (data: CommandModel.Response?, isSuccess: Boolean) -> Unit
    ) {
        // Models are copied between types through a JSON round trip; a failed parse yields null
        val cmdGrp1Json = gsonCreate().toJson(ReceiveSingleton.instance?.mCmdGrp1Default)
        // If the copy fails or yields null, the elvis operator falls back to an empty Request, so
        // paramRequest is never null below.
        var paramRequest = try {
            gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()

        // The session request comes from the page's mCmdGrp3 and replaces whatever the grp1 copy
        // carried in that field.
        paramRequest.controlSessionRequest = ReceiveSingleton.instance?.currentPageData?.mCmdGrp3?.controlSessionRequest

        // Only the first tRcv entry of mCmdGrp3 serves as the header template. An empty or missing
        // list leaves rcv null and sends control to the toast branch.
        val rcvJson = gsonCreate().toJson(ReceiveSingleton.instance?.currentPageData?.mCmdGrp3?.tRcv?.firstOrNull())
        var rcv = try {
            gsonCreate().fromJson(rcvJson, CommandModel.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }
        if (rcv != null) {

            // Every page product is added, and a failed copy adds an empty TRcvProd instead of
            // being skipped. So when rcvProd is non-null, tRcvProd has the same count as rcvProd.
            var tRcvProd = mutableListOf<CommandModel.Request.TRcv.TRcvProd>()
            ReceiveSingleton.instance?.currentPageData?.rcvProd?.forEach {
                val prodJson = gsonCreate().toJson(it?.tRcvProd)
                var prod = try {
                    gsonCreate().fromJson(prodJson, CommandModel.Request.TRcv.TRcvProd::class.java)
                } catch (e: Exception) {
                    null
                } ?: CommandModel.Request.TRcv.TRcvProd()

                // Elvis binds tighter than the comparison, so this reads (size ?: 0) > 0. A
                // product with 3 lots gets a 3-entry arrLot. A failed lot parse assigns an empty
                // list. A product with no lots keeps whatever its JSON copy held.
                if (it?.tRcvProdLot?.size ?: 0 > 0) {
                    val lotJson = gsonCreate().toJson(it?.tRcvProdLot)
                    var lot = try {
                        gsonCreate().fromJson(
                            lotJson,
                            Array<CommandModel.Request.TRcv.TRcvProd.TRcvProdLot>::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                    var arrLot = arrayListOf<CommandModel.Request.TRcv.TRcvProd.TRcvProdLot>()
                    lot?.toCollection(arrLot)

                    prod.tRcvProdLot = arrLot
                }
                tRcvProd.add(prod)
            }

            // Pallets are copied as a whole list. If parsing fails, tRcvPallet is null, and that
            // null is still written onto rcv.
            val palletJson = gsonCreate().toJson(ReceiveSingleton.instance?.currentPageData?.rcvPallet)
            var tRcvPallet = try {
                gsonCreate().fromJson(palletJson, Array<CommandModel.Request.TRcv.TRcvPallet>::class.java)
                        ?.toCollection(arrayListOf<CommandModel.Request.TRcv.TRcvPallet>())
            } catch (e: Exception) {
                null
            }

            // These assignments overwrite the template copied from mCmdGrp3, so values edited on
            // the page take precedence.
            rcv.apply {
                this.tRcvPallet = tRcvPallet
                this.cfmTyp = cfmTyp
                this.copyBtn = copyBtn
                this.remark = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.remark

                rcvDate = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvDate

                // A non-empty existing rcvNo is kept. A null or empty one becomes "TEMP" only when
                // the department's runNoFlag is "Y", and otherwise it is sent as null. For
                // example, rcvNo "" with runNoFlag "Y" gives "TEMP".
                var runNoFlag = paramRequest.xMDepObj?.runNoFlag
                rcvNo = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvNo.run {
                    if (this != null && this.isNotEmpty())
                        this
                    else if (runNoFlag == "Y")
                        "TEMP"
                    else
                        null
                }
                finUpdStkTypId =
                    ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.finUpdStkTypId
                rcvOrdRefId = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefId
                rcvOrdRefTypIdx =
                    ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefTypIdx
                allocDepId = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.allocDepId
                saleJobId = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.saleJobId
                palletTypIdx = ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.palletTypIdx
                this.tRcvProd = tRcvProd
            }

            // The header list is replaced by a one-element list, which drops any tRcv entries that
            // came from the grp1 copy.
            paramRequest.tRcv = arrayListOf()
            paramRequest.tRcv?.add(rcv)

            // Deletions are attached only when rcvProdDelete is non-empty. Only each deleted
            // entry's tRcvProd part is serialized for the product list.
            if ((ReceiveSingleton.instance?.currentPageData?.rcvProdDelete?.size ?: 0) > 0) {

                val prodDeleteJson = gsonCreate().toJson(
                    ReceiveSingleton.instance?.currentPageData?.rcvProdDelete?.map { it?.tRcvProd }
                )
                var prodDelete = try {
                    gsonCreate().fromJson(prodDeleteJson, Array<CommandModel.Request.TRcvProdDelete>::class.java)
                } catch (e: Exception) {
                    null
                }
                var arrProdDelete = arrayListOf<CommandModel.Request.TRcvProdDelete>()
                prodDelete?.toCollection(arrProdDelete)
                paramRequest.tRcvProdDelete = arrProdDelete

                // Lots from every deleted product are merged into one flat list. Entries whose lot
                // list is null add nothing.
                var lstrcvProdLotDelete = mutableListOf<CmdGrp3Model.Response.TRcvProdLot?>()
                ReceiveSingleton.instance?.currentPageData?.rcvProdDelete?.map { it?.tRcvProdLot }
                    ?.forEach {
                        if (it != null) {
                            lstrcvProdLotDelete.addAll(it)
                        }
                    }

                // The lot-deletion list is set only when at least one lot was collected, so
                // otherwise it stays as copied from the grp1 base.
                if (lstrcvProdLotDelete.size > 0) {
                    val prodLotDeleteJson = gsonCreate().toJson(lstrcvProdLotDelete)
                    var prodLotDelete = try {
                        gsonCreate().fromJson(
                            prodLotDeleteJson,
                            Array<CommandModel.Request.TRcvProdLotDelete>::class.java
                        )
                    } catch (e: Exception) {
                        null
                    }
                    var arrProdLotDelete = arrayListOf<CommandModel.Request.TRcvProdLotDelete>()
                    prodLotDelete?.toCollection(arrProdLotDelete)
                    paramRequest.tRcvProdLotDelete = arrProdLotDelete
                }
            }

            // Pallet deletions follow the same rule. If the parse fails, tRcvPalletDelete is set
            // to null rather than left as the base value.
            if ((ReceiveSingleton.instance?.currentPageData?.rcvPalletDelete?.size ?: 0) > 0) {
                val palletDeleteJson = gsonCreate().toJson(
                    ReceiveSingleton.instance?.currentPageData?.rcvPalletDelete
                )
                paramRequest.tRcvPalletDelete = try {
                    gsonCreate().fromJson(palletDeleteJson, Array<CommandModel.Request.TRcvPalletDelete>::class.java)
                            ?.toCollection(arrayListOf<CommandModel.Request.TRcvPalletDelete>())
                } catch (e: Exception) {
                    null
                }
            }

            ReceiveApi().command(activity, paramRequest, object :
                ApiAlertActivityListener<CommandModel.Response>(activity, tag) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    onNext(data, true)
                }

                override fun alertMessage(
                    oResponse: ServiceResponse,
                    data: CommandModel.Response?,
                    title: String?,
                    message: String?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?,
                    alertType: String?
                ) {
                    // The caller is notified before the base handling, so its callback runs even
                    // if the base method then shows a dialog.
                    onNext(data, false)

                    super.alertMessage(
                        oResponse,
                        data,
                        title,
                        message,
                        responseAlert,
                        cmdGrp3,
                        alertType
                    )
                }
            })
        } else {
            // onNext is not called here, so a caller waiting on the callback receives nothing.
            Toast.makeText(activity, "CmdGrp3 is null", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Sends a command built from the models given as arguments. All tRcv entries are copied, but
     * only the first gets mNewCfmTyp, which overwrites it even with null. onNext is called only on
     * success, because alertMessage is not overridden.
     */
    fun commandByGroup3(
        mCmdGrp3: CmdGrp3Model.Response?,
        mCmdGrp1: CmdGrp1Model.Response? = null,
        mNewCfmTyp: String? = null,
        tag: String,
        onNext: (data: CommandModel.Response?) -> Unit
    ) {
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        var paramRequest = try {
            gsonCreate().fromJson(cmdGrp1Json, CommandModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandModel.Request()
        paramRequest.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        // The whole tRcv list is copied. A null or unparsable value leaves mTRcv empty, and the
        // cfmTyp assignment below then does nothing.
        val rcvJson = gsonCreate().toJson(mCmdGrp3?.tRcv)
        var rcv = try {
            gsonCreate().fromJson(rcvJson, Array<CommandModel.Request.TRcv>::class.java)
        } catch (e: Exception) {
            null
        }
        var mTRcv = arrayListOf<CommandModel.Request.TRcv>()
        rcv?.toCollection(mTRcv)
        paramRequest.tRcv = mTRcv
        paramRequest.tRcv?.firstOrNull()?.cfmTyp = mNewCfmTyp
        ReceiveApi().command(activity, paramRequest, object :
            ApiAlertActivityListener<CommandModel.Response>(activity, tag) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CommandModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                onNext(data)
            }
        })

    }

    /**
     * Stores the response both as the current page's mCmdGrp1 and as mCmdGrp1Default, which
     * command later copies as the base of its request.
     */
    fun getCmdGrp1(tag: String, onNext: (data: CmdGrp1Model.Response?) -> Unit) {
        ReceiveApi().cmdGrp1(activity, CmdGrp1Model.Request(), object :
            ApiAlertActivityListener<CmdGrp1Model.Response>(activity, tag) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp1Model.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                ReceiveSingleton.instance?.currentPageData?.mCmdGrp1 = data
                ReceiveSingleton.instance?.mCmdGrp1Default = data
                onNext(data)
            }
        })
    }

    /**
     * rcvTd goes to the ReceiveApi constructor, and the request is sent with default fields. The
     * result is passed on but not stored, while command reads currentPageData.mCmdGrp3.
     */
    fun getCmdGrp3(rcvTd:Int? = null, tag: String, onNext: (data: CmdGrp3Model.Response?) -> Unit) {
        var request = CmdGrp3Model.Request()
        ReceiveApi(rcvTd).cmdGrp3(activity, request, object :
            ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tag){
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                onNext(data)
            }
        })
    }

    /**
     * Fetches the pallet type lookup list and hands it to onNext only on success. Nothing is
     * cached.
     */
    fun getLookupTRcvPalletTypIdx(
        tag: String,
        onNext: (data: Array<LookupTRcvPalletTypModel.Response>?) -> Unit
    ) {
        ReceiveApi().lookupTRcvPalletTypIdx(activity, LookupTRcvPalletTypModel.Request(), object :
            ApiAlertActivityListener<Array<LookupTRcvPalletTypModel.Response>>(activity, tag) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTRcvPalletTypModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                onNext(data)
            }
        })
    }

    /**
     * Same call as getCmdGrp3, except the request sets viewMode to 0 and sends an empty
     * controlSessionRequest list instead of the defaults.
     */
    fun getViewCmdGrp3(rcvTd:Int,tag: String, onNext: (data: CmdGrp3Model.Response?) -> Unit) {
        var request = CmdGrp3Model.Request().apply {
            viewMode = 0
            controlSessionRequest = arrayListOf()
        }

        ReceiveApi(rcvTd).cmdGrp3(activity, request, object :
            ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tag) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: CmdGrp3Model.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                onNext(data)
            }
        })
    }

    /**
     * onNext runs as soon as start returns, not when the listing screen finishes. Any chosen
     * document has to come back through requestCode.
     */
    fun openDocumentList(requestCode: Int, onNext: () -> Unit) {
        start(ReceiveListingActivity::class.java, activity, requestCode)
        onNext()
    }

    fun vLookupOnhandAll(tag: String, onNext: (data: VLookupOnhandAllModel.Response?) -> Unit) {

        // The request is tagged with the receive module's id and filtered by the page's current
        // order reference.
        val request = VLookupOnhandAllModel.Request()
        val onhandAllRequest = VLookupOnhandAllModel.Request.VLookupOnhandAllRequest().apply {
            objId = Module.RECEIVE.id
            // The reference id is added only when trackOrdRefId already holds a list; the list
            // holds no nulls, so without a reference it stays empty.
            ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefId?.let {
                trackOrdRefId?.add(it)
            }
            // The type index is copied even when null, unlike the id, which is only added when
            // present.
            trackOrdRefTypIdx =
                ReceiveSingleton.instance?.currentPageData?.receive?.tRcv?.rcvOrdRefTypIdx
        }
        request.vLookupOnhandAllRequest = onhandAllRequest

        LookupMasterApi().vlookupOnhandAll(activity, request,
            object : ApiAlertActivityListener<VLookupOnhandAllModel.Response>(activity, tag) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: VLookupOnhandAllModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The response is cached as dataReferent, which clearDocumentRefReceive later
                    // resets to null.
                    ReceiveSingleton.instance?.currentPageData?.dataReferent = data
                    onNext(data)
                }
            })
    }
}
