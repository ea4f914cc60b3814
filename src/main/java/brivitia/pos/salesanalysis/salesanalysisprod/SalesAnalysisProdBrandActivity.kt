/*
 * Opens the product-by-brand sales analysis report (type PROD_BRAND) on
 * BaseSalesAnalysisProdActivity. newInstance stores the main filter, sorting, main flag and header
 * text as extras, and the overrides return them to the base class along with a fixed report type,
 * sorting preference key and API tag. Like the product screen, it has no title extra and leaves
 * toolbarTitle and recyclerReadonly to the base class. Filter callbacks apply the new filter and
 * sorting, search and close the drawer.
 */
package brivitia.pos.salesanalysis.salesanalysisprod

import android.content.Context
import android.content.Intent
import brivitia.common.model.FilterModel
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.pos.salesanalysis.BaseSalesAnalysisProdActivity
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

private const val TAG_API_SALES_ANALYSIS_PROD_BRAND = "TAG_API_SALES_ANALYSIS_PROD_BRAND"

private const val PRE_SALES_ANALYSIS_PROD_BRAND = "PRE_SALES_ANALYSIS_PROD_BRAND"

private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SORTING = "EXT_SORTING"

class SalesAnalysisProdBrandActivity: BaseSalesAnalysisProdActivity(), SalesAnalysisFilterListener {

    companion object {

        /**
         * With positional arguments, mainFilter and sorting are null and isMain is true. The
         * header stays null.
         */
        fun newInstance(context: Context) = newInstance(context, null, null, true)

        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            headerText: String? = null
        ) = Intent().apply {
            setClass(context, SalesAnalysisProdBrandActivity::class.java)
            putBoolean(EXT_IS_MAIN, isMain)
            putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
            putExtra(EXT_HEADER_TEXT, headerText)
            putExtra(EXT_SORTING, sorting)
        }
    }

    override val byPassHeaderText: String?
        get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    override fun getIsMain(): Boolean? = if (intent != null) {
            intent!!.getBooleanOrNull(EXT_IS_MAIN)
        } else {
            null
        }

    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.PROD_BRAND

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    /**
     * Returns null when no sorting was passed or it was passed as null. If a value exists but the
     * parcelable-list read yields null, an empty list is returned.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? = if (intent != null && intent != null && intent!!.extras?.get(EXT_SORTING) != null) { intent?.getParcelableArrayListExtra(EXT_SORTING) ?: arrayListOf() } else { null }

    /**
     * This per-screen key stores brand report sorting separately from the other reports.
     */
    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_PROD_BRAND

    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_PROD_BRAND

    //#region ------------- SalesAnalysisFilterListener -------------

    override fun onSalesAnalysisFilterClearClick() = super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()

    override fun onSalesAnalysisFilterCloseClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    /**
     * Assigning filter and salesAnalysisSorting first lets the following no-argument calls persist
     * the sorting, refresh the filter adapter and search with the new values. drawerClose runs
     * last.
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

    //#endregion
}
