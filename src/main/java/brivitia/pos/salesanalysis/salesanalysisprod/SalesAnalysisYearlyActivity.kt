/*
 * Runs the yearly sales analysis screen on top of BaseSalesAnalysisProdActivity. It takes its
 * settings from Intent extras: callers build the Intent with newInstance, and the overrides below
 * read the same extras back to give the report type, the API tag, the sorting preference key, the
 * title and the header. The filter callbacks store the chosen filter and sorting, save the
 * sorting, refresh the filter adapter, run a new search and then close the drawer.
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

//Extras
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
/**
 * Each key is written in newInstance and read by a matching override below, so both sides must
 * change together.
 */
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SORTING = "EXT_SORTING"

//API
private const val TAG_API_SALES_ANALYSIS_YEARLY = "TAG_API_SALES_ANALYSIS_YEARLY"
//Preferences
private const val PRE_SALES_ANALYSIS_YEARLY = "PRE_SALES_ANALYSIS_YEARLY"

class SalesAnalysisYearlyActivity : BaseSalesAnalysisProdActivity(), SalesAnalysisFilterListener {
    companion object {
        /**
         * Opens the screen as the main screen with no filter, sorting, title or header.
         */
        fun newInstance(context: Context): Intent = newInstance(context, null, null, true)

        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            titleText: String? = null,
            headerText: String? = null,
        ): Intent {
            val intent = Intent()
            intent.setClass(context, SalesAnalysisYearlyActivity::class.java)
            // Written with putBoolean and read back in getIsMain with getBooleanOrNull, so these
            // two helpers must agree on how the value is stored.
            intent.putBoolean(EXT_IS_MAIN, isMain)
            intent.putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
            intent.putExtra(EXT_TITLE_TEXT, titleText)
            intent.putExtra(EXT_HEADER_TEXT, headerText)
            // Read back by getSorting; passing null leaves a null value under the key, which
            // getSorting treats as absent.
            intent.putExtra(EXT_SORTING, sorting)
            return intent
        }
    }

    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.YEARLY
    override val recyclerReadonly: Boolean
        get() = true
    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_YEARLY
    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_YEARLY
    override val toolbarTitle: String
        get() = intent?.getStringExtra(EXT_TITLE_TEXT).orEmpty()
    override val byPassHeaderText: String?
        get() = intent?.getStringExtra(EXT_HEADER_TEXT)
    override fun getIsMain(): Boolean? = intent?.getBooleanOrNull(EXT_IS_MAIN)
    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)
    /**
     * Returns null when the extra is missing or stored as null. It returns an empty list when a
     * value is present but cannot be read as a parcelable list, so callers can tell "no sorting
     * given" from "sorting given but empty".
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? {
            var data: ArrayList<SalesAnalysisSortingModel>? = null
            intent?.run {
                if (extras?.get(EXT_SORTING) != null) {
                    data = getParcelableArrayListExtra(EXT_SORTING) ?: arrayListOf()
                }
            }
            return data
        }

    override fun onSalesAnalysisFilterClearClick() {
        // Only the interface default runs here; the stored filter and sorting are left as they
        // are.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()
    }

    override fun onSalesAnalysisFilterCloseClick() {
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    override fun onSalesAnalysisFilterSearchClick(
        filter: FilterModel?,
        sorting: ArrayList<SalesAnalysisSortingModel>?,
    ) {
        // Both fields are set before the calls that follow, since those calls take no arguments.
        // The new sorting is saved to preferences before the search runs, and the drawer closes
        // last.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterSearchClick(filter, sorting)
        this.filter = filter
        salesAnalysisSorting = sorting
        updatePreferenceSorting()
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

}
