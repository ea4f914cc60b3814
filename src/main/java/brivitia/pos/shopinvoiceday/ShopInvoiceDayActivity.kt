/*
 * Shows one shop's sales summary for a day: the first day record in the CmdGrp3 response fills the
 * date, totals, discount, bill and cancel counts and shop name, and its product rows, filtered and
 * ranked, fill a best-seller list of at most five. The data arrives as parcelable intent extras
 * built by newInstance. On a fresh start, initial reads them and binds; after recreation,
 * onRestoreInstanceState brings back the saved copies instead. A refresh asks ShopInvoiceDayApi
 * for a new CmdGrp3 response using the day id from the GetShopInvDay extra. The product, promotion
 * and payment buttons pass the current response on to their own screens.
 */
package brivitia.pos.shopinvoiceday

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.card.MaterialCardView
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.activity.BaseActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.listener.OnSingleClickListener
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.theme.ColorsTheme
import brivitia.common.theme.getColor
import brivitia.common.utility.GradientDrawableUtil
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.setToolbarTitle
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XImageView
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.shopinvoiceday.adapter.ShopInvoiceDayBestSellersAdapter
import brivitia.posapi.shopinvoiceday.CmdGrp1Model
import brivitia.posapi.shopinvoiceday.CmdGrp3Model
import brivitia.posapi.shopinvoiceday.ShopInvoiceDayApi
import brivitia.posapi.shopmaster.GetShopInvDayModel

/**
 * The extra keys are also written out as literals with this same text in newInstance and the
 * getters, so renaming one means changing both.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_CMD_GRP_3 = "EXT_CMD_GRP_3"
private const val EXT_GET_SHOP_INV_DAY = "EXT_GET_SHOP_INV_DAY"

private const val REQ_SHOP_INVOICE_DAY_PROD = 0
private const val REQ_SHOP_INVOICE_DAY_PROMOTION = 1
private const val REQ_SHOP_INVOICE_DAY_PAYMENT = 2

/**
 * The saved-state keys are likewise repeated as literals in onSaveInstanceState and
 * onRestoreInstanceState, and the two spellings must stay equal.
 */
private const val SS_CMD_GRP_3 = "SS_CMD_GRP_3"
private const val SS_GET_SHOP_INV_DAY = "SS_GET_SHOP_INV_DAY"
private const val SS_IS_SHOW_DETAIL = "SS_IS_SHOW_DETAIL"
private const val SS_SHOP_INV_DAY_PROD = "SS_SHOP_INV_DAY_PROD"

private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"

class ShopInvoiceDayActivity : BaseActivity() {

    companion object {

        /**
         * Every argument may be null, and a missing one reads back as null in its getter; with no
         * CmdGrp3 response the amount fields show only the currency code and the counts stay
         * empty.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response? = null, cmdGrp3: CmdGrp3Model.Response? = null, getShopInvDay: GetShopInvDayModel.Response? = null): Intent {
            return Intent().apply {
                setClass(context, ShopInvoiceDayActivity::class.java)
                putExtra("EXT_CMD_GRP_1", cmdGrp1)
                putExtra("EXT_CMD_GRP_3", cmdGrp3)
                putExtra("EXT_GET_SHOP_INV_DAY", getShopInvDay)
            }
        }

    }

    private var mCmdGrp1: CmdGrp1Model.Response? = null

    private var mCmdGrp3: CmdGrp3Model.Response? = null

    private var mShopInvDayProd: ArrayList<CmdGrp3Model.Response.TShopInvDayProd> = arrayListOf()

    private var mGetShopInvDay: GetShopInvDayModel.Response? = null

    // Grouped with up to two decimals; empty when the value can't be formatted (e.g. null)
    private fun Number?.toNumberFormat(): String {
        return try {
            // Example: 1234.567 becomes "1,234.57" and 1234.5 becomes "1,234.5", since "#" digits
            // drop trailing zeros.
            val df = DecimalFormat("#,###.##")
            df.roundingMode = RoundingMode.HALF_UP
            df.format(this)
        } catch (e: Exception) {
            ""
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        // Only the first day record is shown; if there is none, every value below falls back to
        // null.
        val tShopInvDay = mCmdGrp3?.tShopInvDay?.firstOrNull()
        // The date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and shown as dd/MM/yyyy after
        // the label.
        getString(R.string.daily_sales_at).let {
            "$it ${tShopInvDay?.shopInvDayDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss").toStringFormat("dd/MM/yyyy")}".apply {
                findViewById<XTextView>(R.id.textView_InvoiceDayDate)?.text = this
            }
        }
        // The currency code is joined to each number with no space between them.
        getString(R.string.currency_code).let {
            "$it${tShopInvDay?.shopInvDayAmt.toNumberFormat()}".apply {
                findViewById<XTextView>(R.id.textView_TotalCash)?.text = this
            }
            "$it${((tShopInvDay?.shopInvDayAmt ?: 0.0) + (tShopInvDay?.sumDiscAmt ?: 0.0)).toNumberFormat()}".apply {
                // Total before discount is the day amount plus the summed discount, each null
                // taken as 0: an amount of 900 with a discount of 100 shows 1,000.
                findViewById<XTextView>(R.id.textView_TotalBeforeDiscount)?.text = this
            }
            "$it${tShopInvDay?.sumDiscAmt.toNumberFormat()}".apply {
                findViewById<XTextView>(R.id.textView_Discount)?.text = this
            }
        }
        "${tShopInvDay?.shopInvCount.toNumberFormat()}".apply {
            findViewById<XTextView>(R.id.textView_TotalQtyBill)?.text = this
        }
        "${tShopInvDay?.shopCnCount.toNumberFormat()}".apply {
            findViewById<XTextView>(R.id.textView_TotalQtyBillCancel)?.text = this
        }
        // apply runs on the nullable name itself, so a missing name sets the text to null.
        tShopInvDay?.shopName.apply {
            findViewById<XTextView>(R.id.textView_CompanyName)?.text = this
        }
        // setAdapter shows mShopInvDayProd as it stands, so callers must have filtered or restored
        // that list first.
        setAdapter()
    }

    private fun cmdGrp3ShopInvDay() {
        // The day id comes from the first GetShopInvDay record, and the request body is empty.
        ShopInvoiceDayApi(mGetShopInvDay?.shopInvDayResponse?.firstOrNull()?.shopInvDayId).cmdGrp3(
            this, CmdGrp3Model.Request(), object : ApiAlertActivityListener<CmdGrp3Model.Response>(this, "TAG_API_CMD_GRP_3") {

                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // This replaces the response that the sub-screen buttons pass on; setAdapter
                    // also stops the refresh indicator.
                    mCmdGrp3 = data
                    setAdapter()

                }

            }
        )
    }

    private fun filterShopInvDayProd() {
        // A new list object is made on each call, which is why setAdapter reassigns the adapter's
        // data rather than only notifying it.
        mShopInvDayProd = arrayListOf()
        // Rows with a null or non-positive amount are dropped and the rest are sorted by quantity,
        // highest first. Example: amounts 0, 50, 20 with quantities 9, 3, 7 leave the rows with
        // quantities 7 and 3, ranked 1 and 2.
        mCmdGrp3?.tShopInvDayProd?.filter { (it.shopInvDayAmt ?: 0.0) > 0f }?.sortedByDescending { it.shopInvDayQty }?.forEachIndexed { index, tShopInvDayProd ->
            tShopInvDayProd.itemNo = (index + 1).toDouble()
            // Every kept row gets its rank, even past the fifth. Because these are the same
            // objects held in mCmdGrp3, the ranks travel with it to the sub-screens.
            if (mShopInvDayProd.size < 5) {
                mShopInvDayProd.add(tShopInvDayProd)
            }
        }
    }

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        // The key must equal the one written in newInstance; an absent extra gives null.
        return intent?.getParcelableExtra<CmdGrp1Model.Response>("EXT_CMD_GRP_1")
    }

    private fun getCmdGrp3(): CmdGrp3Model.Response? {
        return intent?.getParcelableExtra<CmdGrp3Model.Response>("EXT_CMD_GRP_3")
    }

    private fun getGetShopInvDay(): GetShopInvDayModel.Response? {
        return intent?.getParcelableExtra<GetShopInvDayModel.Response>("EXT_GET_SHOP_INV_DAY")
    }

    /**
     * This runs only on a fresh start. Filtering must come before bindData, because bindData ends
     * in setAdapter, which shows the filtered list.
     */
    private fun initial() {
        mCmdGrp1 = getCmdGrp1()
        mCmdGrp3 = getCmdGrp3()
        mGetShopInvDay = getGetShopInvDay()
        findViewById<ScrollView>(R.id.scrollView).smoothScrollTo(0, 0)
        filterShopInvDayProd()
        bindData()
    }

    private fun setAdapter() {
        // Any running refresh indicator is stopped whenever the list is shown.
        if (findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        }
        // The first call sets a vertical layout and creates the adapter; later calls hand it the
        // current list and redraw it.
        if (findViewById<RecyclerView>(R.id.recyclerView_BestSellers).adapter == null) {
            findViewById<RecyclerView>(R.id.recyclerView_BestSellers).setLinearVertical(this)
            findViewById<RecyclerView>(R.id.recyclerView_BestSellers).adapter = ShopInvoiceDayBestSellersAdapter(mShopInvDayProd)
        } else {
            (findViewById<RecyclerView>(R.id.recyclerView_BestSellers).adapter as? ShopInvoiceDayBestSellersAdapter)?.apply {
                data = mShopInvDayProd
                notifyDataSetChanged()
            }
        }
    }

    private fun setCustomToolbar() {
        setSupportActionBar(setToolbarTitle(getString(R.string.view_daily_sales)))
        // The close icon stands in for the up arrow: the default indicator is cleared first, then
        // the icon is set through the shared helper.
        val upArrow = brivitia.master.R.drawable.ic_close
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(null)
        setHomeAsUpIndicator(upArrow)
        // With a mask of -1 every window flag bit is overwritten, so after this call
        // FLAG_LAYOUT_NO_LIMITS is the only flag left set.
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, -1)
    }

    /**
     * The panel's visibility is the only record of whether it is open; both the card click and
     * onSaveInstanceState read it back from the view.
     */
    private fun setShowHideDetail(isShow: Boolean) {
        findViewById<ConstraintLayout>(R.id.constraint_Detail).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<XImageView>(R.id.imageView_ArrowUpDown).setImageResourceTheme(if (isShow) R.drawable.arrow_up_blue else R.drawable.arrow_down_blue)
    }

    private fun setWidgetEvent() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isEnabled = false
        // The header gets a top-to-bottom gradient of two theme colours, and both sub-screen
        // buttons share a bottom-to-top gradient.
        findViewById<ConstraintLayout>(R.id.constraint_Header).background = GradientDrawableUtil.create(
            intArrayOf(getColor(ColorsTheme.COLOR1), getColor(ColorsTheme.COLOR14)),
            GradientDrawable.Orientation.TOP_BOTTOM
        )
        findViewById<ConstraintLayout>(R.id.constraint_Button_Payment).background = GradientDrawableUtil.create(
            intArrayOf(getColor(ColorsTheme.COLOR2), getColor(ColorsTheme.COLOR3)),
            GradientDrawable.Orientation.BOTTOM_TOP
        )
        findViewById<ConstraintLayout>(R.id.constraint_Button_Promotion).background = GradientDrawableUtil.create(
            intArrayOf(getColor(ColorsTheme.COLOR2), getColor(ColorsTheme.COLOR3)),
            GradientDrawable.Orientation.BOTTOM_TOP
        )
        findViewById<MaterialCardView>(R.id.materialCardView_Cash).setOnClickListener {
            // This toggles the panel: a visible panel closes, and a gone one opens.
            setShowHideDetail(findViewById<ConstraintLayout>(R.id.constraint_Detail).visibility != View.VISIBLE)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            cmdGrp3ShopInvDay()
        }
        findViewById<XTextView>(R.id.textView_ViewAllProduct).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                // The request codes tell apart the product, promotion and payment screens.
                ShopInvoiceDayProdActivity.newInstance(this@ShopInvoiceDayActivity, mCmdGrp3).start(this@ShopInvoiceDayActivity, REQ_SHOP_INVOICE_DAY_PROD)
            }
        })
        findViewById<MaterialCardView>(R.id.materialCardView_Button_Promotion).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                ShopInvoiceDayPromotionActivity.newInstance(this@ShopInvoiceDayActivity, mCmdGrp3).start(this@ShopInvoiceDayActivity, REQ_SHOP_INVOICE_DAY_PROMOTION)
            }
        })
        findViewById<MaterialCardView>(R.id.materialCardView_Button_Payment).setOnClickListener(object : OnSingleClickListener() {
            override fun onSingleClick(v: View) {
                ShopInvoiceDayPaymentActivity.newInstance(this@ShopInvoiceDayActivity, mCmdGrp3).start(this@ShopInvoiceDayActivity, REQ_SHOP_INVOICE_DAY_PAYMENT)
            }
        })
    }

    /**
     * Closing uses slideTopBottom, the reverse of the slideBottomTop used when the screen opens.
     */
    override fun getOnFinishTransition() {
        slideTopBottom()
    }

    override fun getOnStartTransition() {
        slideBottomTop()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the toolbar and widget setup, because both look up views
        // in it.
        setContentView(R.layout.activity_shop_invoice_day)
        setCustomToolbar()
        setWidgetEvent()
        // When saved state exists, onRestoreInstanceState fills the fields and binds them instead.
        if (savedInstanceState == null) {
            initial()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_shop_invoice_day, menu)
        // The printer action from the menu resource stays hidden on this screen.
        menu?.findItem(R.id.action_printer)?.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mCmdGrp3 = savedInstanceState?.getParcelable("SS_CMD_GRP_3")
        // The list is read only when the key holds a value; otherwise an empty list is used, so
        // the adapter never gets null.
        mShopInvDayProd = (if (savedInstanceState?.get("SS_SHOP_INV_DAY_PROD") != null) savedInstanceState.getParcelableArrayList<CmdGrp3Model.Response.TShopInvDayProd>("SS_SHOP_INV_DAY_PROD") else null) ?: ArrayList()
        mGetShopInvDay = savedInstanceState?.getParcelable("SS_GET_SHOP_INV_DAY")
        // A missing flag leaves the detail panel closed.
        setShowHideDetail(savedInstanceState?.getBoolean("SS_IS_SHOW_DETAIL") ?: false)
        // There is no filtering here, because the saved list is already the ranked top five.
        bindData()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("SS_CMD_GRP_3", mCmdGrp3)
        outState.putParcelableArrayList("SS_SHOP_INV_DAY_PROD", mShopInvDayProd)
        outState.putParcelable("SS_GET_SHOP_INV_DAY", mGetShopInvDay)
        // The panel state is taken from the view's visibility, not from a field.
        outState.putBoolean("SS_IS_SHOW_DETAIL", findViewById<ConstraintLayout>(R.id.constraint_Detail).visibility == View.VISIBLE)
    }

}
