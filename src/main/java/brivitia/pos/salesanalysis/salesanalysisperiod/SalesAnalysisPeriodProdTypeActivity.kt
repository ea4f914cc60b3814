/*
 * Runs the product-type period sales-analysis screen on top of BaseSalesAnalysisPeriodActivity.
 * The companion builds the launch Intent, and the overridden getters read the same extras back, so
 * the filter, sorting, title and header travel from screen to screen. Tapping a row hands the
 * current filter and sorting to SalesAnalysisPeriodProdGroupActivity. A successful load sets the
 * footer to the summed quantity. The filter drawer callbacks store the new filter and sorting,
 * refresh the adapter, search again and close the drawer.
 */
package brivitia.pos.salesanalysis.salesanalysisperiod

import android.content.Context
import android.content.Intent
import brivitia.common.model.FilterModel
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.common.utility.start
import brivitia.pos.salesanalysis.BaseSalesAnalysisPeriodActivity
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.adapter.SalesAnalysisItemsAdapter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel
import brivitia.posapi.salesanalysis.SalesAnalysisModel

class SalesAnalysisPeriodProdTypeActivity : BaseSalesAnalysisPeriodActivity(), SalesAnalysisFilterListener {
    companion object {
        /**
         * The short form marks the screen as a top-level entry (isMain true) and leaves the
         * filter, sorting and texts out.
         */
        fun newInstance(context: Context): Intent = newInstance(context, null, null, true)

        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            titleText: String? = null,
            headerText: String? = null,
            headerSubText: String? = null): Intent {

            return Intent().apply {
                setClass(context, SalesAnalysisPeriodProdTypeActivity::class.java)
                // Read back by getIsMain through getBooleanOrNull under the same key constant.
                putBoolean(EXT_IS_MAIN, isMain)
                putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                putExtra(EXT_TITLE_TEXT, titleText)
                putExtra(EXT_HEADER_TEXT, headerText)
                putExtra(EXT_HEADER_SUB_TEXT, headerSubText)
                putExtra(EXT_SORTING, sorting)
            }
        }
    }

    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_PERIOD_PROD_TYPE
    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.PROD_TYPE
    override val adapterType: SalesAnalysisItemsAdapter.Type
        get() = SalesAnalysisItemsAdapter.Type.QTY
    override val byPassHeaderText: String?
        get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    override val byPassHeaderSubText: String?
        get() = intent?.getStringExtra(EXT_HEADER_SUB_TEXT)

    override fun onItemClick(data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?) {
        // Runs before the Intent is built, so whatever it sets on salesAnalysisMainFilter is what
        // the next screen receives.
        prepareMainFilter(data)
        // The next screen gets isMain false and this header text unchanged, and the clicked row's
        // name becomes its header sub text.
        SalesAnalysisPeriodProdGroupActivity.newInstance(
            this,
            salesAnalysisMainFilter,
            salesAnalysisSorting,
            false,
            toolbarTitle,
            byPassHeaderText,
            data?.name
        ).also {
            start(it, this, REQ_SALES_ANALYSIS_PERIOD_PROD_GROUP)
        }
    }

    override fun onPostSuccess(request: SalesAnalysisModel.Request?, response: SalesAnalysisModel.Response?) {
        // Only the first summary row is read; a null response, an empty list or a null sumQty all
        // show 0.0.
        setFooterNumber(response?.analysisShopInvDaySumResponse?.firstOrNull()?.sumQty ?: 0.0)
    }

    override fun getIsMain(): Boolean? = intent?.let {
        it.getBooleanOrNull(EXT_IS_MAIN)
    }

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? =
        intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    /**
     * A missing key, or a null list stored under it, gives null here; the arrayListOf() fallback
     * only applies when a value is present but getParcelableArrayListExtra returns null for it.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? = intent?.run {
            extras?.get(EXT_SORTING)?.let {
                getParcelableArrayListExtra<SalesAnalysisSortingModel>(EXT_SORTING).let { list ->
                    list ?: arrayListOf()
                }
            }
        }

    /**
     * A missing title becomes "" rather than null.
     */
    override val toolbarTitle: String
        get() = intent?.getStringExtra(EXT_TITLE_TEXT).orEmpty()

    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_PERIOD_PROD_TYPE
    // region FILTER
    override fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterSearchClick(filter, sorting)
        // The filter and sorting are assigned before updatePreferenceSorting and
        // setOrNotifyFilterAdapter so both see the new values. onSearch comes after them so the
        // query uses the new values, and the drawer closes last.
        this.filter = filter
        salesAnalysisSorting = sorting
        updatePreferenceSorting()
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    override fun onSalesAnalysisFilterCloseClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    override fun onSalesAnalysisFilterClearClick() {
        // Clearing only delegates to the interface default; it neither searches nor closes the
        // drawer.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()
    }
    // endregion
}

// region REQUEST CODES
private const val REQ_SALES_ANALYSIS_PERIOD_PROD_GROUP = 0
// endregion

// region TAGS
private const val TAG_API_SALES_ANALYSIS_PERIOD_PROD_TYPE: String = "TAG_API_SALES_ANALYSIS_PERIOD_PROD_TYPE"
// endregion

// region EXTRAS
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
/**
 * These keys are private to this file; newInstance writes them and the getters read them, so both
 * sides must use the same constant.
 */
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_HEADER_SUB_TEXT = "EXT_HEADER_SUB_TEXT"
private const val EXT_SORTING = "EXT_SORTING"
// endregion

// region PREFERENCES
private const val PRE_SALES_ANALYSIS_PERIOD_PROD_TYPE = "PRE_SALES_ANALYSIS_PERIOD_PROD_TYPE"
// endregion
