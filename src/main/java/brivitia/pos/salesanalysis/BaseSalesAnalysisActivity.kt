/*
 * Drives a paged sales-analysis list screen whose subclasses pick the report type, sorting, entry
 * filter and the bottom sheet opened on a row. initial() seeds the shared request from the
 * subclass, from stored sorting and from a default month period, then calls onPost(). onPost()
 * merges the period, the drawer filter items, the main filter ids and the sorting into that
 * request, calls SalesAnalysisApi, refills mData in place and updates the four footer totals. The
 * data, request, footers, sorting and both filters are saved to and restored from the
 * instance-state Bundle. The drawer filter fragment is bound as the sorting and main-filter
 * listener and is refreshed each time the drawer opens.
 */
package brivitia.pos.salesanalysis

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.theme.getColorByNumber
import brivitia.common.theme.getColorByNumberV2
import brivitia.common.utility.getDoubleOrNull
import brivitia.common.utility.dateNow
import brivitia.common.utility.firstDayOfMonth
import brivitia.common.utility.firstTimeOfDay
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.lastDayOfMonth
import brivitia.common.utility.lastTimeOfDay
import brivitia.common.utility.putDouble
import brivitia.common.utility.slideBottomTop
import brivitia.common.utility.slideTopBottom
import brivitia.common.utility.setHomeAsUpIndicator
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XTextView
import brivitia.common.widget.datetype.DateType
import brivitia.pos.R
import brivitia.pos.salesanalysis.SalesAnalysis.ReportType
import brivitia.pos.salesanalysis.adapter.SalesAnalysisItemsAdapter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterFragment
import brivitia.pos.salesanalysis.filter.SalesAnalysisMainFilterFragmentListener
import brivitia.pos.salesanalysis.filter.SalesAnalysisSortingFragmentListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSorting
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel
import brivitia.pos.salesanalysis.sortingtype.getInitial
import brivitia.posapi.salesanalysis.SalesAnalysisApi
import brivitia.posapi.salesanalysis.SalesAnalysisModel
import brivitia.posapi.salesanalysis.SalesAnalysisModel.Request
import brivitia.posapi.salesanalysis.SalesAnalysisModel.Response

/**
 * Bundle keys for instance state and the fragment tag for the bottom sheet.
 */
private const val TAG_SALES_ANALYSIS_BOTTOM_SHEET = "TAG_SALES_ANALYSIS_BOTTOM_SHEET"
private const val SS_ANALYSIS_SHOP_INV_DAY_REQUEST = "SS_ANALYSIS_SHOP_INV_DAY_REQUEST"
private const val SS_FOOTER_NUMBER = "SS_FOOTER_NUMBER"
private const val SS_FOOTER_NUMBER2 = "SS_FOOTER_NUMBER2"
private const val SS_FOOTER_NUMBER3 = "SS_FOOTER_NUMBER3"
private const val SS_FOOTER_NUMBER4 = "SS_FOOTER_NUMBER4"
private const val SS_DATA = "SS_DATA"
private const val SS_IS_MAIN = "SS_IS_MAIN"
private const val SS_SALES_ANALYSIS_MAIN_FILTER = "SS_SALES_ANALYSIS_MAIN_FILTER"
private const val SS_SALES_ANALYSIS_MAIN_FILTER_PASS = "SS_SALES_ANALYSIS_MAIN_FILTER_PASS"
private const val SS_SALES_ANALYSIS_SORTING = "SS_SALES_ANALYSIS_SORTING"
private const val PRE_SALES_ANALYSIS_KEY = "PRE_SALES_ANALYSIS_KEY"

abstract class BaseSalesAnalysisActivity : BaseLookupActivity() {

    /**
     * Rows shown by the adapter. The same list object is cleared and refilled on every successful
     * response, so the adapter's reference stays valid.
     */
    private var mData: ArrayList<SalesAnalysisModel.Response.AnalysisShopInvDayResponse> = arrayListOf()
    /**
     * Request reused across every post, so any field not overwritten in onPost(), such as fromDate
     * when no period applies, keeps its value from the previous call.
     */
    private var mAnalysisShopInvDayRequest: SalesAnalysisModel.Request.AnalysisShopInvDayRequest = SalesAnalysisModel.Request.AnalysisShopInvDayRequest()

    /**
     * Sort criteria, in order, that become orderByMobileRpt entries. Null is allowed and then
     * yields no ordering.
     */
    internal var salesAnalysisSorting: ArrayList<SalesAnalysisSortingModel>? = arrayListOf()
    /**
     * Last values shown in the four footer views, kept so they survive a configuration change.
     */
    private var mFooterNumber: Double? = 0.00
    private var mFooterNumber2: Double? = 0.00
    private var mFooterNumber3: Double? = 0.00
    private var mFooterNumber4: Double? = 0.00

    /**
     * Filter applied to this screen's own request. salesAnalysisMainFilterPass is a separate copy,
     * built by prepareMainFilter() for the row that was clicked.
     */
    internal var salesAnalysisMainFilter: SalesAnalysisMainFilter = SalesAnalysisMainFilter()
    internal var salesAnalysisMainFilterPass: SalesAnalysisMainFilter = SalesAnalysisMainFilter()
    internal var isMain: Boolean = true

    /**
     * Both point to the same SalesAnalysisFilterFragment once it is bound, and stay null until
     * then.
     */
    private var mainFilterListener: SalesAnalysisMainFilterFragmentListener? = null
    private var sortingListener: SalesAnalysisSortingFragmentListener? = null

    /**
     * Hooks each subclass supplies: header texts, whether this is the main screen, the initial
     * sorting and filter, the bottom sheet for a clicked row, the report type sent as rptTypId,
     * and the preference key under which sorting is stored (null disables storing).
     */
    abstract val byPassHeaderText: String?
    abstract val byPassHeaderSubText: String?
    abstract fun getIsMain(): Boolean?
    abstract fun getSorting(): ArrayList<SalesAnalysisSortingModel>?
    abstract fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter?
    abstract fun getBottomSheetFragment(data: Response.AnalysisShopInvDayResponse?): BottomSheetDialogFragment?
    abstract val reportType: ReportType.Type
    abstract val sortingPreferenceKey: String?

    open val adapterType: SalesAnalysisItemsAdapter.Type? = null
    /**
     * Passed to every adapter instance, both when it is created and again in notifyAdapter().
     */
    open val recyclerReadonly: Boolean = false

    /**
     * The title comes from the report type, and a null text becomes an empty title.
     */
    override val toolbarTitle get() = reportType.getText(this).orEmpty()

    /**
     * Default order for the main screen: NAME first, then AMOUNT.
     */
    private fun getDefaultSorting() = arrayListOf<SalesAnalysisSortingModel>().apply {
        add(SalesAnalysisSorting.SortingId.Type.NAME.getInitial(applicationContext))
        add(SalesAnalysisSorting.SortingId.Type.AMOUNT.getInitial(applicationContext))
    }

    override fun getViewFooter(layoutInflater: LayoutInflater): View {
        // Inflated into the root footer layout, which holds the four footer text views that the
        // setFooterText methods look up.
        val viewFooter: View = layoutInflater.inflate(
                R.layout.layout_sales_analysis_footer,
                findViewById<ConstraintLayout>(R.id.constraint_RootFooterLayout))
        return viewFooter
    }

    /**
     * Each access builds a new adapter over mData. Row clicks go to onItemClick(), which
     * subclasses may override.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = SalesAnalysisItemsAdapter(mData, adapterType, recyclerReadonly)
        adapter.setOnItemClickListener { _, response ->
            this.onItemClick(response)
        }
        return adapter
    }

    override fun initial() {
        super.initial()
        // Order matters here. getPreferenceSorting() must run before getOrderByMobileRpt() reads
        // salesAnalysisSorting, setInitialSalesAnalysisMainFilter() must run before
        // setMainFilter() copies its ids, and initialPost() must add its period item before
        // onPost() reads the filter items.
        setByPassHeaderText()
        setByPassHeaderSubText()
        setShowMenuItemFilter(true)
        getPreferenceSorting()
        // Resets all four footers to zero until the first response arrives.
        setFooterNumber()
        setFooterNumber2()
        setFooterNumber3()
        setFooterNumber4()
        setInitialSalesAnalysisMainFilter()
        setInitialIsMain()
        setMainFilter()
        mAnalysisShopInvDayRequest.apply {
            this.rptTypId = reportType.id
            this.orderByMobileRpt = getOrderByMobileRpt()
        }
        initialPost()
        onPost()
    }

    /**
     * On the main screen only, adds a hidden period item covering the current month. Its two
     * values run from the first day at its first time to the last day at its last time, both
     * formatted as yyyy-MM-dd'T'HH:mm:ss. onPost() reads them as fromDate and toDate.
     */
    open fun initialPost() {
        if (getIsMain() == true) {
            val date = applicationContext?.let { context -> context.dateNow() }
            filter?.items?.apply {
                add(FilterModel.Item().apply {
                    id = SalesAnalysisFilterFragment.PeriodType.MONTH.id
                    // The item text holds the date-type id as a string. onPost() parses it back
                    // with toIntOrNull() into dateType.
                    text = DateType.Type.THIS_MONTH.id.toString()
                    tag = TAG_PERIOD_TYPE
                    values?.apply {
                        add(date.firstDayOfMonth().firstTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                    }
                    values?.apply {
                        add(date.lastDayOfMonth().lastTimeOfDay().toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                    }
                    isVisibility = false
                })
            }
        }
    }

    /**
     * Restores every saved field before calling super. A null Bundle gives empty data, a fresh
     * request, zero footers and isMain true.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mData = when {
            savedInstanceState?.get(SS_DATA) != null -> savedInstanceState.getParcelableArrayList(SS_DATA)
            else -> null
        } ?: arrayListOf()

        mAnalysisShopInvDayRequest = savedInstanceState?.getParcelable(SS_ANALYSIS_SHOP_INV_DAY_REQUEST)
                ?: SalesAnalysisModel.Request.AnalysisShopInvDayRequest()

        mFooterNumber = savedInstanceState?.getDoubleOrNull(SS_FOOTER_NUMBER) ?: 0.00
        mFooterNumber2 = savedInstanceState?.getDoubleOrNull(SS_FOOTER_NUMBER2) ?: 0.00
        mFooterNumber3 = savedInstanceState?.getDoubleOrNull(SS_FOOTER_NUMBER3) ?: 0.00
        mFooterNumber4 = savedInstanceState?.getDoubleOrNull(SS_FOOTER_NUMBER4) ?: 0.00

        // Writes the restored totals back into the footer views, because those views do not keep
        // them.
        setFooterNumber(mFooterNumber)
        setFooterNumber2(mFooterNumber2)
        setFooterNumber3(mFooterNumber3)
        setFooterNumber4(mFooterNumber4)

        salesAnalysisSorting = when {
            savedInstanceState?.get(SS_SALES_ANALYSIS_SORTING) != null -> savedInstanceState.getParcelableArrayList(SS_SALES_ANALYSIS_SORTING)
            else -> null
        }

        salesAnalysisMainFilter = savedInstanceState?.getParcelable(SS_SALES_ANALYSIS_MAIN_FILTER)
                ?: SalesAnalysisMainFilter()
        salesAnalysisMainFilterPass = savedInstanceState?.getParcelable(SS_SALES_ANALYSIS_MAIN_FILTER_PASS)
                ?: SalesAnalysisMainFilter()
        // With a non-null Bundle that lacks the key, getBoolean returns false, not true.
        isMain = savedInstanceState?.getBoolean(SS_IS_MAIN) ?: true

        // Binds the listeners again through the fragment manager, since the drawer fragment
        // instance may have been recreated.
        setSortingFragmentListener()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The keys mirror those read in onRestoreInstanceState(). Keep both methods in step when
        // adding state.
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_DATA, mData)
        outState.putParcelable(SS_ANALYSIS_SHOP_INV_DAY_REQUEST, mAnalysisShopInvDayRequest)
        outState.putDouble(SS_FOOTER_NUMBER, mFooterNumber)
        outState.putDouble(SS_FOOTER_NUMBER2, mFooterNumber2)
        outState.putDouble(SS_FOOTER_NUMBER3, mFooterNumber3)
        outState.putDouble(SS_FOOTER_NUMBER4, mFooterNumber4)
        outState.putParcelableArrayList(SS_SALES_ANALYSIS_SORTING, salesAnalysisSorting)
        outState.putParcelable(SS_SALES_ANALYSIS_MAIN_FILTER, salesAnalysisMainFilter)
        outState.putParcelable(SS_SALES_ANALYSIS_MAIN_FILTER_PASS, salesAnalysisMainFilterPass)
        outState.putBoolean(SS_IS_MAIN, isMain)
    }

    /**
     * Pushes the current sorting and main filter into the drawer fragment so it shows them on each
     * opening.
     */
    override fun onDrawerOpened() {
        super.onDrawerOpened()
        sortingListener?.onResumeSorting(salesAnalysisSorting)
        mainFilterListener?.onResumeMainFilter(salesAnalysisMainFilter)
    }

    /**
     * Rebuilds the request from the current state on every call, whether it is a refresh or a
     * scroll load.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = SalesAnalysisModel.Request().apply {
            val prodTypeIds = arrayListOf<Int>()
            val prodGroupIds = arrayListOf<Int>()
            val brandIds = arrayListOf<Int>()
            val prodIds = arrayListOf<Int>()
            // The period report dates take precedence. Otherwise a non-main screen uses the plain
            // dates handed in through its main filter. When neither applies, the request keeps
            // whatever dates it already holds.
            if (salesAnalysisMainFilter.isPeriodReport == true) {
                salesAnalysisMainFilter.apply {
                    if (this.dateBegin != null) {
                        mAnalysisShopInvDayRequest.fromDate = datePeriodBegin
                    }
                    if (this.dateEnd != null) {
                        mAnalysisShopInvDayRequest.toDate = datePeriodEnd
                    }
                }
            } else if (getIsMain() == false) {
                salesAnalysisMainFilter.apply {
                    if (this.dateBegin != null) {
                        mAnalysisShopInvDayRequest.fromDate = dateBegin
                    }
                    if (this.dateEnd != null) {
                        mAnalysisShopInvDayRequest.toDate = dateEnd
                    }
                }
            }

            // Drawer items add to the id lists by tag. An item with one of the four id tags must
            // have a non-null id, or the !! throws.
            this@BaseSalesAnalysisActivity.filter?.items?.forEach {
                when (it?.tag) {
                    TAG_PROD_TYP_ID -> {
                        prodTypeIds.add(it.id!!)
                    }
                    TAG_PROD_GRP_ID -> {
                        prodGroupIds.add(it.id!!)
                    }
                    TAG_BRAND_ID -> {
                        brandIds.add(it.id!!)
                    }
                    TAG_PROD_ID -> {
                        prodIds.add(it.id!!)
                    }
                    // Any period-type item replaces both dates with its first and second values. A
                    // missing value becomes null. Only TAG_PERIOD_TYPE sets dateType; the other
                    // period tags clear it. If several such items exist, the last one wins.
                    TAG_PERIOD_MONTH, TAG_PERIOD_TYPE, TAG_PERIOD_YEAR, TAG_DATE_BEGIN_END, TAG_PERIOD_DAY -> {
                        salesAnalysisMainFilter.apply {
                            this.dateType = if (it.tag == TAG_PERIOD_TYPE) it.text?.toIntOrNull() else null
                        }

                        mAnalysisShopInvDayRequest.apply {
                            this.fromDate = it?.values?.getOrNull(0)
                            this.toDate = it?.values?.getOrNull(1)
                        }
                    }
                }
            }

            // The main filter's single ids are added after the drawer ids, so both narrow the same
            // request.
            salesAnalysisMainFilter.apply {
                prodTypeId?.let { prodTypeIds.add(it) }
                prodGroupId?.let { prodGroupIds.add(it) }
                prodBrandId?.let { brandIds.add(it) }
                prodId?.let { prodIds.add(it) }
            }

            mAnalysisShopInvDayRequest.apply {
                // An empty list is sent as null rather than as an empty array.
                this.prodTypId = if (prodTypeIds.isNotEmpty()) prodTypeIds.toIntArray() else null
                this.prodGrpId = if (prodGroupIds.isNotEmpty()) prodGroupIds.toIntArray() else null
                this.brandId = if (brandIds.isNotEmpty()) brandIds.toIntArray() else null
                this.prodId = if (prodIds.isNotEmpty()) prodIds.toIntArray() else null
            }

            // Replaced with a fresh list each time, so a changed sort order never stacks onto the
            // entries of an earlier call.
            mAnalysisShopInvDayRequest.orderByMobileRpt = arrayListOf()
            val models: ArrayList<Request.AnalysisShopInvDayRequest.OrderByMobileRpt>? = this@BaseSalesAnalysisActivity.mAnalysisShopInvDayRequest.orderByMobileRpt
            salesAnalysisSorting?.forEach {
                models?.add(Request.AnalysisShopInvDayRequest.OrderByMobileRpt().apply {
                    orderById = it.sortById
                    orderByTyp = it.sortByType
                })
            }

            this.analysisShopInvDayRequest = mAnalysisShopInvDayRequest
        }

        isScrollLoad?.apply {
            paging.isScrollLoad = this
        }
        when {
            paging.isScrollLoad -> {
                if (isError == false) {
                    paging.apply {
                        if (!isLastPage) {
                            currentPageSize += 20
                        }
                    }
                }
            }
            else -> {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }
        }
        request.filter?.search = searchText
        // Paging is cumulative: pagingTo asks for the whole list up to currentPageSize, not a
        // single page.
        request.filter?.pagingTo = paging.currentPageSize

        SalesAnalysisApi().analysisShopInvDay(this, request,
                object : ApiAlertActivityListener<Response>(this, tagApi) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        // Replaces rather than appends, which fits the cumulative pagingTo.
                        mData.clear()
                        data?.apply {
                            analysisShopInvDayResponse?.let { mData.addAll(it) }
                        }
                        // Fewer rows than requested marks the end. For example, pagingTo 40
                        // returning 35 rows sets isLastPage, so later scroll loads stop growing
                        // the size.
                        paging.isLastPage = paging.currentPageSize > mData.size
                        paging.isScrollLoad = false
                        // Subclasses get the request and response before the footers and the
                        // adapter are updated.
                        onPostSuccess(request, data)
                        // The footers use only the first summary row. A missing row shows 0.00.
                        setFooterNumber2(data?.analysisShopInvDaySumResponse?.firstOrNull()?.sumAmt ?: 0.0)
                        setFooterNumber3(data?.analysisShopInvDaySumResponse?.firstOrNull()?.sumCostAmt ?: 0.0)
                        setFooterNumber4(data?.analysisShopInvDaySumResponse?.firstOrNull()?.sumProfitAmt ?: 0.0)
                        setOrNotifyAdapter()
                    }
                })
    }

    /**
     * No-op hook for subclasses.
     */
    open fun onPostSuccess(request: Request? = null, response: Response? = null) {}

    /**
     * Updates the existing adapter in place instead of creating a new one. Any other adapter type
     * is ignored.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? SalesAnalysisItemsAdapter)?.apply {
            data = mData
            type = adapterType
            readOnly = recyclerReadonly
        }
    }

    open fun onItemClick(data: Response.AnalysisShopInvDayResponse?) {
        // The passed filter must be ready before the bottom sheet is created, so
        // getBottomSheetFragment() can read salesAnalysisMainFilterPass.
        prepareMainFilter(data)
        getBottomSheetFragment(data)?.show(supportFragmentManager, TAG_SALES_ANALYSIS_BOTTOM_SHEET)
    }

    override fun onSetDrawerFragment(fragment: Fragment?) {
        super.onSetDrawerFragment(fragment)
        setSortingFragmentListener(fragment)
    }

    /**
     * A null answer from the subclass counts as not main.
     */
    open fun setInitialIsMain() {
        isMain = getIsMain() ?: false
    }

    private fun setInitialSalesAnalysisMainFilter() {
        salesAnalysisMainFilter = getSalesAnalysisMainFilter() ?: SalesAnalysisMainFilter()
    }

    private fun setByPassHeaderText() {
        setHeaderText(byPassHeaderText)
    }

    private fun setByPassHeaderSubText() {
        setHeaderSubText(byPassHeaderSubText)
    }

    /**
     * Seeds the request with the main filter's single ids at startup. onPost() later rebuilds
     * these arrays anyway.
     */
    private fun setMainFilter() {
        salesAnalysisMainFilter.apply {
            prodTypeId?.let {
                mAnalysisShopInvDayRequest.prodTypId = intArrayOf(it)
            }
            prodGroupId?.let {
                mAnalysisShopInvDayRequest.prodGrpId = intArrayOf(it)
            }
            prodBrandId?.let {
                mAnalysisShopInvDayRequest.brandId = intArrayOf(it)
            }
            prodId?.let {
                mAnalysisShopInvDayRequest.prodId = intArrayOf(it)
            }
        }
    }

    /**
     * Given a fragment, it binds only a SalesAnalysisFilterFragment and leaves the listeners
     * unchanged for any other type. Without a fragment, it looks up the drawer filter fragment by
     * tag.
     */
    private fun setSortingFragmentListener(fragment: Fragment? = null) {
        when {
            fragment != null -> {
                when (fragment) {
                    is SalesAnalysisFilterFragment -> {
                        sortingListener = fragment
                        mainFilterListener = fragment
                    }
                }
            }
            else -> {
                (supportFragmentManager?.findFragmentByTag(tagDrawerFilterFragment) as? SalesAnalysisFilterFragment)?.let {
                    sortingListener = it
                    mainFilterListener = it
                }
            }
        }
    }

    /**
     * The raw value is stored so onSaveInstanceState() can persist what is displayed.
     */
    protected fun setFooterNumber(d: Double? = 0.00) {
        mFooterNumber = d
        setFooterText(getFooterNumberText(d))
    }

    private fun setFooterNumber2(d: Double? = 0.00) {
        mFooterNumber2 = d
        setFooterText2(getFooterNumber2Text(d))
        // The text color is derived from the sign or value through getColorByNumber().
        setFooterTextColor2(getColorByNumber(d))
    }

    private fun setFooterNumber3(d: Double? = 0.00) {
        mFooterNumber3 = d
        setFooterText3(getFooterNumber3Text(d))
    }

    private fun setFooterNumber4(d: Double? = 0.00) {
        mFooterNumber4 = d
        setFooterText4(getFooterNumber4Text(d))
        setFooterTextColor4(d.getColorByNumberV2())
    }

    private fun setFooterText(s: String? = "") {
        findViewById<XTextView>(R.id.textView_FooterText)?.text = s
    }

    private fun setFooterText2(s: String?) {
        findViewById<XTextView>(R.id.textView_FooterText2)?.text = s
    }

    private fun setFooterText3(s: String?) {
        findViewById<XTextView>(R.id.textView_FooterText3)?.text = s
    }

    private fun setFooterText4(s: String?) {
        findViewById<XTextView>(R.id.textView_FooterText4)?.text = s
    }

    private fun setFooterTextColor2(color: Int) {
        findViewById<XTextView>(R.id.textView_FooterText2)?.setTextColor(color)
    }

    private fun setFooterTextColor4(color: Int) {
        findViewById<XTextView>(R.id.textView_FooterText4)?.setTextColor(color)
    }

    /**
     * Grouped, with at most two decimals rounded half up, then a space and the unit string. For
     * example, 1234.567 becomes "1,234.57" followed by the unit. If formatting throws, the number
     * part is empty.
     */
    open fun getFooterNumberText(d: Double? = 0.00): String? {
        val number: String = try {
            DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(d)
        } catch (e: Exception) {
            ""
        }
        return StringBuilder().apply {
            append("" + number)
            append(' ')
            append(getString(R.string.unit))
        }.toString()
    }

    /**
     * Currency code followed by the amount with exactly two decimals. For example, 0.5 gives the
     * code then "0.50".
     */
    open fun getFooterNumber2Text(d: Double? = 0.00): String? {
        val number: String = try {
            DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(d)
        } catch (e: Exception) {
            ""
        }
        return StringBuilder().apply {
            append(getString(R.string.currency_code))
            append("" + number)
        }.toString()
    }

    /**
     * Same amount format as footer 2, prefixed by the cost label, a space and the currency code.
     */
    open fun getFooterNumber3Text(d: Double? = 0.00): String? {
        val number: String = try {
            DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(d)
        } catch (e: Exception) {
            ""
        }
        return StringBuilder().apply {
            append(getString(R.string.cost))
            append(' ')
            append(getString(R.string.currency_code))
            append("" + number)
        }.toString()
    }

    /**
     * The sign selects the label and the absolute value is formatted. For example, -12.5 gives the
     * loss label, a space, the currency code and "12.50". Zero or null gives no label, so the text
     * starts with a space.
     */
    open fun getFooterNumber4Text(d: Double? = 0.00): String? {
        val dV: Double = d ?: 0.0
        var text: String? = ""
        when {
            dV < 0 -> text = getString(R.string.a_loss)
            dV > 0 -> text = getString(R.string.profit)
        }
        val number: String = try {
            DecimalFormat("##,##0.00").apply { roundingMode = RoundingMode.HALF_UP }.format(abs(dV))
        } catch (e: Exception) {
            ""
        }
        return StringBuilder().apply {
            append(text)
            append(' ')
            append(getString(R.string.currency_code))
            append("" + number)
        }.toString()
    }

    /**
     * The empty view depends only on the rows currently held.
     */
    override fun showHideViewEmpty(): Boolean {
        return mData.isEmpty()
    }

    /**
     * Only a non-main screen slides. A true or null answer keeps the default transition.
     */
    override fun getOnStartTransition() {
        when (getIsMain()) {
            false -> slideBottomTop()
            else -> {
            }
        }
    }

    override fun getOnFinishTransition() {
        when (getIsMain()) {
            false -> slideTopBottom()
            else -> {
            }
        }
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
        when (getIsMain()) {
            // A non-main screen shows a close icon instead of the up arrow.
            false -> setHomeAsUpIndicator(R.drawable.ic_close)
            else -> {
            }
        }
    }

    /**
     * A stored sorting for the subclass key wins. Otherwise it uses the subclass sorting, then the
     * default order on the main screen or an empty list elsewhere, and stores that choice so later
     * launches read it back.
     */
    protected fun getPreferenceSorting() {
        val sortingPreferenceKey = sortingPreferenceKey
        when {
            sortingPreferenceKey != null &&
                    SalesAnalysisSorting.Preferences(this, "PRE_SALES_ANALYSIS_KEY").contains(sortingPreferenceKey) -> {

                salesAnalysisSorting = SalesAnalysisSorting.Preferences(this, "PRE_SALES_ANALYSIS_KEY").get(sortingPreferenceKey)
            }
            else -> {
                salesAnalysisSorting = getSorting() ?: when {
                    getIsMain() == true -> getDefaultSorting()
                    else -> arrayListOf()
                }

                updatePreferenceSorting()
            }
        }
    }

    /**
     * Does nothing when the subclass gives no preference key. The same holds for
     * clearPreferenceSorting().
     */
    protected fun updatePreferenceSorting() {
        sortingPreferenceKey?.apply {
            SalesAnalysisSorting.Preferences(this@BaseSalesAnalysisActivity, "PRE_SALES_ANALYSIS_KEY").set(this, salesAnalysisSorting)
        }
    }

    protected fun clearPreferenceSorting() {
        sortingPreferenceKey?.apply {
            SalesAnalysisSorting.Preferences(this@BaseSalesAnalysisActivity, "PRE_SALES_ANALYSIS_KEY").clear(this)
        }
    }

    /**
     * The passed filter inherits every current filter field. It then narrows to the clicked row's
     * id in the field matching the report type, and takes the dates actually sent in the last
     * request. If the JSON round trip fails, it starts from an empty filter instead. Report types
     * not listed add no id.
     */
    protected fun prepareMainFilter(data: Response.AnalysisShopInvDayResponse?) {
        // Copy the current filter through JSON so the passed filter is independent
        val json: String = gsonCreate().toJson(salesAnalysisMainFilter)
        val copy: SalesAnalysisMainFilter? = try {
            gsonCreate().fromJson(json, SalesAnalysisMainFilter::class.java)
        } catch (e: Exception) {
            null
        }
        salesAnalysisMainFilterPass = copy ?: SalesAnalysisMainFilter()
        when (reportType) {
            ReportType.Type.PROD_TYPE -> {
                salesAnalysisMainFilterPass.prodTypeId = data?.id
            }
            ReportType.Type.PROD_GROUP -> {
                salesAnalysisMainFilterPass.prodGroupId = data?.id
            }
            ReportType.Type.PROD_BRAND -> {
                salesAnalysisMainFilterPass.prodBrandId = data?.id
            }
            ReportType.Type.PROD -> {
                salesAnalysisMainFilterPass.prodId = data?.id
            }
            else -> {
            }
        }
        salesAnalysisMainFilterPass.dateBegin = mAnalysisShopInvDayRequest.fromDate
        salesAnalysisMainFilterPass.dateEnd = mAnalysisShopInvDayRequest.toDate
    }

    /**
     * Builds the same sort entries that onPost() builds, one per sorting model, in the same order.
     */
    private fun getOrderByMobileRpt(): ArrayList<Request.AnalysisShopInvDayRequest.OrderByMobileRpt> {
        val orderByMobileRpts = arrayListOf<Request.AnalysisShopInvDayRequest.OrderByMobileRpt>()
        salesAnalysisSorting?.forEach {
            orderByMobileRpts.add(Request.AnalysisShopInvDayRequest.OrderByMobileRpt().apply {
                orderById = it.sortById
                orderByTyp = it.sortByType
            })
        }

        return orderByMobileRpts
    }

    /**
     * Keys and filter-item tags. The TAG_PROD_* and TAG_PERIOD_* values are matched against
     * FilterModel item tags in onPost(), and TAG_PERIOD_TYPE is also set on the default month
     * item.
     */
    companion object {
        private const val SS_DATA = "SS_DATA"
        private const val SS_ANALYSIS_SHOP_INV_DAY_REQUEST = "SS_ANALYSIS_SHOP_INV_DAY_REQUEST"
        private const val SS_FOOTER_NUMBER = "SS_FOOTER_NUMBER"
        private const val SS_FOOTER_NUMBER2 = "SS_FOOTER_NUMBER2"
        private const val SS_FOOTER_NUMBER3 = "SS_FOOTER_NUMBER3"
        private const val SS_FOOTER_NUMBER4 = "SS_FOOTER_NUMBER4"
        private const val SS_SALES_ANALYSIS_SORTING = "SS_SALES_ANALYSIS_SORTING"
        private const val SS_SALES_ANALYSIS_MAIN_FILTER = "SS_SALES_ANALYSIS_MAIN_FILTER"
        private const val SS_SALES_ANALYSIS_MAIN_FILTER_PASS = "SS_SALES_ANALYSIS_MAIN_FILTER_PASS"
        private const val SS_IS_MAIN = "SS_IS_MAIN"
        private const val TAG_SALES_ANALYSIS_BOTTOM_SHEET = "TAG_SALES_ANALYSIS_BOTTOM_SHEET"
        private const val TAG_PROD_TYP_ID = "TAG_PROD_TYP_ID"
        private const val TAG_PROD_GRP_ID = "TAG_PROD_GRP_ID"
        private const val TAG_BRAND_ID = "TAG_BRAND_ID"
        private const val TAG_PROD_ID = "TAG_PROD_ID"
        private const val TAG_PERIOD_MONTH = "TAG_PERIOD_MONTH"
        private const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        private const val TAG_PERIOD_YEAR = "TAG_PERIOD_YEAR"
        private const val TAG_DATE_BEGIN_END = "TAG_DATE_BEGIN_END"
        private const val TAG_PERIOD_DAY = "TAG_PERIOD_DAY"
    }
}
