/*
 * Shows the summary of one shipment confirmation taken from ShipmentConfirmSingleton and drives
 * its command calls. On create the card is cleared and the reference detail is looked up by
 * cmdRef, and onResponseSuccess stores the reply in lastSummaryData and draws it. Confirming the
 * dialog sends either the plain command (pay later) or the before-QR command (pay now, top-up,
 * partial, cash). The plain command's success dialog in turn sends the before-QR command, whose
 * reply opens the document view, and returning from that view with RESULT_OK reloads the summary.
 * The singleton is read afresh at each step, so its cmdRef and flags must stay set while this
 * screen lives.
 */
package brivitia.shipmentconfirm

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import java.io.Serializable
import brivitia.shipmentconfirm.databinding.ActivityShipmentConfirmSummaryBinding
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model

class ShipmentConfirmSummaryActivity : BaseActivity(), RequestTag.ShipmentConfirmApiTag,
    RequestTag.WalletPaymentApiTag {

    private lateinit var binding: ActivityShipmentConfirmSummaryBinding
    /**
     * Last reference-detail reply; null until the first lookup succeeds. onBackPressed, onSeeMore
     * and the receipt path read its ShipConfirm, and a failed lookup or null body keeps the
     * previous value.
     */
    private var lastSummaryData: ShipmentConfirmSummary? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShipmentConfirmSummaryBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initInstance(savedInstanceState)
    }

    private fun initInstance(savedInstanceState: Bundle?) {
        R.anim.slide_in_right.overridePendingTransitionEnterActivity()
        setRoundDotImageViewLoadWhite()

        // Clears the card so no stale text shows before the lookup reply fills it.
        card {
            textViewReference.text = null
            textViewTaxId.text = null
            textViewStoreName.text = null
            textViewSoldToCustNameShipToCustName.text = null
            textViewDeliveryAddress.text = null
        }

        callApiRefData()
    }

    override fun onBackPressed() {
        // With typCfm set, back returns the current ShipConfirm as RESULT_OK instead of the
        // default back. When isPayLater is exactly "N", the press is ignored and the user stays
        // here. Any other value, including null when no summary has loaded, finishes with that
        // data, which may itself be null.
        if (ShipmentConfirmSingleton.getData().typCfm != null) {
            if (lastSummaryData?.ShipConfirm?.isPayLater == "N") {
                //Customer not able to cancel info at this stage
            } else {
                val intent4Back = Intent()
                intent4Back.putExtra(Code.BUNDLE_DATA, lastSummaryData?.ShipConfirm)
                setResult(RESULT_OK, intent4Back)
                finish()
            }
        } else {
            super.onBackPressed()
        }
    }

    private fun callApiRefData() {
        val data = ShipmentConfirmSingleton.getData()
        // The reply comes back to onResponseSuccess under
        // TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP.
        ShipConfirmApi.shipmentConfirmRefDtailLookup(
            data.cmdRef,
            ReferenceActivity.SCAN_TYPE_CONFIRM,
            TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP
        )
    }

    override fun onResponseSuccess(tag: String, response: ResponseContainer<Any>) {
        when (tag) {
            TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP -> {
                // A null body is ignored, leaving the previous summary on screen.
                val responseData = response.getSuccessModelBody<ShipmentConfirmSummary>()
                if (responseData != null) {
                    lastSummaryData = responseData
                    setSummaryData(responseData)
                }
            }

            (TAG_API_COMMAND + ShipmentConfirmSingleton.getData().cmdRef) -> {

                // Command tags end with the cmdRef, so a reply matches only while the singleton
                // holds the same cmdRef; e.g. reference R1 gives TAG_API_COMMAND + "R1". The info
                // dialog's confirm returns as TAG_DIALOG_SAVE_SUCCESS and sends the before-QR
                // command.
                val bundle = Bundle().apply {
                    putString(Code.BUNDLE_NAME, EXCLNC)
                    putInt(Code.BUNDLE_LAYOUT, R.layout.dialog_save_with_name_success)
                    putString(Code.BUNDLE_TITLE, cmdSuccessText())
                }

                infoDialog(bundle, TAG_DIALOG_SAVE_SUCCESS)
            }
            (TAG_API_COMMAND_BEFORE_QR + ShipmentConfirmSingleton.getData().cmdRef) -> {
                // The before-QR reply opens the document view with the card's reference and store
                // text and the transaction id. That id falls back to cmdRef and then to an empty
                // string, and a null body opens nothing.
                val responseData = response.getSuccessModelBody<WalletPayment.WalletPaymentTnx>()
                if (responseData != null) {
                    val intent = Intent(this@ShipmentConfirmSummaryActivity, ShipmentConfirmSummaryViewDocumentActivity::class.java)
                    intent.putExtra(Code.BUNDLE_SELECTED_ITEM, cmdSuccessText())
                    intent.putExtra(Code.BUNDLE_DATA, SummaryDataModel(
                        textViewReference.text.toString(),
                        textViewStoreName.text.toString(),
                        responseData.tranID ?: (ShipmentConfirmSingleton.getData().cmdRef ?: ""),
                        false,
                    ))
                    intent.putExtra(Code.BUNDLE_OBJECT, responseData)
                    // Returning with RESULT_OK under REQ_SUMMARY_VIEW reloads the summary in
                    // onActivityResult.
                    startActivityForResult(intent, REQ_SUMMARY_VIEW)
                }
            }
        }
    }

    /**
     * A failed lookup changes nothing on screen, so the card stays blank or keeps the last
     * summary.
     */
    override fun onResponseFailure(tag: String, response: ResponseContainer<Any>) {
        when (tag) {
            TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP -> {

            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setSummaryData(summaryData: ShipmentConfirmSummary) {
        card {
            textViewReference.text = summaryData.ShipConfirm?.cmdRef
            textViewTaxId.text = summaryData.ShipConfirm?.rprsTaxID
            textViewStoreName.text = summaryData.ShipConfirm?.rprsCustIDXShow +
                    "\n" + summaryData.ShipConfirm?.rprsCustName

            textViewSoldToCustNameShipToCustName.text =
                summaryData.ShipConfirm?.sellCustName + " (" + summaryData.ShipConfirm?.sellCustCode + ")" +
                        "\n" +
                        summaryData.ShipConfirm?.deliveryCustName + " (" + summaryData.ShipConfirm?.deliveryCustCode + ")"

            textViewDeliveryAddress.text = summaryData.ShipConfirm?.rprsAddr + " " + summaryData.ShipConfirm?.rprsZipCode
        }

        // removeAllViews first, so a reload does not append a second set of rows.
        refLeftList.let { list ->
            list.removeAllViews()
            summaryData.UnionAllDetail?.forEachIndexed { i, item ->
                list.addView(TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // The first row keeps no start margin; each later row is indented by 64
                        // dp.
                        when (i) {
                            0 -> {
                            }
                            else -> {
                                marginStart = 64.dp
                            }
                        }
                    }
                    setTextViewScale(
                        view = this,
                        defStringId = R.string.col_ref_prod,
                        prefixSymbol = "·",
                        title = item?.prodIdXShow,
                        desString = "",
                        suffixSymbol = "\n"
                    )
                })
            }
        }

        refRightList.let { list ->
            list.removeAllViews()

            // Read once and shown in parentheses after every row's quantity, e.g. "X" gives "(X)";
            // a null or empty status shows nothing.
            val statusText = summaryData.GetWalletInfo?.confirmStatusName

            summaryData.UnionAllDetail?.forEachIndexed { i, item ->
                list.addView(TextView(this).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        when (i) {
                            0 -> {
                            }
                            else -> {
                                marginStart = 64.dp
                            }
                        }
                    }
                    setTextViewScale(
                        view = this,
                        defString = statusText?.let { if (it.isNotEmpty()) "($statusText)" else null },
                        title = item?.actualQty,
                        defStringId = R.string.empty,
                        suffixSymbol = "\n"
                    )
                })
            }
        }
    }

    /**
     * Picks the label from the singleton flags in a fixed order: pay later, pay now, top-up,
     * partial, cash, clear doc, short ship, return ship, else the generic payment text. If several
     * flags are set, the first match wins, e.g. pay later plus cash gives the pay-later label.
     * isPayNow is compared with true, so null counts as unset.
     */
    private fun cmdSuccessText(): String? {
        return when {
            ShipmentConfirmSingleton.getData().isPayLater -> getString(R.string.pay_later)
            ShipmentConfirmSingleton.getData().isPayNow == true -> getString(R.string.pay_now)
            ShipmentConfirmSingleton.getData().isWalletExtra -> getString(R.string.topup)
            ShipmentConfirmSingleton.getData().isWalletPartial -> getString(R.string.partial_pay)
            ShipmentConfirmSingleton.getData().isPayCash -> getString(R.string.cash)

            ShipmentConfirmSingleton.getData().isClearDoc -> getString(R.string.clear_doc)
            ShipmentConfirmSingleton.getData().isShortShip -> getString(R.string.short_ship)
            ShipmentConfirmSingleton.getData().isReturnShip -> getString(R.string.return_ship)

            else -> {
                getString(R.string.payment)
            }
        }
    }

    /**
     * BUNDLE_CONFIRM starts the command that matches the singleton's flags, and
     * BUNDLE_START_ACTIVITY opens the receipt for the transaction passed as requestData.
     */
    override fun onDialogConfirm(result: Any?, tag: String?, requestData: Any?, requestReferenceId: String?) {
        when (tag) {
            TAG_DIALOG_CONFIRM -> {
                // result must be a non-null String here; the cast throws otherwise.
                when (result as String) {
                    Code.BUNDLE_CONFIRM -> {
                        ShipmentConfirmSingleton.getData().apply {
                            // Checked in the same order as cmdSuccessText. Pay later sends the
                            // plain command, and pay now, top-up, partial and cash go through the
                            // before-QR command. Clear doc, short ship and return ship do nothing
                            // from this dialog.
                            when {
                                isPayLater -> {
                                    callApiCommand()
                                }
                                isPayNow == true || isWalletExtra || isWalletPartial || isPayCash -> {
                                    callApiCommandBeforeQr()
                                }

                                isClearDoc -> {

                                }
                                isShortShip -> {

                                }
                                isReturnShip -> {

                                }

                                else -> {

                                }
                            }
                        }
                    }

                    Code.BUNDLE_START_ACTIVITY -> {
                        when (requestData) {
                            is WalletPaymentTnx -> {
                                // A null or other-typed requestData skips this branch entirely.
                                startActivity(Intent(this, WalletPaymentReceiptActivity::class.java).apply {
                                    putExtra(Code.BUNDLE_DATA, requestData)
                                })

                                // Same rule as onBackPressed: with isPayLater "N" the screen stays
                                // open, otherwise it hands ShipConfirm back as RESULT_OK and
                                // finishes.
                                if (lastSummaryData?.ShipConfirm?.isPayLater == "N") {
                                    //Customer not able to cancel info at this stage
                                } else {
                                    setResult(RESULT_OK, Intent().apply {
                                        putExtra(Code.BUNDLE_DATA, lastSummaryData?.ShipConfirm)
                                    })
                                    finish()
                                }
                            }
                        }
                    }
                }
            }

            TAG_DIALOG_SAVE_SUCCESS -> {
                // Confirming the save-success dialog sends the before-QR command, so the pay-later
                // path also ends in it.
                callApiCommandBeforeQr()
            }
        }
    }

    /**
     * Only a RESULT_OK from the document view causes an action, a reload; QR payment shows a
     * dialog only on success, and proof-of-delivery results lead to no action.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQ_SUMMARY_VIEW -> {
                if (resultCode == Activity.RESULT_OK) {
                    callApiRefData()
                }
            }

            REQ_QR_PAYMENT -> {
                when (resultCode) {
                    ReceiveAmountActivity.RESULT_NO_ACTION -> {

                    }
                    ReceiveAmountActivity.RESULT_SCCEES -> {
                        // Cast to a nullable type, so missing data gives null; that value returns
                        // as requestData to the BUNDLE_START_ACTIVITY branch of onDialogConfirm.
                        val tnxData = data?.getSerializableExtra(Code.BUNDLE_DATA) as WalletPaymentTnx?

                        val bundle = Bundle().apply {
                            putString(Code.BUNDLE_NAME, EXCLNC)
                            putInt(Code.BUNDLE_LAYOUT, R.layout.dialog_show_receipt)
                            putString(Code.BUNDLE_TITLE, getString(R.string.str_payment_has_been_completed))
                            // An anonymous Serializable carries the negative-button label and its
                            // action flag to the dialog.
                            putSerializable(Code.BUNDLE_NEG_LABEL_ACTION, object : Serializable {
                                var negLabel = getString(R.string.str_receipt)
                                var negaLabelAction = false
                            })
                        }

                        confirmDialog(bundle, TAG_DIALOG_CONFIRM, tnxData)
                    }
                    ReceiveAmountActivity.RESULT_FAIL -> {

                    }
                }
            }

            REQ_SEE_PROOF_OF_DELIVERY -> {
                when (resultCode) {
                    ReceiveAmountActivity.RESULT_NO_ACTION -> {

                    }
                    ReceiveAmountActivity.RESULT_SCCEES -> {

                    }
                    ReceiveAmountActivity.RESULT_FAIL -> {

                    }
                }
            }
        }
    }

    /**
     * When the singleton's QR transaction carries an error text, it is shown in an alarm dialog
     * and the command is sent only after next is pressed; otherwise it is sent at once. Both
     * branches build the same CmdGrp3Model.
     */
    private fun callApiCommand() {
        ShipmentConfirmSingleton.getData().apply {
            if (wPaymentQRTnx != null && wPaymentQRTnx?.msgErrorTxt != null) {
                confirmAlarmDialog(
                    R.string.app_name,
                    ShipmentConfirmSingleton.getData().wPaymentQRTnx?.msgErrorTxt,
                    R.string.next,
                ) {
                    val data = ShipmentConfirmSingleton.getData()
                    // Copies the cfmExp fields, position and signature from oCmdGrp3 plus the
                    // action flags; a null oCmdGrp3 leaves every copied cfm field null.
                    val cmdGrp3Model = CmdGrp3Model().apply {
                        cfmExpName = data.oCmdGrp3?.cfmExpName
                        cfmExpTel = data.oCmdGrp3?.cfmExpTel
                        cfmExpAddr = data.oCmdGrp3?.cfmExpAddr
                        cfmExpIDCard = data.oCmdGrp3?.cfmExpIDCard
                        cfmLatitude = data.oCmdGrp3?.cfmLatitude
                        cfmLongitude = data.oCmdGrp3?.cfmLongitude
                        cfmSignature = data.oCmdGrp3?.cfmSignature

                        isClearDoc = data.isClearDoc
                        isShortShip = data.isShortShip
                        isReturnShip = data.isReturnShip
                        isPayLater = data.isPayLater
                        isPayNow = data.isPayNow
                        isPayCash = data.isPayCash
                    }

                    // The reply is routed by this cmdRef-suffixed tag to the save-success dialog
                    // in onResponseSuccess.
                    ShipConfirmApi.callCmdGroup3(
                        cmdGrp3Model,
                        TAG_API_COMMAND + ShipmentConfirmSingleton.getData().cmdRef
                    )
                }
            } else {
                val data = ShipmentConfirmSingleton.getData()
                val cmdGrp3Model = CmdGrp3Model().apply {
                    cfmExpName = data.oCmdGrp3?.cfmExpName
                    cfmExpTel = data.oCmdGrp3?.cfmExpTel
                    cfmExpAddr = data.oCmdGrp3?.cfmExpAddr
                    cfmExpIDCard = data.oCmdGrp3?.cfmExpIDCard
                    cfmLatitude = data.oCmdGrp3?.cfmLatitude
                    cfmLongitude = data.oCmdGrp3?.cfmLongitude
                    cfmSignature = data.oCmdGrp3?.cfmSignature

                    isClearDoc = data.isClearDoc
                    isShortShip = data.isShortShip
                    isReturnShip = data.isReturnShip
                    isPayLater = data.isPayLater
                    isPayNow = data.isPayNow
                    isPayCash = data.isPayCash
                }

                ShipConfirmApi.callCmdGroup3(
                    cmdGrp3Model,
                    TAG_API_COMMAND + ShipmentConfirmSingleton.getData().cmdRef
                )
            }
        }
    }

    /**
     * Builds the same model as callApiCommand but sends it with the phone number and cmdRef, each
     * replaced by an empty string when null; the reply opens the document view.
     */
    private fun callApiCommandBeforeQr() {
        val data = ShipmentConfirmSingleton.getData()
        val cmdGrp3Model = CmdGrp3Model().apply {
            cfmExpName = data.oCmdGrp3?.cfmExpName
            cfmExpTel = data.oCmdGrp3?.cfmExpTel
            cfmExpAddr = data.oCmdGrp3?.cfmExpAddr
            cfmExpIDCard = data.oCmdGrp3?.cfmExpIDCard
            cfmLatitude = data.oCmdGrp3?.cfmLatitude
            cfmLongitude = data.oCmdGrp3?.cfmLongitude
            cfmSignature = data.oCmdGrp3?.cfmSignature

            isClearDoc = data.isClearDoc
            isShortShip = data.isShortShip
            isReturnShip = data.isReturnShip
            isPayLater = data.isPayLater
            isPayNow = data.isPayNow
            isPayCash = data.isPayCash
        }

        ShipConfirmApi.callCmdGroup3BeforeReceiveAmt(
            cmdGrp3Model,
            data.getPhoneNo() ?: "",
            data.cmdRef ?: "",
            TAG_API_COMMAND_BEFORE_QR + ShipmentConfirmSingleton.getData().cmdRef
        )
    }

    fun onSeeMore(v: View) {
        // Does nothing until a summary has loaded.
        val selectedData = lastSummaryData ?: return
        // True only for "Y"; null or any other value gives false.
        val isPayLater = (selectedData.ShipConfirm?.isPayLater ?: "") == "Y"

        StockAppointDeliveryActivity.startForResult(
            activity = this@ShipmentConfirmSummaryActivity,
            reqCode = REQ_SEE_PROOF_OF_DELIVERY,
            title = BaseShipConfirm.CMD_GROUP,
            reference = selectedData.ShipConfirm?.cmdRefPK?.cmdRef,
            deliveryDate = selectedData.ShipConfirm?.deliveryEndDate,
            confirmExpenseName = selectedData.ShipConfirm?.cfmExpName,
            confirmExpenseSign = selectedData.ShipConfirm?.cfmSign,
            signPhotoList = selectedData.AllImageSrcLst,
            documentList = selectedData.OS_Attachment,
            hardCopyList = selectedData.OS_Attachment2,
            paymentMethod = selectedData.ShipConfirm?.isPayAtDesc,
            payRef = selectedData.ShipConfirm?.payRef,
            payAmt = selectedData.ShipConfirm?.payAmt?.toImportString2(),
            paymentCurrencyRate = selectedData.ShipConfirm?.cmdTranID,
            isPayLater = isPayLater,
            brCustId = selectedData.ShipConfirm?.rprsCustIDXShow,
            brCustName = selectedData.ShipConfirm?.rprsCustName,
            soldToCustId = selectedData.ShipConfirm?.sellCustName,
            shipToCustId = selectedData.ShipConfirm?.deliveryCustName,
            docRemark = selectedData.ShipConfirm?.docRemark
        )
    }

}
