/*
 * Lists the short-shipment rows of one shipRefId from a CmdGrp3Model.Response, grouped by product
 * id and barcode. The list is shown through MainAddShortShipmentConfirmAdapter. Tapping an item
 * looks the product up by barcode, then opens AddShortShipmentConfirmActivity for a single row
 * with at most one lot, or SubAddShortShipmentConfirmActivity otherwise. Their answers replace
 * cmdGrp3 and add to the deletion lists, and the list is rebuilt. Back always returns RESULT_OK
 * with cmdGrp3 and both lists, and the same three values are kept in the instance state.
 */
package brivitia.shipmentconfirm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import kotlinx.android.synthetic.main.activity_shipment_confirm_reference_item.*
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.dialog.AlertDialog2
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.shipmentconfirm.adapter.MainAddShortShipmentConfirmAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.ShipmentConfirmApi
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel


/**
 * Request codes of the add-detail and sub-detail screens, routed in onActivityResult.
 */
private const val REQ_PRODUCT_ADD_DETAIL = 2
private const val REQ_PRODUCT_SEE_DETAIL = 3

/**
 * The lookup listener and the delete dialog use the same tag text as literals.
 */
private const val TAG_API_LOOK_UP_PROD_ID = "TAG_API_LOOK_UP_PROD_ID"
private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"

/**
 * Bundle keys of the edited model and the two deletion lists.
 */
private const val STATE_CMD_GRP_3 = "STATE_CMD_GRP_3"
private const val STATE_DELETE_SHOT_SHIP = "STATE_DELETE_SHOT_SHIP"
private const val STATE_DELETE_SHOT_LOT = "STATE_DELETE_SHOT_LOT"



/** 塞車被刪除的到第二個活動再刪除 */
class ShipmentConfirmReferenceItemViewActivity : BaseActivity() {

    /**
     * Working copy of the model. It starts from the intent and is replaced by each OK answer from
     * a detail screen.
     */
    var cmdGrp3: CmdGrp3Model.Response? = null
    /**
     * Read from the intent on every access, so it always gives the launch data. getProdData builds
     * its request from this, not from cmdGrp3.
     */
    private val grp3: CmdGrp3Model.Response?
        get() {
            return intent?.getParcelableExtra(ARG_GRP_3)
        }

    /** 要刪除的 */
    private val mTShipCfmShortDelete = arrayListOf<CommandModel.Request.TShipCfmShortDelete>()
    /**
     * Lot deletions collected from sub-detail answers. Like the short deletions above, the list
     * only grows and is returned on back.
     */
    private val mTShipCfmShortLotDelete =
        arrayListOf<CommandModel.Request.TShipCfmShortLotDelete>()

    /**
     * Item whose delete button was tapped last, kept while the confirmation dialog is open.
     */
    private var itemProductDelete: ShipmentConfirmSingleton.GroupProductModel? = null

    /**
     * Reference id from the intent, or null; setData keeps only rows whose shipRefId equals it.
     */
    private val shipRefId: Int?
        get() {
            return intent?.run { getIntOrNull(ARG_SHIP_REF_ID) }
        }

    /**
     * LookupTShipCfmShortProdId
     * 帶出商品資訊
     */
    fun getProdData(
        barcode: String,
        onNext: (prodData: LookupTShipCfmShortProdIdModel.Response) -> Unit
    ) {
        // Without a barcode, nothing is looked up and onNext never runs.
        if (barcode.isEmpty()) return
        showLoadingProgress(supportFragmentManager)
        // Serializing grp3 and parsing the JSON as the request type carries over every field whose
        // name matches. A null grp3 becomes the JSON text null, which parses back to null and
        // leads to an empty request below.
        val json = gsonCreate().toJson(grp3)
        var request: LookupTShipCfmShortProdIdModel.Request? = null
        try {
            request = gsonCreate().fromJson(
                json,
                LookupTShipCfmShortProdIdModel.Request::class.java
            )
        } catch (ex: Exception) {

        }

        if (request == null) {
            request = LookupTShipCfmShortProdIdModel.Request()
        }
        // All three writes are skipped when the request has no filter. Example: a barcode of "
        // ABC123  " is sent as "ABC123".
        request.filter?.search = ""
        request.filter?.barcode = barcode.trim()
        request.filter?.pagingTo = 1

        ShipmentConfirmApi()
            .lookupTShipCfmShortProdId(
                context = this,
                request = request,
                listener = object : ApiAlertActivityListener<Array<LookupTShipCfmShortProdIdModel.Response>>(
                    this,
                    "TAG_API_LOOK_UP_PROD_ID"
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupTShipCfmShortProdIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        this@ShipmentConfirmReferenceItemViewActivity.dismissProgress()
                        // Only the first match is used. No match gives onNext an empty Response,
                        // so the caller falls back to the item's own prodId.
                        val resp = data?.firstOrNull()

                        /** 驗證過沒有的話建立空物件 */
                        if(resp != null) {
                            onNext(resp)
                        } else {
                            onNext(LookupTShipCfmShortProdIdModel.Response())
                        }
                    }
                })
    }

    /**
     * Copies the launch model into cmdGrp3 before the first list build.
     */
    private fun initial() {
        cmdGrp3 = grp3
        setAdapter()
    }

    /**
     * The first call creates the adapter and its click handlers. Later calls only replace the
     * data, hide the delete buttons and refresh.
     */
    private fun setAdapter() {
        if (recyclerView?.adapter == null) {
            recyclerView?.setLinearVertical(this, true)
            val adapter = MainAddShortShipmentConfirmAdapter(setData(), false)
            adapter.setOnItemClickListener { item ->
                getProdData(barcode = item.prodBarcode ?: "") { model ->
                    val prodId = model.prodId ?: item.prodId
                    // Counts rows of that product across all of cmdGrp3, not only this shipRefId.
                    val prodShortRows = cmdGrp3?.tShipCfm?.tShipCfmShort?.filter {
                        it?.prodId == prodId
                    }
                    val countProdShortRows = prodShortRows?.size ?: 0
                    val addData: CmdGrp3Model.Response.TShipCfm.TShipCfmShort? = prodShortRows?.firstOrNull()
                    val countAddLot = addData?.tShipCfmShortLot?.size ?: 0
                    val intent: Intent?
                    var requestCode: Int
                    // Example: one row with one lot, or no row at all (addData null), opens the
                    // add screen; two rows, or one row with two lots, opens the sub screen.
                    if(countProdShortRows <= 1 && countAddLot <= 1) {
                        intent = AddShortShipmentConfirmActivity.newInstance(
                            this,
                            cmdGrp3,
                            model,
                            addData,
                            null
                        )
                        requestCode = REQ_PRODUCT_ADD_DETAIL
                    } else {
                        intent = SubAddShortShipmentConfirmActivity.newInstance(
                            this,
                            cmdGrp3,
                            model
                        )
                        requestCode = REQ_PRODUCT_SEE_DETAIL
                    }
                    start(
                        intent,
                        this,
                        requestCode
                    )
                }
            }

            /** 刪除商品 */
            adapter.setOnItemDeleteClickListener { item ->
                itemProductDelete = item
                val builder = AlertDialog2.Builder()
                    .setIsCancelable(false)
                    .setMessage(getString(R.string.do_you_want_to_delete_item))
                    .setButtonRightText(getString(R.string.ok))
                    .setButtonLeftText(getString(R.string.cancel))
                builder.show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_PRODUCT")
            }
            recyclerView?.adapter = adapter
        } else {
            (recyclerView?.adapter as? MainAddShortShipmentConfirmAdapter)?.apply {
                this.data = setData()
                this.showDeleteButton = false
                this.notifyDataSetChanged()
            }
        }
    }

    /**
     * Filters the short rows by shipRefId and groups them by the pair of prodId and prodBarcode,
     * keeping first-seen order. Each group shows the first non-empty prodName, or an empty text.
     * Example: rows (A,111,""), (A,111,"Milk") and (B,222,"Tea") give two groups, A showing
     * "Milk". Without a model or rows, the result is empty.
     */
    private fun setData(): ArrayList<ShipmentConfirmSingleton.GroupProductModel> {
        val groups = arrayListOf<ShipmentConfirmSingleton.GroupProductModel>()
        val ship = cmdGrp3?.tShipCfm?.tShipCfmShort ?: return groups
        val shipRefId = this.shipRefId
        val refShortRows = ship
            .filter {
                it?.shipRefId == shipRefId
            }
        refShortRows.groupBy {
                Pair(it?.prodId, it?.prodBarcode)
        }.forEach { (_, value) ->
            groups.add(
                ShipmentConfirmSingleton.GroupProductModel().apply {
                    this.prodId = value.firstOrNull()?.prodId
                    this.prodBarcode = value.firstOrNull()?.prodBarcode
                    this.prodIdXShow = value.firstOrNull {
                        it?.prodName.isNullOrEmpty().not()
                    }?.prodName ?: ""
                    this.shotShip.addAll(value)
                }
            )
        }
        return groups
    }

    /**
     * Only RESULT_OK answers from the two detail screens change anything. Both replace cmdGrp3,
     * which becomes null if the answer has no EXT_CMD_GRP_3, and only the sub screen adds
     * deletions. Any other case returns before setAdapter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_PRODUCT_ADD_DETAIL -> {
                when (resultCode) {
                    RESULT_OK -> {
                        cmdGrp3 = data?.getParcelableOrNull<CmdGrp3Model.Response>("EXT_CMD_GRP_3")
                    }
                    else -> return
                }
            }
            REQ_PRODUCT_SEE_DETAIL -> {
                when (resultCode) {
                    RESULT_OK -> {
                        cmdGrp3 = data?.getParcelableOrNull<CmdGrp3Model.Response>("EXT_CMD_GRP_3")

                        /** 拿其他關聯刪除 */
                        val deleteTmpShip = if (data?.extras?.get(EXT_DELETE_SHOT_SHIP) == null) {
                            null
                        } else {
                            data.getParcelableArrayListExtra<CommandModel.Request.TShipCfmShortDelete>(
                                EXT_DELETE_SHOT_SHIP
                            ) ?: arrayListOf()
                        }
                        // Null when the extra is absent, so nothing is appended; a present key
                        // whose list cannot be read gives an empty list instead.
                        val deleteTmpShipLot =
                            if (data?.extras?.get(EXT_DELETE_SHOT_LOT) == null) {
                                null
                            } else {
                                data.getParcelableArrayListExtra<CommandModel.Request.TShipCfmShortLotDelete>(
                                    EXT_DELETE_SHOT_LOT
                                ) ?: arrayListOf()
                            }

                        deleteTmpShip?.run {
                            mTShipCfmShortDelete.addAll(this)
                        }

                        deleteTmpShipLot?.run {
                            mTShipCfmShortLotDelete.addAll(this)
                        }
                    }
                    else -> return
                }
            }
            else -> return
        }

        // Reached only after an OK answer, so the list is rebuilt from the new cmdGrp3.
        setAdapter()
    }

    /**
     * Back always reports RESULT_OK with the current model and all collected deletions, and
     * finishes without calling super.
     */
    override fun onBackPressed() {
        val intent = Intent().apply {
            this.putExtra(EXT_GRP_3, cmdGrp3)
            this.putExtra(EXT_DELETE_SHOT_LOT, mTShipCfmShortLotDelete)
            this.putExtra(EXT_DELETE_SHOT_SHIP, mTShipCfmShortDelete)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Saves the edited model and both lists, which onCreate reads back after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(STATE_CMD_GRP_3, cmdGrp3)
        outState.putParcelableArrayList(STATE_DELETE_SHOT_SHIP, mTShipCfmShortDelete)
        outState.putParcelableArrayList(STATE_DELETE_SHOT_LOT, mTShipCfmShortLotDelete)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shipment_confirm_reference_item)
        setDefaultToolbar(
            activity = this,
            title = getString(R.string.product_short_shipment)
        )
        // initial runs only on first creation. After recreation, cmdGrp3 and the deletion lists
        // are restored from the saved state and the adapter is set again.
        if (savedInstanceState == null) initial() else {
            cmdGrp3 = savedInstanceState.getParcelable(STATE_CMD_GRP_3)
            savedInstanceState.getParcelableArrayList<CommandModel.Request.TShipCfmShortDelete>(
                STATE_DELETE_SHOT_SHIP
            )?.let { mTShipCfmShortDelete.addAll(it) }
            savedInstanceState.getParcelableArrayList<CommandModel.Request.TShipCfmShortLotDelete>(
                STATE_DELETE_SHOT_LOT
            )?.let { mTShipCfmShortLotDelete.addAll(it) }
            setAdapter()
        }
    }

    /**
     * ARG keys read by this activity, and EXT keys of the result sent on back.
     */
    companion object {
        private const val ARG_SHIP_REF_ID = "ARG_SHIP_REF_ID"
        private const val ARG_GRP_3 = "ARG_GRP_3"

        /** 輸出 */
        const val EXT_GRP_3 = "EXT_GRP_3"
        const val EXT_DELETE_SHOT_LOT = "EXT_DELETE_SHOT_LOT"
        const val EXT_DELETE_SHOT_SHIP = "EXT_DELETE_SHOT_SHIP"

        fun newInstance(
            context: Context,
            shipRefId: Int? = null,
            mGrp3Model: CmdGrp3Model.Response? = null
        ): Intent {
            return Intent().apply {
                this.setClass(
                    context,
                    ShipmentConfirmReferenceItemViewActivity::class.java
                )
                // The literal keys equal ARG_SHIP_REF_ID and ARG_GRP_3, which the shipRefId and
                // grp3 getters read.
                this.putInt("ARG_SHIP_REF_ID", shipRefId)
                this.putExtra("ARG_GRP_3", mGrp3Model)
            }
        }
    }
}
