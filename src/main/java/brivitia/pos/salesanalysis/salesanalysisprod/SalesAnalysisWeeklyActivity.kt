/*
 * Creates and serves the launch arguments for the weekly sales analysis report, a variant of
 * BaseSalesAnalysisProdActivity. On top of the keys the product screens carry, it has a toolbar
 * title extra and marks its list as read-only. newInstance stores every argument in the Intent,
 * and the getters read them back by key each time the base class asks, so values always come from
 * the current Intent. Search from the filter drawer commits the new filter and sorting, saves the
 * sorting, refreshes the filter list, searches again and closes the drawer.
 */
package brivitia.pos.salesanalysis.salesanalysisprod

import android.content.Context
import android.content.Intent

import java.util.ArrayList

import brivitia.common.model.FilterModel
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.pos.salesanalysis.BaseSalesAnalysisProdActivity
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

private const val PRE_SALES_ANALYSIS_WEEKLY = "PRE_SALES_ANALYSIS_WEEKLY"
private const val TAG_API_SALES_ANALYSIS_WEEKLY = "TAG_API_SALES_ANALYSIS_WEEKLY"
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_SORTING = "EXT_SORTING"
/**
 * Only this screen defines a title extra; it feeds toolbarTitle.
 */
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"

class SalesAnalysisWeeklyActivity : BaseSalesAnalysisProdActivity(), SalesAnalysisFilterListener {
    companion object {
        /**
         * Arguments are positional: isMain is true, and titleText and headerText default to null.
         */
        fun newInstance(context: Context): Intent = newInstance(context, null, null, true)

        /**
         * titleText comes before headerText, so a caller passing a single fifth positional string
         * sets the title, not the header.
         */
        fun newInstance(context: Context,
                        mainFilter: SalesAnalysisMainFilter? = null,
                        sorting: ArrayList<SalesAnalysisSortingModel>? = null,
                        isMain: Boolean? = null,
                        titleText: String? = null,
                        headerText: String? = null): Intent =
                Intent().apply {
                    setClass(context, SalesAnalysisWeeklyActivity::class.java)
                    putBoolean(EXT_IS_MAIN, isMain)
                    putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                    putExtra(EXT_TITLE_TEXT, titleText)
                    putExtra(EXT_HEADER_TEXT, headerText)
                    putExtra(EXT_SORTING, sorting)
                }
    }

    override val tagApi: String get() = TAG_API_SALES_ANALYSIS_WEEKLY

    /**
     * A missing title, or a missing Intent, yields an empty string instead of null.
     */
    override val toolbarTitle: String get() = intent?.getStringExtra(EXT_TITLE_TEXT).orEmpty()

    override val reportType: SalesAnalysis.ReportType.Type get() = SalesAnalysis.ReportType.Type.WEEKLY

    override val sortingPreferenceKey: String get() = PRE_SALES_ANALYSIS_WEEKLY

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    override val byPassHeaderText: String? get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    override fun getIsMain(): Boolean? = intent?.getBooleanOrNull(EXT_IS_MAIN)

    /**
     * Yields null if the Intent is missing or EXT_SORTING has no non-null value. If the value is
     * present but the parcelable-list read returns null, the result is an empty list.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? = intent?.takeIf { it.extras?.get(EXT_SORTING) != null }?.run { getParcelableArrayListExtra<SalesAnalysisSortingModel>(EXT_SORTING) ?: ArrayList() }

    /**
     * Fixed to true for this screen only; the product group and type screens do not override it.
     */
    override val recyclerReadonly: Boolean get() = true

    override fun onSalesAnalysisFilterClearClick() {
        // Calls only the interface default, so the drawer stays as it is.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()
    }

    override fun onSalesAnalysisFilterCloseClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    override fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {
        // The explicit super type runs the SalesAnalysisFilterListener default before any local
        // work.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterSearchClick(filter, sorting)
        // Both fields are written before the preference, adapter and search calls, so any of those
        // that read them get the values just chosen. drawerClose comes last, after the search has
        // started.
        this.filter = filter
        salesAnalysisSorting = sorting
        updatePreferenceSorting()
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }
}
