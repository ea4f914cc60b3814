/*
 * Lists the products of one shop invoice day, matched against the search text and ordered by
 * quantity. newInstance copies only the response's product list into the intent. initial calls
 * onPost, which runs filterData on that extra and then setOrNotifyAdapter. The shown list is also
 * kept in the saved instance state.
 */
package brivitia.pos.shopinvoiceday

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.pos.R
import brivitia.pos.shopinvoiceday.adapter.ShopInvoiceDayProdAdapter
import brivitia.posapi.shopinvoiceday.CmdGrp3Model

/**
 * Extra key for the tShopInvDayProd list alone, not the whole response.
 */
private const val EXT_PRODUCT = "EXT_PRODUCT"
private const val SS_SHOP_INV_DAY_PROD = "SS_SHOP_INV_DAY_PROD"

class ShopInvoiceDayProdActivity : BaseLookupActivity() {

    private var mShopInvDayProd: ArrayList<CmdGrp3Model.Response.TShopInvDayProd> = ArrayList()

    override val adapter: RecyclerView.Adapter<*> get() {
        return ShopInvoiceDayProdAdapter(mShopInvDayProd)
    }

    override fun getOnFinishTransition() = slideTopBottom()

    override fun getOnStartTransition() = slideBottomTop()

    override val tagApi: String get() = ""

    override val toolbarTitle: String get() {
        return getString(R.string.all_product)
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * filterData replaces mShopInvDayProd with a new list, so an existing adapter must be pointed
     * at the new instance.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ShopInvoiceDayProdAdapter)?.data = mShopInvDayProd
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpIndicator(brivitia.master.R.drawable.ic_close)
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        filterData()
        setOrNotifyAdapter()
    }

    /**
     * Falls back to an empty list when the key or its value is missing, and is set before super
     * restores the rest.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mShopInvDayProd = (if (savedInstanceState?.containsKey(SS_SHOP_INV_DAY_PROD) == true) {
            savedInstanceState.getParcelableArrayList<CmdGrp3Model.Response.TShopInvDayProd>(SS_SHOP_INV_DAY_PROD)
        } else null) ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_SHOP_INV_DAY_PROD, mShopInvDayProd)
    }

    override fun showHideViewEmpty(): Boolean {
        return mShopInvDayProd.isEmpty()
    }

    private fun filterData() {
        mShopInvDayProd = ArrayList()
        // When the extra is absent, the list stays empty and showHideViewEmpty reports true.
        getProductData()?.let { data ->
            val searchText = (this.searchText ?: "").lowercase(Locale.getDefault())
            // Products with a null name never match, while empty search text keeps all the others.
            // For example, quantities 3, 10 and 7 are shown as 10, 7, 3.
            mShopInvDayProd.addAll(data
                .filter { it.prodName?.lowercase(Locale.getDefault())?.contains(searchText) == true }
                .sortedByDescending { it.shopInvDayQty})
        }
    }

    private fun getProductData(): ArrayList<CmdGrp3Model.Response.TShopInvDayProd>? {
        return intent?.getParcelableArrayListExtra<CmdGrp3Model.Response.TShopInvDayProd>(EXT_PRODUCT)
    }

    companion object {

        fun newInstance(context: Context, cmdGrp3: CmdGrp3Model.Response? = null): Intent {
            return Intent().apply {
                setClass(context, ShopInvoiceDayProdActivity::class.java)
                // A null response stores a null list, which leads to the empty screen.
                putExtra(EXT_PRODUCT, cmdGrp3?.tShopInvDayProd)
            }
        }
    }
}
