/*
 * Shows the detail lines of one product in a moved note and lets the user add, edit or delete them
 * before handing the edited data back to the caller. The caller passes a CmdGrp3 response, the
 * product lookup, two delete lists and an optional pallet-out parameter through the intent.
 * initial() copies these into fields, and transformProdItemToItemDetail turns the CmdGrp3 response
 * into the rows shown by MovedNoteProdDetailAdapter. Adding or editing a row opens
 * MovedNoteProdDetailInputActivity, whose returned CmdGrp3 response rebuilds the rows. Confirming
 * or removing the whole product returns the response and both delete lists, then finishes.
 */
package brivitia.movednote

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_moved_note_prod_detail.*
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.movednote.adapter.MovedNoteProdDetailAdapter
import brivitia.movednote.model.MovedNoteModel
import brivitia.movednote.singleton.MovedNoteSingleton
import brivitia.movednoteapi.CmdGrp3Model
import brivitia.movednoteapi.CommandModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel

/**
 * The private EXT_ keys are used through string literals of the same text in newInstance and the
 * getters, so a changed constant here would not change those keys.
 */
private const val EXT_LOOKUP_T_WH_MV_PROD_PROD_ID = "EXT_LOOKUP_T_WH_MV_PROD_PROD_ID"
private const val EXT_PAGE_ID = "EXT_PAGE_ID"
private const val EXT_PALLET_OUT_PARAM = "EXT_PALLET_OUT_PARAM"

/**
 * Request code shared by both routes into the input screen (row click and Add Detail), so
 * onActivityResult handles them the same way.
 */
private const val REQ_MOVED_NOTE_PROD_DETAIL_INPUT = 0

/**
 * Bundle keys for onSaveInstanceState and onRestoreInstanceState; both methods use matching
 * literals, which must stay equal to each other.
 */
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ITEM_DETAIL_PROD_ITEMS = "SS_ITEM_DETAIL_PROD_ITEMS"
private const val SS_ITEM_REMOVE = "SS_ITEM_REMOVE"
private const val SS_T_WH_MV_PROD = "SS_T_WH_MV_PROD"
private const val SS_T_WH_MV_PROD_DELETE = "SS_T_WH_MV_PROD_DELETE"
private const val SS_T_WH_MV_PROD_LOT_DELETE = "SS_T_WH_MV_PROD_LOT_DELETE"

/**
 * Dialog tags; onAlertDialog2ButtonRightClick matches the same literal text to pick which removal
 * to run.
 */
private const val TAG_DIALOG_REMOVE_DETAIL_ITEM = "TAG_DIALOG_REMOVE_DETAIL_ITEM"
private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"

class MovedNoteProdDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    companion object {
        /**
         * Public keys, because the result Intent built in setDataResult uses them and the calling
         * screen reads it back with them.
         */
        const val EXT_CMD_GRP_3_RETRIEVE = "EXT_CMD_GRP_3_RETRIEVE"
        const val EXT_T_WH_MV_PROD_DELETE = "EXT_T_WH_MV_PROD_DELETE"
        const val EXT_T_WH_MV_PROD_LOT_DELETE = "EXT_T_WH_MV_PROD_LOT_DELETE"

        /**
         * Builds the launch Intent; every argument may be null, and palletOutParam defaults to
         * null for callers that have no pallet-out step.
         */
        fun newInstance(
            context: Context,
            pageId: String?,
            prod: LookupTWhMvProdProdIdModel.Response?,
            cmdGrp3Retrieve: CmdGrp3Model.Response?,
            tWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete>?,
            tWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete>?,
            palletOutParam: MovedNoteCommon.PalletOutParam? = null
        ): Intent {
            val intent = Intent()
            intent.setClass(context, MovedNoteProdDetailActivity::class.java)
            intent.putExtra("EXT_PAGE_ID", pageId)
            intent.putExtra("EXT_LOOKUP_T_WH_MV_PROD_PROD_ID", prod)
            intent.putExtra(EXT_CMD_GRP_3_RETRIEVE, cmdGrp3Retrieve)
            intent.putExtra(EXT_T_WH_MV_PROD_DELETE, tWhMvProdDelete)
            intent.putExtra(EXT_T_WH_MV_PROD_LOT_DELETE, tWhMvProdLotDelete)
            intent.putExtra("EXT_PALLET_OUT_PARAM", palletOutParam)
            return intent
        }
    }

    /**
     * Working copy of the CmdGrp3 response; it is replaced by the input screen's result and is the
     * source every row rebuild reads from.
     */
    private var mCmdGrp3Retrieve: CmdGrp3Model.Response? = null
    /**
     * Delete lists start empty and are never null, because the getters and the restore code fall
     * back to an empty ArrayList.
     */
    private var mTWhMvProdDelete: ArrayList<CommandModel.Request.TWhMvProdDelete> = ArrayList()
    private var mTWhMvProdLotDelete: ArrayList<CommandModel.Request.TWhMvProdLotDelete> =
        ArrayList()
    private var mTWhMvProd: LookupTWhMvProdProdIdModel.Response? = null
    /**
     * Rows shown by the adapter and summed in the header; null when mCmdGrp3Retrieve is null.
     */
    private var mItemDetailProdItems: ArrayList<MovedNoteModel.ItemDetailProdItem>? = ArrayList()
    /**
     * Row picked for removal, kept until the delete dialog is confirmed; it is saved so it is
     * still set if the activity is recreated while the dialog is open.
     */
    private var mItemRemove: MovedNoteCommon.WhMvProdDetailItem? = null

    private fun getCmdGrp3Retrieve(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)
    }

    private fun getPage(): MovedNoteSingleton.MovedNotePage? {
        return MovedNoteSingleton.getInstance().getPage(getPageId())
    }

    private fun getPageId(): String? {
        return intent?.getStringExtra("EXT_PAGE_ID")
    }

    private fun getPalletOutParam(): MovedNoteCommon.PalletOutParam? {
        return intent?.getParcelableOrNull("EXT_PALLET_OUT_PARAM")
    }

    private fun getTWhMvProd(): LookupTWhMvProdProdIdModel.Response? {
        return intent?.getParcelableExtra("EXT_LOOKUP_T_WH_MV_PROD_PROD_ID")
    }

    /**
     * Returns the list only when the extra is present; a missing intent, missing extra or
     * unreadable list all give a new empty list.
     */
    private fun getTWhMvProdDelete(): ArrayList<CommandModel.Request.TWhMvProdDelete> {
        return intent?.let {
            if (it.extras?.get(EXT_T_WH_MV_PROD_DELETE) != null) {
                it.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_DELETE) ?: ArrayList()
            } else {
                null
            }
        } ?: ArrayList()
    }

    private fun getTWhMvProdLotDelete(): ArrayList<CommandModel.Request.TWhMvProdLotDelete> {
        return intent?.let {
            if (it.extras?.get(EXT_T_WH_MV_PROD_LOT_DELETE) != null) {
                it.getParcelableArrayListExtra(EXT_T_WH_MV_PROD_LOT_DELETE) ?: ArrayList()
            } else {
                null
            }
        } ?: ArrayList()
    }

    /**
     * Runs only on a fresh start: reads every intent extra into the fields, builds the rows, and
     * then fills the list and header views.
     */
    private fun initial() {
        mCmdGrp3Retrieve = getCmdGrp3Retrieve()
        mTWhMvProdDelete = getTWhMvProdDelete()
        mTWhMvProdLotDelete = getTWhMvProdLotDelete()
        mTWhMvProd = getTWhMvProd()
        // Rows are built from the CmdGrp3 response plus product and pallet-out identifiers; with
        // no response the row list becomes null.
        mItemDetailProdItems = mCmdGrp3Retrieve?.let {
            transformProdItemToItemDetail(
                it,
                mTWhMvProd?.prodId,
                mTWhMvProd?.prodBarcode,
                mTWhMvProd?.trackRefItem,
                getPalletOutParam()?.palletId,
                getPalletOutParam()?.locationId
            )
        }

        setAdapter()
        setInitialUI()
    }

    /**
     * Returns early if no row was chosen, so a stray dialog confirmation does nothing.
     */
    private fun removeProdDetailItem() {
        val itemRemove = mItemRemove ?: return

        // The two delete lists are passed as the same instances that setDataResult returns, so any
        // change the call makes to them reaches the caller.
        mCmdGrp3Retrieve?.let {
            removeProdDetailItem(
                it,
                itemRemove,
                mTWhMvProdDelete,
                mTWhMvProdLotDelete
            )
        }

        // Rows are rebuilt from the response after the removal, and the screen stays open, unlike
        // removeProdItem.
        mItemDetailProdItems = mCmdGrp3Retrieve?.let {
            transformProdItemToItemDetail(
                it,
                mTWhMvProd?.prodId,
                mTWhMvProd?.prodBarcode,
                mTWhMvProd?.trackRefItem,
                getPalletOutParam()?.palletId,
                getPalletOutParam()?.locationId
            )
        }

        setAdapter()
    }

    /**
     * Removes the whole product from the response using product id, barcode, unit id and pallet
     * id, then returns the result and closes the screen at once.
     */
    private fun removeProdItem() {
        mCmdGrp3Retrieve?.let {
            removeProdItem(
                it,
                mTWhMvProd?.prodId,
                mTWhMvProd?.prodBarcode,
                mTWhMvProd?.uomId,
                getPalletOutParam()?.palletId,
                mTWhMvProdDelete,
                mTWhMvProdLotDelete
            )
        }
        setDataResult()
    }

    /**
     * The grid flags come from the shared page's CmdGrp3 response, not from mCmdGrp3Retrieve, so
     * they reflect the page state even after the local copy changes.
     */
    private fun setAdapter() {

        val page = getPage()

        val palletTypIdx = page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.palletTypIdx
        val multiToLocationFlag =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiToLocationFlag
        val multiFromLocationFlag =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiFromLocationFlag
        val multiPalletFlag =
            page?.cmdGrp3Retrieve?.tWhMv?.firstOrNull()?.multiPalletFlag
        val xUseLocationFlag =
            getPage()?.cmdGrp1?.xMVar?.xUseLocationFlag

        // Adapter.
        if (recyclerView.adapter == null) {
            // First call only: creates the adapter and wires the click and remove listeners.
            // xUseLocationFlag and lotTypIdx are set only here; the update branch below does not
            // refresh them.
            recyclerView.setLinearVertical(this)
            MovedNoteProdDetailAdapter(
                mItemDetailProdItems,
                palletTypIdx,
                multiToLocationFlag,
                multiFromLocationFlag,
                multiPalletFlag,
                xUseLocationFlag,
                mTWhMvProd?.lotTypIdx
            ).also { adapter ->
                adapter.setOnItemClickListener { _, item ->
                    val itemDetail = MovedNoteCommon.WhMvProdDetailItem().apply {
                        this.trackRefItem = item?.trackRefItem
                        this.fromLocationId = item?.fromLocationId
                        this.fromLocationIdXShow = item?.fromLocationIdXShow
                        this.toLocationId = item?.toLocationId
                        this.toLocationIdXShow = item?.toLocationIdXShow
                        this.prodLotId = item?.prodLotId
                        this.prodLotCode = item?.prodLotCode
                        this.palletId = item?.palletId
                        this.palletIdXShow = item?.palletIdXShow
                    }
                    MovedNoteProdDetailInputActivity.newInstance(
                        this,
                        getPageId(),
                        mTWhMvProd,
                        itemDetail,
                        mCmdGrp3Retrieve,
                        mTWhMvProdDelete,
                        mTWhMvProdLotDelete,
                        getPalletOutParam()
                    ).start(this, REQ_MOVED_NOTE_PROD_DETAIL_INPUT)
                }
                // The row is stored first because the dialog result arrives later in
                // onAlertDialog2ButtonRightClick, which reads it through removeProdDetailItem.
                adapter.setOnItemRemoveListener { _, item ->
                    mItemRemove = item

                    AlertDialog2.Builder(
                        "",
                        getString(R.string.do_you_want_to_delete_item)
                    ).show(supportFragmentManager, "TAG_DIALOG_REMOVE_DETAIL_ITEM")
                }
            }.also { recyclerView.adapter = it }
        } else
        // Set Data
            (recyclerView.adapter as? MovedNoteProdDetailAdapter)?.apply {
                // Later calls reuse the adapter, replacing its rows and flags and redrawing the
                // whole list.
                this.data = mItemDetailProdItems
                this.palletTypIdx = palletTypIdx
                this.multiToLocationFlag = multiToLocationFlag
                this.multiFromLocationFlag = multiFromLocationFlag
                this.multiPalletFlag = multiPalletFlag
                this.notifyDataSetChanged()
            }

        setHeaderText()
    }

    /**
     * Puts the current response and both delete lists into the result with RESULT_OK, then
     * finishes; both Confirm and whole-product removal end here.
     */
    private fun setDataResult() {
        // Set Result.
        val intent = Intent()
            .putExtra(EXT_CMD_GRP_3_RETRIEVE, mCmdGrp3Retrieve)
            .putExtra(EXT_T_WH_MV_PROD_DELETE, mTWhMvProdDelete)
            .putExtra(EXT_T_WH_MV_PROD_LOT_DELETE, mTWhMvProdLotDelete)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setHeaderText() {
        // Product name.
        if (textView_ProductName != null) {
            textView_ProductName.text = mTWhMvProd?.prodName
        }

        // Moved qty
        if (textView_Moved_Qty != null) {
            // Adds up each row's qty, counting a null qty as 0. The total is shown with at most
            // two decimals, grouped by thousands and rounded half up. For example, rows of 1234.5
            // and 10 show as "1,244.5".
            val qtyString = mItemDetailProdItems?.let { items ->
                var sumQty = 0.0
                items.forEach {
                    sumQty += it.qty?.toDouble() ?: 0.0
                }
                try {
                    val df = DecimalFormat("#,###.##")
                    df.roundingMode = RoundingMode.HALF_UP
                    df.format(sumQty)
                } catch (exc: Exception) {
                    ""
                }
            }
            // The text is the moved-quantity label, the formatted total, then the product's unit
            // code, or nothing if there is no unit code.
            textView_Moved_Qty.text = getString(R.string.number_moved_colon) + " " + "$qtyString" + " " + mTWhMvProd?.uomCode.orEmpty()
        }
    }

    /**
     * The header lines depend on the move type taken from palletTypIdx of the first tWhMv entry,
     * and on that entry's multi flags.
     */
    private fun setInitialUI() {
        val tWhMv = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()

        val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(tWhMv?.palletTypIdx)

        // OUT PALLET
        if (movedNoteType == MovedNoteCommon.MovedNoteType.OUT_PALLET) {
            textView_PalletName?.text = getPalletOutParam()?.palletCode
            textView_PalletName?.visibility = View.VISIBLE
        }

        // To Location
        textView_ToLocation?.visibility =
            if ((movedNoteType != MovedNoteCommon.MovedNoteType.PROD &&
                        movedNoteType != MovedNoteCommon.MovedNoteType.OUT_PALLET) ||
                tWhMv?.multiToLocationFlag != "N"
            ) View.GONE
            else View.VISIBLE

        textView_ToLocation?.text =
            "${getString(R.string.go)} ${getString(R.string.colon)} " + (tWhMv?.toLocationIdXShow
                ?: getString(R.string.no_location_specified))

        // From Location
        textView_FromLocation?.visibility =
            if ((movedNoteType != MovedNoteCommon.MovedNoteType.PROD &&
                        movedNoteType != MovedNoteCommon.MovedNoteType.IN_PALLET) ||
                tWhMv?.multiFromLocationFlag != "N"
            ) View.GONE
            else View.VISIBLE

        textView_FromLocation?.text =
            "${getString(R.string.from)} ${getString(R.string.colon)} " + (tWhMv?.fromLocationIdXShow
                ?: getString(R.string.no_location_specified))

        // To pallet
        textView_ToPallet?.visibility =
            if (movedNoteType != MovedNoteCommon.MovedNoteType.IN_PALLET ||
                tWhMv?.multiPalletFlag != "N"
            ) View.GONE
            else View.VISIBLE

        textView_ToPallet?.text =
            "${getString(R.string.enter)} ${getString(R.string.colon)} ${tWhMv?.palletIdXShow}"

    }

    private fun setWidgetEvent() {
        // Button Add Detail.
        button_AddDetail?.setOnXClickListener {
            // Add Detail pre-fills a new item with any fixed value (flag "N") from the header, so
            // the input screen can start from it; if no flag applies, item stays null.
            val tWhMv = mCmdGrp3Retrieve?.tWhMv?.firstOrNull()

            val movedNoteType = MovedNoteCommon.movedNoteTypeFromId(tWhMv?.palletTypIdx)

            var item: MovedNoteCommon.WhMvProdDetailItem? = null

            // To Location
            if (tWhMv?.multiToLocationFlag == "N") {
                item =
                    item ?: MovedNoteCommon.WhMvProdDetailItem()
                item.toLocationId = tWhMv.toLocationId
                item.toLocationIdXShow = tWhMv.toLocationIdXShow
            }

            // If pallet type is production or in pallet, then check location from.
            if (movedNoteType == MovedNoteCommon.MovedNoteType.PROD ||
                movedNoteType == MovedNoteCommon.MovedNoteType.IN_PALLET
            ) {
                if (tWhMv?.multiFromLocationFlag == "N") {
                    item = item ?: MovedNoteCommon.WhMvProdDetailItem()
                    item.fromLocationId = tWhMv?.fromLocationId
                    item.fromLocationIdXShow = tWhMv?.fromLocationIdXShow
                }
            }

            // If pallet type is in pallet, then check the pallet.
            if (movedNoteType == MovedNoteCommon.MovedNoteType.IN_PALLET) {
                if (tWhMv?.multiPalletFlag == "N") {
                    item = item ?: MovedNoteCommon.WhMvProdDetailItem()
                    item.palletId = tWhMv?.palletId
                    item.palletIdXShow = tWhMv?.palletIdXShow
                }
            }

            MovedNoteProdDetailInputActivity.newInstance(
                this,
                getPageId(),
                mTWhMvProd,
                item,
                mCmdGrp3Retrieve,
                mTWhMvProdDelete,
                mTWhMvProdLotDelete,
                getPalletOutParam()
            ).start(this, REQ_MOVED_NOTE_PROD_DETAIL_INPUT)
        }

        // Button Confirm.
        button_Confirm?.setOnXClickListener {
            setDataResult()
        }
    }

    /**
     * Only the CmdGrp3 response is read back from the input screen; the local delete lists keep
     * their current instances. A result without that extra leaves the response and rows null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_MOVED_NOTE_PROD_DETAIL_INPUT -> {
                    mCmdGrp3Retrieve =
                        data?.getParcelableExtra(EXT_CMD_GRP_3_RETRIEVE)

                    mItemDetailProdItems = mCmdGrp3Retrieve?.let {
                        transformProdItemToItemDetail(
                            it,
                            mTWhMvProd?.prodId,
                            mTWhMvProd?.prodBarcode,
                            mTWhMvProd?.trackRefItem,
                            getPalletOutParam()?.palletId,
                            getPalletOutParam()?.locationId
                        )
                    }

                    setAdapter()
                }
            }
        }
    }

    /**
     * The right button confirms the deletion. The bin menu's dialog removes the whole product and
     * finishes; the row dialog removes one detail line.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_REMOVE_ITEM" -> removeProdItem()
            "TAG_DIALOG_REMOVE_DETAIL_ITEM" -> removeProdDetailItem()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setWidgetEvent runs on every creation because listeners do not survive recreation; field
        // state instead comes from initial() or onRestoreInstanceState.
        setContentView(R.layout.activity_moved_note_prod_detail)
        this.setDefaultToolbar(getString(R.string.product_detail))
        setWidgetEvent()
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bin, menu)
        val menuItem = menu?.findItem(R.id.action_bin)
        // A single-click listener guards the bin item, and the delete runs only after the dialog's
        // right button, through TAG_DIALOG_REMOVE_ITEM.
        menuItem?.setOnMenuItemClickListener(object :
            OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(item: MenuItem?): Boolean {

                AlertDialog2.Builder(
                    "",
                    getString(R.string.do_you_want_to_delete_item)
                ).show(supportFragmentManager, "TAG_DIALOG_REMOVE_ITEM")

                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Restores every field saved below, then rebuilds the views. A missing delete list becomes
     * empty, but a missing row list stays null.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3Retrieve = savedInstanceState?.getParcelable("SS_CMD_GRP_3_RETRIEVE")
        mTWhMvProdDelete = (if (
            savedInstanceState?.get("SS_T_WH_MV_PROD_DELETE") != null
        ) savedInstanceState.getParcelableArrayList<CommandModel.Request.TWhMvProdDelete>("SS_T_WH_MV_PROD_DELETE")
        else null) ?: ArrayList()

        mTWhMvProdLotDelete = (if (
            savedInstanceState?.get("SS_T_WH_MV_PROD_LOT_DELETE") != null
        ) savedInstanceState.getParcelableArrayList<CommandModel.Request.TWhMvProdLotDelete>("SS_T_WH_MV_PROD_LOT_DELETE")
        else null) ?: ArrayList()

        mTWhMvProd = savedInstanceState?.getParcelable("SS_T_WH_MV_PROD")

        mItemDetailProdItems = if (
            savedInstanceState?.get("SS_ITEM_DETAIL_PROD_ITEMS") != null
        ) savedInstanceState.getParcelableArrayList("SS_ITEM_DETAIL_PROD_ITEMS")
        else null

        mItemRemove = savedInstanceState?.getParcelable("SS_ITEM_REMOVE")

        // After recreation the RecyclerView is new and has no adapter, so setAdapter takes its
        // create branch and attaches the listeners again.
        setAdapter()
        setInitialUI()
    }

    /**
     * Saves the working state, including edits returned from the input screen, so a recreated
     * activity does not fall back to the original intent extras.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3_RETRIEVE", mCmdGrp3Retrieve)
        outState.putParcelableArrayList("SS_T_WH_MV_PROD_DELETE", mTWhMvProdDelete)
        outState.putParcelableArrayList("SS_T_WH_MV_PROD_LOT_DELETE", mTWhMvProdLotDelete)
        outState.putParcelable("SS_T_WH_MV_PROD", mTWhMvProd)
        outState.putParcelableArrayList("SS_ITEM_DETAIL_PROD_ITEMS", mItemDetailProdItems)
        outState.putParcelable("SS_ITEM_REMOVE", mItemRemove)
    }
}
