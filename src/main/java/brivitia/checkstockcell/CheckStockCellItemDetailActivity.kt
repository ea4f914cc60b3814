/*
 * Shows one grouped product's per-cell counts from a stock-count retrieve result and lets the user
 * delete a single cell entry or the whole product. The caller passes everything through
 * newInstance extras, and initial copies them into the m-fields, which then hold the working
 * state. onSaveInstanceState and onRestoreInstanceState keep those fields across recreation. A
 * confirmed deletion edits mCmdGrp3Retrieve and the two delete lists, then rebuilds the grouped
 * items and the item detail from the retrieve data. Leaving via back returns RESULT_OK with the
 * edited retrieve data, grouped items and delete lists, which the caller reads from the result
 * intent.
 */
package brivitia.checkstockcell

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
import kotlinx.android.synthetic.main.activity_check_stock_cell_item_detail.*
import brivitia.checkstockcell.adapter.CheckStockCellItemDetailAdapter
import brivitia.checkstockcell.model.CheckStockCellModel
import brivitia.checkstockcellapi.CmdGrp1Model
import brivitia.checkstockcellapi.CmdGrp3Model
import brivitia.checkstockcellapi.CommandModel
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.listener.OnMenuItemSingleClickListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.checkstockcell.R

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"
private const val SS_CMD_GRP_3_RETRIEVE = "SS_CMD_GRP_3_RETRIEVE"
private const val SS_ITEM_DETAIL_PROD_ITEM = "SS_ITEM_DETAIL_PROD_ITEM"
private const val SS_GROUP_PROD_ITEM = "SS_GROUP_PROD_ITEM"
private const val SS_GROUP_PROD_ITEMS = "SS_GROUP_PROD_ITEMS"
private const val SS_CELL_ID_REMOVE = "SS_CELL_ID_REMOVE"
private const val SS_THH_CHK_STK_DET_DELETE = "SS_THH_CHK_STK_DET_DELETE"
private const val SS_THH_CHK_STK_CELL_DELETE = "SS_THH_CHK_STK_CELL_DELETE"

private const val TAG_DIALOG_REMOVE_ITEM = "TAG_DIALOG_REMOVE_ITEM"
private const val TAG_DIALOG_REMOVE_CELL_ITEM = "TAG_DIALOG_REMOVE_CELL_ITEM"

class CheckStockCellItemDetailActivity : BaseActivity(), AlertDialog2.Listener.OnButtonClick {

    /**
     * Cell id picked from the adapter's remove action and held while the confirm dialog is open;
     * null means no cell removal is pending.
     */
    private var mCellIdRemove                           : Int?                                          = null
    /**
     * Passed through to the adapter, both when it is created and on each refresh.
     */
    private var mCmdGrp1                                : CmdGrp1Model.Response?                        = null
    /**
     * Product group being shown. Its itemBarcode, prodId and uomId are the keys used to find it
     * again whenever the data is rebuilt.
     */
    private var mGroupProdItem                          : CheckStockCellModel.GroupProdItem?            = null
    /**
     * Adapter source: the retrieve data reshaped for this group, whose cells fill the list.
     */
    private var mItemDetailProdItem                     : CheckStockCellModel.ItemDetailProdItem?       = null
    /**
     * Retrieve result that deletions edit in place and that is returned to the caller; the initial
     * empty value is replaced by initial or by the restore.
     */
    private var mCmdGrp3Retrieve                        : CmdGrp3Model.Response?                        = CmdGrp3Model.Response()
    /**
     * Grouped view of the retrieve data, rebuilt after each cell removal and returned in the
     * result.
     */
    private var mGroupProdItems                         : ArrayList<CheckStockCellModel.GroupProdItem>? = ArrayList()
    /**
     * Both delete lists are passed to every remove call and returned in the result, so deletions
     * made here reach the caller.
     */
    private var mTHHChkStkCellDelete                    : ArrayList<CommandModel.Request.THHChkStkCellDelete>?          = ArrayList()
    private var mTHHChkStkDetDelete                     : ArrayList<CommandModel.Request.THHChkStkDetDelete>?  = ArrayList()

    /**
     * These getters read the launching intent on each access. Only initial uses them, so after
     * startup the m-fields are the source of truth.
     */
    private val cmdGrp1 get() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
    private val cmdGrp3Retrieve get() = intent?.getParcelableExtra<CmdGrp3Model.Response>( EXT_CMD_GRP_3_RETRIEVE)
    private val groupProdItem get() = intent?.getParcelableExtra<CheckStockCellModel.GroupProdItem>(EXT_GROUP_PROD_ITEM)
    // Null when the extra is absent, an empty list when it is present but unreadable
    private val groupProdItems get() = intent?.let {
        if (it.extras?.get(EXT_GROUP_PROD_ITEMS) != null)
            it.getParcelableArrayListExtra<CheckStockCellModel.GroupProdItem>(EXT_GROUP_PROD_ITEMS) ?: arrayListOf()
        else
            null
    }
    private val tHHChkStkCellDelete get() = intent?.getParcelableArrayListExtra<CommandModel.Request.THHChkStkCellDelete>(EXT_THH_CHK_STK_CELL_DELETE)
    private val tHHChkStkDetDelete get() = intent?.getParcelableArrayListExtra<CommandModel.Request.THHChkStkDetDelete>(EXT_THH_CHK_STK_DET_DELETE)

    companion object {
        private const val EXT_CMD_GRP_1             : String = "EXT_CMD_GRP_1"
        const val EXT_CMD_GRP_3_RETRIEVE            : String = "EXT_CMD_GRP_3_RETRIEVE"
        const val EXT_GROUP_PROD_ITEM               : String = "EXT_GROUP_PROD_ITEM"
        const val EXT_GROUP_PROD_ITEMS              : String = "EXT_GROUP_PROD_ITEMS"
        const val EXT_THH_CHK_STK_CELL_DELETE       : String = "EXT_THH_CHK_STK_CELL_DELETE"
        const val EXT_THH_CHK_STK_DET_DELETE        : String = "EXT_THH_CHK_STK_DET_DELETE"

        private const val SS_CMD_GRP_1                      : String = "SS_CMD_GRP_1"
        private const val SS_CMD_GRP_3_RETRIEVE             : String = "SS_CMD_GRP_3_RETRIEVE"
        private const val SS_GROUP_PROD_ITEMS               : String = "SS_GROUP_PROD_ITEMS"
        private const val SS_GROUP_PROD_ITEM                : String = "SS_GROUP_PROD_ITEM"
        private const val SS_THH_CHK_STK_CELL_DELETE        : String = "SS_THH_CHK_STK_CELL_DELETE"
        private const val SS_THH_CHK_STK_DET_DELETE         : String = "SS_THH_CHK_STK_DET_DELETE"
        private const val SS_ITEM_DETAIL_PROD_ITEM          : String = "SS_ITEM_DETAIL_PROD_ITEM"
        private const val SS_CELL_ID_REMOVE                 : String = "SS_CELL_ID_REMOVE"

        // Builds the launch intent. Every argument may be null and is stored under its EXT key;
        // setDataResult reuses four of these keys for the result.
        fun newInstance(
            context                     : Context,
            cmdGrp1                     : CmdGrp1Model.Response?,
            cmdGrp3Retrieve             : CmdGrp3Model.Response?,
            groupProdItem               : CheckStockCellModel.GroupProdItem?,
            groupProdItems              : ArrayList<CheckStockCellModel.GroupProdItem>?,
            tHHChkStkCellDelete         : ArrayList<CommandModel.Request.THHChkStkCellDelete>?,
            tHHChkStkDetDelete          : ArrayList<CommandModel.Request.THHChkStkDetDelete>?
        ): Intent {

            val intent = Intent()
            with(intent) {
                setClass(context, CheckStockCellItemDetailActivity::class.java)
                putExtra(EXT_CMD_GRP_1                       , cmdGrp1)
                putExtra(EXT_CMD_GRP_3_RETRIEVE              , cmdGrp3Retrieve)
                putExtra(EXT_GROUP_PROD_ITEM                 , groupProdItem)
                putExtra(EXT_GROUP_PROD_ITEMS                , groupProdItems)
                putExtra(EXT_THH_CHK_STK_CELL_DELETE         , tHHChkStkCellDelete)
                putExtra(EXT_THH_CHK_STK_DET_DELETE          , tHHChkStkDetDelete)
            }
            return intent
        }
    }

    /**
     * Runs only on a fresh start. The item detail is derived after the fields are set because it
     * keys on mGroupProdItem. If the retrieve data is null, mItemDetailProdItem becomes null and
     * the adapter gets no cells.
     */
    private fun initial() {
        mCmdGrp1                    = cmdGrp1
        mCmdGrp3Retrieve            = cmdGrp3Retrieve
        mGroupProdItem              = groupProdItem
        mGroupProdItems             = groupProdItems
        mTHHChkStkCellDelete        = tHHChkStkCellDelete
        mTHHChkStkDetDelete         = tHHChkStkDetDelete

        mCmdGrp3Retrieve
            ?.let { it.transformToItemDetailProdItem(
                itemBarcode         = mGroupProdItem
                    ?.itemBarcode,
                prodId              = mGroupProdItem
                    ?.prodId,
                uomId               = mGroupProdItem
                    ?.uomId,
            ) }
            .also { mItemDetailProdItem = it }

        setAdapter()
    }

    /**
     * Runs after the cell-removal dialog is confirmed. It edits the retrieve data, then rebuilds
     * in a fixed order: grouped items, then this group looked up again by its keys, then the item
     * detail from that refreshed group. Each step relies on the result of the step before it.
     */
    private fun removeCellProdItem() {

        // No cell was chosen, so there is nothing to remove.
        mCellIdRemove ?: return

        // The keys are read from the group before the rebuild below replaces mGroupProdItem. The
        // chosen cell and both delete lists go with them.
        mCmdGrp3Retrieve
            ?.let { it.removeProdCellItem(
                itemBarcode             = mGroupProdItem?.itemBarcode,
                prodId                  = mGroupProdItem?.prodId,
                uomId                   = mGroupProdItem?.uomId,
                cellId                  = mCellIdRemove,
                mTHHChkStkCellDelete    = mTHHChkStkCellDelete,
                mTHHChkStkDetDelete     = mTHHChkStkDetDelete
            ) }

        // If the retrieve data is null, mGroupProdItems becomes null, and the group lookup then
        // runs on that null list.
        mCmdGrp3Retrieve
            ?.let { it.transformToGroupProdItems() }
            .also { mGroupProdItems = it }
            .apply {
                this.getGroupProdItem(
                    itemBarcode = mGroupProdItem
                        ?.itemBarcode,
                    prodId      = mGroupProdItem
                        ?.prodId,
                    uomId       = mGroupProdItem
                        ?.uomId,
                )
                .also { mGroupProdItem = it }
            }
            .also {
                // This runs after mGroupProdItem has been reassigned, so the detail reflects the
                // refreshed group.
                mCmdGrp3Retrieve
                    ?.let { it.transformToItemDetailProdItem(
                        itemBarcode         = mGroupProdItem
                            ?.itemBarcode,
                        prodId              = mGroupProdItem
                            ?.prodId,
                        uomId               = mGroupProdItem
                            ?.uomId,
                    ) }
                    .also { mItemDetailProdItem = it }
            }

        // When the product's last cell is gone the screen closes, and onBackPressed hands back the
        // edited data. Otherwise the header and the list are refreshed.
        val cells = mGroupProdItem
            ?.cells

        if (cells.isNullOrEmpty())
            onBackPressed()
        else {
            setUI()
            setAdapter()
        }
    }

    /**
     * Deletes every group with the same prodId and uomId as the shown group, whatever its barcode,
     * from both the grouped list and the retrieve data. It then closes the screen and returns the
     * result.
     */
    private fun removeProdItem() {
        // filter builds new lists, so removing from mGroupProdItems inside forEach does not
        // disturb the iteration.
        mGroupProdItems
            ?.filter { it.prodId == mGroupProdItem?.prodId }
            ?.filter { it.uomId  == mGroupProdItem?.uomId }
            ?.forEach { groupProdItem ->

                mGroupProdItems
                    ?.remove(groupProdItem)

                // Called on the retrieve data, so the top-level removeProdItem is used rather than
                // this activity's own removeProdItem of the same name.
                mCmdGrp3Retrieve
                    ?.let { it.removeProdItem(
                        itemBarcode             = groupProdItem.itemBarcode,
                        prodId                  = groupProdItem.prodId,
                        uomId                   = groupProdItem.uomId,
                        mTHHChkStkCellDelete    = mTHHChkStkCellDelete,
                        mTHHChkStkDetDelete     = mTHHChkStkDetDelete
                    ) }
            }

        onBackPressed()
    }

    /**
     * The first call creates the adapter and its remove handler. Later calls reuse that adapter,
     * swap in the current cells and mCmdGrp1, and redraw every row.
     */
    private fun setAdapter() {
        if (recyclerView.adapter == null) {

            recyclerView.setLinearVertical(this)

             CheckStockCellItemDetailAdapter(
                data        = mItemDetailProdItem
                    ?.cells,
                cmdGrp1     = mCmdGrp1
            ).apply {
                 // Stores the cell id and asks for confirmation. The dialog tag routes the
                 // right-button click to removeCellProdItem.
                 setOnItemRemoveListener { _ , cell ->
                     mCellIdRemove = cell
                         ?.cellId
                     AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item)
                     )
                     .show(supportFragmentManager, "TAG_DIALOG_REMOVE_CELL_ITEM")
                 }
             }
                .also { recyclerView.adapter = it }
        }
        else {
            (recyclerView.adapter as? CheckStockCellItemDetailAdapter)
                ?.apply {
                    data = mItemDetailProdItem?.cells
                    cmdGrp1 = mCmdGrp1
                    notifyDataSetChanged()
                }

        }
    }

    /**
     * The result keys are the EXT constants, matching those used at launch. mGroupProdItem and
     * mItemDetailProdItem are not returned.
     */
    private fun setDataResult() {
        Intent()
            .apply {
                putExtra(EXT_CMD_GRP_3_RETRIEVE         , mCmdGrp3Retrieve)
                putExtra(EXT_GROUP_PROD_ITEMS           , mGroupProdItems)
                putExtra(EXT_THH_CHK_STK_CELL_DELETE    , mTHHChkStkCellDelete)
                putExtra(EXT_THH_CHK_STK_DET_DELETE     , mTHHChkStkDetDelete)
            }
            .also {
                setResult(Activity.RESULT_OK , it)
            }
    }

    /**
     * Fills the header from mGroupProdItem; it is called again after a cell removal and after a
     * restore.
     */
    private fun setUI() {
        textView_ProductName
            ?.text = mGroupProdItem
            ?.prodName

        // An unformattable quantity (e.g. null) is shown as an empty string
        val qty = try {
            // At most two decimals, rounded HALF_UP, with thousands grouping: 1234.567 shows as
            // 1,234.57 and 1000 as 1,000.
            DecimalFormat("#,###.##")
                .apply { roundingMode = RoundingMode.HALF_UP }
                .format(mGroupProdItem?.qty)
        } catch (e: Exception) {
            ""
        }

        // The label is the countable and colon resources, then the quantity and unit code, joined
        // by spaces. With qty 1234.567 the quantity part reads 1,234.57; a missing uomCode leaves
        // a trailing space.
        val countable = "" + getString(R.string.countable) + ' ' + getString(R.string.colon) + ' ' + qty + ' ' + (mGroupProdItem?.uomCode ?: "")

        textView_Countable
            ?.text = countable
    }

    private fun setWidgetEvent() {

    }

    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    /**
     * The right button is the confirm action. The tags must match those passed to show in
     * setAdapter and onCreateOptionsMenu; any other tag is ignored.
     */
    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(view, tag, dialog)

        when(tag) {
            "TAG_DIALOG_REMOVE_ITEM" ->
                removeProdItem()
            "TAG_DIALOG_REMOVE_CELL_ITEM" ->
                removeCellProdItem()
            else                     -> {}
        }

    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, tag, dialog)
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, tag, dialog)
    }

    /**
     * Every exit via back, including the automatic ones after a removal, sets RESULT_OK with the
     * current data, even when nothing changed.
     */
    override fun onBackPressed() {
        setDataResult()
        super.onBackPressed()
    }

    /**
     * initial runs only on a fresh start. On recreation the fields are refilled later in
     * onRestoreInstanceState, which also rebuilds the adapter and calls setUI again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_check_stock_cell_item_detail)

        setDefaultToolbar(title = getString(R.string.product_detail))

        setWidgetEvent()

        if (savedInstanceState == null)
            initial()

        setUI()
    }

    /**
     * The bin item asks whether to delete the whole product; confirming leads to removeProdItem.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_bin, menu)

        menu?.findItem(R.id.action_bin)?.let { menuItem ->

            menuItem.setOnMenuItemClickListener(object : OnMenuItemSingleClickListener() {
                override fun onMenuSingleClick(item: MenuItem?): Boolean {
                    AlertDialog2.Builder("", getString(R.string.do_you_want_to_delete_item)
                    )
                        .show(supportFragmentManager, "TAG_DIALOG_REMOVE_ITEM")
                    return true
                }
            })
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Runs after onCreate on recreation. A list saved as null comes back as null rather than as an
     * empty list.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        mCmdGrp1                    = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        mCmdGrp3Retrieve            = savedInstanceState?.getParcelable(SS_CMD_GRP_3_RETRIEVE)
        mGroupProdItems             = savedInstanceState?.let { if (it.get(SS_GROUP_PROD_ITEMS) != null) it.getParcelableArrayList<CheckStockCellModel.GroupProdItem>(SS_GROUP_PROD_ITEMS) else null }
        mGroupProdItem              = savedInstanceState?.getParcelable(SS_GROUP_PROD_ITEM)
        mTHHChkStkCellDelete        = savedInstanceState?.let { if (it.get(SS_THH_CHK_STK_CELL_DELETE) != null) it.getParcelableArrayList<CommandModel.Request.THHChkStkCellDelete>(SS_THH_CHK_STK_CELL_DELETE) else null }
        mTHHChkStkDetDelete         = savedInstanceState?.let { if (it.get(SS_THH_CHK_STK_DET_DELETE) != null) it.getParcelableArrayList<CommandModel.Request.THHChkStkDetDelete>(SS_THH_CHK_STK_DET_DELETE) else null }
        mItemDetailProdItem         = savedInstanceState?.getParcelable(SS_ITEM_DETAIL_PROD_ITEM)
        mCellIdRemove               = savedInstanceState?.getIntOrNull(SS_CELL_ID_REMOVE)

        setAdapter()
        setUI()
    }

    /**
     * Saves every m-field, including the pending cell id, so a confirm dialog that survives
     * recreation still removes the right cell.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelable(SS_CMD_GRP_1                     ,mCmdGrp1)
        outState.putParcelable(SS_CMD_GRP_3_RETRIEVE            ,mCmdGrp3Retrieve)
        outState.putParcelableArrayList(SS_GROUP_PROD_ITEMS     ,mGroupProdItems)
        outState.putParcelable(SS_GROUP_PROD_ITEM               ,mGroupProdItem)
        outState.putParcelableArrayList(SS_THH_CHK_STK_CELL_DELETE   ,mTHHChkStkCellDelete)
        outState.putParcelableArrayList(SS_THH_CHK_STK_DET_DELETE   ,mTHHChkStkDetDelete)
        outState.putParcelable(SS_ITEM_DETAIL_PROD_ITEM         ,mItemDetailProdItem)
        outState.putInt(SS_CELL_ID_REMOVE                       ,mCellIdRemove)
    }
}
