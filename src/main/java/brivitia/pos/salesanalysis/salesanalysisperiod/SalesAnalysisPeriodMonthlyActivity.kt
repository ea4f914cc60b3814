/*
 * Screen for the monthly-period sales analysis, a near copy of the daily screen that differs in
 * report type, API tag, preference key and footer unit. newInstance packs the launch settings into
 * extras, and the overridden getters read them back under the same keys. Filter drawer events
 * update the stored filter and sorting, save the sorting, refresh the filter list, search again
 * and close the drawer. The footer shows the total as a number of months.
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
 * Passed to the base class as sortingPreferenceKey, so the monthly sorting choice is stored
 * separately from the other period screens.
 */
private const val PRE_SALES_ANALYSIS_PERIOD_MONTHLY = "PRE_SALES_ANALYSIS_PERIOD_MONTHLY"
private const val TAG_API_SALES_ANALYSIS_PERIOD_MONTHLY = "TAG_API_SALES_ANALYSIS_PERIOD_MONTHLY"

/**
 * Keys shared by newInstance and the getters; both sides must use the same key for a value to come
 * back.
 */
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_SORTING = "EXT_SORTING"

class SalesAnalysisPeriodMonthlyActivity : BaseSalesAnalysisPeriodActivity(), SalesAnalysisFilterListener {

    companion object {

        /**
         * Every key is written even when its argument is null, so a caller that omits sorting
         * makes getSorting return null.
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
                setClass(context, SalesAnalysisPeriodMonthlyActivity::class.java)
                // Paired with getBooleanOrNull in getIsMain, so a flag that was never set reads
                // back as null rather than false.
                putBoolean(EXT_IS_MAIN, isMain)
                putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                putExtra(EXT_TITLE_TEXT, titleText)
                putExtra(EXT_HEADER_TEXT, headerText)
                putExtra(EXT_SORTING, sorting)
            }
        }

        /**
         * Entry point used as the main screen, with every other launch setting left unset.
         */
        fun newInstance(context: Context): Intent {
            return newInstance(context, isMain = true)
        }

    }

    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.MONTHLY

    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_PERIOD_MONTHLY

    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_PERIOD_MONTHLY

    override fun getIsMain(): Boolean? {
        return intent?.getBooleanOrNull(EXT_IS_MAIN)
    }

    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? = intent?.getParcelableExtra(EXT_SALES_ANALYSIS_MAIN_FILTER)

    override val byPassHeaderText: String?
        get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    /**
     * A missing or null sorting extra yields null, while a stored list, even an empty one, is
     * returned as is.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? =
            when (intent?.extras?.get(EXT_SORTING) == null) {
                true -> null
                else -> intent?.getParcelableArrayListExtra(EXT_SORTING) ?: arrayListOf()
            }

    /**
     * Formats with thousands grouping, up to two decimals and HALF_UP rounding, so 3.0 gives "3"
     * and 1500.25 gives "1,500.25", using the default locale's separators. A null total makes
     * format throw, and the catch leaves an empty number before the month label.
     */
    override fun getFooterNumberText(totalMonth: Double?): String {
        val value = ("" + try { DecimalFormat("#,###.##").apply { roundingMode = RoundingMode.HALF_UP }.format(totalMonth) } catch (e: Exception) { "" })
        val month = getString(R.string.month)
        return "$value $month"
    }

    override fun onSalesAnalysisFilterCloseClick() {
        super.onSalesAnalysisFilterCloseClick()
        drawerClose()
    }

    /**
     * The filter and sorting are stored first, then saved and applied through the adapter refresh
     * and the search, and the drawer closes at the end.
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
     * Just calls the base class and does not close the drawer.
     */
    override fun onSalesAnalysisFilterClearClick() {
        super.onSalesAnalysisFilterClearClick()
    }

}
