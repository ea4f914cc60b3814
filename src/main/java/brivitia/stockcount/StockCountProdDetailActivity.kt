/*
 * Shows one product's counted entries, nested by location, pallet and lot, and returns the edited
 * product list and two delete lists to the caller. A fresh onCreate loads these from the intent
 * through initial; after recreation, onRestoreInstanceState restores them. Adding or editing opens
 * the input screen, whose OK result replaces the lists. Removing an entry or the whole product
 * first records the xsysIds of everything removed into the delete lists, then changes the tree.
 * setDataResult returns the three lists as RESULT_OK and finishes, on confirm, on product removal,
 * or when a removal leaves the product missing from the list.
 */
package brivitia.stockcount

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_stock_count_prod_detail.*
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.stockcount.StockCountCommon.Extra
import brivitia.stockcount.adapter.StockCountProdDetailAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.StockCountModel.ProdItems
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel

/**
 * Intent extra keys; the readers below spell the same values as literals.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_EXTRA = "EXT_EXTRA"

/**
 * Dialog tags; onAlertDialog2ButtonRightClick routes the confirm button by these exact strings.
 */
private const val TAG_DIALOG_REMOVE_PROD_ITEM = "TAG_DIALOG_REMOVE_PROD_ITEM"
private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"

/**
 * Saved-state keys shared by onSaveInstanceState and onRestoreInstanceState.
 */
private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"
private const val SS_EXTRA_REMOVE = "SS_EXTRA_REMOVE"
private const val SS_PROD_ITEM = "SS_PROD_ITEM"
private const val SS_PROD_ITEMS = "SS_PROD_ITEMS"

/**
 * The only request code; onActivityResult acts on it when the input screen returns OK.
 */
private const val REQ_STOCK_COUNT_PROD_DETAIL_INPUT = 0

class StockCountProdDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    companion object {
        /**
         * Public keys used both in the launch intent and in the result intent from setDataResult,
         * so a caller reads results under the same names.
         */
        const val EXT_CHK_STK_PROD_DELETE = "EXT_CHK_STK_PROD_DELETE"
        const val EXT_CHK_STK_PROD_LOT_DELETE = "EXT_CHK_STK_PROD_LOT_DELETE"
        const val EXT_PROD_ITEM = "EXT_PROD_ITEM"
        const val EXT_PROD_ITEMS = "EXT_PROD_ITEMS"

        /**
         * objId and the lookup request are not kept in fields; openInput reads them from this
         * intent each time.
         */
        fun newInstance(
            context: Context,
            cmdGrp1: CmdGrp1Model.Response? = null,
            tChkStkRequest: LookupTChkStkProdProdIdModel.Request? = null,
            prodItems: ArrayList<ProdItems>? = null,
            extra: Extra? = null,
            prodItem: ProdItems?,
            chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = null,
            chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = null,
            objId: Int? = null

        ): Intent {
            return Intent().also { intent ->
                intent.setClass(context, StockCountProdDetailActivity::class.java)
                intent.putExtra("EXT_CMD_GRP_1", cmdGrp1)
                intent.putExtra("EXT_T_CHK_STK", tChkStkRequest)
                intent.putExtra(EXT_PROD_ITEMS, prodItems)
                intent.putExtra(EXT_PROD_ITEM, prodItem)
                intent.putExtra("EXT_OBJ_ID", objId)
                intent.putExtra("EXT_EXTRA", extra)
                intent.putExtra(EXT_CHK_STK_PROD_DELETE, chkStkProdDelete)
                intent.putExtra(EXT_CHK_STK_PROD_LOT_DELETE, chkStkProdLotDelete)
            }
        }
    }

    /**
     * Read from the intent or from saved state; initial may switch its lot flag off.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The entry chosen for removal, kept from the remove tap until the dialog is confirmed; it is
     * saved, so it survives recreation while the dialog is open.
     */
    private var mExtraRemove: Extra? = null
    /**
     * After removeItem or an input result, this refers to the matching element of mProdItems, so
     * edits made through it also change the list.
     */
    private var mProdItem: ProdItems? = null
    private var mProdItems: ArrayList<ProdItems>? = ArrayList()
    /**
     * The delete lists grow as entries are removed; each is null when the launch intent carried no
     * such list.
     */
    private var mChkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = ArrayList()
    private var mChkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = ArrayList()

    /**
     * Takes the input screen's result. The product is looked up again by prodId and uomId using
     * the old mProdItem before it is overwritten. A result without the product list sets both
     * mProdItems and mProdItem to null, and missing delete lists become null.
     */
    private fun bindDataInputProdItem(data: Intent?) {
        val extraProdItems: ArrayList<ProdItems>? = if (data?.extras?.get(EXT_PROD_ITEMS) != null) {
            data.getParcelableArrayListExtra(EXT_PROD_ITEMS) ?: ArrayList()
        } else null
        this.mProdItems = extraProdItems
        this.mProdItem = extraProdItems?.firstOrNull {
            it.prodId == mProdItem?.prodId && it.uomId == mProdItem?.uomId
        }
        this.mChkStkProdDelete = data?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_DELETE)
        this.mChkStkProdLotDelete = data?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_LOT_DELETE)
    }

    /**
     * Null when the key is absent, so "no list" stays distinct from an empty list; a key that is
     * present but reads as null gives an empty list.
     */
    private fun getChkStkProdDelete(): ArrayList<CommandModel.Request.TChkStkProdDelete>? {
        return if (intent?.extras?.get(EXT_CHK_STK_PROD_DELETE) != null) {
            intent?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_DELETE) ?: ArrayList()
        } else {
            null
        }
    }

    private fun getChkStkProdLotDelete(): ArrayList<CommandModel.Request.TChkStkProdLotDelete>? {
        return if (intent?.extras?.get(EXT_CHK_STK_PROD_LOT_DELETE) != null) {
            intent?.getParcelableArrayListExtra(EXT_CHK_STK_PROD_LOT_DELETE) ?: ArrayList()
        } else {
            null
        }
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra("EXT_CMD_GRP_1")
    }

    private fun getExtProdItem(): ProdItems? {
        return intent?.getParcelableExtra(EXT_PROD_ITEM)
    }

    /**
     * Unlike the delete lists, a missing product list becomes an empty list.
     */
    private fun getExtProdItems(): ArrayList<ProdItems> {
        return intent?.getParcelableArrayListExtra(EXT_PROD_ITEMS) ?: ArrayList()
    }

    private fun getExtra(): Extra? {
        return intent?.getParcelableExtra("EXT_EXTRA")
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull("EXT_OBJ_ID")
    }

    private fun getTChkStk(): LookupTChkStkProdProdIdModel.Request? {
        return intent?.getParcelableExtra("EXT_T_CHK_STK")
    }

    /**
     * Runs only on a fresh start. A product without a lot type index switches the lot flag to "N"
     * in mCmdGrp1's variables, which the adapter and the removal helpers then receive.
     */
    private fun initial() {
        this.mCmdGrp1 = getCmdGrp1()
        this.mProdItems = getExtProdItems()
        this.mProdItem = getExtProdItem()
        this.mChkStkProdDelete = getChkStkProdDelete()
        this.mChkStkProdLotDelete = getChkStkProdLotDelete()
        if (mProdItem?.lotTypIdx == null) {
            mCmdGrp1?.xMVar?.xUseProdLotFlag = "N"
        }
        setInitialUI()
    }

    /**
     * Sends the current, possibly edited, lists so the input screen builds on this screen's state;
     * cmdGrp1, the lookup request and objId come from this intent.
     */
    private fun openInput(extra: Extra?) {
        start(
            StockCountProdDetailInputActivity.newInstance(
                context = this,
                cmdGrp1 = getCmdGrp1(),
                tChkStkRequest = getTChkStk(),
                prodItems = mProdItems,
                extra = extra,
                chkStkProdDelete = mChkStkProdDelete,
                chkStkProdLotDelete = mChkStkProdLotDelete,
                objId = getObjId()
            ),
            this,
            REQ_STOCK_COUNT_PROD_DETAIL_INPUT
        )
    }

    /**
     * Removes the entry described by mExtraRemove from the current product. The ids that are set
     * pick one of seven cases. In each case, the xsysIds of the entry and of everything under it
     * go to the delete lists before the entry leaves its parent. With no id set, nothing is
     * removed, but the list is still prepared and redrawn.
     */
    private fun removeItem() {
        val extraRemove = this.mExtraRemove ?: return
        // The product is found by prodId, barcode and uomId; it is null if missing, and the find
        // helpers accept a nullable receiver.
        val prodItem = mProdItems?.getProdItem(mProdItem?.prodId, mProdItem?.prodBarcode, mProdItem?.uomId)
        when {
            extraRemove.locationId != null && extraRemove.palletId != null && extraRemove.prodLotId != null -> {
                // Case: Location+Pallet+ProductLot
                val location = prodItem?.findLocationPallet(extraRemove.locationId, extraRemove.palletId)
                val pallet = location?.findPalletProdLot(extraRemove.palletId, extraRemove.prodLotId)
                val productLot = pallet?.prodLot?.firstOrNull { it.prodLotId == extraRemove.prodLotId }
                StockCountCommon.addXsysChkStkProdLotDelete(productLot?.xsysId, mChkStkProdLotDelete)
                if (productLot != null) pallet?.prodLot?.remove(productLot)
            }
            extraRemove.locationId != null && extraRemove.palletId != null && extraRemove.prodLotId == null -> {
                // Case: Location+Pallet
                val location = prodItem.findLocationPallet(extraRemove.locationId, extraRemove.palletId)
                val pallet = location?.findPallet(extraRemove.palletId)
                // Removing pallet P under location L records P's xsysId as a product delete and
                // each lot in P as a lot delete, then drops P from L.
                StockCountCommon.addXsysChkStkProdDelete(pallet?.xsysId, mChkStkProdDelete)
                pallet?.prodLot?.forEach {
                    StockCountCommon.addXsysChkStkProdLotDelete(it.xsysId, mChkStkProdLotDelete)
                }
                if (location != null && pallet != null) location.pallet?.remove(pallet)
            }
            extraRemove.locationId != null && extraRemove.prodLotId != null && extraRemove.palletId == null -> {
                // Case: Location+ProductLot
                val location = prodItem?.findLocationProdLot(extraRemove.locationId, extraRemove.prodLotId)
                val productLot = location?.findProdLot(extraRemove.prodLotId)
                StockCountCommon.addXsysChkStkProdLotDelete(productLot?.xsysId, mChkStkProdLotDelete)
                if (location != null && productLot != null) location.prodLot?.remove(productLot)
            }
            extraRemove.palletId != null && extraRemove.prodLotId != null && extraRemove.locationId == null -> {
                // Case: Pallet+ProductLot
                val pallet = prodItem?.findPalletProdLot(extraRemove.palletId, extraRemove.prodLotId)
                val prodLot = pallet.findProdLot(extraRemove.prodLotId)
                StockCountCommon.addXsysChkStkProdLotDelete(prodLot?.xsysId, mChkStkProdLotDelete)
                if (pallet != null && prodLot != null) pallet.prodLot?.remove(prodLot)
            }
            extraRemove.locationId != null && extraRemove.palletId == null && extraRemove.prodLotId == null -> {
                // Case: Location
                val location = prodItem.findLocation(extraRemove.locationId)
                // A whole location records its own id, each pallet in it, and every lot under
                // those pallets or directly under the location.
                StockCountCommon.addXsysChkStkProdDelete(location?.xsysId, mChkStkProdDelete)
                location?.pallet?.forEach {
                    StockCountCommon.addXsysChkStkProdDelete(it.xsysId, mChkStkProdDelete)
                    it.prodLot?.forEach { lot ->
                        StockCountCommon.addXsysChkStkProdLotDelete(lot.xsysId, mChkStkProdLotDelete)
                    }
                }
                location?.prodLot?.forEach {
                    StockCountCommon.addXsysChkStkProdLotDelete(it.xsysId, mChkStkProdLotDelete)
                }
                if (prodItem != null && location != null) prodItem.location?.remove(location)
            }
            extraRemove.palletId != null && extraRemove.locationId == null && extraRemove.prodLotId == null -> {
                // Case: Pallet
                val pallet = prodItem.findPallet(extraRemove.palletId)
                StockCountCommon.addXsysChkStkProdDelete(pallet?.xsysId, mChkStkProdDelete)
                pallet?.prodLot?.forEach {
                    StockCountCommon.addXsysChkStkProdLotDelete(it.xsysId, mChkStkProdLotDelete)
                }
                if (prodItem != null && pallet != null) prodItem.pallet?.remove(pallet)
            }
            extraRemove.prodLotId != null && extraRemove.palletId == null && extraRemove.locationId == null -> {
                // Case: ProductLot
                val productLot = prodItem.findProdLot(extraRemove.prodLotId)
                StockCountCommon.addXsysChkStkProdLotDelete(productLot?.xsysId, mChkStkProdLotDelete)
                if (prodItem != null && productLot != null) prodItem.prodLot?.remove(productLot)
            }
        }
        // mProdItem now points at the list element, or is null when the product was not found.
        this.mProdItem = prodItem
        StockCountCommon.prepareProdItemOnRemove(
            prodItems = mProdItems,
            chkStkProdDelete = mChkStkProdDelete,
            chkStkProdLotDelete = mChkStkProdLotDelete,
            xMCmdGrp1Retrieve = mCmdGrp1?.xMVar
        )
        setAdapter()
        // If the product can no longer be found after preparation, the screen returns its result
        // at once; otherwise it stays open with the redrawn list.
        if (mProdItems?.getProdItem(mProdItem?.prodId, mProdItem?.prodBarcode, mProdItem?.uomId) == null) {
            setDataResult()
        }
    }

    /**
     * Removes the whole product, matched by prodId and uomId only, records its ids through
     * setXSysRemoveProdItem and returns the result. If no product matches, null goes to the helper
     * and the lists are still returned.
     */
    private fun removeProdItem() {
        val item = mProdItems?.firstOrNull {
            it.prodId == mProdItem?.prodId && it.uomId == mProdItem?.uomId
        }
        if (item != null) mProdItems?.remove(item)
        StockCountCommon.setXSysRemoveProdItem(
            prodItems = item,
            chkStkProdDelete = mChkStkProdDelete,
            chkStkProdLotDelete = mChkStkProdLotDelete,
            xmVar = mCmdGrp1?.xMVar
        )
        setDataResult()
    }

    /**
     * Rebuilds the header Extra from the current product. The first call creates the adapter and
     * its listeners; later calls only swap the data, cmdGrp1 and extra, then refresh.
     */
    private fun setAdapter() {
        val extra = Extra().also {
            it.prodId = mProdItem?.prodId
            it.prodName = mProdItem?.prodName
            it.prodBarcode = mProdItem?.prodBarcode
            it.uomId = mProdItem?.uomId
            it.uomCode = mProdItem?.uomCode
            it.uomRatio = mProdItem?.uomRatio
            it.lotTypIdx = mProdItem?.lotTypIdx
        }
        if (recyclerView.adapter == null) {
            recyclerView.setLinearVertical(this)
            val adapter = StockCountProdDetailAdapter(mProdItem, mCmdGrp1, extra).apply {
                // Tapping a row and tapping add both open the input screen with that row's Extra.
                setOnItemClickListener { _, item ->
                    openInput(item)
                }
                setOnItemRemoveListener { _, item ->
                    mExtraRemove = item
                    AlertDialog2.Builder(
                        "",
                        getString(R.string.do_you_want_to_delete_item)
                    )
                        .show(supportFragmentManager, "TAG_DIALOG_REMOVE_ITEM")
                }
                setOnItemAddListener { _, item ->
                    openInput(item)
                }
            }
            recyclerView.adapter = adapter
        } else {
            when (val adapter = recyclerView.adapter) {
                is StockCountProdDetailAdapter -> {
                    adapter.data = mProdItem
                    adapter.cmdGrp1 = mCmdGrp1
                    adapter.extra = extra
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Called after every adapter update, so the total follows each edit.
        this.setTextCountable()
    }

    /**
     * Always reports RESULT_OK with the three lists, including any null ones, and closes the
     * screen.
     */
    private fun setDataResult() {
        Intent().apply {
            putExtra(EXT_PROD_ITEMS, mProdItems)
            putExtra(EXT_CHK_STK_PROD_DELETE, mChkStkProdDelete)
            putExtra(EXT_CHK_STK_PROD_LOT_DELETE, mChkStkProdLotDelete)
        }.also {
            setResult(Activity.RESULT_OK, it)
        }
        finish()
    }

    private fun setInitialUI() {
        val extra = getExtra()
        // The title comes from the launch Extra, not from mProdItem.
        textView_ProductName?.setText(extra?.prodName)
        setAdapter()
    }

    private fun setTextCountable() {
        val builder = StringBuilder()
            .append(getString(R.string.countable)).append(' ').append(getString(R.string.colon)).append(' ')
        val qty = StockCountCommon.sumQty(mProdItem)
        // Quantity with thousands separators and at most two decimals; empty when it cannot be formatted
        val qtyText = try {
            // A quantity of 1234.456 shows as "1,234.46", and 1000 shows as "1,000".
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(qty)
        } catch (e: Exception) {
            ""
        }
        val string = builder
            .append("" + qtyText)
            .toString()
        textView_Countable?.setText(string)
    }

    /**
     * Confirm returns the current state as it is. Add detail reuses the launch Extra with the
     * current lot type index; without a launch Extra, openInput receives null.
     */
    private fun setWidgetEvent() {
        button_Confirm?.setOnXClickListener {
            setDataResult()
        }
        button_AddDetail?.setOnXClickListener {
            val extra = getExtra()
            extra?.lotTypIdx = mProdItem?.lotTypIdx
            openInput(extra)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQ_STOCK_COUNT_PROD_DETAIL_INPUT -> {
                        // Only an OK result from the input screen changes state; any other result
                        // leaves it as it was.
                        bindDataInputProdItem(data)
                        setAdapter()
                    }
                }
            }
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // The right button confirms the removal named by the tag.
        when (tag) {
            "TAG_DIALOG_REMOVE_ITEM" -> removeItem()
            "TAG_DIALOG_REMOVE_PROD_ITEM" -> removeProdItem()
        }
    }

    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
    }

    override fun onAlertDialog2Close(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(v, tag, dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stock_count_prod_detail)
        setDefaultToolbar(getString(R.string.product_detail))
        setWidgetEvent()
        // Fresh start only; after recreation, onRestoreInstanceState restores the fields and calls
        // setInitialUI instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bin, menu)
        menu?.findItem(R.id.action_bin)?.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
            override fun onMenuSingleClick(menuItem: MenuItem?): Boolean {
                // The bin action removes the whole product after confirmation, under
                // TAG_DIALOG_REMOVE_PROD_ITEM.
                AlertDialog2.Builder(
                    "",
                    getString(R.string.do_you_want_to_delete_item)
                ).show(supportFragmentManager, "TAG_DIALOG_REMOVE_PROD_ITEM")
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        this.mCmdGrp1 = savedInstanceState?.getParcelable("SS_CMD_GRP_1")
        // List fields become null when their key is missing; setInitialUI then rebuilds the header
        // and the adapter from the restored state.
        this.mProdItems = if (savedInstanceState?.get("SS_PROD_ITEMS") != null) {
            savedInstanceState.getParcelableArrayList("SS_PROD_ITEMS")
        } else null
        this.mProdItem = savedInstanceState?.getParcelable("SS_PROD_ITEM")
        this.mExtraRemove = savedInstanceState?.getParcelable("SS_EXTRA_REMOVE")
        this.mChkStkProdDelete = if (savedInstanceState?.get("SS_CHK_STK_PROD_DELETE") != null) {
            savedInstanceState.getParcelableArrayList("SS_CHK_STK_PROD_DELETE")
        } else null
        this.mChkStkProdLotDelete = if (savedInstanceState?.get("SS_CHK_STK_PROD_LOT_DELETE") != null) {
            savedInstanceState.getParcelableArrayList("SS_CHK_STK_PROD_LOT_DELETE")
        } else null
        setInitialUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Every mutable field is saved, including the pending removal entry.
        outState.putParcelable("SS_CMD_GRP_1", mCmdGrp1)
        outState.putParcelableArrayList("SS_PROD_ITEMS", mProdItems)
        outState.putParcelable("SS_PROD_ITEM", mProdItem)
        outState.putParcelable("SS_EXTRA_REMOVE", mExtraRemove)
        outState.putParcelableArrayList("SS_CHK_STK_PROD_DELETE", mChkStkProdDelete)
        outState.putParcelableArrayList("SS_CHK_STK_PROD_LOT_DELETE", mChkStkProdLotDelete)
    }
}
