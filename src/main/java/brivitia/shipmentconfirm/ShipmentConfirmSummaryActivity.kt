/*
 * Shows the confirmation held in the current page of ShipmentConfirmSingleton as a summary and
 * ends it in one of three ways. setUI reads the page's cmdGrp and reference list into the views
 * and the adapter. It runs on create and again when the reference item or proof-of-delivery screen
 * returns, so anything written into the shared page meanwhile shows up. The Save and Confirm
 * buttons open AlertDialog2 prompts. The right-button callback, keyed by dialog tag, then calls
 * command for a plain save or confirm, or commandBeforeQr when there is money to collect. A
 * successful command shows an AlertIntervalDialog, and dismissing it finishes the whole flow.
 */
package brivitia.shipmentconfirm

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.shipmentconfirm.adapter.ShipmentConfirmReferenceAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmDataLayer
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
/**
 * Request codes. onActivityResult reacts only to REQ_REFERENCE_ITEM_DETAIL and
 * REQ_SEE_PROOF_OF_DELIVERY, by redrawing.
 */
private const val REQ_REFERENCE_ITEM_DETAIL = 1
private const val REQ_QR_PAYMENT = 2
private const val REQ_SUMMARY_VIEW = 3
private const val REQ_SEE_PROOF_OF_DELIVERY = 4

private const val TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP = "TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP"
/**
 * Dialog tags tell onAlertDialog2ButtonRightClick which prompt a right-button click comes from.
 */
private const val TAG_DIALOG_CONFIRM = "TAG_DIALOG_CONFIRM"
/**
 * The command tags tell a plain save apart from the save made before the QR payment.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_API_COMMAND_BEFORE_QR = "TAG_API_COMMAND_BEFORE_QR"
private const val TAG_DIALOG_CONFIRM_PAYMENT = "TAG_DIALOG_CONFIRM_PAYMENT"
/**
 * Tag of the success dialog. Its dismissal in onAlertIntervalDialogDismissClick finishes all
 * screens.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

/**
 * The confirmation being made (the current page of ShipmentConfirmSingleton) before it is saved:
 * shipment, customer, reference documents and amounts. It is saved to pay later, confirmed when
 * there is nothing to collect, or saved and paid by QR.
 */
class ShipmentConfirmSummaryActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    companion object {
        /**
         * Builds an intent with no extras. The screen reads everything from
         * ShipmentConfirmSingleton, so the current page must be set before it is started.
         */
        fun newInstance(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, ShipmentConfirmSummaryActivity::class.java)
            return intent
        }
    }

    /**
     * Reads the singleton on every call instead of caching it, so changes to the shared page, such
     * as commandBeforeQr replacing its cmdGrp, are seen at once. Null when no current page is set.
     */
    private fun getPage(): ShipmentConfirmSingleton.ShipmentPage? = ShipmentConfirmSingleton.instance.currentData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_summary)
        setDefaultToolbar(getString(R.string.summary_confirm_shipment))
        setWidgetEvent()
        setUI()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Redraws whatever the resultCode, picking up anything the child screen wrote into the
            // shared page.
            REQ_REFERENCE_ITEM_DETAIL, REQ_SEE_PROOF_OF_DELIVERY -> setUI()
        }
    }

    private fun setUI() {
        // Every field falls back when the page, cmdGrp or tShipCfm is null: some views show "-"
        // and others get null text.
        val tShipCfm = getPage()?.cmdGrp?.tShipCfm
        findViewById<XTextView>(R.id.textView_Driver_Name)?.text = tShipCfm?.driverName ?: "-"
        findViewById<XTextView>(R.id.textView_Driver_Mobile_Number)?.text = tShipCfm?.driverMobile ?: "-"
        findViewById<XTextView>(R.id.textView_Ship_No)?.text = tShipCfm?.shipIdXShow
        findViewById<XTextView>(R.id.textView_Contact_Name)?.text = tShipCfm?.contactName
        findViewById<XTextView>(R.id.textView_Contact_Address)?.text = tShipCfm?.contactAddr ?: "-"
        findViewById<XTextView>(R.id.textView_Remark)?.text = tShipCfm?.remark
        // Counts dataReferenceDetail entries. For example, 3 entries show " 3 " followed by the
        // document label, and a missing list shows 0.
        findViewById<XTextView>(R.id.textView_Count_Ship_Ref)?.text = " ${getPage()?.dataReferenceDetail?.size ?: 0} ${getString(R.string.document)}"
        // The data layer computes the amounts and fills the RV, amount, CN and AR views. The
        // second view slot is passed as null.
        ShipmentConfirmDataLayer(this).calNetRvAmountGrb3(getPage()?.cmdGrp,
            findViewById<XTextView>(R.id.textView_RV_Amount),
            null,
            findViewById<XTextView>(R.id.textView_Amount),
            findViewById<XTextView>(R.id.textView_CN_Amount),
            findViewById<XTextView>(R.id.textView_AR_Amount))
        // Copies the RV view's text, so it must run after calNetRvAmountGrb3 has filled that view.
        findViewById<XTextView>(R.id.textView_Paid_Amount)?.text = findViewById<XTextView>(R.id.textView_RV_Amount)?.text
        // A cfmTyp that Status.fromNo cannot map, including null, is shown as NEW.
        findViewById<XStatus>(R.id.xStatus)?.setByType(Status.fromNo(tShipCfm?.cfmTyp) ?: Status.Type.NEW)
        // Here there is no QR proof card and no resend button, and Save and Confirm are always
        // visible.
        findViewById<XMaterialCardView>(R.id.cardView_ProofOfQrPayment)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
        // The isNothingToCollect rule decides both this label and, in setWidgetEvent, which prompt
        // the button opens.
        findViewById<XButton>(R.id.button_Confirm)?.text = if (isNothingToCollect()) getString(R.string.confirm) else getString(R.string.paid)
        setAdapter()
    }

    /**
     * Treats a missing page or netRvAmt as 0.0. For example, 0.0 or -5.0 means confirm without
     * payment, while 120.0 goes through QR payment.
     */
    private fun isNothingToCollect(): Boolean = (getPage()?.cmdGrp?.tShipCfm?.netRvAmt ?: 0.0) <= 0

    private fun setAdapter() {
        // If the layout has no list view, there is nothing to bind.
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView) ?: return
        val references = getPage()?.dataReferenceDetail ?: arrayOf()
        // The adapter is created once. Later calls swap its data and coreData in place and notify
        // it, which keeps the click listener.
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this, true)
            recyclerView.adapter = ShipmentConfirmReferenceAdapter(getPage()?.cmdGrp, references, true).apply {
                // A reference opens only when it has short lines.
                setOnItemClickListener { data ->
                    if (getPage()?.cmdGrp?.tShipCfm?.tShipCfmShort?.any { it?.shipRefId == data?.shipRefId } == true) {
                        // Passes the page's cmdGrp. REQ_REFERENCE_ITEM_DETAIL makes
                        // onActivityResult redraw on return.
                        start(ShipmentConfirmReferenceItemViewActivity.newInstance(this@ShipmentConfirmSummaryActivity, data?.shipRefId, getPage()?.cmdGrp),
                            this@ShipmentConfirmSummaryActivity, REQ_REFERENCE_ITEM_DETAIL)
                    }
                }
            }
        } else {
            (recyclerView.adapter as? ShipmentConfirmReferenceAdapter)?.apply {
                data = references
                coreData = getPage()?.cmdGrp
                notifyDataSetChanged()
            }
        }
    }

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save)?.setOnXClickListener {
            // A right-button click on this prompt saves with status NEW.
            AlertDialog2.Builder("", getString(R.string.need_to_save_the_document)).show(supportFragmentManager, "TAG_DIALOG_SAVE")
        }
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            // Checks the amount again at click time instead of relying on the label set in setUI.
            if (isNothingToCollect()) {
                AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document)).show(supportFragmentManager, TAG_DIALOG_CONFIRM)
            } else {
                AlertDialog2.Builder("", getString(R.string.need_to_confirm_paid)).show(supportFragmentManager, TAG_DIALOG_CONFIRM_PAYMENT)
            }
        }
        findViewById<XMaterialCardView>(R.id.cardView_ProofOfDelivery)?.setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // Passes the stored delivery picture group. Returning redraws the summary.
                start(ShipmentConfirmProofOfDeliveryViewActivity.newInstance(this@ShipmentConfirmSummaryActivity, getPage()?.cmdGrp?.tShipCfm?.rcvGrpPict),
                    this@ShipmentConfirmSummaryActivity, REQ_SEE_PROOF_OF_DELIVERY)
            }
        })
    }

    /**
     * Saves with the given status; the success dialog ends the confirmation.
     */
    private fun command(cfmTyp: String) {
        // The progress shown here is dismissed in the callback, or in
        // onApiAlertDialogConnectionLostRightClick when a connection-lost dialog is answered.
        showLoadingProgress(supportFragmentManager)
        ShipmentConfirmDataLayer(this).command(cfmTyp, TAG_API_COMMAND) {
            dismissLoadingProgress(supportFragmentManager)
            // Status.Type.NEW.no is reported as a plain save. Any other status is reported as a
            // confirmed shipment.
            val message = getString(if (cfmTyp == Status.Type.NEW.no) R.string.save_completed else R.string.shipment_confirm_successfully)
            // Shows the first returned confirmation number, or an empty string if the response has
            // none.
            AlertIntervalDialog.Builder("", message, it?.tShipCfm?.firstOrNull()?.shipCfmNo ?: "")
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
        }
    }

    /**
     * Saves as new, reloads the saved confirmation into the page and takes the payment by QR.
     */
    private fun commandBeforeQr() {
        showLoadingProgress(supportFragmentManager)
        // Saves as NEW first. The QR screen is opened only after this save returns an id.
        ShipmentConfirmDataLayer(this).command(Status.Type.NEW.no, TAG_API_COMMAND_BEFORE_QR) { response ->
            val shipCfmId = response?.tShipCfm?.firstOrNull()?.shipCfmId
            // Without an id the flow stops after hiding the progress, and the QR screen is not
            // opened.
            if (shipCfmId == null) {
                dismissLoadingProgress(supportFragmentManager)
                return@command
            }
            // Reuses the same tag, so a connection-lost dialog from either call carries
            // TAG_API_COMMAND_BEFORE_QR.
            ShipmentConfirmDataLayer(this).getCmdGrp3(shipCfmId, TAG_API_COMMAND_BEFORE_QR) { dataResponse ->
                dismissLoadingProgress(supportFragmentManager)
                // Puts the reloaded confirmation into the page and empties both delete lists, so
                // the next command starts with no pending deletions.
                getPage()?.apply {
                    cmdGrp = dataResponse
                    tShipCfmShortDelete = ArrayList()
                    tShipCfmShortLotDelete = ArrayList()
                }
                start(ShipmentConfirmQrPaymentActivity::class.java, this, REQ_QR_PAYMENT)
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Only right-button clicks act here, and any other tag is ignored.
        when (tag) {
            "TAG_DIALOG_SAVE" -> command(Status.Type.NEW.no)
            TAG_DIALOG_CONFIRM -> command(Status.Type.CONFIRM.no)
            TAG_DIALOG_CONFIRM_PAYMENT -> commandBeforeQr()
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            // The extra is true for a new document (the page's isEdit is not true, or there is no
            // page) and false when an existing one is being edited.
            TAG_DIALOG_SAVE_SUCCESS -> finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", getPage()?.isEdit != true))
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Only hides the progress. No call is retried for any tag.
        dismissLoadingProgress(supportFragmentManager)
    }
}
