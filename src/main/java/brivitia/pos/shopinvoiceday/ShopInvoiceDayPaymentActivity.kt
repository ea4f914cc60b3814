/*
 * Shows the payment totals of one shop invoice day as a list built from the response passed in the
 * launching intent. newInstance puts the response in as an extra. initial calls onPost, which
 * rebuilds mShopInvDayOthPayment from that extra through filterData and then passes it on with
 * setOrNotifyAdapter. The shown list is also written to and read back from the saved instance
 * state.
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
import brivitia.pos.shopinvoiceday.adapter.ShopInvoiceDayPaymentAdapter
import brivitia.posapi.shopinvoiceday.CmdGrp3Model

/**
 * Intent extra key that holds the whole CmdGrp3Model.Response, not just its payment rows.
 */
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val SS_SHOP_INV_DAY_OTH_PAYMENT = "SS_SHOP_INV_DAY_OTH_PAYMENT"

class ShopInvoiceDayPaymentActivity : BaseLookupActivity() {

    private var mShopInvDayOthPayment: ArrayList<CmdGrp3Model.Response.TShopInvDayOthPayment> = ArrayList()

    override val adapter: RecyclerView.Adapter<*> get() {
        return ShopInvoiceDayPaymentAdapter(mShopInvDayOthPayment)
    }

    override fun getOnFinishTransition() = slideTopBottom()

    override fun getOnStartTransition() = slideBottomTop()

    override val showSearch: Boolean get() {
        return false
    }

    override val tagApi: String get() = ""

    override val toolbarTitle: String get() {
        return getString(R.string.payment)
    }

    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * Needed because filterData assigns a new ArrayList, and an adapter built earlier would
     * otherwise keep showing the old instance.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ShopInvoiceDayPaymentAdapter)?.data = mShopInvDayOthPayment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHomeAsUpIndicator(brivitia.master.R.drawable.ic_close)
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        filterData()
        setOrNotifyAdapter()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key or null list falls back to an empty list, so the field is never null, and
        // it is set before super runs.
        mShopInvDayOthPayment = (if (savedInstanceState?.containsKey(SS_SHOP_INV_DAY_OTH_PAYMENT) == true) {
            savedInstanceState.getParcelableArrayList<CmdGrp3Model.Response.TShopInvDayOthPayment>(SS_SHOP_INV_DAY_OTH_PAYMENT)
        } else null) ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_SHOP_INV_DAY_OTH_PAYMENT, mShopInvDayOthPayment)
    }

    override fun showHideViewEmpty(): Boolean {
        return mShopInvDayOthPayment.isEmpty()
    }

    // Other payments, the cash amount and the card amounts are listed together, largest amount first.
    private fun filterData() {
        mShopInvDayOthPayment = ArrayList()
        val cmdGrp3 = getCmdGrp3()
        val shopInvDay = cmdGrp3?.tShopInvDay?.firstOrNull()
        val shopInvDayCC = cmdGrp3?.tShopInvDayCC
        val shopInvDayOthPayment = ArrayList<CmdGrp3Model.Response.TShopInvDayOthPayment>().apply {
            addAll(cmdGrp3?.tShopInvDayOthPayment ?: ArrayList())
            // Cash gets a row only when positive, so a cash amount of 0.0 or null adds nothing.
            if ((shopInvDay?.cashAmt ?: 0.0) > 0) {
                add(CmdGrp3Model.Response.TShopInvDayOthPayment().apply {
                    payAmt = shopInvDay?.cashAmt
                    othPaymentTypIdXShow = getString(R.string.cash)
                })
            }
            shopInvDayCC?.forEach { ccItem ->
                add(CmdGrp3Model.Response.TShopInvDayOthPayment().apply {
                    payAmt = ccItem.cCAmt
                    othPaymentTypIdXShow = ccItem.payTypIdxXShow
                })
            }
        }
        // An empty or null search text matches every row with a non-null label, since any string
        // contains the empty string.
        val searchText = (this.searchText ?: "").lowercase(Locale.getDefault())
        // Rows with a null label are dropped even when there is no search text. For example, other
        // payment 50, cash 120 and card 80 are shown as cash 120, card 80, other 50, and a null
        // payAmt sorts after every amount.
        mShopInvDayOthPayment.addAll(shopInvDayOthPayment
            .filter { it.othPaymentTypIdXShow?.lowercase(Locale.getDefault())?.contains(searchText) == true }
            .sortedByDescending { it.payAmt})
    }

    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra<CmdGrp3Model.Response>(EXT_CMD_GRP_3)
    }

    companion object {

        /**
         * A null response is stored as a null extra, so getCmdGrp3 returns null and the list ends
         * up empty.
         */
        fun newInstance(context: Context, cmdGrp3: CmdGrp3Model.Response? = null): Intent {
            return Intent().apply {
                setClass(context, ShopInvoiceDayPaymentActivity::class.java)
                putExtra(EXT_CMD_GRP_3, cmdGrp3)
            }
        }
    }
}
