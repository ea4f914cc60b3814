/*
 * Shows a period sales analysis of quantities grouped by product brand, configured entirely from
 * Intent extras that newInstance writes and the overridden getters read back. Tapping a row
 * prepares the main filter for that row and opens SalesAnalysisPeriodProdActivity with the same
 * filter, sorting, title and header, passing the row name as its sub-header. A search from the
 * filter drawer stores the new filter and sorting, saves the sorting under this screen's
 * preference key, refreshes the filter adapter, reruns the search and then closes the drawer. Each
 * successful request sets the footer to the summed quantity.
 */
package brivitia.pos.salesanalysis.salesanalysisperiod

import android.content.Context
import android.content.Intent
import brivitia.common.model.FilterModel
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.common.utility.start
import brivitia.pos.R
import brivitia.pos.salesanalysis.BaseSalesAnalysisPeriodActivity
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.adapter.SalesAnalysisItemsAdapter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel
import brivitia.posapi.salesanalysis.SalesAnalysisModel

/**
 * These extra keys are shared by newInstance and the getters below, so a key renamed on only one
 * side makes that value read back as missing.
 */
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_HEADER_SUB_TEXT = "EXT_HEADER_SUB_TEXT"
private const val EXT_SORTING = "EXT_SORTING"
/**
 * Returned as sortingPreferenceKey, so this screen's saved sorting is kept apart from the group
 * screen's key.
 */
private const val PRE_SALES_ANALYSIS_PERIOD_PROD_BRAND = "PRE_SALES_ANALYSIS_PERIOD_PROD_BRAND"
private const val REQ_SALES_ANALYSIS_PERIOD_PROD = 0
private const val TAG_API_SALES_ANALYSIS_PERIOD_PROD_BRAND = "TAG_API_SALES_ANALYSIS_PERIOD_PROD_BRAND"

class SalesAnalysisPeriodProdBrandActivity : BaseSalesAnalysisPeriodActivity(),
    SalesAnalysisFilterListener {

    companion object {
        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            titleText: String? = null,
            headerText: String? = null,
            headerSubText: String? = null,
        ): Intent {
            return Intent().apply {
                setClass(context, SalesAnalysisPeriodProdBrandActivity::class.java)
                // isMain is written with putBoolean and read with getBooleanOrNull, so the two
                // helpers must stay paired.
                putBoolean(EXT_IS_MAIN, isMain)
                putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                putExtra(EXT_TITLE_TEXT, titleText)
                putExtra(EXT_HEADER_TEXT, headerText)
                putExtra(EXT_HEADER_SUB_TEXT, headerSubText)
                putExtra(EXT_SORTING, sorting)
            }
        }

        /**
         * Entry point for the top-level screen: isMain is true and every other extra is left null.
         */
        fun newInstance(context: Context): Intent {
            return newInstance(context, isMain = true)
        }
    }

    override fun getIsMain(): Boolean? = intent?.getBooleanOrNull(EXT_IS_MAIN)
    override val toolbarTitle: String get() = intent?.getStringExtra(EXT_TITLE_TEXT).orEmpty()
    override val byPassHeaderText: String? get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    /**
     * The sub-header reads "<group> : name", for example "<group> : Nike" for the name Nike; a
     * null or empty name gives "" rather than null.
     */
    override val byPassHeaderSubText: String? get() {
        val name = intent?.getStringExtra(EXT_HEADER_SUB_TEXT)
        return if (name.isNullOrEmpty()) "" else "${getString(R.string.group)} : $name"
    }

    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? {
        // Returns null when no sorting extra was passed at all, which is not the same as an empty
        // list. An extra that is present but does not read back as a list becomes an empty
        // ArrayList.
        return intent?.takeIf { it.extras?.get(EXT_SORTING) != null }?.run {
            getParcelableArrayListExtra(EXT_SORTING) ?: ArrayList()
        }
    }
    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? =
        intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    override val tagApi: String get() = TAG_API_SALES_ANALYSIS_PERIOD_PROD_BRAND
    override val sortingPreferenceKey: String get() = PRE_SALES_ANALYSIS_PERIOD_PROD_BRAND
    override val reportType: SalesAnalysis.ReportType.Type get() = SalesAnalysis.ReportType.Type.PROD_BRAND

    override val adapterType: SalesAnalysisItemsAdapter.Type get() = SalesAnalysisItemsAdapter.Type.QTY

    /**
     * prepareMainFilter runs before salesAnalysisMainFilter is read, so the child screen receives
     * the filter as set up for the clicked row.
     */
    override fun onItemClick(data: SalesAnalysisModel.Response.AnalysisShopInvDayResponse?) {
        prepareMainFilter(data)
        val intent = SalesAnalysisPeriodProdActivity.newInstance(
            context = this,
            mainFilter = salesAnalysisMainFilter,
            sorting = salesAnalysisSorting,
            isMain = false,
            titleText = toolbarTitle,
            headerText = byPassHeaderText,
            headerSubText = data?.name,
        )
        intent.start(this, REQ_SALES_ANALYSIS_PERIOD_PROD)
    }

    override fun onPostSuccess(request: SalesAnalysisModel.Request?, response: SalesAnalysisModel.Response?) {
        // The footer uses sumQty of the first sum record only; a missing response, an empty list
        // or a null sumQty all show 0.0.
        setFooterNumber(response?.analysisShopInvDaySumResponse?.firstOrNull()?.sumQty ?: 0.0)
    }

    override fun onSalesAnalysisFilterClearClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()
    }

    /**
     * The interface default runs first, and then the drawer is closed.
     */
    override fun onSalesAnalysisFilterCloseClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    /**
     * The filter and sorting are stored before updatePreferenceSorting and onSearch run, so both
     * of those see the new values; the drawer closes only after the search has been started.
     */
    override fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterSearchClick(filter, sorting)
        this.filter = filter
        salesAnalysisSorting = sorting
        updatePreferenceSorting()
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

}
