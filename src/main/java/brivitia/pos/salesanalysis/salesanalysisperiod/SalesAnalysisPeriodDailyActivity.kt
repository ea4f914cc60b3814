/*
 * Screen for the daily-period sales analysis, built on the shared period activity. It tells the
 * base class which report type, API tag and sorting preference key to use. It reads its launch
 * settings back from the intent extras that newInstance writes, so the key constants must stay the
 * same on both sides. The filter drawer callbacks store the chosen filter and sorting, persist the
 * sorting, refresh the filter adapter, run a new search and close the drawer. The footer shows a
 * total formatted as a number of days.
 */
package brivitia.pos.salesanalysis.salesanalysisperiod

import android.content.Context
import android.content.Intent
import java.math.RoundingMode
import java.text.DecimalFormat
import brivitia.common.model.FilterModel
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.pos.R
import brivitia.pos.salesanalysis.BaseSalesAnalysisPeriodActivity
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

/**
 * Returned as sortingPreferenceKey, so the sorting saved for this screen is kept apart from the
 * monthly and product screens.
 */
private const val PRE_SALES_ANALYSIS_PERIOD_DAILY = "PRE_SALES_ANALYSIS_PERIOD_DAILY"
private const val TAG_API_SALES_ANALYSIS_PERIOD_DAILY = "TAG_API_SALES_ANALYSIS_PERIOD_DAILY"

/**
 * Extra keys written by newInstance and read by the getters below; renaming one on only one side
 * makes its getter return null.
 */
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SORTING = "EXT_SORTING"

class SalesAnalysisPeriodDailyActivity : BaseSalesAnalysisPeriodActivity(), SalesAnalysisFilterListener {

    companion object {

        /**
         * Arguments left at their null defaults are still put under their keys, so getSorting
         * returns null for them rather than an empty list.
         */
        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            titleText: String? = null,
            headerText: String? = null
        ): Intent {
            return Intent().apply {
                setClass(context, SalesAnalysisPeriodDailyActivity::class.java)
                // Written with the putBoolean helper and read back with getBooleanOrNull in
                // getIsMain, which keeps a missing flag distinct from false.
                this@apply.putBoolean(EXT_IS_MAIN, isMain)
                this@apply.putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                this@apply.putExtra(EXT_TITLE_TEXT, titleText)
                this@apply.putExtra(EXT_HEADER_TEXT, headerText)
                this@apply.putExtra(EXT_SORTING, sorting)
            }
        }

        /**
         * Opens the screen as the main entry point, with no filter, sorting or texts.
         */
        fun newInstance(context: Context): Intent {
            return newInstance(context, isMain = true)
        }
    }

    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.DAILY

    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_PERIOD_DAILY

    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_PERIOD_DAILY

    override fun getIsMain(): Boolean? {
        return intent?.getBooleanOrNull(EXT_IS_MAIN)
    }

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    override val byPassHeaderText: String?
        get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    /**
     * Returns null when the sorting extra is absent or null, and the stored list otherwise; the
     * empty-list fallback applies only if that read itself yields null.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? =
            when (intent?.extras?.get(EXT_SORTING) == null) {
                true -> null
                else -> intent?.getParcelableArrayListExtra(EXT_SORTING) ?: arrayListOf()
            }

    /**
     * Uses grouping and at most two decimals with HALF_UP, so 1234.5 gives "1,234.5" and 12.0
     * gives "12", with separators taken from the default locale. A null total makes format throw,
     * and the catch turns it into an empty number, leaving only a space and the day label.
     */
    override fun getFooterNumberText(totalDay: Double?): String {
        val value = ("" + try { DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(totalDay) } catch (e: Exception) { "" })
        val day = getString(R.string.day)
        return "$value $day"
    }

    override fun onSalesAnalysisFilterCloseClick() {
        super.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    /**
     * The new filter and sorting are assigned before the calls that follow, and the drawer is
     * closed last, once the search has been started.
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
     * Only delegates, so clearing leaves the drawer open, unlike close and search.
     */
    override fun onSalesAnalysisFilterClearClick() {
        super.onSalesAnalysisFilterClearClick()
    }

}
