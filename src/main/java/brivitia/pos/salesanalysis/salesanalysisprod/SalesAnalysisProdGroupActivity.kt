/*
 * Builds the launch Intent for the product-group sales analysis screen and, once the screen runs,
 * reads those launch arguments back for BaseSalesAnalysisProdActivity, which holds the shared
 * report behaviour. The companion writes the main filter, sorting, main flag and header text under
 * the EXT_ keys, and the overrides read the same keys, so renaming a key on one side breaks the
 * other. The filter drawer's search callback stores the chosen filter and sorting, refreshes and
 * reruns the search, then closes the drawer.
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

/**
 * The storage key and API tag are specific to this screen; the product-type and weekly screens
 * declare their own values.
 */
private const val PRE_SALES_ANALYSIS_PROD_GROUP = "PRE_SALES_ANALYSIS_PROD_GROUP"
private const val TAG_API_SALES_ANALYSIS_PROD_GROUP = "TAG_API_SALES_ANALYSIS_PROD_GROUP"
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_SORTING = "EXT_SORTING"

class SalesAnalysisProdGroupActivity : BaseSalesAnalysisProdActivity(), SalesAnalysisFilterListener {
    companion object {
        /**
         * Opens as a main screen: isMain is true, while mainFilter, sorting and headerText are
         * null.
         */
        fun newInstance(context: Context): Intent = newInstance(context, null, null, true)

        fun newInstance(context: Context,
                        mainFilter: SalesAnalysisMainFilter? = null,
                        sorting: ArrayList<SalesAnalysisSortingModel>? = null,
                        isMain: Boolean? = null,
                        headerText: String? = null): Intent =
                Intent().apply {
                    setClass(context, SalesAnalysisProdGroupActivity::class.java)
                    putBoolean(EXT_IS_MAIN, isMain)
                    putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                    putExtra(EXT_HEADER_TEXT, headerText)
                    putExtra(EXT_SORTING, sorting)
                }
    }

    override val tagApi: String get() = TAG_API_SALES_ANALYSIS_PROD_GROUP

    override val reportType: SalesAnalysis.ReportType.Type get() = SalesAnalysis.ReportType.Type.PROD_GROUP

    override val sortingPreferenceKey: String get() = PRE_SALES_ANALYSIS_PROD_GROUP

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    override val byPassHeaderText: String? get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    /**
     * Reads EXT_IS_MAIN through getBooleanOrNull, the counterpart of the putBoolean call in
     * newInstance.
     */
    override fun getIsMain(): Boolean? = intent?.getBooleanOrNull(EXT_IS_MAIN)

    /**
     * Returns null when there is no Intent or EXT_SORTING has no non-null value, as after
     * newInstance with sorting null. Otherwise it returns the stored list, or an empty list if the
     * value cannot be read as a parcelable list, so "no sorting passed" and "empty sorting" stay
     * distinct.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? = intent?.takeIf { it.extras?.get(EXT_SORTING) != null }?.run { getParcelableArrayListExtra<SalesAnalysisSortingModel>(EXT_SORTING) ?: ArrayList() }

    override fun onSalesAnalysisFilterClearClick() {
        // Only the interface default runs here; unlike the close and search callbacks, this one
        // leaves the drawer open.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()
    }

    override fun onSalesAnalysisFilterCloseClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    override fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {
        // The qualifier selects the SalesAnalysisFilterListener default body rather than any
        // version inherited from the base activity.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterSearchClick(filter, sorting)
        // Filter and sorting are assigned before updatePreferenceSorting, setOrNotifyFilterAdapter
        // and onSearch, so any of those calls that read these fields see the new choice, not the
        // previous one.
        this.filter = filter
        salesAnalysisSorting = sorting
        updatePreferenceSorting()
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }
}
