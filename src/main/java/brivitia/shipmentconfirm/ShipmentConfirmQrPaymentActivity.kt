/*
 * Shows a payment QR for the net amount of the shipment confirm in ShipmentConfirmSingleton and
 * waits for the payment. initial formats the amount and calls genQr, which asks the server for the
 * QR and its references, stores the references in the singleton, draws the QR at screen width and
 * starts inquiryTransBillPayment. That call sums the reported payments and repeats every 5 seconds
 * through durationHandler until the sum reaches netRvAmt, then runs command. isPolling and
 * clearing durationHandler stop the loop on back, destroy or manual confirmation. After 60 seconds
 * a manual confirm link appears; the success dialog leads to the summary screen, whose return ends
 * in finishAll.
 */
package brivitia.shipmentconfirm

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.qr.GenerateQr
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmDataLayer
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.GenerateQrModel
import brivitia.shipmentconfirmapi.InquiryTransBillPaymentModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi


/**
 * Request codes. The value 1 of REQ_PAYMENT_REFERENCE is the literal code setWidgetEvent passes;
 * onActivityResult acts only on REQ_SUMMARY_VIEW.
 */
private const val REQ_PAYMENT_REFERENCE = 1
private const val REQ_SUMMARY_VIEW = 2

/**
 * The listeners and the dialog handlers below use the same tag text as literals.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_IN_QUERY_TRANS_BILL = "TAG_IN_QUERY_TRANS_BILL"
private const val TAG_GEN_QR = "TAG_GEN_QR"



class ShipmentConfirmQrPaymentActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertIntervalDialog.Listener.OnDialogDismiss {
    /**
     * Last answer of generate QR. inquiryTransBillPayment reads the biller and references from it
     * and does nothing while it is null.
     */
    var qrResponse: GenerateQrModel.Response? = null
    /**
     * Holds only the polling callbacks, so removeCallbacksAndMessages(null) on it cancels a
     * pending inquiry. The 60-second reveal is posted on a separate Handler and is not cancelled
     * by it.
     */
    var durationHandler = Handler()
    /**
     * When false, a late inquiry answer is ignored; it is saved in the bundle so a recreated
     * screen keeps the state.
     */
    private var isPolling = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_qr_payment)
        setDefaultToolbar(getString(R.string.pay))
        setWidgetEvent()

        // Also runs on a recreated activity (e.g. after rotation), whose views start empty and
        // whose predecessor stopped polling at destroy; polling that had ended stays ended.
        isPolling = savedInstanceState?.getBoolean("SS_IS_POLLING") ?: true
        initial()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("SS_IS_POLLING", isPolling)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Clears the flag and any pending inquiry before teardown, so no query fires into a destroyed
     * activity.
     */
    override fun onDestroy() {
        isPolling = false
        durationHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }


    /**
     * Runs the CONFIRM command under a progress dialog. The callback shows the success dialog with
     * the first entry's shipCfmNo, or an empty text; its dismissal opens the summary screen.
     */
    fun command() {

        showLoadingProgress(supportFragmentManager)
        ShipmentConfirmDataLayer(this).command(Status.Type.CONFIRM.no, "TAG_API_COMMAND") {
            dismissLoadingProgress(supportFragmentManager)
            val cfm = it?.tShipCfm?.firstOrNull()

            AlertIntervalDialog.Builder(
                "",
                getString(R.string.shipment_confirm_successfully),
                cfm?.shipCfmNo ?: ""
            )
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }
    }

    /**
     * Shows the net amount after the currency code and starts QR generation. Example: 1234567.891
     * formats as "1,234,567.89", 1000.0 as "1,000" and 1234.5 as "1,234.5".
     */
    private fun initial() {
        val netRvAmt = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.netRvAmt
        // Formatting fails for a missing amount, which then shows as empty
        val amountText = try {
            val format = DecimalFormat("#,###.##")
            format.roundingMode = RoundingMode.HALF_UP
            format.format(netRvAmt)
        } catch (e: Exception) {
            ""
        }
        findViewById<XTextView>(R.id.textView_Paid_Amount).text =
            getString(R.string.currency_code) + amountText
        genQr()
    }

    /**
     * Requests a QR for netRvAmt, with the API built for the current shipCfmId. Only success is
     * handled here. An error dismissal or connection loss under TAG_GEN_QR still reveals the
     * manual confirm link after 60 s, and the connection-lost right button calls genQr again.
     */
    private fun genQr() {

        ShipmentConfirmApi(ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipCfmId).generateQr(
            this,
            GenerateQrModel.Request().apply {
                amount = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.netRvAmt
            }, object : ApiAlertActivityListener<GenerateQrModel.Response>(this, "TAG_GEN_QR") {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: GenerateQrModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    qrResponse = data
                    val ref1 = StringBuilder().append(getString(R.string.reference_1_colon)).append(qrResponse?.generateQr?.reference1).toString()
                    val ref2 = StringBuilder().append(getString(R.string.reference_2_colon)).append(qrResponse?.generateQr?.reference2).toString()
                    findViewById<XTextView>(R.id.textView_ref_1).text = ref1
                    findViewById<XTextView>(R.id.textView_ref_2).text = ref2

                    // Copies the references onto the shared tShipCfm for the rest of the flow; the
                    // inquiry reads its values from qrResponse.
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.billPaymentRef1 =
                        qrResponse?.generateQr?.reference1
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.billPaymentRef2 =
                        qrResponse?.generateQr?.reference2
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.billPaymentRef3 =
                        qrResponse?.generateQr?.reference3

                    // Without QR text, nothing is drawn and polling never starts; only the delayed
                    // manual confirm remains.
                    if (!data?.generateQr?.qrCode.isNullOrEmpty()) {
                        val displayMetrics = DisplayMetrics()
                        windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                        // The screen width in pixels is passed as the size for the QR bitmap.
                        val displayWidth = displayMetrics.widthPixels
                        val bitmapQRCode = GenerateQr().encodeQRCodeBitmap(
                            data?.generateQr?.qrCode ?: "",
                            displayWidth
                        )
                        findViewById<XImageView>(R.id.imageView_QRCode).setImageBitmap(bitmapQRCode)

                        inquiryTransBillPayment()
                    }


                    // Show the confirm payment option after a minute
                    Handler().postDelayed({
                        findViewById<XTextView>(R.id.textView_1).visibility = View.VISIBLE
                        findViewById<XTextView>(R.id.textView_2).visibility = View.VISIBLE
                        findViewById<XTextView>(R.id.textView_Confirm_Payment).visibility =
                            View.VISIBLE
                    }, 60000)
                }
            })
    }

    /**
     * Asks for the payments made against the QR's biller and references since the shipment
     * confirm's cDate. The amount is netRvAmt, and terminal carries reference3. Each answer either
     * ends polling and confirms, or schedules the next query.
     */
    fun inquiryTransBillPayment() {
        if (qrResponse == null)
            return

        ShipmentConfirmApi().inquiryTransBillPayment(
            this,
            InquiryTransBillPaymentModel.Request().apply {
                amount = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.netRvAmt
                biller = qrResponse?.generateQr?.billerId
                reference1 = qrResponse?.generateQr?.reference1
                reference2 = qrResponse?.generateQr?.reference2
                terminal = qrResponse?.generateQr?.reference3
                isSummary = false
                dateFrom = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.cDate
            },
            object : ApiAlertActivityListener<InquiryTransBillPaymentModel.Response>(
                this,
                "TAG_IN_QUERY_TRANS_BILL"
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: InquiryTransBillPaymentModel.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // An answer arriving after polling was stopped by back, destroy or manual
                    // confirmation does nothing.
                    if (!isPolling) return
                    var paid = BigDecimal.ZERO
                    // Each entry's amount is summed as a BigDecimal, with a missing amount
                    // counting as 0. Example: entries of 300.0 and 200.5 give 500.5, which meets a
                    // netRvAmt of 500.5 and ends polling.
                    data?.inquiryTransBillPayment?.forEach { paid += (it?.amount ?: 0.00).toBigDecimal() }
                    val netRvAmt = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.netRvAmt

                    // Polling stops when the summed amount reaches netRvAmt. A partial payment
                    // queries again after 5 seconds.
                    if (netRvAmt != null && paid >= netRvAmt.toBigDecimal()) {
                        isPolling = false
                        durationHandler.removeCallbacksAndMessages(null)
                        command()
                    } else {
                        durationHandler.postDelayed({ inquiryTransBillPayment() }, 5000)
                    }
                }

            })
    }


    private fun setWidgetEvent() {
        findViewById<XTextView>(R.id.textView_Confirm_Payment).setOnClickListener(object :
            OnSingleClickListener() {
            // Manual confirmation stops polling and opens the proof-of-payment screen with request
            // code 1.
            override fun onSingleClick(v: View) {

                isPolling = false
                durationHandler.removeCallbacksAndMessages(null)
                start(ShipmentConfirmProofOfQrPaymentActivity::class.java, this@ShipmentConfirmQrPaymentActivity, 1)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning from the summary screen closes the flow, whatever its result code.
        if (requestCode == REQ_SUMMARY_VIEW) {
            finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", true))
        }
    }

    /**
     * Stops polling before leaving so no query is sent after the screen is gone.
     */
    override fun onBackPressed() {
        isPolling = false
        durationHandler.removeCallbacksAndMessages(null)
        super.onBackPressed()
    }

    /**
     * The success dialog's dismissal opens the summary screen for the singleton's shipCfmId. The
     * !! throws when that id is null.
     */
    override fun onAlertIntervalDialogDismissClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                start(
                    ShipmentConfirmSummaryViewDocumentActivity.newInstance(
                        this,
                        ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipCfmId!!
                    ),
                    this, REQ_SUMMARY_VIEW
                )
            }
        }
    }

    /**
     * When the generate-QR error dialog is dismissed, the manual confirm link still appears after
     * 60 s, so payment can be confirmed without a QR.
     */
    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag ?: return) {
            "TAG_GEN_QR" -> {
                Handler().postDelayed({
                    findViewById<XTextView>(R.id.textView_1).visibility = View.VISIBLE
                    findViewById<XTextView>(R.id.textView_2).visibility = View.VISIBLE
                    findViewById<XTextView>(R.id.textView_Confirm_Payment).visibility = View.VISIBLE
                }, 60000)
            }
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_GEN_QR" -> {
                Handler().postDelayed({
                    findViewById<XTextView>(R.id.textView_1).visibility = View.VISIBLE
                    findViewById<XTextView>(R.id.textView_2).visibility = View.VISIBLE
                    findViewById<XTextView>(R.id.textView_Confirm_Payment).visibility = View.VISIBLE
                }, 60000)
            }
        }
    }

    /**
     * Retries by tag. The command and QR generation run again at once. The inquiry is rescheduled
     * after 5 s on durationHandler, so stopping polling clears it too.
     */
    override fun onApiAlertDialogConnectionLostRightClick(
        v: View?,
        tag: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_API_COMMAND" -> {
                command()
            }
            "TAG_GEN_QR" -> {
                genQr()
            }
            "TAG_IN_QUERY_TRANS_BILL" -> {
                durationHandler.postDelayed({ inquiryTransBillPayment() }, 5000)
            }
        }
    }
}
