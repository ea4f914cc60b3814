/*
 * Shows a searchable list of other-discount promotions taken from a Response passed in the
 * launching Intent. filterData rebuilds mShopInvDayOthDisc from that extra on every onPost, and
 * the list then goes to setOrNotifyAdapter. The adapter getter builds a new adapter over the
 * current list, while notifyAdapter hands the new list to an existing one. initial runs the first
 * onPost, and the filtered list is kept across instance-state save and restore.
 */
package brivitia.pos.shopinvoiceday

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.pos.R
import brivitia.pos.shopinvoiceday.adapter.ShopInvoiceDayPromotionAdapter
import brivitia.posapi.shopinvoiceday.CmdGrp3Model.Response
import brivitia.posapi.shopinvoiceday.CmdGrp3Model.Response.TShopInvDayOthDisc

class ShopInvoiceDayPromotionActivity : BaseLookupActivity() {

    companion object {

        /**
         * The response travels as a parcelable extra. A null cmdGrp3 makes getCmdGrp3 return null,
         * which leaves the list empty.
         */
        fun newInstance(context: Context, cmdGrp3: Response? = null): Intent {
            val intent = Intent()
            intent.setClass(context, ShopInvoiceDayPromotionActivity::class.java)
            intent.putExtra(EXT_CMD_GRP_3, cmdGrp3)
            return intent

        }

    }

    private var mShopInvDayOthDisc = ArrayList<TShopInvDayOthDisc>()

    private fun filterData() {
        // A new list replaces the old one instead of clearing it, so an adapter holding the
        // previous list keeps it until notifyAdapter assigns the new one.
        mShopInvDayOthDisc = ArrayList()
        val trans = getCmdGrp3()?.tShopInvDayOthDisc?.filter {
            // Entries with a null promoIdXShow never match, even on an empty search. A null search
            // text counts as "", which matches every non-null id. For example, the search "ab"
            // matches "XAB-1".
            it.promoIdXShow?.toLowerCase()?.contains((getSearchText() ?: "").toLowerCase()) == true
        }?.sortedByDescending {
            it.discAmt
        }
        // When the response or its list is null, nothing is added and showHideViewEmpty reports
        // true.
        trans?.let {
            mShopInvDayOthDisc.addAll(it)
        }
    }

    private fun getCmdGrp3(): Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_3)
    }

    /**
     * Each read builds a fresh adapter over the current list.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return ShopInvoiceDayPromotionAdapter(mShopInvDayOthDisc)
    }

    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    override val tagApi: String get() {
        return ""
    }

    override val toolbarTitle: String get() {
        return getString(R.string.promotion)
    }

    override fun initial() {
        super.initial()

        // Runs the first filter and adapter setup after the base initialisation has finished.
        onPost()

    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Only this adapter type gets its data replaced; any other adapter is left untouched.
        if (adapter is ShopInvoiceDayPromotionAdapter) {
            adapter.data = mShopInvDayOthDisc
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // set icon close (x) to tool bar
        setHomeAsUpIndicator(brivitia.master.R.drawable.ic_close)

    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        // filter data
        filterData()

        // set adapter
        setOrNotifyAdapter()

    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when the bundle or key is missing. The list is assigned
        // before the super call, so it is already in place during the base restore.
        this.mShopInvDayOthDisc = (if (savedInstanceState != null && savedInstanceState.get(SS_SHOP_INV_DAY_OTH_DISC) != null) {
            savedInstanceState.getParcelableArrayList(SS_SHOP_INV_DAY_OTH_DISC)
        } else null) ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The filtered list is saved, not the search text.
        outState.putParcelableArrayList(SS_SHOP_INV_DAY_OTH_DISC, mShopInvDayOthDisc)
    }

    override fun showHideViewEmpty(): Boolean {
        return mShopInvDayOthDisc.isEmpty()
    }

}

private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val SS_SHOP_INV_DAY_OTH_DISC = "SS_SHOP_INV_DAY_OTH_DISC"
