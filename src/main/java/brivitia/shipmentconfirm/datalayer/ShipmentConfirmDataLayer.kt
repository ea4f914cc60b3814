package brivitia.shipmentconfirm.datalayer

import androidx.appcompat.app.AppCompatActivity
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupShipRefIdModel

/**
 * Loads and saves shipment confirmations for the screens of brivitia.shipmentconfirm. The
 * confirmation being edited is the current page of ShipmentConfirmSingleton; command and the
 * amount calculation read it from there.
 */
class ShipmentConfirmDataLayer(val activity: AppCompatActivity) {

    private fun getPage(): ShipmentConfirmSingleton.ShipmentPage? = ShipmentConfirmSingleton.instance.currentData

    // Get Command: an empty confirmation to start a new one
    fun getCmdGrp3(tag: String, onNext: (response: CmdGrp3Model.Response?) -> Unit) {
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = getPage()?.cmdGrp?.controlSessionRequest ?: ArrayList()
        ShipmentConfirmApi().cmdGrp3(activity, request, CmdGrp3Listener(tag, onNext))
    }

    // Get Command of a saved confirmation, taking its control session
    fun getCmdGrp3(shipCfmId: Int, tag: String, onNext: (response: CmdGrp3Model.Response?) -> Unit) {
        val request = CmdGrp3Model.Request()
        request.controlSessionRequest = (activity as? BaseActivity)?.controlSession ?: ArrayList()
        ShipmentConfirmApi(shipCfmId).cmdGrp3(activity, request, CmdGrp3Listener(tag, onNext))
    }

    // Get Command in view mode (no control session is taken)
    fun getViewCmdGrp3(shipCfmId: Int, tag: String, onNext: (response: CmdGrp3Model.Response?) -> Unit) {
        val request = CmdGrp3Model.Request()
        request.viewMode = 0
        ShipmentConfirmApi(shipCfmId).cmdGrp3(activity, request, CmdGrp3Listener(tag, onNext))
    }

    /**
     * Saves the current page's confirmation with the given status. The reference documents and
     * the short lines are numbered in list order, and the lines deleted since the last save go
     * with it.
     */
    fun command(cfmTyp: String, tag: String, onNext: (response: CommandModel.Response?) -> Unit) {
        val page = getPage()
        val mTShipCfmRequest = toRequest(page?.cmdGrp)
        mTShipCfmRequest?.cfmTyp = cfmTyp

        // A new confirmation carries its reference documents from the reference lookup.
        if (mTShipCfmRequest != null && mTShipCfmRequest.tShipDet.isNullOrEmpty()) {
            mTShipCfmRequest.tShipDet = page?.dataReferenceDetail?.mapIndexed { index, reference ->
                CommandModel.Request.TShipCfm.TShipDet(
                    shipId = reference.shipId ?: mTShipCfmRequest.shipId,
                    shipDetItem = index + 1,
                    itemNo = (index + 1).toDouble(),
                    shipRefId = reference.shipRefId,
                    shipRefAmt = reference.shipRefAmt
                )
            }
        }
        mTShipCfmRequest?.shortShipFlag = if (mTShipCfmRequest?.tShipCfmShort.isNullOrEmpty()) "N" else "Y"

        val request = CommandModel.Request()
        request.controlSessionRequest = page?.cmdGrp?.controlSessionRequest
        request.tShipCfm = arrayListOf()
        mTShipCfmRequest?.let { request.tShipCfm?.add(it) }
        request.tShipCfmShortDelete = page?.tShipCfmShortDelete ?: arrayListOf()
        request.tShipCfmShortLotDelete = page?.tShipCfmShortLotDelete ?: arrayListOf()

        ShipmentConfirmApi().command(activity, request, CommandListener(tag, onNext))
    }

    /**
     * Saves a loaded confirmation under a new status, with the short lines deleted on the view
     * screen. A null new status keeps none.
     */
    fun commandByGroup3(
        mCmdGrp3: CmdGrp3Model.Response?,
        mNewCfmTyp: String?,
        tag: String,
        tShipCfmShortDelete: ArrayList<CommandModel.Request.TShipCfmShortDelete>?,
        tShipCfmShortLotDelete: ArrayList<CommandModel.Request.TShipCfmShortLotDelete>?,
        onNext: (response: CommandModel.Response?) -> Unit
    ) {
        val mTShipCfmRequest = toRequest(mCmdGrp3)
        mTShipCfmRequest?.cfmTyp = mNewCfmTyp

        val request = CommandModel.Request()
        request.controlSessionRequest = mCmdGrp3?.controlSessionRequest
        request.tShipCfm = arrayListOf()
        mTShipCfmRequest?.let { request.tShipCfm?.add(it) }
        request.tShipCfmShortDelete = tShipCfmShortDelete ?: arrayListOf()
        request.tShipCfmShortLotDelete = tShipCfmShortLotDelete ?: arrayListOf()

        ShipmentConfirmApi().command(activity, request, CommandListener(tag, onNext))
    }

    /**
     * The reference documents of a shipment with their amounts and quantities.
     */
    fun getShipmentDocumentReference(tag: String, shipId: Int, onNext: (response: Array<LookupShipRefIdModel.Response>?) -> Unit) {
        ShipmentConfirmApi().lookupShipRefId(
            activity,
            LookupShipRefIdModel.Request(shipId),
            object : ApiAlertActivityListener<Array<LookupShipRefIdModel.Response>>(activity, tag) {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupShipRefIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    onNext(data)
                }
            })
    }

    /**
     * Amounts of the current page: what the references are worth, less the short or returned
     * goods (credit note) and the advance already received, is what is left to collect. The
     * pieces are those delivered. The results are stored on the confirmation too.
     */
    fun calNetRvAmountGrb3(textViewNetRvAmount: XTextView?, textViewTotalPcs: XTextView?) {
        val page = getPage()
        calNetRvAmountGrb3(page?.cmdGrp, textViewNetRvAmount, textViewTotalPcs, null, null, null)
    }

    fun calNetRvAmountGrb3(
        mCmdGrp3: CmdGrp3Model.Response?,
        textViewNetRvAmount: XTextView?,
        textViewTotalPcs: XTextView?,
        textViewAmount: XTextView?,
        textViewCnAmount: XTextView?,
        textViewArAmount: XTextView?
    ) {
        val tShipCfm = mCmdGrp3?.tShipCfm
        val amount = tShipCfm?.shipRefAmt ?: 0.0
        val arAmount = tShipCfm?.arAdvNoInvBfAmt ?: 0.0
        val cnAmount = tShipCfm?.tShipCfmShort?.sumOf {
            it?.shortShipAmt ?: ((it?.shortShipQty ?: 0.0) * (it?.shipNetSalePrice ?: 0.0))
        } ?: 0.0
        val netRvAmount = amount - cnAmount - arAmount
        tShipCfm?.saleCnAmt = cnAmount
        tShipCfm?.netRvAmt = netRvAmount

        textViewAmount?.text = toAmountFormat(amount)
        textViewCnAmount?.text = toAmountFormat(cnAmount)
        textViewArAmount?.text = toAmountFormat(arAmount)
        textViewNetRvAmount?.text = toAmountFormat(netRvAmount)

        if (textViewTotalPcs != null) {
            val shortQty = tShipCfm?.tShipCfmShort?.sumOf { it?.shortShipQty ?: 0.0 } ?: 0.0
            val totalQty = getPage()?.dataReferenceDetail?.sumOf { it.sumQty ?: 0.0 } ?: 0.0
            textViewTotalPcs.text = toQtyFormat(totalQty - shortQty)
        }
    }

    /**
     * The confirmation header and its lines in the command's shape, matched by JSON names. Short
     * lines are numbered 1, 2, … and their lots 1, 2, … within each line.
     */
    private fun toRequest(mCmdGrp3: CmdGrp3Model.Response?): CommandModel.Request.TShipCfm? {
        val tShipCfm = mCmdGrp3?.tShipCfm ?: return null
        val request = try {
            gsonCreate().fromJson(gsonCreate().toJson(tShipCfm), CommandModel.Request.TShipCfm::class.java)
        } catch (e: Exception) {
            null
        }
        var itemNo = 1.0
        request?.tShipCfmShort?.forEach { short ->
            short.itemNo = itemNo
            itemNo += 1
            var lotItemNo = 1.0
            short.tShipCfmShortLot?.forEach { lot ->
                lot.itemNo = lotItemNo
                lotItemNo += 1
            }
        }
        return request
    }

    private fun toAmountFormat(value: Double): String {
        return try {
            val format = DecimalFormat("#,##0.00")
            format.roundingMode = RoundingMode.HALF_UP
            format.format(value)
        } catch (e: Exception) {
            ""
        }
    }

    private fun toQtyFormat(value: Double): String {
        return try {
            val format = DecimalFormat("#,###.##")
            format.roundingMode = RoundingMode.HALF_UP
            format.format(value)
        } catch (e: Exception) {
            ""
        }
    }

    private inner class CmdGrp3Listener(tag: String, private val onNext: (CmdGrp3Model.Response?) -> Unit) :
        ApiAlertActivityListener<CmdGrp3Model.Response>(activity, tag) {
        override fun alertSuccess(oResponse: ServiceResponse, data: CmdGrp3Model.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
            onNext(data)
        }
    }

    private inner class CommandListener(tag: String, private val onNext: (CommandModel.Response?) -> Unit) :
        ApiAlertActivityListener<CommandModel.Response>(activity, tag) {
        override fun alertSuccess(oResponse: ServiceResponse, data: CommandModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
            onNext(data)
        }
    }
}
