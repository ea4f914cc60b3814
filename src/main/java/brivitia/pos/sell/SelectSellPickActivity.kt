/*
 * Shows every basket row that shares the barcode of the product passed in the launch intent, with
 * totals for quantity, discount and amount, and lets the user edit or delete each row. setUI
 * reloads the rows from BasketSellTable, then refreshes the totals and the list. It runs on
 * create, on restore, after an edit screen returns RESULT_OK, and after a confirmed delete.
 * Deleting goes through a confirmation dialog: the chosen row waits in itemDelete, which survives
 * state saving, until the right button deletes it or the left button or cancel clears it.
 */
package brivitia.pos.sell

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_select_sell_pick.*
import brivitia.common.activity.BaseActivity
import brivitia.common.dialog.AlertDialog2
import brivitia.common.utility.setDefaultToolbar
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.pos.R
import brivitia.pos.adapter.SelectSellPickAdapter
import brivitia.pos.sqllite.BasketSellTable
import brivitia.shopmasterapi.shop.MPsShopPosModel

/**
 * Only a RESULT_OK reply under this request code triggers a reload.
 */
private const val REQ_CODE_EDIT = Activity.RESULT_FIRST_USER

/**
 * The AlertDialog2 callbacks match on this tag to route clicks back to the delete flow.
 */
private const val TAG_DIALOG_DELETE_ITEM = "TAG_DIALOG_DELETE_ITEM"

private const val SS_ITEM_DELETE = "SS_ITEM_DELETE"

class SelectSellPickActivity : BaseActivity(),AlertDialog2.Listener.OnButtonClick{


    companion object {

        private const val ARG_DATA_PRODUCT = "ARG_DATA_PRODUCT"
        private const val ARG_MPS_SHOP = "ARG_MPS_SHOP"

        /**
         * mpsShop may be null; this screen only forwards it to the edit screen.
         */
        fun newInstance(context: Context,
                        dataProduct: BasketSellTable.ENTRIES,
                        mpsShop: MPsShopPosModel.Response?) : Intent {

            return Intent().apply {
                setClass(context, SelectSellPickActivity::class.java)
                putExtra(ARG_DATA_PRODUCT, dataProduct)
                putExtra(ARG_MPS_SHOP, mpsShop)
            }
        }




    }

    /**
     * Replaced with a fresh query result on every setUI call.
     */
    private var dataProduct = arrayListOf<BasketSellTable.ENTRIES>()
    /**
     * Holds the row awaiting delete confirmation; null while no delete dialog is pending.
     */
    private var itemDelete: BasketSellTable.ENTRIES? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(requestCode == REQ_CODE_EDIT && resultCode == Activity.RESULT_OK){
            setUI()
        }

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restoring the pending row lets a confirm pressed after the activity is recreated still
        // delete the right row.
        itemDelete = savedInstanceState?.getParcelable(SS_ITEM_DELETE)
        setUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(SS_ITEM_DELETE,itemDelete)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_sell_pick)
        setDefaultToolbar(getString(R.string.product_detail))
        setUI()
    }

    //func
    private fun setUI(){
        val db = BasketSellTable(this)
        // If the product is missing, the query runs with an empty barcode.
        dataProduct = db.findData(getProduct()?.prod_Barcode ?: "")

        textView_ProductName.text = getProduct()?.prod_Name ?: ""

        // Shows up to two decimals with grouping, e.g. 1234.5 gives "1,234.5"; if formatting
        // throws, the quantity text is empty.
        val qty = try {
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }
                    .format(dataProduct.sumByDouble { it.shop_Inv_Qty })
        } catch (e: Exception) {
            ""
        }
        textView_ShopInv_Qty.text = "${getString(R.string.qty_buy)} ${qty} ${getString(R.string.pcs)}"

        val discount = dataProduct.sumByDouble { it.disc_Amt }
        // The discount line appears only when the summed discount is above zero.
        textView_Discount.visibility = if(discount > 0)  View.VISIBLE else View.GONE
        val discountText = try {
            // Always shows two decimals, e.g. 12.345 rounds half up to "12.35".
            DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(discount)
        } catch (e: Exception) {
            ""
        }
        textView_Discount.text =  "${getString(R.string.discount)} : ${getString(R.string.currency_code)}${discountText}"

        val sumAmount = try {
            DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }
                    .format(dataProduct.sumByDouble { it.shop_Inv_Amt })
        } catch (e: Exception) {
            ""
        }
        textView_Sum_Amount.text = "${getString(R.string.currency_code)}${sumAmount}"

        setAdepter()
    }

    private fun setAdepter(){
        // Only the first call creates the adapter and registers listeners; later calls swap in the
        // new list, so listeners are never registered twice.
        if(recyclerView.adapter == null){
            recyclerView.setLinearVertical(this)

            val adapter = SelectSellPickAdapter(dataProduct)
            // Opens the editor for a result, so onActivityResult can reload the totals and list
            // after a save.
            adapter.setOnItemClickListener { _, data ->
                start(EditSellPickActivity.newInstance(this@SelectSellPickActivity,
                        data.id,
                        getMpsShop()), this@SelectSellPickActivity, REQ_CODE_EDIT)
            }
            // The row is stored before the dialog is shown because the dialog callbacks receive
            // only the tag, not the row.
            adapter.setOnItemRemoveListener { _, data ->
                itemDelete = data
                val bd = AlertDialog2.Builder()
                        .setIsCancelable(false)
                        .setMessage(getString(R.string.do_you_want_to_delete_item))
                        .setButtonRightText(getString(R.string.ok))
                        .setButtonLeftText(getString(R.string.cancel))
                bd.show(supportFragmentManager,TAG_DIALOG_DELETE_ITEM)
            }

            recyclerView.adapter = adapter
        }else{
            (recyclerView.adapter as? SelectSellPickAdapter)?.apply {
                // Needed because setUI assigns a new list each time; without it the adapter would
                // keep the old rows.
                data = dataProduct
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Reads the extra from the intent on each call rather than caching it.
     */
    private fun getProduct() : BasketSellTable.ENTRIES? = intent?.getParcelableExtra(ARG_DATA_PRODUCT)
    private fun getMpsShop() : MPsShopPosModel.Response? = intent?.getParcelableExtra(ARG_MPS_SHOP)

    private fun deleteItem(){
        // Does nothing if the dialog was already cleared.
        if(itemDelete != null){
            val db = BasketSellTable(this)
            db.delete(itemDelete?.id ?: -1)
            setUI()
        }
    }

    //Interface
    override fun onAlertDialog2ButtonLeftClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonLeftClick(v, tag, dialog)
        when(tag){
            TAG_DIALOG_DELETE_ITEM -> {
                // Declining the delete drops the pending row.
                itemDelete = null
            }
        }
    }
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when(tag){
            TAG_DIALOG_DELETE_ITEM -> {
                deleteItem()
            }
        }
    }
    override fun onAlertDialog2Cancel(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2Cancel(v, tag, dialog)
        when(tag){
            TAG_DIALOG_DELETE_ITEM -> {
                // Cancel is handled like the left button.
                itemDelete = null
            }
        }
    }


}
