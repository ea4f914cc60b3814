/*
 * Runs the pick-to-sell screen for one shop. It loads the shop's product groups, shows one
 * PickSellFragment tab per group, and sums the local BasketSellTable into the bottom totals
 * whenever a fragment calls updatePickSell. Bill actions (hold, cancel, recall a held bill, save
 * on back press, pay) call CommonSell, mostly after an AlertDialog2 confirmation. Dialog and API
 * outcomes return as tag strings, routed in the dialog and connection-lost callbacks. newBasket
 * empties the local bill tables and recreates the screen, which ends each finished or discarded
 * bill. Quick-sell payment is handed to PickSellQuickSellListener, which stores dataResponse and
 * calls print.
 */
package brivitia.pos.sell

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.adapter.ViewPagerAdapter
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeSell
import brivitia.common.preferences.PickMode
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTabLayout
import brivitia.common.widget.XTextView
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.ShopProdGrpModel
import brivitia.pos.R
import brivitia.pos.adapter.ProductGroupHeaderRecyclerAdapter
import brivitia.pos.invoice.TaxInvoiceLookupActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.shopinvoice.SaveShopInvModel
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopMasterModel

const val ARG_MPS_SHOP = "ARG_MPS_SHOP"
private const val TAG_API_QUERY_BILL = "TAG_API_QUERY_BILL"
private const val TAG_API_PROD_GROUP = "TAG_API_PROD_GROUP"
private const val TAG_API_GET_PRINTER = "TAG_API_GET_PRINTER"
private const val TAG_API_COMMAND = "TAG_API_COMMAND"
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"

private const val TAG_API_OPEN_SHOP_INVOICE_DAY = "TAG_API_OPEN_SHOP_INVOICE_DAY"
private const val TAG_API_QUICK_COMMAND = "TAG_API_QUICK_COMMAND"

/**
 * Request codes for screens started here. onActivityResult acts on REQ_CODE_SUMMARY,
 * REQ_CODE_SEARCH and REQ_HOLD_BILL. The literal 4 passed when opening HoldBillActivity equals
 * REQ_HOLD_BILL, so those results take that branch.
 */
private const val REQ_CODE_SUMMARY = 1
private const val REQ_CODE_SCAN = 2
private const val REQ_CODE_SEARCH = 3
private const val REQ_HOLD_BILL = 4
private const val REQ_CODE_PAID = 5
private const val REQ_SHOP_INVOICE_DAY = 6


/**
 * Instance-state key for mShopInvId; the save and restore methods write the same text as a
 * literal.
 */
private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"

private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"

private const val TAG_API_SAVE_BILL_BACK_PRESS = "TAG_API_SAVE_BILL_BACK_PRESS"
private const val TAG_API_SAVE_BILL = "TAG_API_SAVE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"
private const val TAG_API_QUERY_SHOP_INV_BILL = "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_DIALOG_BACK_PRESS = "TAG_DIALOG_BACK_PRESS"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
private const val TAG_DIALOG_CONFIRM_PAID = "TAG_DIALOG_CONFIRM_PAID"
private const val TAG_DIALOG_CONFIRM_PAID_ZERO = "TAG_DIALOG_CONFIRM_PAID_ZERO"


class PickSellActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
        AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss, PickSellFragment.OnCallbackReceived {

    /**
     * Product groups from the last prod-group response. setPager builds one tab per entry in this
     * order, and the group header adapter shares the same list. A header's index here is therefore
     * the index of the tab it selects.
     */
    private var productGroup: ArrayList<ShopProdGrpModel.Response> = ArrayList()
    private var mMenu: Menu? = null
    /**
     * Invoice id of a recalled held bill, taken from the HoldBillActivity result and kept across
     * instance-state saves; it stays null until a bill is recalled.
     */
    private var mShopInvId: Int? = null

    /**
     * Set by PickSellQuickSellListener once payment succeeds; print reads its first saved invoice
     * id for the printer request.
     */
    internal var dataResponse: SaveShopInvModel.Response? = null

    /**
     * Read from the launching intent on every access. Most shop lookups below use only its first
     * mPsShopPosResponse row.
     */
    val mpsShopResponse: MPsShopPosModel.Response? get() = intent.getParcelableExtra(ARG_MPS_SHOP)
    private val shopMaster: ShopMasterModel.Response.ShopMaster? get() = intent.getParcelableExtra(ARG_SHOP_MASTER)

    /**
     * Recomputes the bottom bar from BasketSellTable on every call. Example: rows (qty 2, price
     * 10.0, discount 1.0) and (qty 1, price 5.5, discount 0) give a total of 24.5 and a quantity
     * of 3. They show as 2, the list text, 3 and the pcs text, and then the currency code with
     * 24.50. An empty basket shows the no-product text and a zero amount, and makes the pay button
     * read-only.
     */
    override fun updatePickSell() {
        val arrBasketTab = BasketSellTable(this).toList()

        if (arrBasketTab.size > 0) {
            val total = arrBasketTab.sumOf { it.shop_Inv_Qty * it.sale_Price - it.disc_Amt }
            val sumBill = arrBasketTab.sumOf { it.shop_Inv_Qty }
            // The quantity format drops trailing zeros, so 3.0 shows as 3 and 2.5 as 2.5; a
            // formatting exception leaves the text empty.
            val sumBillText = try {
                DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(sumBill)
            } catch (e: Exception) {
                ""
            }
            findViewById<XTextView>(R.id.textView_Sum_Detail).text = StringBuilder()
                    .append(arrBasketTab.size)
                    .append(" ")
                    .append(getString(R.string.list))
                    .append(" ")
                    .append(sumBillText)
                    .append(" ")
                    .append(getString(R.string.pcs)).toString()

            val currencyCode = getString(R.string.currency_code)
            val totalText = try {
                DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(total)
            } catch (e: Exception) {
                ""
            }
            findViewById<XTextView>(R.id.textView_Sum_Amount).text = currencyCode + totalText

            // The pay button is usable only while the basket has rows.
            findViewById<XButton>(R.id.buttonPaid).isReadOnly = false
        } else {
            findViewById<XTextView>(R.id.textView_Sum_Detail).text = getString(R.string.no_product)
            val currencyCode = getString(R.string.currency_code)
            val zeroText = try {
                DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(0)
            } catch (e: Exception) {
                ""
            }
            findViewById<XTextView>(R.id.textView_Sum_Amount).text = currencyCode + zeroText

            findViewById<XButton>(R.id.buttonPaid).isReadOnly = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_sell)
        setDefaultToolbar(getString(R.string.choose_product_in_shop))

        findViewById<XImageView>(R.id.buttonSwitchPick).setImageResource(R.drawable.barcode_switch)

        // Click handlers are attached before the asynchronous product-group request. bindWidget
        // then sets up the header grid, and updatePickSell fills the totals from rows already in
        // the basket.
        setEvent()
        getProductGroup()
        bindWidget()
        updatePickSell()

        // In quick-sell mode with shopOthDiscTypIdx 2, the pay button is relabelled to close the
        // bill, matching the type-2 branch of its click handler.
        if (XApp.instance?.sellPos?.quickSell == true) {
            if (mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopOthDiscTypIdx == 2)
                findViewById<XButton>(R.id.buttonPaid).text = getString(R.string.close_bill)
        }
    }

    /**
     * Rebuilds the screen after a held bill is recalled, or when its query is retried through
     * TAG_API_QUERY_SHOP_INV_BILL. recreate reloads groups and tabs, and updatePickSell refreshes
     * the totals from the local tables.
     */
    private fun bindBill() {
        recreate()
        updatePickSell()
    }

    private fun bindWidget() {
        // Group headers are laid out three per row.
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.orientation = RecyclerView.VERTICAL

        findViewById<RecyclerView>(R.id.recyclerViewGroup).apply {
            layoutManager = gridLayoutManager
            setNestedScrollingEnabled(false)
        }
    }

    /**
     * Before opening the held-bill list, compares CommonSell's balance with the totalAmount stored
     * in SellTable, which is 0.0 when there is no bill row. Any difference asks whether to save
     * first: Save leads to callSaveWithHoldBill, and Not save opens the list directly in
     * onAlertDialog2ButtonLeftClick. Equal totals open the list at once with request code 4, the
     * value of REQ_HOLD_BILL.
     */
    private fun callHoldBill(){
        val totalBeforeDiscount = CommonSell(this).getBalanceAmount()
        val totalAfterDiscount = SellTable(this).first()?.totalAmount ?: 0.0

        if (totalBeforeDiscount != totalAfterDiscount){
            AlertDialog2.Builder(getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save), //leftButton
                    getString(R.string.save), //rightButton
                    true
            )
                    .setIsCancelable(false)
                    .show(supportFragmentManager, "TAG_DIALOG_CALL_HOLD_BILL")
        }else{
            start(HoldBillActivity.newInstance(this, mpsShopResponse),
                    this,
                    4)
        }
    }

    /**
     * Saves the current bill before leaving, but only if the basket has rows or a bill row exists;
     * otherwise nothing happens and the screen stays open. Success finishes the activity. An error
     * only hides progress, and a connection-lost retry returns here through
     * TAG_API_SAVE_BILL_BACK_PRESS.
     */
    private fun callSaveBackPress(){
        if (BasketSellTable(this).toList().size > 0 || SellTable(this).first() != null){
            showLoadingProgress(this, supportFragmentManager)

            CommonSell(this).saveShopInv(
                    mpsShopResponse,
                    object : CommonSell.OnSaveShopInvListener {
                        override fun onSuccess(oResponse: ServiceResponse,
                                               data: SaveShopInvModel.Response?,
                                               responseAlert: BaseResponseAlert?) {
                            dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                            finish()
                        }

                        override fun onError(oResponse: ServiceResponse,
                                             data: SaveShopInvModel.Response?,
                                             title: String?,
                                             message: String?,
                                             responseAlert: BaseResponseAlert?) {
                            dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                        }
                    },
                    "TAG_API_SAVE_BILL_BACK_PRESS")

        }
    }

    /**
     * Saves a non-empty basket and then opens the held-bill list; an empty basket does nothing. On
     * success, newBasket clears the local tables before HoldBillActivity starts, so the saved
     * bill's rows are gone before another bill is recalled.
     */
    private fun callSaveWithHoldBill() {
        val arrBasketTab = BasketSellTable(this).toList()
        if (arrBasketTab.size > 0){
            showLoadingProgress(this, supportFragmentManager)

            CommonSell(this).saveShopInv(mpsShopResponse, object : CommonSell.OnSaveShopInvListener {
                override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                    newBasket()
                    start(HoldBillActivity.newInstance(this@PickSellActivity, mpsShopResponse), this@PickSellActivity, REQ_HOLD_BILL)
                }

                override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                }
            }, "TAG_API_SAVE_BILL")
        }
    }

    /**
     * Deletes the bill through CommonSell. Only the success callback clears the basket and hides
     * progress; a connection-lost retry reruns this method through TAG_API_SHOP_INV_DELETE_BILL.
     */
    private fun cancelBill() {
        showLoadingProgress(this, supportFragmentManager)

        CommonSell(this).deleteBill("TAG_API_SHOP_INV_DELETE_BILL"){
            newBasket()
            dismissLoadingProgress(this, supportFragmentManager)
        }

    }

    /**
     * Payment path for shopOthDiscTypIdx 2 outside quick-sell mode. The bill-level percent and
     * amount discounts are reset to 0 and saved before the invoice is sent. The stored total is
     * therefore the before-discount amounts minus the line discounts: amounts 60 and 40 with line
     * discounts of 5 give a totalAmount of 95. queryShopInvBill then opens the paid screen.
     */
    private fun command() {
        val sell = SellTable(this).first() ?: SellTable.ENTRIES()
        sell.percentDiscount = 0.0
        sell.discountAmount = 0.0
        SellTable(this).addOrUpdate(sell)

        showLoadingProgress(this, supportFragmentManager)

        CommonSell(this).saveShopInv(
                mpsShopResponse,
                object : CommonSell.OnSaveShopInvListener {
                    override fun onSuccess(oResponse: ServiceResponse,
                                           data: SaveShopInvModel.Response?,
                                           responseAlert: BaseResponseAlert?) {
                        val currentSell = SellTable(this@PickSellActivity).first()
                                ?: SellTable.ENTRIES()
                        // Falls back to -1 when the response carries no invoice id.
                        // queryShopInvBill only rejects null, so it still proceeds with -1.
                        currentSell.shopInvId = data?.saveShopInvResponse?.firstOrNull()?.shopInvId ?: -1
                        val arrBasketTab = BasketSellTable(this@PickSellActivity).toList()
                        val total = arrBasketTab.sumOf { it.shop_Inv_Before_Disc_Amt }
                        val sumDisc = arrBasketTab.sumOf { it.disc_Amt }

                        // sell.discountAmount was set to 0 above, so it adds nothing to the
                        // subtraction here.
                        currentSell.totalAmount = total - (sumDisc + sell.discountAmount)
                        SellTable(this@PickSellActivity).addOrUpdate(currentSell)
                        dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                        queryShopInvBill()
                    }

                    override fun onError(oResponse: ServiceResponse,
                                         data: SaveShopInvModel.Response?,
                                         title: String?,
                                         message: String?,
                                         responseAlert: BaseResponseAlert?) {
                        dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                    }
                },
                "TAG_API_COMMAND",false)
    }

    /**
     * Shows the group panel with the slide-down animation only when expand is true and the panel
     * is not already shown. Every other call, including expand true on a visible panel, hides it
     * with slide-up. The arrow icon is then chosen from the resulting isShown state.
     */
    private fun expandGroupProduct(expand: Boolean) {
        val topSlideAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
        val bottomSlideAnim = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down)

        when {
            expand && !findViewById<ConstraintLayout>(R.id.layout_Group).isShown -> {
                findViewById<ConstraintLayout>(R.id.layout_Group).apply {
                    visibility = View.VISIBLE
                    this@PickSellActivity.findViewById<RecyclerView>(R.id.recyclerViewGroup).visibility = View.VISIBLE

                    isClickable = true
                    this@PickSellActivity.findViewById<RecyclerView>(R.id.recyclerViewGroup).isClickable = true

                    this@PickSellActivity.findViewById<ConstraintLayout>(R.id.layout_Group).startAnimation(bottomSlideAnim)
                }
            }
            else -> {
                findViewById<ConstraintLayout>(R.id.layout_Group).apply {
                    visibility = View.GONE
                    this@PickSellActivity.findViewById<RecyclerView>(R.id.recyclerViewGroup).visibility = View.GONE

                    isClickable = false
                    this@PickSellActivity.findViewById<RecyclerView>(R.id.recyclerViewGroup).isClickable = false

                    this@PickSellActivity.findViewById<ConstraintLayout>(R.id.layout_Group).startAnimation(topSlideAnim)
                }
            }
        }

        if (findViewById<ConstraintLayout>(R.id.layout_Group).isShown) findViewById<XImageView>(R.id.imageViewDropDown).setImageResource(R.drawable.arrow_up)
        else findViewById<XImageView>(R.id.imageViewDropDown).setImageResource(R.drawable.arrow_down)

    }

    /**
     * Requests product groups for the shop in the first mPsShopPosResponse row; with no such row
     * nothing is requested and no tabs are built. Success replaces productGroup and rebuilds both
     * the tabs and the header list. A service error on TAG_API_PROD_GROUP, or declining its
     * connection-lost retry, closes the screen.
     */
    private fun getProductGroup() {
        mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.let {

            val oRequest = ShopProdGrpModel.Request().apply {
                comId = XApp.instance?.userInfo?.comId
                shopId = it.shopId
            }

            ProductApi().prodGroup(this, oRequest, object : ApiAlertActivityListener<Array<ShopProdGrpModel.Response>>(this, "TAG_API_PROD_GROUP") {
                override fun alertSuccess(oResponse: ServiceResponse, data: Array<ShopProdGrpModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                    // Cleared and refilled in place, so the header adapter created over this same
                    // list sees the new groups.
                    productGroup.clear()
                    data?.toCollection(productGroup)

                    setPager()

                    // Init Recycler View Product Group
                    setAdepterGroupProduct()
                }
            })
        }
    }

    /**
     * Saves a non-empty basket as a held bill, then starts a fresh one with newBasket; an empty
     * basket just clears the tables. An error keeps the basket, and a connection-lost retry reruns
     * this method through TAG_API_SAVE_HOLD_BILL.
     */
    private fun holdBill() {
        val sellTab = BasketSellTable(this).toList()
        if (sellTab.size > 0) {
            showLoadingProgress(this, supportFragmentManager)

            CommonSell(this).saveShopInv(mpsShopResponse,
                    object : CommonSell.OnSaveShopInvListener {
                        override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                            newBasket()
                            dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                        }

                        override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                            dismissLoadingProgress(this@PickSellActivity, supportFragmentManager)
                        }
                    },
                    "TAG_API_SAVE_HOLD_BILL")
        } else {
            newBasket()
            dismissLoadingProgress(this, supportFragmentManager)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pos, menu)
        MenuCompat.setGroupDividerEnabled(menu, true)
        // Kept so that later code can reach the menu items; the camera and scanner actions are
        // hidden on this screen.
        mMenu = menu

        //Set Hide Action bar menu
        mMenu?.findItem(R.id.action_pos_camera)?.isVisible = false
        mMenu?.findItem(R.id.action_pos_scanner)?.isVisible = false

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Hold and cancel ask for confirmation first, and their OK buttons are handled in
     * onAlertDialog2ButtonRightClick. Call-hold-bill first checks for unsaved changes, and the
     * other items start work directly. pos_new_bill does nothing here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.pos_new_bill -> {}
            R.id.pos_hold_bill -> {
                AlertDialog2.Builder(getString(R.string.question_hold_bill), null, getString(R.string.cancel), getString(R.string.ok))
                        .setIsCancelable(false)
                        .show(supportFragmentManager, "TAG_DIALOG_HOLD_BILL")
            }
            R.id.pos_cancel_bill -> {
                AlertDialog2.Builder(getString(R.string.question_cancel_bill), null, getString(R.string.cancel), getString(R.string.ok))
                        .setIsCancelable(false)
                        .show(supportFragmentManager, "TAG_DIALOG_CANCEL_BILL")
            }
            R.id.pos_call_hold_bill -> {
                callHoldBill()
            }
            R.id.pos_receipt_and_tax_invoice -> {
                start(TaxInvoiceLookupActivity.newInstance(this, mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId, -999), this)
            }
            R.id.pos_summary_day -> {
                // Uses TAG_API_OPEN_SHOP_INVOICE_DAY, so a connection-lost retry repeats this call
                // with the same arguments.
                CommonSell(this).openShopInvoiceDay(shopMaster, 6, "TAG_API_OPEN_SHOP_INVOICE_DAY")
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The layout-switch icon follows the stored pick mode: burger in grid mode, window in list
        // mode.
        when (XApp.instance?.sellPos?.modePick) {
            PickMode.Grid -> {
                findViewById<XImageView>(R.id.imageView_Switch_Layout).setImageResourceTheme(R.drawable.burger)
            }
            PickMode.List -> {
                findViewById<XImageView>(R.id.imageView_Switch_Layout).setImageResourceTheme(R.drawable.window)
            }
            null -> TODO()
        }
    }

    /**
     * Ends the current bill locally by emptying the deleted-basket, basket, bill and paid tables.
     * It then recreates the screen so the tabs and fragments reload, and updatePickSell shows
     * empty totals.
     */
    private fun newBasket() {
        BasketSellTableDelete(this).deleteAll()
        BasketSellTable(this).deleteAll()
        SellTable(this).deleteAll()
        PaidTable(this).deleteAll()

        recreate()
        updatePickSell()
    }

    /**
     * Creates the header adapter on first use over the shared productGroup list; later calls only
     * reassign data and redraw. Tapping a header selects the tab at that group's index in
     * productGroup and collapses the panel. An adapter of any other type is left untouched.
     */
    private fun setAdepterGroupProduct() {
        findViewById<RecyclerView>(R.id.recyclerViewGroup).apply {
            when (val oAdapter = adapter) {
                null -> {
                    adapter = ProductGroupHeaderRecyclerAdapter(this@PickSellActivity.productGroup).apply {
                        setOnItemClickListener { _, data ->
                            val indexPos = this@PickSellActivity.productGroup.indexOf(data)
                            this@PickSellActivity.findViewById<XTabLayout>(R.id.tabLayout).getTabAt(indexPos)?.select()

                            expandGroupProduct(false)
                        }
                    }
                }
                is ProductGroupHeaderRecyclerAdapter -> {
                    oAdapter.data = this@PickSellActivity.productGroup
                    oAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun setEvent() {
        // Switching to scan mode stores ModeSell.Scan, opens ScanSellActivity and finishes this
        // screen, so no result comes back here.
        findViewById<ConstraintLayout>(R.id.layout_buttonSwitchPick).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                XApp.instance?.sellPos?.modeSell = ModeSell.Scan
                XApp.updateSellPos()

                start(ScanSellActivity.newInstance(this@PickSellActivity, mpsShopResponse, shopMaster),
                        this@PickSellActivity,
                        2)
                finish()
            }
        })

        findViewById<XButton>(R.id.buttonPaid).setOnXClickListener {
            // Branches on the first shop row's shopOthDiscTypIdx: 2 closes the bill from this
            // screen, and any other or missing value opens SellSummaryActivity with
            // REQ_CODE_SUMMARY.
            when(mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopOthDiscTypIdx){
                2 ->{
                    // Same total as updatePickSell. A total of zero or less asks to close a
                    // zero-amount bill. A positive total asks for confirmation in quick-sell mode,
                    // and otherwise goes through command. Both confirmations end in
                    // commandQuickSell.
                    val beforeVatAmount = BasketSellTable(this).toList()
                            .sumOf { it.shop_Inv_Qty * it.sale_Price - it.disc_Amt }
                    if (beforeVatAmount <= 0.0){
                        AlertDialog2.Builder(getString(R.string.payment_worth_zero_baht),
                                getString(R.string.question_confirm_paid),
                                getString(R.string.cancel),
                                getString(R.string.close_bill))
                                .show(supportFragmentManager, "TAG_DIALOG_CONFIRM_PAID_ZERO")
                    }else{
                        if (XApp.instance?.sellPos?.quickSell == true)
                            AlertDialog2.Builder(getString(R.string.confirm_paid),
                                    getString(R.string.question_confirm_paid),
                                    getString(R.string.cancel), //leftButton
                                    getString(R.string.close_bill) //rightButton
                            )
                                    .show(supportFragmentManager, "TAG_DIALOG_CONFIRM_PAID")
                        else command()
                    }
                }
                else ->{
                    start(SellSummaryActivity.newInstance(this, mpsShopResponse, shopMaster), this, REQ_CODE_SUMMARY)
                }
            }
        }

        findViewById<XImageView>(R.id.imageViewSearch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                start(SellSearchActivity.newInstance(this@PickSellActivity, mpsShopResponse, shopMaster), this@PickSellActivity, REQ_CODE_SEARCH)
            }
        })

        findViewById<XImageView>(R.id.imageView_Switch_Layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Any mode other than Grid, including none, switches to Grid. The change is
                // stored, and the screen is recreated so that the fragments build the matching
                // layout manager.
                if (XApp.instance?.sellPos?.modePick == PickMode.Grid) {
                    XApp.instance?.sellPos?.modePick = PickMode.List
                } else {
                    XApp.instance?.sellPos?.modePick = PickMode.Grid
                }

                XApp.updateSellPos()
                recreate()
            }
        })

        findViewById<XImageView>(R.id.imageViewDropDown).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A visible panel is hidden and a hidden one expanded.
                expandGroupProduct(!findViewById<ConstraintLayout>(R.id.layout_Group).isShown)
            }
        })
    }

    /**
     * Builds one PickSellFragment tab per product group. Each tab gets the group, the first shop
     * row's shopId (0 when missing) and the shop response, and is titled by the group name (empty
     * when missing). With no groups, the no-data text replaces the pager and tabs. Nothing changes
     * when the intent has no shop row.
     */
    private fun setPager() {
        mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.let {
            when {
                productGroup.size > 0 -> {
                    findViewById<XTextView>(R.id.textView_No_Data).visibility = View.GONE
                    findViewById<ViewPager>(R.id.pager).visibility = View.VISIBLE
                    findViewById<XTabLayout>(R.id.tabLayout).visibility = View.VISIBLE

                    val adapter = ViewPagerAdapter(supportFragmentManager)
                    productGroup.forEach { group ->
                        adapter.addFragment(
                                PickSellFragment.newInstance(group, it.shopId ?: 0, mpsShopResponse),
                                group.prodGrpName ?: ""
                        )
                    }

                    findViewById<ViewPager>(R.id.pager).adapter = adapter

                    findViewById<XTabLayout>(R.id.tabLayout).setupWithViewPager(findViewById(R.id.pager))
                }
                else -> {
                    findViewById<XTextView>(R.id.textView_No_Data).visibility = View.VISIBLE
                    findViewById<ViewPager>(R.id.pager).visibility = View.GONE
                    findViewById<XTabLayout>(R.id.tabLayout).visibility = View.GONE
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)

        // Restores the id written by onSaveInstanceState; a missing entry restores null.
        mShopInvId = savedInstanceState?.getIntOrNull("SS_SHOP_INV_ID")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("SS_SHOP_INV_ID", mShopInvId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // REQ_CODE_SUMMARY comes from the summary screen, REQ_CODE_SEARCH from search,
                // REQ_HOLD_BILL from the held bill list; other results are ignored here.
                REQ_CODE_SUMMARY, REQ_CODE_SEARCH -> {
                    recreate()
                    updatePickSell()
                }
                REQ_HOLD_BILL -> { //Call from call hold bill menu
                    data?.let {
                        // EXT_SHOP_INV_ID may be absent, giving null.
                        mShopInvId = it.getIntOrNull("EXT_SHOP_INV_ID")
                        controlSession = it.getParcelableArrayListExtra("EXT_CONTROL_SESSION")
                        // bindBill recreates the screen so it reloads with the recalled bill's
                        // local data.
                        bindBill()
                    }
                }
            }
        }
    }

    /**
     * With basket rows, a cancelable dialog asks whether to save: Save runs callSaveBackPress, and
     * Not save clears the session and finishes. An empty basket clears the session and finishes at
     * once, without waiting for the clearSession callback.
     */
    override fun onBackPressed() {
        if (BasketSellTable(this).toList().size > 0) {
            AlertDialog2.Builder(getString(R.string.data_change),
                    getString(R.string.question_confirm_save),
                    getString(R.string.not_save), //leftButton
                    getString(R.string.save), //rightButton
                    true
            )
                    .setIsCancelable(true)
                    .show(supportFragmentManager, "TAG_DIALOG_BACK_PRESS")
        } else {

            CommonSell(this).clearSession { }

            finish()
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Routes right (confirm) buttons by dialog tag. Both pay confirmations, zero and positive,
        // run commandQuickSell.
        when (tag) {
            "TAG_DIALOG_HOLD_BILL" -> {
                holdBill()
            }
            "TAG_DIALOG_CANCEL_BILL" -> {
                cancelBill()
            }
            "TAG_DIALOG_CALL_HOLD_BILL" ->{
                callSaveWithHoldBill()
            }

            "TAG_DIALOG_BACK_PRESS" -> {
                callSaveBackPress()
            }
            "TAG_DIALOG_CONFIRM_PAID_ZERO",
            "TAG_DIALOG_CONFIRM_PAID" -> {
                commandQuickSell()
            }

        }
    }
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        // Not save on the call-hold-bill dialog opens the held list without saving, using request
        // 4 (REQ_HOLD_BILL).
        if (tag == "TAG_DIALOG_CALL_HOLD_BILL"){
            start(HoldBillActivity.newInstance(this, mpsShopResponse),
                    this,
                    4)
        }

        // Not save on back press discards the bill by clearing the session and finishing.
        if (tag == "TAG_DIALOG_BACK_PRESS"){
            CommonSell(this).clearSession { }
            finish()
        }
    }


    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        // Clears the basket whatever request or result code arrives.
        newBasket()
    }

    fun print(onNext:() -> Unit) {
        // Only calls onNext until a save response is stored in dataResponse; onNext is handed to
        // the result listener.
        val response = dataResponse ?: return onNext()

        // Asks for the printer of the first shop row, for the first saved invoice id.
        // PickSellPrintListener prints and then runs onNext.
        PrinterApi().getPrinter(this, GetPrinterModel.Request().apply {
            printerRequest = GetPrinterModel.Request.PrinterRequest().apply {
                shopId = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId
                shopInvId = response.saveShopInvResponse?.firstOrNull()?.shopInvId
            }
        }, PickSellPrintListener(this, onNext,this, "TAG_API_GET_PRINTER"))
    }

    /**
     * Needs a bill row with an invoice id; without one, it only hides progress.
     */
    private fun queryShopInvBill() {
        val sellTab       = SellTable(this).first()
        showLoadingProgress(this, supportFragmentManager)

        val shopInvId = sellTab?.shopInvId
        if (shopInvId != null) {
            CommonSell(this).queryShopInvBill(shopInvId,null, "TAG_API_QUERY_BILL"){
                dismissLoadingProgress(this, supportFragmentManager)

                // PaidTable is emptied after the query so the paid screen starts with no payments.
                PaidTable(this).deleteAll()
                start(SellPaidActivity.newInstance(this, mpsShopResponse), this, REQ_CODE_PAID)
            }
        } else {
            dismissLoadingProgress(this, supportFragmentManager)
        }

    }

    /**
     * Quick-sell save. Like command, it zeroes the bill-level discounts first, then hands the same
     * row to PickSellQuickSellListener, which queries the bill, records a cash payment, pays and
     * prints. Those calls all use TAG_API_QUICK_COMMAND, so a connection-lost retry restarts here
     * from the save.
     */
    private fun commandQuickSell() {
        val sell = SellTable(this).first() ?: SellTable.ENTRIES()
        sell.percentDiscount = 0.0
        sell.discountAmount = 0.0
        SellTable(this).addOrUpdate(sell)

        showLoadingProgress(this, supportFragmentManager)

        CommonSell(this).saveShopInv(
            mpsShopResponse,
            PickSellQuickSellListener(this,sell),
            "TAG_API_QUICK_COMMAND",false
        )

    }

    override fun onAlertDialog2Close(view: View?, s: String?, dialog: Dialog?) {
        super.onAlertDialog2Close(view, s, dialog)
    }

    override fun onAlertDialog2Cancel(view: View?, s: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(view, s, dialog)
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        // Dismissing the sale-success dialog shown after quick-sell printing clears the basket for
        // the next sale.
        when (tag) {
            "TAG_DIALOG_SAVE_SUCCESS" -> {
                newBasket()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmLeftClick(v: View?,tag: String?,dialog: Dialog?,alert: BaseResponseAlert?,grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmLeftClick(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogAlertConfirmRightClick(v: View?,tag: String?,dialog: Dialog?,alert: BaseResponseAlert?,grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogAlertErrorClick(v: View?,tag: String?,dialog: Dialog?,alert: BaseResponseAlert?,grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertErrorClick(v, tag, dialog, alert, grp)

    }
    override fun onApiAlertDialogErrorDismiss(v: View?,tag: String?,dialog: Dialog?,alert: BaseResponseAlert?,grp: BaseCmdGrp3?) {
        super.onApiAlertDialogErrorDismiss(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogAlertMessageClick(v: View?,tag: String?,dialog: Dialog?,alert: BaseResponseAlert?,grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertMessageClick(v, tag, dialog, alert, grp)
    }
    override fun onApiAlertDialogServiceErrorClick(v: View?,tag: String?,dialog: Dialog?,responseAlert: BaseResponseAlert?,cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogServiceErrorClick(v, tag, dialog, responseAlert, cmdGrp3)

        // A service error on the product-group request closes the screen; other tags only get the
        // base handling.
        when (tag){
            "TAG_API_PROD_GROUP" ->{
                finish()
            }
        }
    }
    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Declining the connection-lost retry for product groups also closes the screen.
        when (tag){
            "TAG_API_PROD_GROUP" -> {
                finish()
            }
        }
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // A connection-lost retry reruns the step that owns the tag. TAG_API_QUERY_SHOP_INV_BILL
        // rebuilds through bindBill, and the summary-day tag repeats openShopInvoiceDay with the
        // same arguments.
        when(tag) {
            "TAG_API_QUICK_COMMAND" -> commandQuickSell()
            "TAG_API_SHOP_INV_DELETE_BILL" -> cancelBill()
            "TAG_API_COMMAND" -> command()
            "TAG_API_PROD_GROUP" -> getProductGroup()
            "TAG_API_SAVE_HOLD_BILL" -> holdBill()
            "TAG_API_QUERY_SHOP_INV_BILL" -> bindBill()
            "TAG_API_QUERY_BILL" -> queryShopInvBill()
            "TAG_API_GET_PRINTER" -> {
                // Repeats the print-then-success steps of PickSellQuickSellListener, so dismissing
                // the dialog still reaches newBasket.
                print {
                    dismissLoadingProgress(this,supportFragmentManager)
                    AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                            .setImageTop(R.drawable.success)
                            .show(supportFragmentManager, "TAG_DIALOG_SAVE_SUCCESS")
                }
            }
            "TAG_API_SAVE_BILL" -> callSaveWithHoldBill()
            "TAG_API_SAVE_BILL_BACK_PRESS" -> callSaveBackPress()
            "TAG_API_OPEN_SHOP_INVOICE_DAY" -> CommonSell(this).openShopInvoiceDay(shopMaster, 6, "TAG_API_OPEN_SHOP_INVOICE_DAY")
        }
    }


    companion object {

        private const val ARG_MPS_SHOP = "ARG_MPS_SHOP"
        private const val ARG_SHOP_MASTER = "ARG_SHOP_MASTER"

        /**
         * Builds the launch intent. The casts to Parcelable? select the Parcelable overload of
         * putExtra, which the getParcelableExtra getters read back.
         */
        fun newInstance(context: Context, mpsShop: MPsShopPosModel.Response?, shopMaster : ShopMasterModel.Response.ShopMaster?): Intent {
            return Intent().apply {
                setClass(context, PickSellActivity::class.java)
                putExtra(ARG_MPS_SHOP, mpsShop as Parcelable?)
                putExtra(ARG_SHOP_MASTER, shopMaster as Parcelable?)
            }
        }
    }
}
