/*
 * Runs the yearly period sales-analysis screen, following the same Intent-in, getters-out pattern
 * as the other period screens. Whatever main filter arrives, its date window is rebuilt around the
 * current date, and the filter is flagged as a period report before the base class uses it. The
 * footer shows the number with up to two decimals, followed by the localized year word. The filter
 * drawer callbacks store the chosen filter and sorting, persist the sorting, search again and
 * close the drawer.
 */
package brivitia.pos.salesanalysis.salesanalysisperiod

import android.content.Context
import android.content.Intent
import brivitia.common.model.FilterModel
import brivitia.common.utility.dateAdd
import brivitia.common.utility.dateNow
import brivitia.common.utility.getBooleanOrNull
import brivitia.common.utility.putBoolean
import brivitia.common.utility.toStringFormat
import brivitia.pos.R
import brivitia.pos.salesanalysis.BaseSalesAnalysisPeriodActivity
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.filter.SalesAnalysisFilterListener
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel
import java.math.RoundingMode
import java.text.DecimalFormat

class SalesAnalysisPeriodYearlyActivity : BaseSalesAnalysisPeriodActivity(), SalesAnalysisFilterListener {
    companion object {
        /**
         * Entry-point form: isMain true and no filter, sorting or texts.
         */
        fun newInstance(context: Context): Intent = newInstance(context, null, null, true)

        fun newInstance(
            context: Context,
            mainFilter: SalesAnalysisMainFilter? = null,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            isMain: Boolean? = null,
            titleText: String? = null,
            headerText: String? = null): Intent {

            return Intent().apply {
                setClass(context, SalesAnalysisPeriodYearlyActivity::class.java)
                putBoolean(EXT_IS_MAIN, isMain)
                putExtra(EXT_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                putExtra(EXT_TITLE_TEXT, titleText)
                putExtra(EXT_HEADER_TEXT, headerText)
                putExtra(EXT_SORTING, sorting)
            }
        }
    }

    override val tagApi: String
        get() = TAG_API_SALES_ANALYSIS_PERIOD_YEARLY
    override val reportType: SalesAnalysis.ReportType.Type
        get() = SalesAnalysis.ReportType.Type.YEARLY
    override val byPassHeaderText: String?
        get() = intent?.getStringExtra(EXT_HEADER_TEXT)

    /**
     * Formats with at most two fraction digits, rounding HALF_UP; for example 12.0 gives "12" and
     * 3.5 gives "3.5". A null d makes DecimalFormat.format throw, the catch leaves dText empty,
     * and the result is a leading space followed by the year string.
     */
    override fun getFooterNumberText(d: Double?): String {
        var dText: String = ""
        try {
            dText = DecimalFormat("#,###.##").apply {
                roundingMode = RoundingMode.HALF_UP
            }.format(d)
        } catch (e: Exception) {
            // do nothing
        }
        return "$dText ${getString(R.string.year)}"
    }

    override fun getIsMain(): Boolean? = intent?.let {
        it.getBooleanOrNull(EXT_IS_MAIN)
    }

    // The yearly report always covers five years before and after today
    override fun getSalesAnalysisMainFilter(): SalesAnalysisMainFilter? =
        intent?.getParcelableExtra<SalesAnalysisMainFilter>(EXT_SALES_ANALYSIS_MAIN_FILTER).let {
            (it ?: SalesAnalysisMainFilter()).apply {
                // Any dates in the passed filter are overwritten, and a missing extra yields a
                // fresh SalesAnalysisMainFilter. Both ends are formatted as
                // "yyyy-MM-dd'T'HH:mm:ss", and dateNow is evaluated on every call, so two calls
                // can produce slightly different bounds.
                dateBegin = this@SalesAnalysisPeriodYearlyActivity.dateNow().dateAdd(
                    1,
                    -5
                ).toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
                dateEnd = this@SalesAnalysisPeriodYearlyActivity.dateNow().dateAdd(
                    1,
                    5
                ).toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
                // The period bounds are copied from the main bounds, so both ranges are identical.
                datePeriodBegin = dateBegin
                datePeriodEnd = dateEnd
                isPeriodReport = true
            }
        }

    /**
     * Null when the extra is absent or null; the empty-list fallback only covers a present value
     * that getParcelableArrayListExtra does not return.
     */
    override fun getSorting(): ArrayList<SalesAnalysisSortingModel>? = intent?.run {
            extras?.get(EXT_SORTING)?.let {
                getParcelableArrayListExtra<SalesAnalysisSortingModel>(EXT_SORTING).let { list ->
                    list ?: arrayListOf()
                }
            }
        }

    override val sortingPreferenceKey: String
        get() = PRE_SALES_ANALYSIS_PERIOD_YEARLY

    // region FILTER
    override fun onSalesAnalysisFilterSearchClick(filter: FilterModel?, sorting: ArrayList<SalesAnalysisSortingModel>?) {
        // The interface default runs first. The fields are then updated before the sorting is
        // persisted and the filter adapter is refreshed, so both use the new values. The search
        // runs after that, and the drawer closes last.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterSearchClick(filter, sorting)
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
        // Only delegates; no search and no drawer close.
        super<SalesAnalysisFilterListener>.onSalesAnalysisFilterClearClick()
    }
    // endregion
}

// region TAGS
private const val TAG_API_SALES_ANALYSIS_PERIOD_YEARLY: String = "TAG_API_SALES_ANALYSIS_PERIOD_YEARLY"
// endregion

// region EXTRAS
private const val EXT_IS_MAIN = "EXT_IS_MAIN"
/**
 * Private to this file and used by both newInstance and the getters, so the two sides must stay in
 * step.
 */
private const val EXT_SALES_ANALYSIS_MAIN_FILTER = "EXT_SALES_ANALYSIS_MAIN_FILTER"
private const val EXT_TITLE_TEXT = "EXT_TITLE_TEXT"
private const val EXT_HEADER_TEXT = "EXT_HEADER_TEXT"
private const val EXT_SORTING = "EXT_SORTING"
// endregion

// region PREFERENCES
private const val PRE_SALES_ANALYSIS_PERIOD_YEARLY = "PRE_SALES_ANALYSIS_PERIOD_YEARLY"
// endregion
