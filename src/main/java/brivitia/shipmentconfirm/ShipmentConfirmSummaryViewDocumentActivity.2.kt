/*
 * Shows a summary of a shipment confirmation document. It reads a summary model and a wallet
 * payment transaction from the launching intent and shows their reference, store name and
 * description. Confirm dialogs, activity results and button taps all read the shared state held by
 * ShipmentConfirmSingleton and act on it. A pay-later confirmation sends a group-3 command, an
 * edit result sends a set-edit call, and a QR payment result clears the wallet partial and extra
 * flags.
 */
package brivitia.shipmentconfirm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import brivitia.shipmentconfirm.databinding.ActivityShipmentConfirmSummaryViewDocumentBinding
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model

class ShipmentConfirmSummaryViewDocumentActivity : BaseActivity(), RequestTag.ShipmentConfirmApiTag {

    private lateinit var binding: ActivityShipmentConfirmSummaryViewDocumentBinding

    /**
     * Proof-of-delivery data handed to the real-time delivery screen each time it is opened from
     * here.
     */
    private var lastSeeProofOfDeliveryData: String? = null
    private var lastSeeProofOfDeliveryArrData: ArrayList<SeeProofOfDeliveryDataArr>? = null

    /**
     * Assigned in initInstance during onCreate, so reading it earlier throws an
     * uninitialized-property exception.
     */
    private lateinit var lastSummaryData: SummaryDataModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityShipmentConfirmSummaryViewDocumentBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initInstance(savedInstanceState)
    }

    private fun initInstance(savedInstanceState: Bundle?) {
        R.anim.slide_in_right.overridePendingTransitionEnterActivity()
        setRoundDotImageViewLoadWhite()

        // The nullable cast lets a missing extra reach orEmpty() instead of failing the cast.
        lastSummaryData = (intent.getSerializableExtra(Code.BUNDLE_DATA) as SummaryDataModel?).orEmpty()
        // The cast is non-null, so a missing or differently typed extra throws here and onCreate
        // cannot finish.
        val wPaymentQRTnx = intent.getSerializableExtra(Code.BUNDLE_OBJECT) as WalletPayment.WalletPaymentTnx

        lastSummaryData.apply {
            // The transaction ID replaces the summary's reference before display, so the reference
            // shown always comes from the wallet transaction.
            refTransactionReference = wPaymentQRTnx.tranID

            textViewTransactionReference.text = refTransactionReference
            textViewStoreName.text = refStoreName
            textViewTransactionTitle.text = wPaymentQRTnx.paymentDesc
        }
    }

    override fun onResponseSuccess(tag: String, response: ResponseContainer<Any>) {
    }

    override fun onResponseFailure(tag: String, response: ResponseContainer<Any>) {
        when (tag) {
        }
    }

    override fun onDialogConfirm(result: Any?, tag: String?, requestData: Any?, requestReferenceId: String?) {
        when (tag) {
            TAG_DIALOG_CONFIRM -> {
                // Any result that is not a String, including null, makes this cast throw.
                when (result as String) {
                    Code.BUNDLE_CONFIRM -> {
                        ShipmentConfirmSingleton.getData().apply {
                            // The first true branch wins, so pay-later is checked before the
                            // document types. For example, isPayLater and isClearDoc both true
                            // still calls callApiCommand.
                            when {
                                isPayLater -> {
                                    callApiCommand()
                                }
                                // Comparing with true sends a null isPayNow down the other
                                // conditions, as if it were false.
                                isPayNow == true || isWalletExtra || isWalletPartial || isPayCash -> {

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
                }
            }
        }
    }

    override fun onActivityResult(reqCode: Int, resCode: Int, data: Intent?) {
        when (reqCode) {
            REQ_CALL_FOR_EDIT -> {
                when (resCode) {
                    Activity.RESULT_OK -> {
                        callApiForSetEdit()
                    }
                }
            }

            REQ_REFERENCE_ITEM_DETAIL -> {
                when (resCode) {
                    Activity.RESULT_OK -> {

                    }
                }
            }

            REQ_QR_PAYMENT -> {
                // copy keeps every other field and resets only the two wallet flags. This runs for
                // any result code.
                ShipmentConfirmSingleton.setData(
                    ShipmentConfirmSingleton.getData().copy(
                        isSetWalletPartial = false,
                        isSetWalletExtra = false,
                    )
                )
            }
        }
    }

    fun onSeeProofOfDeliveryRealTime(v: View) {
        // Clear-doc takes priority over short-ship, then return-ship. With isClearDoc and
        // isShortShip both true, tClearDocLst is used. No matching flag gives an empty list, and
        // null entries are dropped.
        val prodLst = ArrayList(ShipmentConfirmSingleton.getData().let { data ->
            when {
                data.isClearDoc -> data.tClearDocLst
                data.isShortShip -> data.tShipCfmLst
                data.isReturnShip -> data.tReturnCfmLst
                else -> null
            }
        }.orEmpty().filterNotNull())

        StockAppointDeliveryRealTimeActivity.startForResult(
            this@ShipmentConfirmSummaryViewDocumentActivity,
            REQ_SEE_PROOF_OF_DELIVERY,
            BaseShipConfirm.CMD_GROUP,
            lastSeeProofOfDeliveryData,
            lastSeeProofOfDeliveryArrData,
            prodLst,
        )
    }

    fun onProofOfPaymentOrQR(v: View) {
    }

    private fun callApiForSetEdit() {
        ShipmentConfirmSingleton.getData().apply {
            // Null fields are sent as empty strings. The tag ends with cmdRef, which ties the
            // response to this command reference.
            ShipConfirmApi.callCmdGroup3ForSetEdit2(
                customerCode = rprsCustIDXShow ?: "",
                revisionText = commentText ?: "",
                ref1Text = ref1Text ?: "",
                ref2Text = ref2Text ?: "",
                docCurrencyCode = docCurCurrencyCode ?: "",
                cmdRef = cmdRef ?: "",
                callTag = TAG_API_CMD_GROUP3_FOR_SET_EDIT + ShipmentConfirmSingleton.getData().cmdRef
            )
        }
    }

    private fun callApiCommand() {
        ShipmentConfirmSingleton.getData().apply {
            // When oCmdGrp3 is null, all seven confirmation fields are set to null.
            val cmdGrp3Model = CmdGrp3Model().apply {
                cfmExpName = oCmdGrp3?.cfmExpName
                cfmExpTel = oCmdGrp3?.cfmExpTel
                cfmExpAddr = oCmdGrp3?.cfmExpAddr
                cfmExpIDCard = oCmdGrp3?.cfmExpIDCard
                cfmLatitude = oCmdGrp3?.cfmLatitude
                cfmLongitude = oCmdGrp3?.cfmLongitude
                cfmSignature = oCmdGrp3?.cfmSignature

                // The explicit getData() call is needed because, inside CmdGrp3Model.apply, an
                // unqualified isClearDoc would name the model's own property, not the singleton's.
                isClearDoc = ShipmentConfirmSingleton.getData().isClearDoc
                isShortShip = ShipmentConfirmSingleton.getData().isShortShip
                isReturnShip = ShipmentConfirmSingleton.getData().isReturnShip
                isPayLater = ShipmentConfirmSingleton.getData().isPayLater
                isPayNow = ShipmentConfirmSingleton.getData().isPayNow
                isPayCash = ShipmentConfirmSingleton.getData().isPayCash
            }

            ShipConfirmApi.callCmdGroup3(
                cmdGrp3Model, TAG_API_CMD_COMMAND + ShipmentConfirmSingleton.getData().cmdRef
            )
        }
    }

}
