/*
 * Opens the monthly sales analysis report on BaseSalesAnalysisProdActivity. newInstance writes the
 * main filter, sorting, main flag, title and header text as Intent extras, and the overrides below
 * read those keys back whenever the base class asks. The report type is fixed to MONTHLY, rows are
 * read-only, and the sorting preference key and API tag are unique to this screen. Filter drawer
 * callbacks apply the new filter and sorting, search again and close the drawer.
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

private const val TAG_API_SALES_ANALYSIS_MONTHLY = "TAG_API_SALES_ANALYSIS_MONTHLY"

private const val PRE_SALES_ANALYSIS_MONTHLY = "PRE_SALES_ANALYSIS_MONTHLY"

private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SORTING = "EXT_SORTING"

class SalesAnalysisMonthlyActivity: BaseSalesAnalysisProdActivity(), SalesAnalysisFilterListener {

    companion object {

        /**
         * Same as calling the full form with mainFilter = null, sorting = null and isMain = true.
         * Title and header keep their null defaults.
         */
        fun newInstance(context: Context) = newInstance(context, null, null, true)

        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            titleText: String? = null,
            headerText: String? = null
        ) = Intent().apply {
            setClass(context, SalesAnalysisMonthlyActivity::class.java)
            putBoolean(EXT_IS_MAIN, isMain)
            putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
            putExtra(EXT_TITLE_TEXT, titleText)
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

    override val recyclerReadonly: Boolean
        get() = true

    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.MONTHLY

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    /**
     * Null means no sorting arrived: the key is absent or holds null. A present value that cannot
     * be read as a parcelable list gives an empty list rather than null.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? = if (intent != null && intent != null && intent!!.extras?.get(EXT_SORTING) != null) { intent?.getParcelableArrayListExtra(EXT_SORTING) ?: arrayListOf() } else { null }

    /**
     * This separate key keeps monthly sorting choices apart from the other report screens.
     */
    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_MONTHLY

    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_MONTHLY

    override val toolbarTitle: String
        get() = intent?.getStringExtra(EXT_TITLE_TEXT).orEmpty()

    //#region ------------- SalesAnalysisFilterListener -------------

    override fun onSalesAnalysisFilterClearClick() = super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()

    override fun onSalesAnalysisFilterCloseClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    /**
     * Order matters: filter and salesAnalysisSorting must hold the new values before the
     * argument-less preference update, adapter refresh and search run. drawerClose comes at the
     * end.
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
