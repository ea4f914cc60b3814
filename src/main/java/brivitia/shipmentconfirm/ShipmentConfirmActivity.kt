/*
 * Runs the first screen of a shipment confirmation: the user picks a shipment document reference,
 * sees its contact and reference documents, then goes on to a proof-of-delivery step or a
 * short-shipment step. All working data lives in ShipmentConfirmSingleton's currentData. This
 * activity reads and writes it, and setUI and setAdapter copy it back into the views after every
 * change. initial loads the command group and then calls setUI. A document chosen from the lookup
 * screen, the scan screen or a typed barcode has its fields copied into tShipCfm, and then setUI
 * runs, which fetches reference details whenever shipId is above zero. Each server call carries a
 * tag, and the dialog callbacks below use that tag to retry, close the screen or save.
 */
package brivitia.shipmentconfirm

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import java.util.UUID
import brivitia.authenticationapi.Session
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertSoundScanBarcodeUtil
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.hideKeyboard
import brivitia.common.utility.keyEnterDown
import brivitia.common.utility.actionIMEDone
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XRadioButton
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.shipmentconfirm.adapter.ShipmentConfirmReferenceAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmDataLayer
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShipIdActivity
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShipIdModel

/**
 * Request codes passed to start(...); onActivityResult matches the two lookup codes.
 */
private const val REQ_NEXT_PAGE = 1

private const val REQ_SHIP_CFM_SHIP_ID_LOOKUP = 2

private const val REQ_DOCUMENT_LIST = 3

private const val REQ_PROOF_OF_DELIVERY = 4

private const val REQ_SHIP_CFM_SHIP_ID_LOOKUP_SCAN = 5

/**
 * The callbacks below compare tags against string literals with this same text, so the text must
 * match at both the call and the callback.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"

/**
 * Tag for loading the command group; its connection-lost and error callbacks can close the screen
 * because nothing works without that group.
 */
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
/**
 * Tag for the reference-detail fetch in setUI; retrying it re-runs the whole setUI refresh.
 */
private const val TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP = "TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP"

/**
 * Tag of the success dialog, whose dismissal ends the flow through finishAll.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

/**
 * Tag for the typed-barcode lookup in getShipBarcode.
 */
private const val TAG_LOOKUP_T_SHIP_CFM_SHIP_ID = "TAG_LOOKUP_T_SHIP_CFM_SHIP_ID"

/**
 * Tag of the back-press dialog that asks whether to save an unsaved shipment.
 */
private const val TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE = "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE"

class ShipmentConfirmActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss
{
    companion object {
        private const val EXT_PAGE_KEY = "EXT_PAGE_KEY"

        /**
         * Creates a fresh random uuid, stores it as currentData.index and also sends it in the
         * intent. If getInstance() or currentData is null the index is not stored, but the intent
         * still carries the uuid.
         */
        fun newInstance(context: Context): Intent {
            val uuid = UUID.randomUUID().toString()
            ShipmentConfirmSingleton.getInstance()?.currentData?.index = uuid

            val intent = Intent()
            intent.setClass(context, ShipmentConfirmActivity::class.java)
            intent.putExtra(EXT_PAGE_KEY, uuid)
            return intent
        }

        /**
         * Same as the overload above, except the caller supplies the uuid instead of a new one
         * being generated.
         */
        fun newInstance(context: Context, uuid: String): Intent {
            ShipmentConfirmSingleton.getInstance()?.currentData?.index = uuid

            val intent = Intent()
            intent.setClass(context, ShipmentConfirmActivity::class.java)
            intent.putExtra(EXT_PAGE_KEY, uuid)
            return intent
        }
    }

    // Holds the inflated menu so item visibility can be set after inflation.
    private var mMenu: Menu? = null

    // Saves the confirmation. The confirm type comes from tShipCfm.cfmTyp and falls back to
    // Status.Type.NEW.no when any link in the chain is null. The callback closes the progress and
    // shows the success dialog with the first returned shipCfmNo, or an empty string if the result
    // is null or empty. Dismissing that dialog leads to finishAll in
    // onAlertIntervalDialogDismissClick.
    private fun command() {
        val _cfmTyp = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.cfmTyp ?: Status.Type.NEW.no

        showLoadingProgress(this, supportFragmentManager)
        ShipmentConfirmDataLayer(this).command(_cfmTyp, "TAG_API_COMMAND") {

            dismissLoadingProgress(this, supportFragmentManager)

            AlertIntervalDialog.Builder("", getString(R.string.save_completed), it?.tShipCfm?.firstOrNull()?.shipCfmNo ?: "")
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
        }
    }

    // Loads the command group in one of two ways. A new document (isEdit == false) with no cmdGrp
    // yet stores the whole fetched group. In every other case, including edit mode or a null
    // currentData, only tShipCfmShort and tShipCfmShortLot are copied into the existing cmdGrp, so
    // header fields chosen earlier are kept. If cmdGrp is null on that path, both copies are
    // skipped by the safe calls. onNext runs only inside the callback.
    private fun getCmdGroup(onNext: () -> Unit) {
        if (ShipmentConfirmSingleton.getInstance()?.currentData?.isEdit == false) {
            if (ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp == null) {
                showLoadingProgress(this, supportFragmentManager)
                ShipmentConfirmDataLayer(this).getCmdGrp3("TAG_API_CMD_GRP_3") {

                    dismissLoadingProgress(this, supportFragmentManager)

                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp = it
                    onNext()
                }
                // Returning here stops the second fetch below from also running for a new
                // document.
                return
            }
        }

        showLoadingProgress(this, supportFragmentManager)
        ShipmentConfirmDataLayer(this).getCmdGrp3("TAG_API_CMD_GRP_3") {

            dismissLoadingProgress(this, supportFragmentManager)

            ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfmShort = it?.tShipCfmShort
            ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfmShortLot = it?.tShipCfmShortLot

            onNext()
        }
    }

    // Looks up a shipment by the barcode typed into the shipment-number field. The request starts
    // as the current cmdGrp serialized to JSON and parsed back as a lookup Request, so fields with
    // matching JSON names carry over. If parsing throws, a default Request is used. The current
    // shipId is then cleared so the barcode alone selects the shipment.
    private fun getShipBarcode() {
        showLoadingProgress(this, supportFragmentManager)

        val model = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp

        val modelStr = gsonCreate().toJson(model)
        val req = try {
            gsonCreate().fromJson(modelStr, LookupTShipCfmShipIdModel.Request::class.java)
        }
        catch (ex: Exception) { null }

        val request = req ?: LookupTShipCfmShipIdModel.Request()
        request.tShipCfm?.shipId = null
        // When request.filter is null, this line and the next two are skipped by the safe calls.
        request.filter?.search = ""
        request.filter?.barcode = findViewById<XInputText>(R.id.inputText_ShipmentNo)?.text?.trim()?.toString()
        request.filter?.pagingTo = 1

        // The API object is built with the currently chosen shipId, which may be null.
        val api = ShipmentConfirmApi(ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId)
        api.lookupTShipCfmShipId(this, request, object : ApiAlertActivityListener<Array<LookupTShipCfmShipIdModel.Response>>(this, "TAG_LOOKUP_T_SHIP_CFM_SHIP_ID")
        {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTShipCfmShipIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                this@ShipmentConfirmActivity.dismissProgress()
                hideKeyboard()

                // A null or empty result plays the error scan sound, shows "data not found" and
                // leaves the stored shipment unchanged.
                if ((data?.size ?: 0) <= 0) {
                    AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeError(this@ShipmentConfirmActivity, true)

                    AlertIntervalDialog.Builder("", getString(R.string.data_not_found), "")
                        .show(supportFragmentManager)

                    return
                }

                AlertSoundScanBarcodeUtil.onAlertSoundScanBarcodeSuccess(this@ShipmentConfirmActivity, true)

                // Only the first match is used, even if several are returned.
                val model = data?.firstOrNull()

                // When the selected shipment differs from the current one, the short-shipment
                // lines and both delete lists are reset. This stops lines entered for the previous
                // shipment from being saved under the new one. If both ids are null they count as
                // equal and nothing is reset.
                if (ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId != model?.shipId) {
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort = arrayListOf()
                    ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortDelete = arrayListOf()
                    ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortLotDelete = arrayListOf()
                }

                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId = model?.shipId
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipIdXShow = model?.shipIdXShow
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactName = model?.contactName
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactId = model?.contactId
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactAddr = model?.contactAddr
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.driverName = model?.driverName
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.driverMobile = model?.driverMobile
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipRefTypIdx =
                    model?.shipRefTypIdx
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tripId = model?.tripId
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tripIdXShow =
                    model?.tripNo
                // The remark is read from the field before setUI rewrites the field from state, so
                // text the user already typed is not lost.
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.remark =
                    findViewById<XInputText>(R.id.inputText_Remark).text

                setUI()
            }
        })
    }

    // Runs setUI only after the command group has loaded.
    private fun initial() {
        getCmdGroup {
            setUI()
        }
    }

    // Does nothing unless validate passes. It saves the typed remark, then radio index 0 opens
    // proof of delivery and index 1 opens the short-shipment screen. Any other index starts
    // nothing.
    private fun nextPage() {
        if (validate()) {
            ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.remark =
                findViewById<XInputText>(R.id.inputText_Remark).text

            when (findViewById<XRadioButton>(R.id.radioTypeShip).radioChecked) {
                0 -> {
                    start(
                        ShipmentConfirmProofOfDeliveryActivity::class.java,
                        this,
                        REQ_PROOF_OF_DELIVERY
                    )
                }

                1 -> {
                    start(
                        MainAddShortShipmentConfirmActivity.newInstance(this),
                        this,
                        REQ_NEXT_PAGE
                    )
                }
            }
        }
    }

    // Recalculates the totals into the amount and piece views through the data layer. The first
    // call creates the adapter with a vertical layout. Later calls swap data and coreData on the
    // same adapter and call notifyDataSetChanged, so the list is never rebuilt.
    private fun setAdapter() {
        ShipmentConfirmDataLayer(this).calNetRvAmountGrb3(
            findViewById<XTextView>(R.id.textView_TotalAmount),
            findViewById<XTextView>(R.id.textView_TotalPcs)
        )

        if (findViewById<RecyclerView>(R.id.recyclerView)?.adapter == null) {
            findViewById<RecyclerView?>(R.id.recyclerView)?.setLinearVertical(this, true)

            val adapter = ShipmentConfirmReferenceAdapter(
                ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp,
                ShipmentConfirmSingleton.getInstance()?.currentData?.dataReferenceDetail ?: arrayOf()
            )
            findViewById<RecyclerView?>(R.id.recyclerView)?.adapter = adapter
        } else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView)?.adapter
            if (adapter is ShipmentConfirmReferenceAdapter) {
                adapter.data = ShipmentConfirmSingleton.getInstance()?.currentData?.dataReferenceDetail ?: arrayOf()
                adapter.coreData = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp
                adapter.notifyDataSetChanged()
            }
        }
    }

    // Copies the shipment number, contact and remark from state into the inputs, using empty
    // strings for nulls.
    private fun setUI() {
        findViewById<XInputText>(R.id.inputText_ShipmentNo).text = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipIdXShow ?: ""
        findViewById<XInputText>(R.id.inputText_Contact_Customer).text = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactName ?: ""
        findViewById<XInputText>(R.id.inputText_Remark).text = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.remark ?: ""

        // Only edit mode presets the radio from saved data. For example, 2 short lines select
        // index 1 and 0 lines select index 0. A new document keeps whatever the user chose.
        if (ShipmentConfirmSingleton.getInstance()?.currentData?.isEdit == true) {
            if ((ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort?.size ?: 0) > 0) {
                findViewById<XRadioButton>(R.id.radioTypeShip).radioChecked = 1
            } else {
                findViewById<XRadioButton>(R.id.radioTypeShip).radioChecked = 0
            }
        }

        // With no shipment (null or 0), nothing is fetched, and the list, summary and totals keep
        // their previous contents.
        if ((ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId ?: 0) > 0) {
            ShipmentConfirmDataLayer(this)
                .getShipmentDocumentReference("TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP", ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId ?: 0) {
                    ShipmentConfirmSingleton.getInstance()?.currentData?.dataReferenceDetail = it

                    // Builds the summary from resources as "sum", the count and "document"; a null
                    // result gives a count of 0.
                    val text = "${getString(R.string.sum)} ${it?.size ?: 0} ${getString(R.string.document)}"
                    findViewById<XTextView>(R.id.textView_Summary_Item).text = text

                    // Sums per-reference amounts, counting a null amount as 0.0. For example,
                    // 100.0, null and 50.5 give 150.5. The same applies to arAdvNoInvBfAmt on the
                    // next line.
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipRefAmt =
                        ShipmentConfirmSingleton.getInstance()?.currentData?.dataReferenceDetail?.sumOf { refDetail -> refDetail.shipRefAmt ?: 0.0 } ?: 0.0
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.arAdvNoInvBfAmt =
                        ShipmentConfirmSingleton.getInstance()?.currentData?.dataReferenceDetail?.sumOf { refDetail -> refDetail.arAdvNoInvBfAmt ?: 0.0 } ?: 0.0

                    // Refreshes the adapter only after the totals are stored, because
                    // calNetRvAmountGrb3 and the adapter read the updated state.
                    setAdapter()
                }
        }
    }

    // Wires the click handlers through OnSingleClickListener.
    private fun setWidgetEvent() {
        // Starts the QR screen without a request code, so onActivityResult here gets no result
        // from it.
        findViewById<ConstraintLayout>(R.id.layout_button_qr_scan).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(ShipmentConfirmQrActivity::class.java, this@ShipmentConfirmActivity)
            }
        })

        // Opens the document lookup with the current shipId; the choice comes back through
        // REQ_SHIP_CFM_SHIP_ID_LOOKUP.
        findViewById<XMaterialCardView>(R.id.cardViewSelectDocument).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(
                    LookupTShipCfmShipIdActivity.newInstance(
                        this@ShipmentConfirmActivity,
                        ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId
                    ),
                    this@ShipmentConfirmActivity,
                    REQ_SHIP_CFM_SHIP_ID_LOOKUP
                )
            }
        })

        findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                nextPage()
            }
        })

        // Opens the scan lookup with the current shipId; its result comes back through
        // REQ_SHIP_CFM_SHIP_ID_LOOKUP_SCAN.
        findViewById<XMaterialCardView>(R.id.cardViewScanDocument).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                start(
                    ScanLookupTShipCfmShipIdActivity.newInstance(
                        this@ShipmentConfirmActivity,
                        ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId
                    ),
                    this@ShipmentConfirmActivity,
                    REQ_SHIP_CFM_SHIP_ID_LOOKUP_SCAN
                )
            }
        })

        // The Enter key or the IME Done action triggers the barcode lookup. The listener always
        // returns true, so it consumes every editor action, including ones that trigger nothing.
        findViewById<XInputText>(R.id.inputText_ShipmentNo).setOnXEditorActionListener { v, actionId, event ->
            if (keyEnterDown(event) || actionIMEDone(actionId)) {
                keyEnterDown(event)
                getShipBarcode()
            }
            true
        }
    }

    // The only rule is that a shipment with an id above 0 is chosen. A null or 0 id shows the
    // prompt dialog and returns false.
    private fun validate(): Boolean {
        var result = false
        var message: String? = null

        when {
            (ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId ?: 0) <= 0 -> {
                message = getString(R.string.please_specify_shipment_document_reference)
            }

            else -> {
                result = true
            }
        }

        if (!result) {
            AlertIntervalDialog.Builder()
                .setMessage(message)
                .show(supportFragmentManager)
        }
        return result
    }

    // Both lookup results are handled the same way, and the same way as getShipBarcode: the chosen
    // Response is read from the "EXT_DOCUMENT_DATA" extra, the short lines are reset if the
    // shipment changed, and then its fields are copied. Cancelled results change nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_SHIP_CFM_SHIP_ID_LOOKUP -> {
                if (resultCode == Activity.RESULT_OK) {
                    val model = data?.getParcelableExtra<LookupTShipCfmShipIdModel.Response>("EXT_DOCUMENT_DATA")

                    if (ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId != model?.shipId) {
                        ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort = arrayListOf()
                        ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortDelete = arrayListOf()
                        ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortLotDelete = arrayListOf()
                    }

                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId = model?.shipId
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipIdXShow = model?.shipIdXShow
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactName = model?.contactName
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactId = model?.contactId
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactAddr = model?.contactAddr
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.driverName = model?.driverName
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.driverMobile = model?.driverMobile
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipRefTypIdx =
                        model?.shipRefTypIdx
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tripId = model?.tripId
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tripIdXShow =
                        model?.tripNo
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.remark =
                        findViewById<XInputText>(R.id.inputText_Remark).text

                    setUI()
                }
            }

            // This is the scan path; it uses the same extra key and the same field copying as the
            // lookup path above.
            REQ_SHIP_CFM_SHIP_ID_LOOKUP_SCAN -> {
                if (resultCode == Activity.RESULT_OK) {
                    val model = data?.getParcelableExtra<LookupTShipCfmShipIdModel.Response>("EXT_DOCUMENT_DATA")

                    if (ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId != model?.shipId) {
                        ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort = arrayListOf()
                        ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortDelete = arrayListOf()
                        ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortLotDelete = arrayListOf()
                    }

                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId = model?.shipId
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipIdXShow = model?.shipIdXShow
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactName = model?.contactName
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactId = model?.contactId
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.contactAddr = model?.contactAddr
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.driverName = model?.driverName
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.driverMobile = model?.driverMobile
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipRefTypIdx = model?.shipRefTypIdx
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tripId = model?.tripId
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tripIdXShow = model?.tripNo
                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.remark =
                        findViewById<XInputText>(R.id.inputText_Remark).text

                    setUI()
                }
            }
        }
    }

    // The left button of the back-press dialog closes the screen without saving.
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)

        when (tag ?: return) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                this.finish()
            }
        }
    }

    // The right button of the back-press dialog saves through command(); the screen then closes
    // after the success dialog is dismissed.
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)

        when (tag ?: return) {
            "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE" -> {
                command()
            }
        }
    }

    // Dismissing the save-success dialog ends the whole flow.
    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)

        when (tag ?: return) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                finishAll()
            }
        }
    }

    // Declining a retry after the command group failed to load closes the screen.
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    // The right button retries the call that failed, chosen by its tag. A failed reference fetch
    // is retried by re-running setUI.
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag ?: return) {
            "TAG_API_CMD_GRP_3" -> {
                initial()
            }

            "TAG_API_COMMAND" -> {
                command()
            }

            "TAG_LOOKUP_T_SHIP_CFM_SHIP_ID" -> {
                getShipBarcode()
            }

            "TAG_API_GET_SHIPMENT_REFERENCE_DETAIL_LOOKUP" -> {
                setUI()
            }
        }
    }

    // After an error alert, only a failed command-group load closes the screen; other errors leave
    // it open.
    override fun onApiAlertDialogErrorDismiss(
        v: View?,
        tag: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(
            v,
            tag,
            dialog,
            responseAlert,
            cmdGrp3
        )

        when (tag ?: return) {
            "TAG_API_CMD_GRP_3" -> {
                finish()
            }
        }
    }

    // When a shipment is chosen but has no shipCfmId yet, the save prompt is shown and the early
    // return keeps the screen open. When it already has a shipCfmId, the control session is
    // cleared before the normal back. With no shipment, back proceeds directly.
    override fun onBackPressed() {
        if ((ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipId ?: 0) > 0) {
            if (ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.shipCfmId == null) {
                AlertDialog2.Builder(
                    getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save),
                    getString(R.string.save),
                    true
                ).show(supportFragmentManager, "TAG_DIALOG_BACK_PRESSED_CONFIRM_SAVE")
                return
            } else {
                val session = Session(this)
                session.clear(ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.controlSessionRequest)
            }
        }
        super.onBackPressed()
    }

    // The handlers are wired on every creation, but data is loaded only on a first start. A
    // recreated activity relies on the state already held in the singleton.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_shipment_confirm)
        setDefaultToolbar(getString(R.string.shipment_confirm))

        setWidgetEvent()

        if (savedInstanceState == null) {
            initial()
        }
    }

    // The listing item is always shown. action_other appears only when currentData exists and is
    // not in edit mode. The bin, scanner and camera items are hidden.
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shipment_confirm, menu)

        mMenu = menu
        mMenu?.findItem(R.id.shipment_list_confirm)?.isVisible = true
        mMenu?.findItem(R.id.action_other)?.isVisible = ShipmentConfirmSingleton.getInstance()?.currentData?.let { dt ->
            !dt.isEdit
        } ?: false
        mMenu?.findItem(R.id.action_bin)?.isVisible = false
        mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        mMenu?.findItem(R.id.action_camera)?.isVisible = false

        return super.onCreateOptionsMenu(menu)
    }

    // When the "BASE_FINISH_ALL_TO_NEW_DOC" flag is true and this is not edit mode, the screen
    // stays open. It clears the singleton, reloads the command group and refreshes the list for a
    // new document. Otherwise the control session is cleared, the page is popped from the
    // singleton and the base finish runs.
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        if (data.getBooleanOrNull("BASE_FINISH_ALL_TO_NEW_DOC") == true) {
            if (ShipmentConfirmSingleton.getInstance()?.currentData?.isEdit != true) {
                ShipmentConfirmSingleton.getInstance()?.clearAll()
                initial()
                setAdapter()
                return
            }
        }
        Session(this).clear(
            ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.controlSessionRequest
        )
        ShipmentConfirmSingleton.getInstance()?.popPage()
        super.onFinishAll(requestCode, resultCode, data)
    }

    // The listing menu item opens the confirmed-shipment list; every item is still passed on to
    // the base handler.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.shipment_list_confirm -> {
                start(ShipmentConfirmListingActivity::class.java, this, REQ_DOCUMENT_LIST)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
