/*
 * Lists the short-shipment rows of `ShipmentConfirmSingleton.currentData.cmdGrp` as one card per
 * product and barcode, with totals. From this list the user adds products by lookup or scan, edits
 * a product, or deletes one, and Next goes to proof of delivery. Child screens receive the current
 * `cmdGrp` and return a replacement, which `onActivityResult` writes back into the singleton
 * before `setAdapter` rebuilds cards and totals. Deleting rows that carry an `xsysId` queues
 * delete requests in the singleton's delete lists; rows without one are only removed. The command
 * and group-3 reload are used only as the retry of a lost connection on `TAG_API_COMMAND`.
 */
package brivitia.shipmentconfirm

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.app.Dialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XConstraintLayout
import brivitia.common.widget.XMaterialCardView
import brivitia.common.widget.XTextView
import brivitia.shipmentconfirm.adapter.MainAddShortShipmentConfirmAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmDataLayer
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirm.lookup.LookupTShipCfmShortProdIdActivity
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel


/**
 * Request codes for `onActivityResult`; the branch for 3 and 4 is written as bare numbers that
 * must stay equal to `REQ_PRODUCT_SEE_DETAIL` and `REQ_PRODUCT_ADD_DETAIL_SCAN`.
 */
private const val REQ_PRODUCT_SHORT_SHIP_LOOKUP = 1
private const val REQ_PRODUCT_ADD_DETAIL = 2
private const val REQ_PRODUCT_SEE_DETAIL = 3
private const val REQ_PRODUCT_ADD_DETAIL_SCAN = 4
private const val REQ_PROOF_OF_DELIVERY = 5
/**
 * The dialog and API calls pass these same strings as literals and the callbacks match them, so
 * they must stay equal.
 */
private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"
private const val TAG_API_LOOK_UP_PROD_ID = "TAG_API_LOOK_UP_PROD_ID"
private const val TAG_API_GRP_3_BEFORE_CMD = "TAG_API_GRP_3_BEFORE_CMD"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"



class MainAddShortShipmentConfirmActivity :
    BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick {

    /**
     * The card waiting for delete confirmation. It is kept across recreation so the dialog's
     * answer still has a target.
     */
    private var itemProductDelete: ShipmentConfirmSingleton.GroupProductModel? = null
    private var shipConfirmId: Int? = null

    /**
     * Nothing happens for a null id. Otherwise group 3 is reloaded, stored in the singleton, both
     * delete lists are reset to empty, and the QR payment screen opens.
     */
    private fun cmdGrp3(shipConfirmId: Int?) {

        shipConfirmId ?: return

        ShipmentConfirmDataLayer(this).getCmdGrp3(shipConfirmId, "TAG_API_GRP_3_BEFORE_CMD") { dataResponse ->

            ShipmentConfirmSingleton.getInstance()?.currentData?.apply {

                this.cmdGrp = dataResponse
                this.tShipCfmShortLotDelete = ArrayList()
                this.tShipCfmShortDelete = ArrayList()
            }

            start(ShipmentConfirmQrPaymentActivity::class.java, this)
        }
    }

    /**
     * An empty barcode returns without a call or callback. Otherwise the first matching product is
     * passed to `onNext`, or a not-found alert is shown.
     */
    fun getProdData(barcode: String, onNext: (LookupTShipCfmShortProdIdModel.Response) -> Unit) {

        if (barcode.isEmpty()) return

        showLoadingProgress(this@MainAddShortShipmentConfirmActivity, supportFragmentManager)

        val cmdGrp = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp

        // The current `cmdGrp` is serialised and read as a lookup request, so fields whose JSON
        // names match carry over; a parse failure falls back to an empty request.
        val json = gsonCreate().toJson(cmdGrp)

        val request = try {
            gsonCreate().fromJson(
                json,
                LookupTShipCfmShortProdIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTShipCfmShortProdIdModel.Request()

        // With a null `filter`, these settings are skipped and the carried-over filter is sent as
        // it is.
        request.apply {

            this.filter?.search = ""
            this.filter?.barcode = barcode.trim()
            this.filter?.pagingTo = 1
        }

        ShipmentConfirmApi().lookupTShipCfmShortProdId(this@MainAddShortShipmentConfirmActivity, request, object :
            ApiAlertActivityListener<Array<LookupTShipCfmShortProdIdModel.Response>>(
                this@MainAddShortShipmentConfirmActivity,
                "TAG_API_LOOK_UP_PROD_ID"
            ) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTShipCfmShortProdIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {

                this@MainAddShortShipmentConfirmActivity.dismissProgress()

                val prodData = data?.firstOrNull()

                if (prodData != null) {

                    onNext(prodData)
                } else {

                    AlertIntervalDialog.Builder(
                        "",
                        getString(R.string.product_not_found),
                        ""
                    ).show(supportFragmentManager)
                }
            }
        })
    }

    private fun initial() {

        setAdapter()
    }

    /**
     * The confirm type falls back to "N" when the singleton has none. `onNext` gets the first
     * returned `shipCfmId`, or null, which makes `cmdGrp3` do nothing.
     */
    private fun saveStep1(onNext: (Int?) -> Unit) {

        val cfmType = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.cfmTyp ?: "N"

        ShipmentConfirmDataLayer(this@MainAddShortShipmentConfirmActivity).command(cfmType, "TAG_API_COMMAND") { dataResponse ->
            onNext(dataResponse?.tShipCfm?.firstOrNull()?.shipCfmId)
        }
    }

    /**
     * Totals are recalculated first on every call. The adapter is built once with delete buttons;
     * later calls replace its data and notify.
     */
    private fun setAdapter() {

        ShipmentConfirmDataLayer(this).calNetRvAmountGrb3(findViewById<XTextView>(R.id.textView_TotalRvAmount), findViewById<XTextView>(R.id.textView_TotalPcs))

        if (findViewById<RecyclerView>(R.id.recyclerView_Items)?.adapter == null) {

            findViewById<RecyclerView>(R.id.recyclerView_Items)?.setLinearVertical(this, true)

            val adapter = MainAddShortShipmentConfirmAdapter(setData(), true)

            adapter.setOnItemClickListener { item ->

                getProdData(item.prodBarcode.orEmpty()) { prodData ->

                    val tShipCfmShort = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort?.filter { it?.prodId == prodData.prodId }

                    val nLimitShipModal = tShipCfmShort?.size ?: 0

                    val limitShipLot = tShipCfmShort?.firstOrNull()?.tShipCfmShortLot?.size ?: 0

                    val cmdGrps = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp

                    // More than one row for the product, or more than one lot on its first row,
                    // opens the sub list. For example, one row with two lots goes there, and one
                    // row with one lot opens the edit screen directly.
                    if (nLimitShipModal > 1 || limitShipLot > 1) {
                        start(
                            SubAddShortShipmentConfirmActivity.newInstance(this, cmdGrps, prodData),
                            this, REQ_PRODUCT_SEE_DETAIL
                        )
                    } else {
                        // No lot row is passed, so the edit screen starts with no lot selected
                        // even if the row has one.
                        start(
                            AddShortShipmentConfirmActivity.newInstance(this, cmdGrps, prodData, tShipCfmShort?.firstOrNull(), null),
                            this, REQ_PRODUCT_ADD_DETAIL
                        )
                    }
                }
            }

            // The dialog result arrives in the `AlertDialog2` button callbacks, which read
            // `itemProductDelete`.
            adapter.setOnItemDeleteClickListener { item ->

                itemProductDelete = item

                AlertDialog2.Builder()
                    .setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonLeftText(getString(R.string.cancel))
                    .setButtonRightText(getString(R.string.ok))
                    .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_PRODUCT")
            }

            findViewById<RecyclerView>(R.id.recyclerView_Items)?.adapter = adapter
        } else if (findViewById<RecyclerView>(R.id.recyclerView_Items)?.adapter is MainAddShortShipmentConfirmAdapter) {

            val adapter = findViewById<RecyclerView>(R.id.recyclerView_Items)?.adapter as MainAddShortShipmentConfirmAdapter

            adapter.data = setData()

            adapter.showDeleteButton = true

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Groups rows by the (prodId, prodBarcode) pair in order of first appearance. The card title
     * is the first non-empty product name in the group, or "" when none has one. Null rows fall
     * into the (null, null) group.
     */
    private fun setData(): ArrayList<ShipmentConfirmSingleton.GroupProductModel> {

        val groupList = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort?.groupBy { Pair(it?.prodId, it?.prodBarcode) }?.map {
            ShipmentConfirmSingleton.GroupProductModel().apply {
                this.prodId = it.key.first
                this.prodBarcode = it.key.second
                this.prodIdXShow = it.value.firstOrNull { ship -> !ship?.prodName.isNullOrEmpty() }?.prodName.orEmpty()
                this.shotShip.addAll(it.value)
            }
        }

        val data: ArrayList<ShipmentConfirmSingleton.GroupProductModel> = ArrayList()

        if (groupList != null) data.addAll(groupList)

        return data
    }

    /**
     * The scan screen gets the current `cmdGrp`; the lookup screen gets nothing and returns only a
     * product.
     */
    private fun setWidgetEvent() {

        findViewById<XConstraintLayout>(R.id.constraint_ButtonScan).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                val cmdGrp = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp
                start(
                    ScanAddShortShipmentConfirmActivity.newInstance(this@MainAddShortShipmentConfirmActivity, cmdGrp),
                    this@MainAddShortShipmentConfirmActivity,
                    REQ_PRODUCT_ADD_DETAIL_SCAN
                )
            }
        })

        findViewById<ConstraintLayout>(R.id.constraint_Button).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                start(
                    LookupTShipCfmShortProdIdActivity.newInstance(this@MainAddShortShipmentConfirmActivity),
                    this@MainAddShortShipmentConfirmActivity,
                    REQ_PRODUCT_SHORT_SHIP_LOOKUP
                )
            }
        })

        // Next goes on only when at least one short row exists.
        findViewById<XMaterialCardView>(R.id.materialCardView_Button_Next).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {

                if (validate()) {

                    start(
                        ShipmentConfirmProofOfDeliveryActivity::class.java,
                        this@MainAddShortShipmentConfirmActivity,
                        REQ_PROOF_OF_DELIVERY
                    )
                }
            }
        })
    }

    private fun validate(): Boolean {

        // True only with one or more rows; a null list counts as zero.
        val isValid = (ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort?.size ?: 0) > 0

        val message = if (isValid) null else getString(R.string.please_specify_shipment_shot_ship_detail)

        if (!isValid) {

            AlertIntervalDialog.Builder().setMessage(message).show(supportFragmentManager)
        }

        return isValid
    }

    /**
     * Used for the sub and scan screens, which return a full `cmdGrp` plus delete lists. A missing
     * `cmdGrp` extra sets the singleton's `cmdGrp` to null. Each delete list is appended only when
     * its key is present, and if the singleton's list is null the adds are skipped.
     */
    private fun applyDeleteResult(data: Intent?) {

        ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp = if (data != null) data.getParcelableOrNull("EXT_CMD_GRP_3") else null

        // The keys equal `ScanAddShortShipmentConfirmActivity.EXT_DELETE_SHOT_SHIP` and
        // `EXT_DELETE_SHOT_LOT`.
        val shortShipDelete: ArrayList<CommandModel.Request.TShipCfmShortDelete>? = if (data?.extras?.get("EXT_DELETE_SHOT_SHIP") != null) {
            data.getParcelableArrayListExtra<CommandModel.Request.TShipCfmShortDelete>("EXT_DELETE_SHOT_SHIP") ?: ArrayList()
        } else {
            null
        }

        val shortLotDelete: ArrayList<CommandModel.Request.TShipCfmShortLotDelete>? = if (data?.extras?.get("EXT_DELETE_SHOT_LOT") != null) {
            data.getParcelableArrayListExtra<CommandModel.Request.TShipCfmShortLotDelete>("EXT_DELETE_SHOT_LOT") ?: ArrayList()
        } else {
            null
        }

        shortShipDelete?.forEach { item ->
            ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortDelete?.add(item)
        }

        shortLotDelete?.forEach { item ->
            ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortLotDelete?.add(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            REQ_PRODUCT_SHORT_SHIP_LOOKUP -> {

                if (resultCode == android.app.Activity.RESULT_OK) {

                    // A missing product ends the handling here, which also skips the `setAdapter`
                    // at the end of this method.
                    val prodData = data.getParcelableOrNull<LookupTShipCfmShortProdIdModel.Response>("EXT_DATA") ?: return

                    val tShipCfmShort = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort?.filter { it?.prodId == prodData.prodId }

                    val nLimitShipModal = tShipCfmShort?.size ?: 0

                    // Only the row count is checked here, not the lot count. A single or no row
                    // opens the add screen in add mode, and its save then merges into a matching
                    // row.
                    if (nLimitShipModal > 1) {

                        start(
                            SubAddShortShipmentConfirmActivity.newInstance(
                                this@MainAddShortShipmentConfirmActivity, ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp, prodData
                            ),
                            this,
                            REQ_PRODUCT_SEE_DETAIL
                        )
                    } else {

                        start(
                            AddShortShipmentConfirmActivity.newInstance(
                                this@MainAddShortShipmentConfirmActivity, ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp, prodData
                            ),
                            this,
                            REQ_PRODUCT_ADD_DETAIL
                        )
                    }
                }
            }

            // The add screen returns only `EXT_CMD_GRP_3`, with no delete lists.
            REQ_PRODUCT_ADD_DETAIL -> {

                if (resultCode == android.app.Activity.RESULT_OK) {

                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp = if (data != null) data.getParcelableOrNull("EXT_CMD_GRP_3") else null
                }
            }

            3, 4 -> {

                if (resultCode == android.app.Activity.RESULT_OK) {

                    applyDeleteResult(data)
                }
            }
        }

        // Runs after every result, cancelled ones included, so cards and totals always reflect the
        // singleton.
        setAdapter()
    }


    /**
     * Cancel drops the pending delete.
     */
    override fun onAlertDialog2ButtonLeftClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?
    ) {
        super.onAlertDialog2ButtonLeftClick(view, tagAlert, dialog)

        when (tagAlert ?: return) {

            "TAG_DIALOG_DELETE_ITEM_PRODUCT" -> {

                itemProductDelete = null
            }
        }
    }

    override fun onAlertDialog2ButtonRightClick(view: View?, tagAlert: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tagAlert, dialog)

        when (tagAlert ?: return) {

            "TAG_DIALOG_DELETE_ITEM_PRODUCT" -> {

                // Rows are matched on prodId and prodBarcode, the same pair used to group the
                // cards, so deleting one card removes only the rows shown in that card.
                val tShipCfmShort = ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort?.filter { it?.prodId == itemProductDelete?.prodId && it?.prodBarcode == itemProductDelete?.prodBarcode }

                // `filter` returns a list whenever the row list exists, so only a missing row list
                // skips this block.
                if (tShipCfmShort != null) {

                    ShipmentConfirmSingleton.getInstance()?.currentData?.cmdGrp?.tShipCfm?.tShipCfmShort?.removeAll(tShipCfmShort)

                    // Only saved rows, those with an `xsysId`, queue a row delete and deletes for
                    // their saved lots. Lots of unsaved rows queue nothing.
                    tShipCfmShort.forEach { item ->

                        item?.xsysId?.let {

                            val shortShipDelete = CommandModel.Request.TShipCfmShortDelete().apply { xsysId = it }

                            ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortDelete?.add(shortShipDelete)

                            item.tShipCfmShortLot?.forEach { lot ->

                                lot?.xsysId?.let {

                                    val shortLotDelete = CommandModel.Request.TShipCfmShortLotDelete().apply { xsysId = it }

                                    ShipmentConfirmSingleton.getInstance()?.currentData?.tShipCfmShortLotDelete?.add(shortLotDelete)
                                }
                            }
                        }
                    }

                    setAdapter()
                }
            }
        }
    }

    override fun onAlertDialog2Cancel(view: View?, tagAlert: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tagAlert, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tagAlert: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tagAlert, dialog)
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmLeftClick(
            view,
            tagAlert,
            dialog,
            responseAlert,
            cmdGrp3
        )
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(
            view,
            tagAlert,
            dialog,
            responseAlert,
            cmdGrp3
        )
    }

    override fun onApiAlertDialogAlertErrorClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertErrorClick(view, tagAlert, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogAlertMessageClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertMessageClick(view, tagAlert, dialog, responseAlert, cmdGrp3)
    }

    /**
     * Forwards to the base class only; the retry for `TAG_API_COMMAND` is on the right button
     * below.
     */
    override fun onApiAlertDialogConnectionLostLeftClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?
    ) {
        super.onApiAlertDialogConnectionLostLeftClick(view, tagAlert, dialog)
    }

    override fun onApiAlertDialogConnectionLostRightClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?
    ) {
        // A lost command retries the command and then reloads group 3 with the returned id.
        super.onApiAlertDialogConnectionLostRightClick(view, tagAlert, dialog)

        when (tagAlert ?: return) {

            "TAG_API_COMMAND" -> {

                saveStep1 { shipConfirmId ->

                    cmdGrp3(shipConfirmId)
                }
            }
        }
    }

    override fun onApiAlertDialogErrorDismiss(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogErrorDismiss(view, tagAlert, dialog, responseAlert, cmdGrp3)
    }

    override fun onApiAlertDialogServiceErrorClick(
        view: View?,
        tagAlert: String?,
        dialog: Dialog?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogServiceErrorClick(
            view,
            tagAlert,
            dialog,
            responseAlert,
            cmdGrp3
        )
    }


    /**
     * `initial` runs after the events are wired and fills the list from the singleton.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_add_short_shipment_confirm)

        setDefaultToolbar(this, getString(R.string.product_short_shipment))

        setWidgetEvent()

        initial()
    }

    /**
     * Restores the pending delete target, so a confirm dialog answered after recreation removes
     * the right card.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // ฟื้นค่า
        itemProductDelete = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
    }

    override fun onSaveInstanceState(outState: Bundle) { // เซฟ
        super.onSaveInstanceState(outState)

        outState.putParcelable("SS_ITEM_DELETE", itemProductDelete)
    }

    companion object {
        /**
         * No extras; every screen input comes from the singleton.
         */
        fun newInstance(context: Context): Intent {
            val intent = Intent()
            intent.setClass(context, MainAddShortShipmentConfirmActivity::class.java)
            return intent
        }
    }
}
