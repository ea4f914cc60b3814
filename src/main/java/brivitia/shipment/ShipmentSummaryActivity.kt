/*
 * Shows the shipment held in ShipmentSingleton's current page as a header plus a list of rows, and
 * lets the user delete a row or save or confirm the whole shipment. Each button and row delete
 * opens an AlertDialog2. Its right-button callback is routed by tag to deleteItem or command.
 * command stores the chosen confirm type, calls ShipmentDataLayer.command, and shows a success
 * dialog; dismissing that dialog either opens the saved document or ends the flow. setUI and
 * getData read the singleton page on every call, and deleteItem changes that page through
 * ShipmentDataLayer before redrawing.
 */
package brivitia.shipment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.activity.XActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButton
import brivitia.common.widget.XStatus
import brivitia.common.widget.XTextView
import brivitia.common.widget.status.Status
import brivitia.shipment.adapter.ShipmentSummaryAdapter
import brivitia.shipment.datalayer.ShipmentDataLayer
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipment.model.ShipmentSummaryItemModel

//region Variable
private const val REQ_SEE_DETAIL_IN_BOX = 1
/**
 * Request codes tell apart results from the detail and view screens.
 */
private const val REQ_SUMMARY_VIEW = 2

/**
 * Tag of the save or confirm call. A connection-lost retry carrying this tag runs command() again
 * with the stored mCfmTyp.
 */
private const val TAG_API_COMMAND = "TAG_API_COMMAND"

/**
 * Tag of the success dialog. Its dismissal decides between opening the saved document and
 * finishing the flow.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
/**
 * Bundle keys that keep the confirm type and ship id across recreation.
 */
private const val SS_CONFIRM_TYPE = "SS_CONFIRM_TYPE"
private const val SS_SHIP_ID = "SS_SHIP_ID"

//endregion

/**
 * Summary of the shipment being packed (the current ShipmentSingleton page): its boxes and its
 * loose products, which can be opened or removed, then saved as new or confirmed. After saving,
 * the saved document is shown, and leaving it finishes the packing screens.
 */
class ShipmentSummaryActivity : BaseActivity(),
    ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick,
    AlertIntervalDialog.Listener.OnDialogDismiss {

    /**
     * Builds an explicit intent with no extras. The screen takes all its data from
     * ShipmentSingleton's current page, so that page has to be set before this screen starts.
     */
    companion object {
        fun newInstance(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, ShipmentSummaryActivity::class.java)
            return intent
        }
    }

    /**
     * Row waiting for the delete confirmation. It is set when a row's delete is tapped, because
     * the choice is only acted on later in the dialog callback; deleteItem uses it and then clears
     * it.
     */
    private var itemDelete: ShipmentSummaryItemModel? = null
    /**
     * Confirm-type number picked by the last Save or Confirm answer. command() sends NEW when it
     * is null.
     */
    private var mCfmTyp: String? = null
    /**
     * Id of the saved shipment, filled in by command's response. A null here means there is no
     * document to open after the success dialog.
     */
    private var mShipId: Int? = null

    /**
     * Read on every call rather than cached, so each redraw reflects whatever page the singleton
     * currently holds. When it is null, the header fields fall back to empty text or a zero box
     * count.
     */
    private fun getPage(): ShipmentSingleton.ShipmentPage? = ShipmentSingleton.instance.currentData

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_summary)
        setDefaultToolbar(getString(R.string.summary_shipment))
        setWidgetEvent()
        // On this first pass setUI also creates the list adapter and wires its click and delete
        // listeners.
        setUI()
    }

    /**
     * Runs after onCreate, so the first setUI never sees these restored fields. They only matter
     * to the later dialog callbacks.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCfmTyp = savedInstanceState?.getString(SS_CONFIRM_TYPE)
        mShipId = savedInstanceState?.getIntOrNull(SS_SHIP_ID)
        itemDelete = savedInstanceState?.getParcelable(SS_ITEM_DELETE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SS_CONFIRM_TYPE, mCfmTyp)
        outState.putInt(SS_SHIP_ID, mShipId)
        outState.putParcelable(SS_ITEM_DELETE, itemDelete)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Coming back from a box's detail redraws the header and the list from the shared
            // page, so any change made there shows up here.
            REQ_SEE_DETAIL_IN_BOX -> setUI()
            // Leaving the saved document ends this shipment; a new one starts unless it was a
            // revise.
            REQ_SUMMARY_VIEW -> if (resultCode != XActivity.RESULT_FINISH_ALL) {
                // Only a RESULT_FINISH_ALL result skips this call. A plain back press returns
                // RESULT_CANCELED and so also ends the flow here.
                finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", getPage()?.isEdit != true))
            }
        }
    }

    private fun setWidgetEvent() {
        findViewById<XButton>(R.id.button_Save)?.setOnXClickListener {
            // The tags "TAG_DIALOG_SAVE" and "TAG_DIALOG_CONFIRM" must match the strings in
            // onAlertDialog2ButtonRightClick, which sets the confirm type from them.
            AlertDialog2.Builder("", getString(R.string.need_to_save_the_document)).show(supportFragmentManager, "TAG_DIALOG_SAVE")
        }
        findViewById<XButton>(R.id.button_Confirm)?.setOnXClickListener {
            AlertDialog2.Builder("", getString(R.string.need_to_confirm_the_document)).show(supportFragmentManager, "TAG_DIALOG_CONFIRM")
        }
    }

    /**
     * Rebuilds the whole header from the page's tShip each time. The box count is the number of
     * tShipPackTyp entries. The product count comes from ShipmentDataLayer.getItemOnShip. The
     * reference documents are the non-null shipRefIdXShow values joined with ", ".
     */
    private fun setUI() {
        val tShip = getPage()?.cmdGrp?.tShip
        findViewById<XTextView>(R.id.textView_PrefixBox)?.text = "${tShip?.tShipPackTyp?.size ?: 0} ${getString(R.string.box)}"
        findViewById<XTextView>(R.id.textView_PrefixList)?.text = "${getString(R.string.product)} ${ShipmentDataLayer(this).getItemOnShip(getPage()?.cmdGrp)} ${getString(R.string.list)}"
        // Parses the server timestamp pattern with milliseconds and shows only the day, month and
        // year.
        findViewById<XTextView>(R.id.textViewDateShipment)?.text = tShip?.shipDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").toStringFormat("dd/MM/yyyy")
        findViewById<XTextView>(R.id.textView_RefDocument)?.text = tShip?.tShipDet?.mapNotNull { it.shipRefIdXShow }?.joinToString(", ")
        findViewById<XTextView>(R.id.textView_DocumentNo)?.text = tShip?.shipNo ?: ""
        findViewById<XTextView>(R.id.textView_Remark)?.text = ""
        // A null or unrecognised cfmTyp is shown as NEW.
        findViewById<XStatus>(R.id.xStatus)?.setByType(Status.fromNo(tShip?.cfmTyp) ?: Status.Type.NEW)
        // On this screen Resend is always hidden and Save and Confirm are always shown, whatever
        // the document's status.
        findViewById<XButton>(R.id.button_Resend)?.visibility = View.GONE
        findViewById<XButton>(R.id.button_Save)?.visibility = View.VISIBLE
        findViewById<XButton>(R.id.button_Confirm)?.visibility = View.VISIBLE
        setAdapter()
    }

    /**
     * Creates the adapter only once and attaches its listeners. Later calls just replace the rows
     * and notify, so the listeners set up on the first call stay in place.
     */
    private fun setAdapter() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView) ?: return
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this, true)
            recyclerView.adapter = ShipmentSummaryAdapter(getData()).apply {
                setOnItemClickListener { item ->
                    val shipPackItem = item.shipPackItem
                    // Only box rows that have a pack item open the detail screen; taps on
                    // loose-product rows do nothing.
                    if (item.type == ShipmentSummaryItemModel.Type.INBOX && shipPackItem != null) {
                        start(ShipmentInBoxDetailActivity.newInstance(this@ShipmentSummaryActivity, shipPackItem), this@ShipmentSummaryActivity, REQ_SEE_DETAIL_IN_BOX)
                    }
                }
                setOnItemDeleteListener { item ->
                    itemDelete = item
                    AlertDialog2.Builder(null, getString(R.string.do_you_want_to_delete_item), null, getString(R.string.confirm), false)
                        .show(supportFragmentManager, TAG_DIALOG_DELETE_ITEM)
                }
            }
        } else {
            (recyclerView.adapter as? ShipmentSummaryAdapter)?.apply {
                // The list is rebuilt in full, so the whole adapter is refreshed rather than
                // individual rows.
                data = getData()
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Box rows (INBOX) first, then the loose products (OUTBOX) grouped by product and barcode.
     */
    private fun getData(): ArrayList<ShipmentSummaryItemModel> {
        val data = ArrayList<ShipmentSummaryItemModel>()

        // Groups thousands and keeps at most two decimals, rounding half up. In an English locale,
        // 1234.567 becomes "1,234.57" and 12.0 becomes "12". Any failure, including a null number,
        // gives an empty string.
        fun toCurrencyFormat(number: Number?): String {
            return try {
                val df = DecimalFormat("#,###.##")
                df.roundingMode = RoundingMode.HALF_UP
                df.format(number)
            } catch (e: Exception) {
                ""
            }
        }

        val tShip = getPage()?.cmdGrp?.tShip
        tShip?.tShipPackTyp?.forEachIndexed { index, tShipPackTyp ->
            data.add(ShipmentSummaryItemModel().apply {
                shipPackItem = tShipPackTyp.shipPackItem
                // Numbering is 1-based and follows list position, so the third box is shown as
                // "3." followed by its name.
                text1 = "${index + 1}.${tShipPackTyp.packTypIdXShow}"
                text2 = "${getString(R.string.barcode)} : ${tShipPackTyp.packTypBarcode}"
                text3 = "${getString(R.string.product_list)} : ${toCurrencyFormat(tShipPackTyp.tShipPackTypProd?.size ?: 0)} ${getString(R.string.list)}"
                // Null quantities count as zero. A box with no product list gives a null sum, so
                // its quantity shows as empty text.
                text4 = "${getString(R.string.qty)} : ${toCurrencyFormat(tShipPackTyp.tShipPackTypProd?.sumOf { it.shipQty ?: 0.0 })} ${getString(R.string.pcs)}"
                type = ShipmentSummaryItemModel.Type.INBOX
            })
        }
        // Loose lines with the same product id and barcode merge into one row whose quantity is
        // their sum; for example, lines of 3 and 2 for one pair become one row of 5. groupBy keeps
        // the order in which each pair first appears.
        tShip?.tShipProdPack?.groupBy { Pair(it.prodId, it.prodBarcode) }?.forEach { (key, value) ->
            data.add(ShipmentSummaryItemModel().apply {
                prodId = key.first
                prodBarcode = key.second
                // The shown name is taken from the first line of the group.
                text1 = value.first().prodIdXShow
                text2 = "${getString(R.string.barcode)} : ${key.second}"
                text3 = "${getString(R.string.qty)} : ${toCurrencyFormat(value.sumOf { it.prodPackQty ?: 0.0 })} ${getString(R.string.pcs)}"
                type = ShipmentSummaryItemModel.Type.OUTBOX
            })
        }
        return data
    }

    /**
     * Removes the pending row from the page by its type: a box by its pack item, a loose product
     * by its product id only, without its barcode.
     */
    private fun deleteItem() {
        // Does nothing when no row is pending, for example on a second callback after the first
        // one has already cleared it.
        val item = itemDelete ?: return
        when (item.type) {
            ShipmentSummaryItemModel.Type.INBOX -> ShipmentDataLayer(this).deleteBox(item.shipPackItem)
            ShipmentSummaryItemModel.Type.OUTBOX -> ShipmentDataLayer(this).deleteProd(item.prodId)
        }
        itemDelete = null
        // Redraws both header and list, because the box and product counts change along with the
        // rows.
        setUI()
    }

    private fun command() {
        val cfmTyp = mCfmTyp ?: Status.Type.NEW.no
        showLoadingProgress(supportFragmentManager)
        // Only the response path is handled here. The progress dialog is shown before the call and
        // dismissed when the response arrives.
        ShipmentDataLayer(this).command(cfmTyp, TAG_API_COMMAND) { response ->
            dismissLoadingProgress(supportFragmentManager)
            val tShip = response?.tShip?.firstOrNull()
            // Uses the page's own shipment id when the response carries no row or no id.
            mShipId = tShip?.shipId ?: getPage()?.cmdGrp?.tShip?.shipId
            // The message is chosen from the confirm type that was sent, not from anything in the
            // response.
            val message = getString(if (cfmTyp == Status.Type.CONFIRM.no) R.string.confirm_completed else R.string.save_completed)
            AlertIntervalDialog.Builder("", message, tShip?.shipNo ?: "")
                .setImageTop(R.drawable.success)
                .show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_DELETE_ITEM -> deleteItem()
            "TAG_DIALOG_SAVE" -> {
                // Stored before command() so that a connection retry reuses the same type and it
                // survives recreation.
                mCfmTyp = Status.Type.NEW.no
                command()
            }
            "TAG_DIALOG_CONFIRM" -> {
                mCfmTyp = Status.Type.CONFIRM.no
                command()
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            TAG_DIALOG_SAVE_SUCCESS -> {
                // Copied to a local so the null check and the start call see the same value.
                val shipId = mShipId
                if (shipId != null) {
                    start(ShipmentSummaryViewDocumentActivity.newInstance(this, shipId), this, REQ_SUMMARY_VIEW)
                } else {
                    // Without an id there is no document to show, so the flow ends right away. The
                    // extra is true, meaning start a new document, unless the page was opened as
                    // an edit.
                    finishAll(Intent().putExtra("BASE_FINISH_ALL_TO_NEW_DOC", getPage()?.isEdit != true))
                }
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // Repeats the same call with the confirm type already stored in mCfmTyp.
            TAG_API_COMMAND -> command()
        }
    }
}
