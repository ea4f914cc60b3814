/*
 * Edits the short-shipment rows of one product inside a confirmation and hands the result back. It
 * starts from the CmdGrp3Model.Response passed in the intent, kept in result. It lists the rows
 * whose prodId and prodBarcode match the product lookup, grouped by reference document. Adding or
 * editing a row goes through AddShortShipmentConfirmActivity, whose OK result replaces result.
 * Deletes remove rows or lots from result after a prompt and record the xsysId of stored ones in
 * two lists. Commit returns result and both lists with RESULT_OK.
 */
package brivitia.shipmentconfirm

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import kotlinx.android.synthetic.main.activity_sub_add_short_shipment_confirm.*
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.shipmentconfirm.adapter.SubAddShortShipmentConfirmProdAdapter
import brivitia.shipmentconfirm.datalayer.ShipmentConfirmSingleton
import brivitia.shipmentconfirmapi.CmdGrp3Model
import brivitia.shipmentconfirmapi.CommandModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel


/**
 * Both request codes are handled the same way in onActivityResult.
 */
private const val REQ_PRODUCT_EDIT_DETAIL = 2
private const val REQ_PRODUCT_ADD_DETAIL = 1

/**
 * Keys for the instance state written in onSaveInstanceState and read in onRestoreInstanceState.
 */
private const val SS_RESULT = "SS_RESULT"
private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"
private const val SS_RESULT_ITEM_DELETE = "SS_RESULT_ITEM_DELETE"
private const val SS_ITEM_DELETE_LOT = "SS_ITEM_DELETE_LOT"
private const val SS_RESULT_ITEM_DELETE_LOT = "SS_RESULT_ITEM_DELETE_LOT"

private const val TAG_DIALOG_DELETE_ITEM_PRODUCT = "TAG_DIALOG_DELETE_ITEM_PRODUCT"
private const val TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT = "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT"
private const val TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT_LOT = "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT_LOT"



class SubAddShortShipmentConfirmActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {
    companion object {
        private const val ARG_CMD_GRP_3 = "ARG_CMD_GRP_3"
        private const val ARG_PROD_LOOKUP = "ARG_PROD_LOOKUP"

        /**
         * Result extra names. The summary view screen reads EXT_DELETE_SHOT_SHIP and
         * EXT_DELETE_SHOT_LOT by these same strings.
         */
        const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
        const val EXT_DELETE_SHOT_LOT = "EXT_DELETE_SHOT_LOT"
        const val EXT_DELETE_SHOT_SHIP = "EXT_DELETE_SHOT_SHIP"
        /**
         * grp3 defaults to null. prodLookup has no default but may be null.
         */
        fun newInstance(
            context: Context,
            grp3: CmdGrp3Model.Response? = null,
            prodLookup: LookupTShipCfmShortProdIdModel.Response?,
        ): Intent {
            return Intent().apply {
                setClass(context, SubAddShortShipmentConfirmActivity::class.java)
                putExtra(ARG_CMD_GRP_3, grp3)
                putExtra(ARG_PROD_LOOKUP, prodLookup)
            }
        }
    }

    private var mMenu: Menu? = null

    /**
     * Working copy of the confirmation. Each OK result from the add or edit screen replaces it,
     * and commit returns it.
     */
    private var result: CmdGrp3Model.Response? = null

    /**
     * Row, and lot, picked for deletion and held while the prompt is open. The dialog callback
     * finds targets by matching their fields.
     */
    private var deleteItem: CmdGrp3Model.Response.TShipCfm.TShipCfmShort? = null
    private var deleteItemLot: CmdGrp3Model.Response.TShipCfm.TShipCfmShort.TShipCfmShortLot? = null

    /**
     * Ids of stored rows and lots removed here. They build up for the life of this screen and are
     * returned on commit.
     */
    private var resultShotShipDelete = arrayListOf<CommandModel.Request.TShipCfmShortDelete>()
    private var resultShotLotDelete = arrayListOf<CommandModel.Request.TShipCfmShortLotDelete>()


    /**
     * Asks whether to delete every row of this product. It is reached from the bin menu item.
     */
    private fun deleteItem() {
        AlertDialog2.Builder()
            .setIsCancelable(false)
            .setMessage(getString(R.string.do_you_want_to_delete_item))
            .setButtonRightText(getString(R.string.ok))
            .setButtonLeftText(getString(R.string.cancel))
            .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_PRODUCT")
    }

    /**
     * Reads the intent on each call. Only initial uses it, so later changes live in result.
     */
    private fun getCmdGrp3() = intent.getParcelableExtra<CmdGrp3Model.Response>(ARG_CMD_GRP_3)
    private fun getProdLookup() = intent.getParcelableExtra<LookupTShipCfmShortProdIdModel.Response>(ARG_PROD_LOOKUP)

    private fun initial() {
        // Copies the intent's response into result only on first creation. After recreation,
        // result comes from the saved state.
        result = getCmdGrp3()
        setAdapter()
    }

    private fun setAdapter() {
        val adapter = recyclerView.adapter
        // The adapter is created once with its listeners. Later calls give it freshly grouped
        // data.
        if (adapter == null) {
            recyclerView?.setLinearVertical(this)
            recyclerView.adapter = SubAddShortShipmentConfirmProdAdapter(setData()).apply {
                setOnItemClickListener {
                    // Editing passes result and the tapped row. On OK, the edit screen's response
                    // replaces result.
                    AddShortShipmentConfirmActivity.newInstance(this@SubAddShortShipmentConfirmActivity, result, getProdLookup(), it)
                        .start(this@SubAddShortShipmentConfirmActivity, REQ_PRODUCT_EDIT_DETAIL)
                }
                setOnItemDeleteClickListener {
                    // Keeps the row so the dialog callback can find all rows matching it.
                    deleteItem = it

                    AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT")
                }

                setOnItemLotClickListener { tShipCfmShortEdit, tShipCfmShortLotEdit ->
                    AddShortShipmentConfirmActivity.newInstance(
                        this@SubAddShortShipmentConfirmActivity,
                        result,
                        getProdLookup(),
                        tShipCfmShortEdit,
                        tShipCfmShortLotEdit
                    ).start(this@SubAddShortShipmentConfirmActivity, REQ_PRODUCT_EDIT_DETAIL)
                }
                setOnItemLotDeleteClickListener {tShipCfmShortDelete, tShipCfmShortLotDelete ->
                    deleteItem = tShipCfmShortDelete
                    deleteItemLot = tShipCfmShortLotDelete

                    AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                        .show(supportFragmentManager, "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT_LOT")
                }
            }
        } else {
            when (val adapterP = recyclerView?.adapter) {
                is SubAddShortShipmentConfirmProdAdapter -> {
                    adapterP.data = setData()
                    adapterP.notifyDataSetChanged()
                }
            }
        }

        // setUI runs after each refresh, so the total follows the list.
        setUI()
    }

    /**
     * Filters the short rows to this product by prodId and prodBarcode, then groups them by
     * shipRefId and its display text in first-seen order. For example, rows for refs A, B, A give
     * two groups: A with two rows and B with one. Returns null when result or its short list is
     * null.
     */
    private fun setData(): ArrayList<ShipmentConfirmSingleton.GroupRefDocumentModel>? {
        val tShipCfmShort = result?.tShipCfm?.tShipCfmShort
        val filteredTShipCfmShort = tShipCfmShort
            ?.let { nonNullTShipCfmShort ->
                nonNullTShipCfmShort.filter {
                    // The lookup is read from the intent for each row. A null lookup matches rows
                    // whose prodId and prodBarcode are both null.
                    it?.prodId == getProdLookup()?.prodId && it?.prodBarcode == getProdLookup()?.prodBarcode
                }.toList()
            }
        val groupedByShipRef = filteredTShipCfmShort
            ?.groupBy { Pair(it?.shipRefId, it?.shipRefIdXShow) }
        return groupedByShipRef
            ?.map { (key, tShipCfmShort) ->
                val groupRefDocument = ShipmentConfirmSingleton.GroupRefDocumentModel()
                groupRefDocument.apply {
                    this.shipRefId = key.first
                    this.shipRefIdXShow = key.second
                    this.tShipCfmShort.addAll(tShipCfmShort)
                }
            }?.let { ArrayList(it) }
    }

    @SuppressLint("SetTextI18n")
    private fun setUI() {
        // Sums shortShipQty over all groups, with nulls counted as 0.0. For example, rows of 2.0
        // and 3.5 show 5.5 in plain Double formatting.
        val totalShortQty = setData()?.sumOf { group -> group.tShipCfmShort.sumOf { it?.shortShipQty ?: 0.0 } } ?: 0.0
        val qtyText = "${getString(R.string.qty1)} $totalShortQty ${getString(R.string.pcs)}"
        textView_Qty?.text = qtyText

        textView_ProductName.text = getProdLookup()?.prodName
    }

    private fun setWidgetEvent() {
        button_Add_Detail.setOnXClickListener {
            AddShortShipmentConfirmActivity.newInstance(this, result, getProdLookup()).start(this, REQ_PRODUCT_ADD_DETAIL)
        }
        // Returns result and both delete lists to the caller.
        button_Commit.setOnXClickListener {
            val intent = Intent().apply {
                putExtra(EXT_CMD_GRP_3, result)

                putExtra(EXT_DELETE_SHOT_LOT, resultShotLotDelete)
                putExtra(EXT_DELETE_SHOT_SHIP, resultShotShipDelete)
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1: new detail added, 2: existing detail or lot edited
        when (requestCode) {
            REQ_PRODUCT_ADD_DETAIL -> {
                // Only an OK result replaces result. Any other result keeps the current rows.
                if (Activity.RESULT_OK == resultCode) {
                    result = data?.getParcelableOrNull(EXT_CMD_GRP_3)
                }
            }

            REQ_PRODUCT_EDIT_DETAIL -> {
                if (Activity.RESULT_OK == resultCode) {
                    result = data?.getParcelableOrNull(EXT_CMD_GRP_3)
                }
            }
        }
        // The list, the total and the name are redrawn here.
        setAdapter()
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_PRODUCT" -> {
                // This matches on prodId and prodBarcode, like the list.
                val groupedList = result?.tShipCfm?.tShipCfmShort?.filter { it?.prodId == getProdLookup()?.prodId && it?.prodBarcode == getProdLookup()?.prodBarcode }
                // Removes every row of this product. Only rows with an xsysId get delete entries,
                // together with their lots that have an xsysId.
                if (groupedList != null) {
                    result?.tShipCfm?.tShipCfmShort?.removeAll(groupedList)
                    groupedList.forEach { shortRow ->
                        if (shortRow?.xsysId != null) {
                            resultShotShipDelete.add(CommandModel.Request.TShipCfmShortDelete().apply {
                                xsysId = shortRow.xsysId
                            })
                            shortRow.tShipCfmShortLot?.forEach {
                                if (it?.xsysId != null) {
                                    resultShotLotDelete.add(CommandModel.Request.TShipCfmShortLotDelete().apply {
                                        xsysId = it.xsysId
                                    })
                                }
                            }
                        }
                    }
                }
            }

            "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT" -> {
                val groupedList = result?.tShipCfm?.tShipCfmShort?.filter {
                    // Matches on five fields, so every row equal to the picked one in product,
                    // unit, barcode, reference and reference item is removed, not just the tapped
                    // one.
                    it?.prodId == deleteItem?.prodId &&
                            it?.uomId == deleteItem?.uomId &&
                            it?.prodBarcode == deleteItem?.prodBarcode &&
                            it?.shipRefId == deleteItem?.shipRefId &&
                            it?.shipRefItem == deleteItem?.shipRefItem
                }
                if (groupedList != null) {
                    groupedList.forEach {
                        result?.tShipCfm?.tShipCfmShort?.remove(it)
                        if (it?.xsysId != null) {
                            resultShotShipDelete.add(CommandModel.Request.TShipCfmShortDelete().apply {
                                xsysId = it.xsysId
                            })
                            it.tShipCfmShortLot?.forEach { lotItem ->
                                if (lotItem?.xsysId != null) {
                                    resultShotLotDelete.add(CommandModel.Request.TShipCfmShortLotDelete().apply {
                                        xsysId = lotItem.xsysId
                                    })
                                }
                            }
                        }
                    }
                }
            }

            "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT_LOT" -> {
                // The first row matching the five fields that holds the lot is searched for the lot.
                val tShipCfmShort = result?.tShipCfm?.tShipCfmShort?.find {
                    it?.prodId == deleteItem?.prodId &&
                            it?.uomId == deleteItem?.uomId &&
                            it?.prodBarcode == deleteItem?.prodBarcode &&
                            it?.shipRefId == deleteItem?.shipRefId &&
                            it?.shipRefItem == deleteItem?.shipRefItem &&
                            it?.tShipCfmShortLot?.any { lotItem -> lotItem?.prodLotId == deleteItemLot?.prodLotId } == true
                }
                if (tShipCfmShort != null) {
                    // Removes only the first lot with the same prodLotId. A lot without an xsysId
                    // leaves no delete entry.
                    val lot = tShipCfmShort.tShipCfmShortLot?.find { it?.prodLotId == deleteItemLot?.prodLotId }
                    tShipCfmShort.tShipCfmShortLot?.remove(lot)
                    if (lot?.xsysId != null) {
                        resultShotLotDelete.add(CommandModel.Request.TShipCfmShortLotDelete().apply {
                            xsysId = lot.xsysId
                        })
                    }
                }
            }
        }
        // Redraws after any right click, including tags with no branch.
        setAdapter()
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT",
            "TAG_DIALOG_DELETE_ITEM_SHOT_SHIFT_LOT"
                -> {
                // A cancel forgets the picked row and lot, so a later prompt cannot act on old
                // picks.
                deleteItem = null
                deleteItemLot = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sub_add_short_shipment_confirm)
        setDefaultToolbar(getString(R.string.product_detail))

        setWidgetEvent()

        // After recreation, onRestoreInstanceState restores result and the lists and builds the
        // adapter instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shipment_confirm, menu)
        mMenu = menu
        mMenu?.findItem(R.id.action_other)?.isVisible = false
        mMenu?.findItem(R.id.action_scanner)?.isVisible = false
        mMenu?.findItem(R.id.action_camera)?.isVisible = false
        // Only the bin item is shown, and it deletes all rows of this product.
        mMenu?.findItem(R.id.action_bin)?.isVisible = true
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_bin -> {
                deleteItem()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        result = savedInstanceState?.getParcelable("SS_RESULT")
        // Missing lists become empty lists.
        resultShotShipDelete = savedInstanceState?.getParcelableArrayList("SS_RESULT_ITEM_DELETE") ?: arrayListOf()
        resultShotLotDelete = savedInstanceState?.getParcelableArrayList("SS_RESULT_ITEM_DELETE_LOT") ?: arrayListOf()

        deleteItem = savedInstanceState?.getParcelable("SS_ITEM_DELETE")
        deleteItemLot = savedInstanceState?.getParcelable("SS_ITEM_DELETE_LOT")
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_RESULT", result)

        outState.putParcelableArrayList("SS_RESULT_ITEM_DELETE", resultShotShipDelete)
        outState.putParcelableArrayList("SS_RESULT_ITEM_DELETE_LOT", resultShotLotDelete)

        outState.putParcelable("SS_ITEM_DELETE", deleteItem)
        outState.putParcelable("SS_ITEM_DELETE_LOT", deleteItemLot)
    }
}
