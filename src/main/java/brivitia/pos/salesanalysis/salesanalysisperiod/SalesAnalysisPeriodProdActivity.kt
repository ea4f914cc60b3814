/*
 * Screen for the product sales analysis over a period, built on the shared period activity. It
 * also reads a toolbar title and a brand subheader from its launch extras. It uses a quantity
 * adapter in read-only mode. Filter drawer events store the filter and sorting, save the sorting,
 * refresh the filter list, search again and close the drawer. After each successful request, the
 * footer is set from the summed quantity in the response rather than from a period count.
 */
package brivitia.pos.salesanalysis.salesanalysisperiod

import android.content.Context
import android.content.Intent
import brivitia.common.model.FilterModel
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.pos.R
import brivitia.pos.salesanalysis.BaseSalesAnalysisPeriodActivity
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.adapter.SalesAnalysisItemsAdapter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel
import brivitia.posapi.salesanalysis.SalesAnalysisModel

/**
 * Used as sortingPreferenceKey, so the sorting for this product screen is saved under its own key.
 */
private const val PRE_SALES_ANALYSIS_PERIOD_PROD = "PRE_SALES_ANALYSIS_PERIOD_PROD"
private const val TAG_API_SALES_ANALYSIS_PERIOD_PROD = "TAG_API_SALES_ANALYSIS_PERIOD_PROD"

/**
 * Extra keys shared between newInstance and the getters below, including the subheader key that
 * only this screen uses.
 */
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_HEADER_SUB_TEXT = "EXT_HEADER_SUB_TEXT"
private const val EXT_SORTING = "EXT_SORTING"

class SalesAnalysisPeriodProdActivity : BaseSalesAnalysisPeriodActivity(), SalesAnalysisFilterListener {

    companion object {

        /**
         * Each argument is stored under its key even when null, and headerSubText is later shown
         * with the brand label in front.
         */
        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            titleText: String? = null,
            headerText: String? = null,
            headerSubText: String? = null
        ): Intent {
            return Intent().apply {
                setClass(context, SalesAnalysisPeriodProdActivity::class.java)
                // getIsMain reads this back with getBooleanOrNull, keeping "not set" apart from
                // false.
                this@apply.putBoolean(EXT_IS_MAIN, isMain)
                this@apply.putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                this@apply.putExtra(EXT_TITLE_TEXT, titleText)
                this@apply.putExtra(EXT_HEADER_TEXT, headerText)
                this@apply.putExtra(EXT_HEADER_SUB_TEXT, headerSubText)
                this@apply.putExtra(EXT_SORTING, sorting)
            }
        }

        /**
         * Main-screen launch with no filter, sorting, title or header texts.
         */
        fun newInstance(context: Context): Intent {
            return newInstance(context, isMain = true)
        }
    }

    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.PROD

    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_PERIOD_PROD

    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_PERIOD_PROD

    override fun getIsMain(): Boolean? {
        return intent?.getBooleanOrNull(EXT_IS_MAIN)
    }

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    /**
     * A missing title becomes an empty string, since the property is non-null.
     */
    override val toolbarTitle: String
        get() = intent?.getStringExtra(EXT_TITLE_TEXT).orEmpty()

    override val byPassHeaderText: String?
        get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    /**
     * A null or empty subtext gives an empty string; otherwise the result is the brand label, then
     * " : ", then the subtext.
     */
    override val byPassHeaderSubText: String
        get() = when ((intent?.getStringExtra(EXT_HEADER_SUB_TEXT)).isNullOrEmpty()) {
            true -> ""
            else -> getString(R.string.brand) +" : " + intent?.getStringExtra(EXT_HEADER_SUB_TEXT)
        }

    /**
     * Null when the sorting extra is absent or null; otherwise the stored list.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? =
            when (intent?.extras?.get(EXT_SORTING) == null) {
                true -> null
                else -> intent?.getParcelableArrayListExtra(EXT_SORTING) ?: arrayListOf()
            }

    override fun onSalesAnalysisFilterCloseClick() {
        super.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    /**
     * Fields are assigned before the preference save, adapter refresh and search, and the drawer
     * closes only after the search has been started.
     */
    override fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {
        super.onSalesAnalysisFilterSearchClick(filter, sorting)
        this.filter = filter
        this.salesAnalysisSorting = sorting
        updatePreferenceSorting()
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    /**
     * Only forwards to the base class, and the drawer stays open.
     */
    override fun onSalesAnalysisFilterClearClick() {
        super.onSalesAnalysisFilterClearClick()
    }

    /**
     * Takes sumQty from the first entry of the day-sum list only. A null response, an empty list
     * or a null sumQty all give a footer of 0.0.
     */
    override fun onPostSuccess(request: SalesAnalysisModel.Request?, response: SalesAnalysisModel.Response?) {
        val sumQty: Double = response?.analysisShopInvDaySumResponse?.firstOrNull()?.sumQty ?: 0.0
        setFooterNumber(sumQty)
    }

    /**
     * Rows are shown through the quantity variant of the items adapter.
     */
    override val adapterType: SalesAnalysisItemsAdapter.Type
        get() = SalesAnalysisItemsAdapter.Type.QTY

    /**
     * Marks the result list as read-only for the base class.
     */
    override val recyclerReadonly: Boolean
        get() = true

}
