/*
 * Runs the barcode sell screen over local tables. Those tables hold the basket lines, the bill
 * row, the payments and the lines removed after a save. A scan goes from the barcode field through
 * scanBarcode and ScanBarcodeListener into pickProduct, which writes BasketSellTable;
 * updateScanSell then redraws the list and totals from that table. Paying, holding, cancelling and
 * leaving save or delete the bill through CommonSell and then reset the tables with newBasket.
 * Every dialog and API call carries a tag, and the button and connection-lost callbacks branch on
 * that tag, so a retry re-runs the call that owns it.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.MenuCompat
import androidx.recyclerview.widget.RecyclerView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.preferences.ModeScan
import brivitia.common.preferences.ModeSell
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.widget.XButton
import brivitia.common.widget.XImageView
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.commonprinterapi.GetPrinterModel
import brivitia.commonprinterapi.PrinterApi
import brivitia.master.product.ProductRegisterCentralActivity
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.ShopProdPriceModel
import brivitia.pos.R
import brivitia.pos.adapter.SellScanRecyclerAdapter
import brivitia.pos.dialog.AlertDialogCreateProductPosFragment
import brivitia.pos.dialog.SalePriceDialogFragment
import brivitia.pos.invoice.TaxInvoiceLookupActivity
import brivitia.pos.sqllite.BasketSellTable
import brivitia.pos.sqllite.BasketSellTableDelete
import brivitia.pos.sqllite.PaidTable
import brivitia.pos.sqllite.SellTable
import brivitia.posapi.sell.SellSummaryModel
import brivitia.posapi.shopinvoice.SaveShopInvModel
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopMasterModel

/**
 * Request Code permission camera
 */
private const val CAMERA_PERMISSION_REQUEST_CODE = 102

/**
 * Tag API
 */
private const val TAG_API_COMMAND: String = "TAG_API_COMMAND"
/**
 * API tags are matched in onApiAlertDialogConnectionLostRightClick; a call is retried there only
 * if its tag has a branch.
 */
private const val TAG_API_PROD_BARCODE: String = "TAG_API_PROD_BARCODE"
private const val TAG_API_QUERY_BILL: String = "TAG_API_QUERY_BILL"
private const val TAG_API_QUICK_COMMAND: String = "TAG_API_QUICK_COMMAND"
private const val TAG_API_SAVE_BILL_BACK_PRESS : String = "TAG_API_SAVE_BILL_BACK_PRESS"

private const val TAG_API_CMD_GRP_1_PRODUCT: String = "TAG_API_CMD_GRP_1_PRODUCT"
private const val TAG_API_CMD_GRP_1_PRODUCT_CENTER: String = "TAG_API_CMD_GRP_1_PRODUCT_CENTER"

private const val TAG_API_GET_PRINTER: String = "TAG_API_GET_PRINTER"
/**
 * This value ends with a space, so it differs from the constant name. Anything matching this tag
 * must use the exact string.
 */
private const val TAG_API_SAVE_BILL: String = "TAG_API_SAVE_BILL "
private const val TAG_API_SAVE_HOLD_BILL: String = "TAG_API_SAVE_HOLD_BILL"

/**
 * Shop Inv
 */
private const val TAG_API_OPEN_SHOP_INVOICE_DAY: String = "TAG_API_OPEN_SHOP_INVOICE_DAY"
private const val TAG_API_QUERY_SHOP_INV_BILL: String = "TAG_API_QUERY_SHOP_INV_BILL"

/**
 * Shop Inv Delete Bill
 */
private const val TAG_API_SHOP_INV_DELETE_BILL: String = "TAG_API_SHOP_INV_DELETE_BILL"

/**
 * Tag Dialog
 */
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"
/**
 * Dialog tags must be the same when a dialog is shown and when its button callback branches on it
 * in onAlertDialog2ButtonRightClick or onAlertDialog2ButtonLeftClick.
 */
private const val TAG_DIALOG_CALL_HOLD_BILL = "TAG_DIALOG_CALL_HOLD_BILL"
private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_BACK_PRESS = "TAG_DIALOG_BACK_PRESS"
private const val TAG_DIALOG_SALE_PRICE = "TAG_DIALOG_SALE_PRICE"
private const val TAG_DIALOG_CONFIRM_PAID = "TAG_DIALOG_CONFIRM_PAID"
/**
 * Both pay confirmations, for a zero amount and for a normal one, lead to commandQuickSell.
 */
private const val TAG_DIALOG_CONFIRM_PAID_ZERO = "TAG_DIALOG_CONFIRM_PAID_ZERO"
/**
 * CommandPaidListener shows its success notice under this same literal string, and dismissing
 * either notice resets the basket here.
 */
private const val TAG_DIALOG_SAVE_SUCCESS = "TAG_DIALOG_SAVE_SUCCESS"
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"
/**
 * The same dialog tag strings are written as literals in ScanBarcodeListener, so both places must
 * change together.
 */
private const val TAG_DIALOG_CREATE_PRODUCT = "TAG_DIALOG_CREATE_PRODUCT"
private const val TAG_DIALOG_CREATE_PRODUCT_CENTER = "TAG_DIALOG_CREATE_PRODUCT_CENTER"

/**
 * Tag Barcode
 */
private const val TAG_BARCODE = "TAG_BARCODE"

/**
 * This REQUEST CODE
 */
private const val REQ_CODE_SUMMARY: Int = 1
/**
 * Request codes 1 to 8 must stay distinct from each other and from the camera permission code 102,
 * or results cannot be told apart.
 */
private const val REQ_CODE_PICK: Int = 2
private const val REQ_PRODUCT_REGISTER_CENTRAL : Int = 3
private const val REQ_HOLD_BILL : Int = 4
private const val REQ_CODE_EDIT : Int = 5
private const val REQ_CODE_PAID : Int = 6
private const val REQ_PRODUCT_REGISTER : Int = 7
private const val REQ_SHOP_INVOICE_DAY : Int = 8

/**
 * Each SS key must stay distinct, or two stored values would share one entry.
 */
private const val SS_LAST_SCAN_DATA : String = "SS_LAST_SCAN_DATA"
private const val SS_BARCODE_DELETE : String = "SS_BARCODE_DELETE"
/**
 * Saved in onSaveInstanceState and read back in onRestoreInstanceState, together with
 * SS_BARCODE_DELETE.
 */
private const val SS_SHOP_INV_ID : String = "SS_SHOP_INV_ID"
private const val SS_DATA_BARCODE_CENTER : String = "SS_DATA_BARCODE_CENTER"

/**
 * Sells by barcode: each scanned barcode (typed by a hardware scanner into the barcode field, or
 * read by the camera) adds one unit of the shop's product to the basket shown below it.
 */
class ScanSellActivity : BaseActivity(), ApiDialog.OnApiAlertListener,
    AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss,
    SalePriceDialogFragment.OnCommitClickListener, AlertDialogCreateProductPosFragment.OnCreateProductClickListener {

    /**
     * Set while a scan is being looked up, so camera frames arriving meanwhile are dropped.
     */
    var isBarcodeDetector: Boolean = false

    /**
     * The product found only in the central catalogue for the last unknown barcode.
     */
    var dataBarcodeCenter: ShopProdPriceModel.Response.ShopProdPriceBarcodeResponse? = null

    /**
     * print reads this; while it is null, print calls onNext at once and does not ask for a
     * printer.
     */
    internal var dataResponse: SaveShopInvModel.Response? = null

    /**
     * Set from the hold-bill result and kept across recreation under SS_SHOP_INV_ID.
     */
    private var mShopInvId: Int? = null
    /**
     * Barcode of the line that waits for delete confirmation. The adapter's remove listener sets
     * it and deleteItem reads and clears it. It is saved in the state bundle so a recreated screen
     * can still act on the open dialog.
     */
    private var barcodeDelete: String = ""
    /**
     * Null until onCreateOptionsMenu runs, so setScanMode changes nothing before then.
     */
    private var mMenu: Menu? = null

    /**
     * Read from the intent on each access, not cached; everywhere here only the first element of
     * mPsShopPosResponse is used.
     */
    val mpsShopResponse: MPsShopPosModel.Response? get() = intent.getParcelableExtra(ARG_MPS_SHOP)
    private val shopMaster: ShopMasterModel.Response.ShopMaster? get() = intent.getParcelableExtra(ARG_SHOP_MASTER)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_sell)
        setDefaultToolbar(getString(R.string.scan_sell))
        findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
        setEvent()
        // Lines already stored in the basket table appear as soon as the screen opens.
        updateScanSell()

        // With quick sell on and shop index 2, the pay button settles the bill on this screen, so
        // its label changes to closing the bill.
        if (XApp.instance?.sellPos?.quickSell == true) {
            if (mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopOthDiscTypIdx == 2)
                findViewById<XButton>(R.id.buttonPaid).text = getString(R.string.close_bill)
        }
    }

    private fun setEvent() {
        findViewById<XInputText>(R.id.textInput_Barcode).apply {
            setOnXEditorActionListener(ScanBarcodeKeyListener(this@ScanSellActivity))
            setOnXImageRightClickListener(ScanBarcodeClickListener(this@ScanSellActivity))
        }

        findViewById<ConstraintLayout>(R.id.layout_buttonSwitchPick).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The mode is stored before the pick screen starts, and this screen finishes so the
                // two sell modes do not stack.
                XApp.instance?.sellPos?.modeSell = ModeSell.Pick
                XApp.updateSellPos()
                start(PickSellActivity.newInstance(this@ScanSellActivity, mpsShopResponse, shopMaster), this@ScanSellActivity, REQ_CODE_PICK)
                finish()
            }
        })

        findViewById<XButton>(R.id.buttonPaid).setOnXClickListener {
            // Index 2 settles the bill here; any other value, null included, opens
            // SellSummaryActivity.
            when (mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopOthDiscTypIdx) {
                2 -> {
                    // Net amount per line is quantity × price − discount; e.g. 2 × 50.0 − 10.0 =
                    // 90.0. A sum of zero or less asks for a zero-amount confirmation instead.
                    val beforeVatAmount = BasketSellTable(this).toList()
                        .sumOf { it.shop_Inv_Qty * it.sale_Price - it.disc_Amt }
                    if (beforeVatAmount <= 0.0) {
                        AlertDialog2.Builder(getString(R.string.payment_worth_zero_baht),
                            getString(R.string.question_confirm_paid),
                            getString(R.string.cancel),
                            getString(R.string.close_bill))
                            .show(supportFragmentManager, TAG_DIALOG_CONFIRM_PAID_ZERO)
                    } else {
                        // Quick sell first asks for confirmation and then uses commandQuickSell;
                        // otherwise command saves at once and goes on to the paid screen.
                        if (XApp.instance?.sellPos?.quickSell == true)
                            AlertDialog2.Builder(getString(R.string.confirm_paid),
                                getString(R.string.question_confirm_paid),
                                getString(R.string.cancel),
                                getString(R.string.close_bill))
                                .show(supportFragmentManager, TAG_DIALOG_CONFIRM_PAID)
                        else command()
                    }
                }
                else -> start(SellSummaryActivity.newInstance(this, mpsShopResponse, shopMaster), this, REQ_CODE_SUMMARY)
            }
        }
    }

    /**
     * Looks the barcode field up in the shop's price list; ScanBarcodeListener adds the product or
     * offers to create it. onNext runs once the answer is in.
     */
    fun scanBarcode(onNext: () -> Unit) {
        // A null text counts as empty. An empty field clears the detector flag and completes
        // onNext without any request, so a caller's progress is still dismissed.
        val barcode = findViewById<XInputText>(R.id.textInput_Barcode).text ?: ""
        if (barcode.isEmpty()) {
            isBarcodeDetector = false
            onNext()
            return
        }
        val request = ShopProdPriceModel.Request().apply {
            comId = XApp.instance?.userInfo?.comId
            shopId = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId
            prodBarcode = barcode
        }
        // The tag lets a lost connection retry this lookup, and the left button of that dialog
        // clears isBarcodeDetector.
        ProductApi().shopProdPrice(this, request, ScanBarcodeListener(this, onNext, this, TAG_API_PROD_BARCODE))
    }

    /**
     * Adds one unit of the product: an equal basket line (same barcode and price, no remark, no
     * discount) gets one more, otherwise a new line is written. A product without a price asks for
     * one first.
     */
    fun pickProduct(data: ShopProdPriceModel.Response.ShopProdPriceResponse) {
        val list = BasketSellTable(this).findData(data.prodBarcode ?: "", data.salePrice ?: 0.0, 0.0, 0.0, "")
        if (list.size > 0) {
            val pickSell = list.first()
            // E.g. a matching line at quantity 2 becomes 3, and the row is written back with
            // update instead of being added again.
            pickSell.shop_Inv_Qty++
            BasketSellTable(this).update(pickSell)
        } else {
            // Null server fields fall back to -1 for ids and indexes, 0 for prod_Id, 0.0 for
            // amounts and an empty string for flags and texts.
            val newEntry = BasketSellTable.ENTRIES()
            newEntry.xsys_Id = data.xsysId ?: -1
            newEntry.vat_Typ_Idx = data.vatTypIdx ?: -1
            newEntry.serv_Charge_Flag = data.servChargeFlag ?: ""
            newEntry.uom_Id = data.uomId ?: -1
            newEntry.uom_Code = data.uomCode ?: ""
            newEntry.prod_Lot_Id = data.prodLotId ?: -1
            newEntry.prod_Grp_Id = data.prodGrpId ?: -1
            newEntry.prod_Sgrp_Id = data.prodSgrpId ?: -1
            newEntry.shop_Recommend_Typ_Idx = data.shopRecommendTypIdx ?: -1
            newEntry.prod_Ord_Typ_Idx = data.prodOrdTypIdx ?: -1
            newEntry.wgt_Base_Flag = data.wgtBaseFlag ?: ""
            newEntry.prod_Remark_Grp_Id = data.prodRemarkGrpId ?: -1
            newEntry.left_Ord_Qty = data.leftOrdQty ?: 0.0
            newEntry.remark = ""
            newEntry.manual_Bom_Flag = data.manualBomFlag ?: ""
            newEntry.min_Price = data.minPrice ?: 0.0
            newEntry.show_Promo_Desc = data.showPromoDesc ?: ""
            newEntry.select_Sub_Combo_Flag = data.selectSubComboFlag ?: ""
            newEntry.shop_Manual_Bom_Qty = data.shopManualBomQty ?: 0.0
            newEntry.expected_Shop_Ord_Min = data.expectedShopOrdMin ?: 0.0
            newEntry.shop_Inv_Qty = 1.0
            newEntry.prod_Id = data.prodId ?: 0
            newEntry.prod_Name = data.prodName ?: ""
            newEntry.sale_Price = data.salePrice ?: 0.0
            newEntry.prod_Barcode = data.prodBarcode ?: ""

            // A price of zero or less stores nothing yet. The dialog gets the prepared row, and
            // onSalePriceDialogClick adds it with the typed price, so the barcode field stays
            // filled until then.
            if (newEntry.sale_Price <= 0) {
                SalePriceDialogFragment.newInstance(data, newEntry).show(supportFragmentManager, TAG_DIALOG_SALE_PRICE)
                return
            }
            BasketSellTable(this).add(newEntry)
        }
        findViewById<XInputText>(R.id.textInput_Barcode).text = ""
        updateScanSell()
    }

    /**
     * Receives the row prepared in pickProduct and adds it as a new line, never merged with an
     * equal one.
     */
    override fun onSalePriceDialogClick(salePrice: Double, data: BasketSellTable.ENTRIES) {
        data.sale_Price = salePrice
        BasketSellTable(this).add(data)
        findViewById<XInputText>(R.id.textInput_Barcode).text = ""
        updateScanSell()
    }

    /**
     * Shows the basket lines, newest last, with the count and the total.
     */
    fun updateScanSell() {
        // Rows keep the table's order; itemNo is the 1-based position, so numbers shift after a
        // delete.
        val arrBasketTab = BasketSellTable(this).toList()
        val items = ArrayList<SellSummaryModel>()
        arrBasketTab.forEachIndexed { index, entries ->
            items.add(SellSummaryModel().apply {
                Id = entries.id
                xSys_Id = entries.xsys_Id
                productId = entries.prod_Id
                barcode = entries.prod_Barcode
                productName = entries.prod_Name
                amount = entries.shop_Inv_Qty * entries.sale_Price - entries.disc_Amt
                discount = entries.disc_Amt
                itemNo = index + 1
                unitPrice = entries.sale_Price
                quantity = entries.shop_Inv_Qty
                discountPercent = entries.disc_Pct
                remark = entries.remark
            })
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            // The adapter and its click and remove listeners are created once; later calls only
            // replace its data and redraw the whole list.
            when (val oAdapter = adapter) {
                is SellScanRecyclerAdapter -> {
                    oAdapter.data = items
                    oAdapter.notifyDataSetChanged()
                }
                else -> adapter = SellScanRecyclerAdapter(items).apply {
                    setOnItemClickListener { _, item ->
                        start(EditSellPickActivity.newInstance(this@ScanSellActivity, item.Id, mpsShopResponse), this@ScanSellActivity, REQ_CODE_EDIT)
                    }
                    // Only the barcode is kept, so deleteItem works on whichever row the table
                    // finds for that barcode.
                    setOnItemRemoveListener { _, item ->
                        barcodeDelete = item.barcode ?: ""
                        AlertDialog2.Builder(getString(R.string.question_delete_item), null, getString(R.string.cancel), getString(R.string.ok))
                            .show(supportFragmentManager, TAG_DIALOG_DELETE_ITEM)
                    }
                }
            }
        }

        val currencyCode = getString(R.string.currency_code)
        val total = arrBasketTab.sumOf { it.shop_Inv_Qty * it.sale_Price - it.disc_Amt }
        val totalText = try {
            DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(total)
        } catch (e: Exception) {
            ""
        }
        findViewById<XTextView>(R.id.textView_Sum_Amount).text = currencyCode + totalText
        // The pay button accepts taps only while the basket holds at least one line.
        if (arrBasketTab.size > 0) {
            val sumBillText = try {
                // Quantities are summed; the pattern drops trailing zeros, so 3.0 shows as 3 and
                // 1.25 as 1.25.
                DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(arrBasketTab.sumOf { it.shop_Inv_Qty })
            } catch (e: Exception) {
                ""
            }
            findViewById<XTextView>(R.id.textView_Sum_Detail).text = StringBuilder()
                .append(arrBasketTab.size).append(" ").append(getString(R.string.list)).append(" ")
                .append(sumBillText).append(" ").append(getString(R.string.pcs)).toString()
            findViewById<XButton>(R.id.buttonPaid).isReadOnly = false
        } else {
            findViewById<XTextView>(R.id.textView_Sum_Detail).text = getString(R.string.no_product)
            findViewById<XButton>(R.id.buttonPaid).isReadOnly = true
        }
    }

    /**
     * The line is read before it is deleted; a line already saved on the server is kept in the
     * delete table so the next save removes it there too.
     */
    private fun deleteItem() {
        // An empty value means no delete is pending, so a repeated confirmation does nothing.
        if (barcodeDelete.isEmpty()) return
        val basketDelete = BasketSellTable(this).first(barcodeDelete)
        BasketSellTable(this).delete(barcodeDelete)
        // A row with shop_Inv_xsys_Id of 0 or less, or no row at all, is not recorded.
        if ((basketDelete?.shop_Inv_xsys_Id ?: 0) > 0) {
            try {
                // A Gson round trip copies the fields whose names match into the delete entry; if
                // it throws, nothing is recorded.
                gsonCreate().fromJson(gsonCreate().toJson(basketDelete), BasketSellTableDelete.ENTRIES::class.java)
            } catch (e: Exception) {
                null
            }?.also {
                BasketSellTableDelete(this).add(it)
            }
        }
        barcodeDelete = ""
        updateScanSell()
    }

    /**
     * Clears the bill-level discount before saving. On success it stores the returned shopInvId
     * and the total in the sell row, and queryShopInvBill then opens the paid screen.
     */
    private fun command() {
        val sell = SellTable(this).first() ?: SellTable.ENTRIES()
        sell.percentDiscount = 0.0
        sell.discountAmount = 0.0
        SellTable(this).addOrUpdate(sell)

        showLoadingProgress(this, supportFragmentManager)
        CommonSell(this).saveShopInv(mpsShopResponse, object : CommonSell.OnSaveShopInvListener {
            override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                val currentSell = SellTable(this@ScanSellActivity).first() ?: SellTable.ENTRIES()
                // Falls back to -1 when the response holds no invoice line.
                currentSell.shopInvId = data?.saveShopInvResponse?.firstOrNull()?.shopInvId ?: -1
                val arrBasketTab = BasketSellTable(this@ScanSellActivity).toList()
                // Total = before-discount sum − (line discounts + bill discount), and the bill
                // discount was set to 0.0 above; e.g. 300.0 − (20.0 + 0.0) = 280.0.
                currentSell.totalAmount = arrBasketTab.sumOf { it.shop_Inv_Before_Disc_Amt } - (arrBasketTab.sumOf { it.disc_Amt } + sell.discountAmount)
                SellTable(this@ScanSellActivity).addOrUpdate(currentSell)
                dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
                queryShopInvBill()
            }

            // On failure only the progress closes; the sell row keeps the cleared discount.
            override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
            }
        }, TAG_API_COMMAND, false)
    }

    /**
     * Prepares the sell row exactly as command does, but QuickSellSaveListener receives the result
     * together with that row.
     */
    private fun commandQuickSell() {
        val sell = SellTable(this).first() ?: SellTable.ENTRIES()
        sell.percentDiscount = 0.0
        sell.discountAmount = 0.0
        SellTable(this).addOrUpdate(sell)

        showLoadingProgress(this, supportFragmentManager)
        CommonSell(this).saveShopInv(mpsShopResponse, QuickSellSaveListener(this, sell), TAG_API_QUICK_COMMAND, false)
    }

    private fun queryShopInvBill() {
        // Without a stored sell row nothing happens and no progress is shown. When the query
        // callback runs, PaidTable is cleared so the paid screen starts with no payments.
        val shopInvId = SellTable(this).first()?.shopInvId ?: return
        showLoadingProgress(this, supportFragmentManager)
        CommonSell(this).queryShopInvBill(shopInvId, null, TAG_API_QUERY_BILL) {
            dismissLoadingProgress(this, supportFragmentManager)
            PaidTable(this).deleteAll()
            start(SellPaidActivity.newInstance(this, mpsShopResponse), this, REQ_CODE_PAID)
        }
    }

    /**
     * The printer is looked up by shop and by the first shopInvId of the saved bill, and
     * PrinterApiListener is handed onNext.
     */
    fun print(onNext: () -> Unit) {
        val response = dataResponse ?: return onNext()
        PrinterApi().getPrinter(this, GetPrinterModel.Request().apply {
            printerRequest = GetPrinterModel.Request.PrinterRequest().apply {
                shopId = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId
                shopInvId = response.saveShopInvResponse?.firstOrNull()?.shopInvId
            }
        }, PrinterApiListener(this, onNext, this, TAG_API_GET_PRINTER))
    }

    /**
     * A basket with lines is saved first and emptied only when the save succeeds; an empty basket
     * is only reset locally.
     */
    private fun holdBill() {
        if (BasketSellTable(this).toList().size > 0) {
            showLoadingProgress(this, supportFragmentManager)
            CommonSell(this).saveShopInv(mpsShopResponse, object : CommonSell.OnSaveShopInvListener {
                override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                    newBasket()
                    dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
                }

                override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
                }
            }, TAG_API_SAVE_HOLD_BILL)
        } else {
            newBasket()
        }
    }

    private fun cancelBill() {
        showLoadingProgress(this, supportFragmentManager)
        // The local tables are cleared inside deleteBill's callback, before the progress closes.
        CommonSell(this).deleteBill(TAG_API_SHOP_INV_DELETE_BILL) {
            newBasket()
            dismissLoadingProgress(this, supportFragmentManager)
        }
    }

    private fun callHoldBill() {
        // A stored total counts as 0.0 when there is no sell row. E.g. a stored total of 280.0
        // against a balance of 300.0 asks to save first; equal values open HoldBillActivity
        // directly.
        if (CommonSell(this).getBalanceAmount() != (SellTable(this).first()?.totalAmount ?: 0.0)) {
            AlertDialog2.Builder(getString(R.string.data_change), getString(R.string.question_confirm_save),
                getString(R.string.not_save), getString(R.string.save), true)
                .setIsCancelable(false)
                .show(supportFragmentManager, TAG_DIALOG_CALL_HOLD_BILL)
        } else {
            start(HoldBillActivity.newInstance(this, mpsShopResponse), this, REQ_HOLD_BILL)
        }
    }

    /**
     * Saves the bill, empties the tables and then opens the hold list; with an empty basket it
     * does nothing.
     */
    private fun callSaveWithHoldBill() {
        if (BasketSellTable(this).toList().size > 0) {
            showLoadingProgress(this, supportFragmentManager)
            CommonSell(this).saveShopInv(mpsShopResponse, object : CommonSell.OnSaveShopInvListener {
                override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
                    newBasket()
                    start(HoldBillActivity.newInstance(this@ScanSellActivity, mpsShopResponse), this@ScanSellActivity, REQ_HOLD_BILL)
                }

                override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
                }
            }, TAG_API_SAVE_BILL)
        }
    }

    private fun callSaveBackPress() {
        // Saves when there are lines or a sell row, and the screen closes only after the save
        // succeeds, so a failed save leaves it open for a retry.
        if (BasketSellTable(this).toList().size > 0 || SellTable(this).first() != null) {
            showLoadingProgress(this, supportFragmentManager)
            CommonSell(this).saveShopInv(mpsShopResponse, object : CommonSell.OnSaveShopInvListener {
                override fun onSuccess(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
                    finish()
                }

                override fun onError(oResponse: ServiceResponse, data: SaveShopInvModel.Response?, title: String?, message: String?, responseAlert: BaseResponseAlert?) {
                    dismissLoadingProgress(this@ScanSellActivity, supportFragmentManager)
                }
            }, TAG_API_SAVE_BILL_BACK_PRESS)
        }
    }

    /**
     * Empties the delete list, the basket, the bill row and the payments, then redraws. It runs
     * after a hold, a cancel, a dismissed success notice and onFinishAll.
     */
    private fun newBasket() {
        BasketSellTableDelete(this).deleteAll()
        BasketSellTable(this).deleteAll()
        SellTable(this).deleteAll()
        PaidTable(this).deleteAll()
        updateScanSell()
    }

    /**
     * The menu offers only the mode not in use: camera mode shows the scanner item, and scanner
     * mode shows the camera item.
     */
    private fun setScanMode() {
        val camera = XApp.instance?.sellPos?.modeScan == ModeScan.Camera
        mMenu?.findItem(R.id.action_pos_camera)?.isVisible = !camera
        mMenu?.findItem(R.id.action_pos_scanner)?.isVisible = camera
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pos, menu)
        MenuCompat.setGroupDividerEnabled(menu, true)
        mMenu = menu
        setScanMode()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_pos_camera -> {
                // The choice is written to XApp's sellPos and stored through updateSellPos before
                // the menu is redrawn.
                XApp.instance?.sellPos?.modeScan = ModeScan.Camera
                XApp.updateSellPos()
                setScanMode()
            }
            R.id.action_pos_scanner -> {
                XApp.instance?.sellPos?.modeScan = ModeScan.Scanner
                XApp.updateSellPos()
                setScanMode()
            }
            R.id.pos_hold_bill -> AlertDialog2.Builder(getString(R.string.question_hold_bill), null, getString(R.string.cancel), getString(R.string.ok))
                .setIsCancelable(false)
                .show(supportFragmentManager, TAG_DIALOG_HOLD_BILL)
            R.id.pos_cancel_bill -> AlertDialog2.Builder(getString(R.string.question_cancel_bill), null, getString(R.string.cancel), getString(R.string.ok))
                .setIsCancelable(false)
                .show(supportFragmentManager, TAG_DIALOG_CANCEL_BILL)
            R.id.pos_call_hold_bill -> callHoldBill()
            R.id.pos_receipt_and_tax_invoice -> start(TaxInvoiceLookupActivity.newInstance(this, mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId, -999), this)
            R.id.pos_summary_day -> CommonSell(this).openShopInvoiceDay(shopMaster, REQ_SHOP_INVOICE_DAY, TAG_API_OPEN_SHOP_INVOICE_DAY)
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A barcode known only centrally opens the central register; an unknown one the manual register.
     */
    override fun onCreateProductAlertDialogCommitClick(tag: String?, dialog: AlertDialogCreateProductPosFragment?) {
        dialog?.dismiss()
        // A barcode known only centrally opens ProductRegisterCentralActivity at once. Any other
        // barcode first fetches the cmdGrp1 data, and CreateProductListener handles that answer.
        if (tag == TAG_DIALOG_CREATE_PRODUCT_CENTER) {
            start(ProductRegisterCentralActivity.newInstance(this), this, REQ_PRODUCT_REGISTER_CENTRAL)
            return
        }
        showLoadingProgress(this, supportFragmentManager)
        ProductApi().cmdGrp1(this, CmdGrp1Model.Request(), CreateProductListener(this, this, TAG_API_CMD_GRP_1_PRODUCT))
    }

    override fun onCreateProductAlertDialogCancelClick(tag: String?, dialog: AlertDialogCreateProductPosFragment?) {
        super.onCreateProductAlertDialogCancelClick(tag, dialog)
        // Declining to create the product clears the detector flag, so the next scan is accepted.
        isBarcodeDetector = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CODE_EDIT, REQ_CODE_SUMMARY -> updateScanSell()
            // After a product is registered, scanBarcode reads the barcode field again and looks
            // up whatever it holds.
            REQ_PRODUCT_REGISTER, REQ_PRODUCT_REGISTER_CENTRAL -> if (resultCode == Activity.RESULT_OK) scanBarcode { dismissProgress() }
            REQ_HOLD_BILL -> if (resultCode == Activity.RESULT_OK) {
                data?.let {
                    // The hold list returns the chosen bill's id and control session; the basket
                    // is then redrawn from the local table.
                    mShopInvId = it.getIntOrNull("EXT_SHOP_INV_ID")
                    controlSession = it.getParcelableArrayListExtra("EXT_CONTROL_SESSION")
                    updateScanSell()
                }
            }
        }
    }

    override fun onBackPressed() {
        // With basket lines the user chooses between saving (right button) and leaving without
        // saving (left button); with none, the session is cleared and the screen closes.
        if (BasketSellTable(this).toList().size > 0) {
            AlertDialog2.Builder(getString(R.string.data_change), getString(R.string.question_confirm_save),
                getString(R.string.not_save), getString(R.string.save), true)
                .setIsCancelable(true)
                .show(supportFragmentManager, TAG_DIALOG_BACK_PRESS)
        } else {
            CommonSell(this).clearSession { }
            finish()
        }
    }

    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        // Each right button runs the action it confirms.
        when (tag) {
            TAG_DIALOG_HOLD_BILL -> holdBill()
            TAG_DIALOG_CANCEL_BILL -> cancelBill()
            TAG_DIALOG_CALL_HOLD_BILL -> callSaveWithHoldBill()
            TAG_DIALOG_BACK_PRESS -> callSaveBackPress()
            TAG_DIALOG_DELETE_ITEM -> deleteItem()
            TAG_DIALOG_CONFIRM_PAID_ZERO, TAG_DIALOG_CONFIRM_PAID -> commandQuickSell()
        }
    }

    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when (tag) {
            // Choosing not to save still opens the hold list, and the unsaved changes are not
            // sent.
            TAG_DIALOG_CALL_HOLD_BILL -> start(HoldBillActivity.newInstance(this, mpsShopResponse), this, REQ_HOLD_BILL)
            TAG_DIALOG_BACK_PRESS -> {
                CommonSell(this).clearSession { }
                finish()
            }
        }
    }

    override fun onAlertIntervalDialogDismissClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertIntervalDialogDismissClick(v, tag, dialog)
        when (tag) {
            // Dismissing the success notice resets the basket for the next sale.
            TAG_DIALOG_SAVE_SUCCESS -> newBasket()
        }
    }

    /**
     * Any result that reaches here resets the basket.
     */
    override fun onFinishAll(requestCode: Int, resultCode: Int, data: Intent?) {
        newBasket()
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            // scanBarcode shows no progress itself, so the retry shows it here and closes it
            // through onNext.
            TAG_API_PROD_BARCODE -> {
                showLoadingProgress(this, supportFragmentManager)
                scanBarcode { dismissProgress() }
            }
            TAG_API_QUICK_COMMAND -> commandQuickSell()
            TAG_API_SHOP_INV_DELETE_BILL -> cancelBill()
            TAG_API_COMMAND -> command()
            TAG_API_QUERY_BILL -> queryShopInvBill()
            TAG_API_SAVE_HOLD_BILL -> holdBill()
            TAG_API_SAVE_BILL -> callSaveWithHoldBill()
            TAG_API_SAVE_BILL_BACK_PRESS -> callSaveBackPress()
            TAG_API_OPEN_SHOP_INVOICE_DAY -> CommonSell(this).openShopInvoiceDay(shopMaster, REQ_SHOP_INVOICE_DAY, TAG_API_OPEN_SHOP_INVOICE_DAY)
            // A printer retry repeats print with the same success notice as the normal path, so
            // dismissing it still resets the basket.
            TAG_API_GET_PRINTER -> print {
                dismissLoadingProgress(this, supportFragmentManager)
                AlertIntervalDialog.Builder("", getString(R.string.sale_successfully))
                    .setImageTop(R.drawable.success)
                    .show(supportFragmentManager, TAG_DIALOG_SAVE_SUCCESS)
            }
        }
    }

    override fun onApiAlertDialogConnectionLostLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostLeftClick(v, tag, dialog)
        // Giving up a barcode lookup clears the detector flag; the other tags need no cleanup
        // here.
        if (tag == TAG_API_PROD_BARCODE) isBarcodeDetector = false
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, alert: BaseResponseAlert?, grp: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, alert, grp)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // getIntOrNull leaves the id null when the key is missing, and a missing barcode becomes
        // the empty string that deleteItem ignores.
        mShopInvId = savedInstanceState?.getIntOrNull(SS_SHOP_INV_ID)
        barcodeDelete = savedInstanceState?.getString(SS_BARCODE_DELETE) ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(SS_SHOP_INV_ID, mShopInvId)
        outState.putString(SS_BARCODE_DELETE, barcodeDelete)
    }

    companion object {
        private const val ARG_MPS_SHOP = "ARG_MPS_SHOP"
        private const val ARG_SHOP_MASTER = "ARG_SHOP_MASTER"

        /**
         * Both extras may be null; the properties above read them back as nullable values.
         */
        fun newInstance(context: Context, mpsShop: MPsShopPosModel.Response?, shopMaster: ShopMasterModel.Response.ShopMaster?): Intent {
            return Intent().apply {
                setClass(context, ScanSellActivity::class.java)
                putExtra(ARG_MPS_SHOP, mpsShop as Parcelable?)
                putExtra(ARG_SHOP_MASTER, shopMaster as Parcelable?)
            }
        }
    }
}
