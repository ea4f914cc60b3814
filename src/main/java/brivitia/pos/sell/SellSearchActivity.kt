/*
 * Lets the user search the shop's price list and put products into the local basket table. The
 * keyboard action on the search field calls the product API. The answer is filtered on the device
 * into productData, and setAdapter shows that list or the no-data text. Tapping a row goes through
 * pickProduct, which either raises the quantity of a matching basket line or writes a new one;
 * when the product has no price, it first asks for one through SalePriceDialogFragment. Tapping
 * the count opens the edit screens for lines already in the basket, and every basket change sets
 * RESULT_OK so the caller can reload.
 */
package brivitia.pos.sell

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.widget.XInputText
import brivitia.common.widget.XTextView
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.product.ShopProdPriceModel
import brivitia.masterapi.product.ShopProdPriceModel.Response.ShopProdPriceResponse
import brivitia.pos.R
import brivitia.pos.adapter.SellSearchRecyclerAdapter
import brivitia.pos.dialog.SalePriceDialogFragment
import brivitia.pos.sqllite.BasketSellTable
import brivitia.shopmasterapi.shop.MPsShopPosModel
import brivitia.shopmasterapi.shop.ShopMasterModel

private const val TAG_DIALOG_CANCEL_BILL = "TAG_DIALOG_CANCEL_BILL"
private const val TAG_DIALOG_HOLD_BILL = "TAG_DIALOG_HOLD_BILL"

private const val TAG_API_OPEN_SHOP_INVOICE_DAY = "TAG_API_OPEN_SHOP_INVOICE_DAY"
private const val TAG_DIALOG_SALE_PRICE = "TAG_DIALOG_SALE_PRICE"

private const val TAG_API_QUERY_SHOP_INV_BILL= "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_API_SEARCH_PRODUCT= "TAG_API_SEARCH_PRODUCT"
private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_API_SAVE_HOLD_BILL = "TAG_API_SAVE_HOLD_BILL"

private const val SS_PAGING = "SS_PAGING"
private const val SS_SHOP_INV_ID = "SS_SHOP_INV_ID"
private const val SS_PRODUCT_DATA = "SS_PRODUCT_DATA"

private const val REQ_CODE_SUMMARY = 1
private const val REQ_HOLD_BILL = 2
private const val REQ_CODE_EDIT = 3
private const val REQ_CODE_EDIT_MULTI = 4
private const val REQ_SHOP_INVOICE_DAY = 5

/**
 * Finds the shop's products by name or barcode and adds the one tapped to the basket; the pick
 * screen shows the new basket when this one closes.
 */
class SellSearchActivity : BaseActivity(), ApiDialog.OnApiAlertListener, SalePriceDialogFragment.OnCommitClickListener {

    /**
     * Rows shown in the list, replaced as a whole by each search. It starts empty, so the no-data
     * text shows until the first search returns.
     */
    private var productData: ArrayList<ShopProdPriceResponse> = arrayListOf()

    /**
     * Read from the launching intent on every access; the key must match the one newInstance
     * writes.
     */
    private val mpsShopResponse: MPsShopPosModel.Response? get() = intent.getParcelableExtra(ARG_MPS_SHOP)

    /**
     * Shop of the first entry in the shop response, or 0 when the extra or its list is missing. It
     * goes into each search request and into the adapter.
     */
    private val shopId: Int get() = mpsShopResponse?.mPsShopPosResponse?.firstOrNull()?.shopId ?: 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_search)
        setDefaultToolbar(getString(R.string.search_product))
        findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(this)
        // The search runs on the editor action, not on each keystroke, and returning true marks
        // the action as handled.
        findViewById<XInputText>(R.id.textInput_Search).setOnXEditorActionListener { _, _, _ ->
            searchProduct()
            true
        }
        // Called with the empty productData so the no-data text is set right away.
        setAdapter()
    }

    /**
     * The shop's price list is read and kept to the products whose name holds the text, or whose
     * barcode is the text. An empty text keeps them all.
     */
    private fun searchProduct() {
        // The text is trimmed and captured here, so the filter in the callback uses the text as it
        // was when the search started.
        val search = findViewById<XInputText>(R.id.textInput_Search).text?.trim() ?: ""
        val request = ShopProdPriceModel.Request().apply {
            comId = XApp.instance?.userInfo?.comId
            shopId = this@SellSearchActivity.shopId
            filter = ShopProdPriceModel.Request.Filter(0, Int.MAX_VALUE)
        }
        ProductApi().shopProdPrice(this, request, object : ApiAlertActivityListener<ShopProdPriceModel.Response>(this, TAG_API_SEARCH_PRODUCT) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ShopProdPriceModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The name match ignores case and looks anywhere in the name, while the barcode
                // must be exactly equal: a search for "cola" keeps "Coca-Cola", but a barcode
                // search needs every digit. A missing list in the answer gives an empty
                // productData.
                productData = ArrayList((data?.shopProdPriceResponse ?: arrayListOf()).filter {
                    search.isEmpty() || (it.prodName ?: "").contains(search, true) || it.prodBarcode == search
                })
                setAdapter()
            }
        }, true)
    }

    /**
     * Shows or hides the no-data text, then feeds productData to the list. The first call creates
     * the adapter with its click listeners and the shopId of that moment; later calls only swap
     * the data and redraw the whole list.
     */
    private fun setAdapter() {
        findViewById<XTextView>(R.id.textView_No_Data).visibility = if (productData.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            when (val oAdapter = adapter) {
                is SellSearchRecyclerAdapter -> {
                    oAdapter.data = productData
                    oAdapter.notifyDataSetChanged()
                }
                else -> adapter = SellSearchRecyclerAdapter(shopId, productData).apply {
                    setOnItemClickListener { _, data -> data?.let { pickProduct(it) } }
                    setOnCountClickListener { _, data -> data?.let { editProduct(it) } }
                }
            }
        }
    }

    /**
     * As on the pick screen: an equal basket line gets one more, otherwise a new line is written;
     * a product without a price asks for one first.
     */
    private fun pickProduct(data: ShopProdPriceResponse) {
        // Looks for a basket line with this barcode and sale price, with the other match fields
        // given as zero and empty. A missing barcode or price is looked up as an empty string or
        // 0.0.
        val list = BasketSellTable(this).findData(data.prodBarcode ?: "", data.salePrice ?: 0.0, 0.0, 0.0, "")
        if (list.size > 0) {
            val pickSell = list.first()
            // Only the first match is raised, by one unit.
            pickSell.shop_Inv_Qty++
            BasketSellTable(this).update(pickSell)
        } else {
            // Fields missing in the price row fall back to -1 for ids and indexes, an empty string
            // for flags and texts, and 0.0 for amounts; the quantity starts at one.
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
            // A missing price was mapped to 0.0 above, so it also opens the dialog. The entry goes
            // to the dialog unsaved, and the return skips setResult, so nothing reaches the basket
            // unless onSalePriceDialogClick runs.
            if (newEntry.sale_Price <= 0) {
                SalePriceDialogFragment.newInstance(data, newEntry).show(supportFragmentManager, TAG_DIALOG_SALE_PRICE)
                return
            }
            BasketSellTable(this).add(newEntry)
        }
        // Tells the caller that the basket changed; the list is redrawn with the same productData.
        setResult(RESULT_OK)
        setAdapter()
    }

    /**
     * Gets back the unsaved entry built in pickProduct, puts the entered price on it and only then
     * adds it to the basket.
     */
    override fun onSalePriceDialogClick(salePrice: Double, data: BasketSellTable.ENTRIES) {
        data.sale_Price = salePrice
        BasketSellTable(this).add(data)
        setResult(RESULT_OK)
        setAdapter()
    }

    /**
     * One basket line of the product opens for editing, several open the chooser.
     */
    private fun editProduct(data: ShopProdPriceResponse) {
        // Only the barcode is given here, so lines of this product at any price are found.
        val list = BasketSellTable(this).findData(prodBarcode = data.prodBarcode ?: "")
        // A single line is edited by its id. With several, the chooser starts from the first line;
        // with none, nothing opens.
        if (list.size == 1) {
            start(EditSellPickActivity.newInstance(this, list.first().id, mpsShopResponse), this, REQ_CODE_EDIT)
        } else if (list.size > 0) {
            start(SelectSellPickActivity.newInstance(this, list.first(), mpsShopResponse), this, REQ_CODE_EDIT_MULTI)
        }
    }

    /**
     * Both edit screens mark the basket as changed and redraw the list, whatever their result code
     * was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_CODE_EDIT, REQ_CODE_EDIT_MULTI -> {
                setResult(RESULT_OK)
                setAdapter()
            }
        }
    }

    /**
     * Retrying after a lost connection runs the whole search again with the text now in the field.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: android.app.Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            TAG_API_SEARCH_PRODUCT -> searchProduct()
        }
    }

    companion object {
        private const val ARG_MPS_SHOP = "ARG_MPS_SHOP"
        private const val ARG_SHOP_MASTER = "ARG_SHOP_MASTER"

        fun newInstance(context: Context, mpsShop: MPsShopPosModel.Response?, shopMaster: ShopMasterModel.Response.ShopMaster?): Intent {
            return Intent().apply {
                setClass(context, SellSearchActivity::class.java)
                // The casts pick the Parcelable overload of putExtra for the nullable arguments.
                putExtra(ARG_MPS_SHOP, mpsShop as Parcelable?)
                putExtra(ARG_SHOP_MASTER, shopMaster as Parcelable?)
            }
        }
    }
}
