/*
 * Launches and configures the product-type sales analysis report on top of
 * BaseSalesAnalysisProdActivity, which supplies the shared screen logic. newInstance packs the
 * main filter, sorting, main flag and header text into Intent extras, and the overridden getters
 * unpack them under the same keys whenever the base class asks. reportType PROD_TYPE, a
 * screen-specific API tag and a screen-specific sorting key tell the shared code which report this
 * is. Filter drawer callbacks update state and search in a fixed order, then close the drawer.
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
 * Unlike the EXT_ keys below, these two values are unique to this activity.
 */
private const val PRE_SALES_ANALYSIS_PROD_TYPE = "PRE_SALES_ANALYSIS_PROD_TYPE"
private const val TAG_API_SALES_ANALYSIS_PROD_TYPE = "TAG_API_SALES_ANALYSIS_PROD_TYPE"
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_SORTING = "EXT_SORTING"

class SalesAnalysisProdTypeActivity : BaseSalesAnalysisProdActivity(), SalesAnalysisFilterListener {
    companion object {
        /**
         * Positional call: mainFilter and sorting are null, isMain is true and headerText takes
         * its default of null.
         */
        fun newInstance(context: Context): Intent = newInstance(context, null, null, true)

        fun newInstance(context: Context,
                        mainFilter: SalesAnalysisMainFilter? = null,
                        sorting: ArrayList<SalesAnalysisSortingModel>? = null,
                        isMain: Boolean? = null,
                        headerText: String? = null): Intent =
                Intent().apply {
                    setClass(context, SalesAnalysisProdTypeActivity::class.java)
                    putBoolean(EXT_IS_MAIN, isMain)
                    putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                    putExtra(EXT_HEADER_TEXT, headerText)
                    putExtra(EXT_SORTING, sorting)
                }
    }

    override val tagApi: String get() = TAG_API_SALES_ANALYSIS_PROD_TYPE

    override val reportType: SalesAnalysis.ReportType.Type get() = SalesAnalysis.ReportType.Type.PROD_TYPE

    override val sortingPreferenceKey: String get() = PRE_SALES_ANALYSIS_PROD_TYPE

    /**
     * Null when the Intent is missing or no main filter was passed to newInstance.
     */
    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    override val byPassHeaderText: String? get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    override fun getIsMain(): Boolean? = intent?.getBooleanOrNull(EXT_IS_MAIN)

    /**
     * Null means no sorting arrived in the Intent. A present value that cannot be read as a
     * parcelable list becomes an empty list rather than null.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? = intent?.takeIf { it.extras?.get(EXT_SORTING) != null }?.run { getParcelableArrayListExtra<SalesAnalysisSortingModel>(EXT_SORTING) ?: ArrayList() }

    override fun onSalesAnalysisFilterClearClick() {
        // Delegates to the interface default and nothing else; the drawer is not closed.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()
    }

    override fun onSalesAnalysisFilterCloseClick() {
        // Runs the interface default first, then closes the drawer.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    override fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {
        // Qualified super call, so the interface default runs and not a base-class override.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterSearchClick(filter, sorting)
        // State is set first, then the stored sorting and filter adapter are updated, then the
        // search runs, and the drawer closes last.
        this.filter = filter
        salesAnalysisSorting = sorting
        updatePreferenceSorting()
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }
}
