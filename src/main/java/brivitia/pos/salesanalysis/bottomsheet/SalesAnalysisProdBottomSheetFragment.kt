/*
 * Shows a bottom sheet of drill-down report choices for a sales analysis screen, built from the
 * arguments that newInstance stores. initial builds the item list, removes time buckets that do
 * not fit the filter's date range, binds the list to a RecyclerView and sets the title. Tapping an
 * item starts the matching activity with the filter, sorting, isMain flag and header text, then
 * closes the sheet. The item list is written to saved state and read back in onRestoreState, which
 * rebinds the adapter.
 */
package brivitia.pos.salesanalysis.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.dialog.BaseBottomSheetDialogFragment
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.setLinearVertical
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.widget.XTextView
import brivitia.common.widget.datetype.DateType
import brivitia.pos.R
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.adapter.SalesAnalysisBottomSheetAdapter
import brivitia.pos.salesanalysis.getText
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisDailyActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisMonthlyActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdBrandActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisProdGroupActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisWeeklyActivity
import brivitia.pos.salesanalysis.salesanalysisprod.SalesAnalysisYearlyActivity
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

/* request code */
private const val REQ_SALES_ANALYSIS_PROD_GROUP = 0
/**
 * Each destination in onItemClick passes its own code from this list to start, together with this
 * fragment.
 */
private const val REQ_SALES_ANALYSIS_PROD_BRAND = 1
private const val REQ_SALES_ANALYSIS_PROD = 2
private const val REQ_SALES_ANALYSIS_DAILY = 3
private const val REQ_SALES_ANALYSIS_WEEKLY = 4
private const val REQ_SALES_ANALYSIS_MONTHLY = 5
private const val REQ_SALES_ANALYSIS_YEARLY = 6

/**
 * The base class supplies the dialog lifecycle and calls the overridden hooks; initial and
 * setAdapter call requireView, so they need the inflated view to exist.
 */
class SalesAnalysisProdBottomSheetFragment : BaseBottomSheetDialogFragment() {
    companion object {
        /**
         * Bundle keys for the values newInstance stores and the getters below read back.
         */
        private const val ARG_REPORT_TYPE = "ARG_REPORT_TYPE"
        private const val ARG_SALES_ANALYSIS_MAIN_FILTER = "ARG_SALES_ANALYSIS_MAIN_FILTER"
        private const val ARG_SORTING = "ARG_SORTING"
        private const val ARG_TITLE = "ARG_TITLE"
        private const val ARG_IS_MAIN = "ARG_IS_MAIN"
        private const val ARG_DEST_HEADER_TEXT = "ARG_DEST_HEADER_TEXT"
        private const val ARG_DEST_HEADER_SUB_TEXT = "ARG_DEST_HEADER_SUB_TEXT"

        /**
         * Key under which the current item list is saved and restored.
         */
        private const val SS_SALES_ANALYSIS_BOTTOM_SHEET = "SS_SALES_ANALYSIS_BOTTOM_SHEET"

        /**
         * Every value goes into the fragment arguments, so the getters below can read it again
         * whenever they are used; sorting and both header texts may be null.
         */
        fun newInstance(
            title: String?,
            reportType: Int?,
            isMain: Boolean,
            mainFilter: SalesAnalysisMainFilter,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            destHeaderText: String? = null,
            destHeaderSubText: String? = null,
        ): SalesAnalysisProdBottomSheetFragment {
            val fragment = SalesAnalysisProdBottomSheetFragment()
            val boundle = Bundle()
            // The bundle is attached before it is filled, so args is never null here and none of
            // the calls below are skipped.
            fragment.arguments = boundle

            val args = fragment.arguments
            args?.putString(ARG_TITLE, title)
            args?.putInt(ARG_REPORT_TYPE, reportType)
            args?.putBoolean(ARG_IS_MAIN, isMain)
            args?.putParcelable(ARG_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
            args?.putString(ARG_DEST_HEADER_TEXT, destHeaderText)
            args?.putString(ARG_DEST_HEADER_SUB_TEXT, destHeaderSubText)
            args?.putParcelableArrayList(ARG_SORTING, sorting)
            return fragment
        }
    }

    /**
     * Falls back to an empty title when the argument is missing.
     */
    private val title: String get() = arguments?.getString(ARG_TITLE) ?: ""
    /**
     * Decoded again through fromId on every access; initialData and onItemClick both depend on it.
     */
    private val reportType: SalesAnalysis.ReportType.Type?
        get() {
            val value = arguments?.getIntOrNull(ARG_REPORT_TYPE)
            return SalesAnalysis.ReportType.fromId(value)
        }
    /**
     * Defaults to true only when there are no arguments at all; Bundle.getBoolean returns false
     * for a key missing from an existing bundle.
     */
    private val isMain get() = arguments?.getBoolean(ARG_IS_MAIN) ?: true
    private val destHeaderText get() = arguments?.getString(ARG_DEST_HEADER_TEXT)
    private val destHeaderSubText get() = arguments?.getString(ARG_DEST_HEADER_SUB_TEXT)
    /**
     * Each access unparcels the stored filter, or gives a new default filter when none was stored.
     */
    private val mainFilter: SalesAnalysisMainFilter
        get() = arguments?.getParcelable<SalesAnalysisMainFilter>(ARG_SALES_ANALYSIS_MAIN_FILTER)
            ?: SalesAnalysisMainFilter()

    /**
     * Null when no sorting list was passed; the takeIf check keeps getParcelableArrayList from
     * running on a missing key.
     */
    private val sorting
        get() = arguments?.takeIf { it[ARG_SORTING] != null }
            ?.getParcelableArrayList<SalesAnalysisSortingModel>(ARG_SORTING)
    /**
     * initialData fills this list, prepareItem prunes it in place, and the adapter is given the
     * same list; onRestoreState replaces it.
     */
    private var mSalesAnalysisBottomSheet: ArrayList<SalesAnalysisBottomSheetModel>? = arrayListOf()

    /**
     * Appends without clearing, so a second call would add duplicates. Example: reportType
     * PROD_GROUP gives PROD_BRAND, DAILY, WEEKLY, MONTHLY, YEARLY; a null or unlisted type gives
     * only the four time items.
     */
    private fun initialData(){
        val reportTypeList = mutableListOf<SalesAnalysis.ReportType.Type>()
        when(reportType){
            SalesAnalysis.ReportType.Type.PROD_TYPE -> {
                reportTypeList.add(SalesAnalysis.ReportType.Type.PROD_GROUP)
            }
            SalesAnalysis.ReportType.Type.PROD_GROUP -> {
                reportTypeList.add(SalesAnalysis.ReportType.Type.PROD_BRAND)
            }
            SalesAnalysis.ReportType.Type.PROD_BRAND -> {
                reportTypeList.add(SalesAnalysis.ReportType.Type.PROD)
            }
            else -> {}
        }

        reportTypeList.addAll(
            arrayListOf(
                SalesAnalysis.ReportType.Type.DAILY,
                SalesAnalysis.ReportType.Type.WEEKLY,
                SalesAnalysis.ReportType.Type.MONTHLY,
                SalesAnalysis.ReportType.Type.YEARLY,
            )
        )
        // Each item carries the type id, which onItemClick matches, and a label from getText.
        reportTypeList.forEach { type ->
            mSalesAnalysisBottomSheet?.add(SalesAnalysisBottomSheetModel().apply {
                id = type.id
                text = type.getText(context)
            })
        }
    }

    /**
     * On the first call this sets a vertical layout and attaches a new adapter with a click
     * handler. Later calls hand the current list to the existing adapter and refresh it.
     */
    private fun setAdapter(){
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(context)
            val adapter = SalesAnalysisBottomSheetAdapter(mSalesAnalysisBottomSheet).apply{
                setOnItemClickListener { _, data ->
                    onItemClick(data)
                }
            }
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .adapter as? SalesAnalysisBottomSheetAdapter ?: return
            adapter.data = mSalesAnalysisBottomSheet
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Maps the tapped id to an activity. The time-based screens also get the current report type's
     * label, while the product-level screens do not. context!! throws if the fragment is detached.
     */
    private fun onItemClick(data: SalesAnalysisBottomSheetModel?){
        when(data?.id){
            SalesAnalysis.ReportType.Type.DAILY.id ->
                start(SalesAnalysisDailyActivity.newInstance(
                    context!!, mainFilter, sorting, isMain,
                    reportType?.getText(context),
                    destHeaderText
                ), this, REQ_SALES_ANALYSIS_DAILY)
            SalesAnalysis.ReportType.Type.WEEKLY.id ->
                start(SalesAnalysisWeeklyActivity.newInstance(
                    context!!, mainFilter, sorting, isMain,
                    reportType?.getText(context),
                    destHeaderText
                ), this, REQ_SALES_ANALYSIS_WEEKLY)
            SalesAnalysis.ReportType.Type.MONTHLY.id ->
                start(SalesAnalysisMonthlyActivity.newInstance(
                    context!!, mainFilter, sorting, isMain,
                    reportType?.getText(context),
                    destHeaderText
                ), this, REQ_SALES_ANALYSIS_MONTHLY)
            SalesAnalysis.ReportType.Type.YEARLY.id ->
                start(SalesAnalysisYearlyActivity.newInstance(
                    context!!, mainFilter, sorting, isMain,
                    reportType?.getText(context),
                    destHeaderText
                ), this, REQ_SALES_ANALYSIS_YEARLY)

            // These three ids only appear when initialData added the next product level for the
            // current report type.
            SalesAnalysis.ReportType.Type.PROD_GROUP.id ->
                start(SalesAnalysisProdGroupActivity.newInstance(
                    context!!, mainFilter, sorting, isMain,
                    destHeaderText
                ), this, REQ_SALES_ANALYSIS_PROD_GROUP)
            SalesAnalysis.ReportType.Type.PROD_BRAND.id ->
                start(SalesAnalysisProdBrandActivity.newInstance(
                    context!!, mainFilter, sorting, isMain,
                    destHeaderText
                ), this, REQ_SALES_ANALYSIS_PROD_BRAND)
            SalesAnalysis.ReportType.Type.PROD.id ->
                start(SalesAnalysisProdActivity.newInstance(
                    context!!, mainFilter, sorting, isMain,
                    destHeaderText
                ), this, REQ_SALES_ANALYSIS_PROD)

            else -> {}
        }
        // Runs for every tap, including a null or unmatched id that starts nothing.
        dismiss()
    }

    /**
     * A preset date type takes priority. Only when dateType is null is the span measured from
     * dateBegin and dateEnd. The item list must already be built, because entries are only
     * removed.
     */
    private fun prepareItem(){
        mainFilter.dateType?.let { dateType ->
            when(DateType.fromId(dateType)){
                // Names not listed here fall to else and leave all four time items.
                DateType.Type.TODAY,
                DateType.Type.YESTERDAY,
                DateType.Type.LATEST_7_DAYS,
                DateType.Type.LATEST_15_DAYS,
                DateType.Type.LATEST_30_DAYS -> {
                    // Day-based ranges: hide weekly, monthly and yearly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.WEEKLY.id
                                    || it.id == SalesAnalysis.ReportType.Type.MONTHLY.id
                                    || it.id == SalesAnalysis.ReportType.Type.YEARLY.id
                        }?.forEach {
                            // Removal walks the separate list returned by filter, so the list
                            // being changed is not the one being iterated.
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }
                DateType.Type.THIS_WEEK,
                DateType.Type.PREVIOUS_WEEK,
                DateType.Type.LATEST_4_WEEK -> {
                    // Week-based ranges: hide monthly and yearly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.MONTHLY.id
                                    || it.id == SalesAnalysis.ReportType.Type.YEARLY.id
                        }?.forEach {
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }
                DateType.Type.THIS_MONTH,
                DateType.Type.PREVIOUS_MONTH,
                DateType.Type.LATEST_3_MONTH -> {
                    // Month-based ranges: hide weekly and yearly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.WEEKLY.id
                                    || it.id == SalesAnalysis.ReportType.Type.YEARLY.id
                        }?.forEach {
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }
                DateType.Type.THIS_YEAR,
                DateType.Type.PREVIOUS_YEAR,
                DateType.Type.LATEST_1_YEAR -> {
                    // Year-based ranges: hide daily and weekly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.DAILY.id
                                    || it.id == SalesAnalysis.ReportType.Type.WEEKLY.id
                        }?.forEach {
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }

                else -> {}
            }
        } ?: run {
            // Both bounds are parsed with the same pattern; an unparsable or missing bound becomes
            // null.
            val dateBegin = mainFilter.dateBegin.toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            val dateEnd = mainFilter.dateEnd.toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            // A null bound counts as 0 epoch milliseconds, so one missing date gives a very large
            // or negative span.
            val diff = (dateEnd?.time ?: 0) - (dateBegin?.time ?: 0)
            // The divisor is 86,400,000 ms, and the division truncates toward zero. Example: a
            // span of 6 days 23:59:59 gives 6, so only daily is kept. A span less than a day
            // negative also gives 0, while any larger negative span falls to else and removes
            // nothing.
            val day: Long = diff / (1000 * 60 * 60 * 24)
            when (day) {
                in 0L..6L -> {
                    // Under a week: hide weekly, monthly and yearly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.WEEKLY.id
                                    || it.id == SalesAnalysis.ReportType.Type.MONTHLY.id
                                    || it.id == SalesAnalysis.ReportType.Type.YEARLY.id
                        }?.forEach {
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }
                in 7L..29L -> {
                    // Under a month: hide monthly and yearly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.MONTHLY.id
                                    || it.id == SalesAnalysis.ReportType.Type.YEARLY.id
                        }?.forEach {
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }
                in 30L..364L -> {
                    // Under a year: hide yearly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.YEARLY.id
                        }?.forEach {
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }
                in 365L..Long.MAX_VALUE -> {
                    // A year or more: hide daily and weekly
                    mSalesAnalysisBottomSheet
                        ?.filter {
                            it.id == SalesAnalysis.ReportType.Type.DAILY.id
                                    || it.id == SalesAnalysis.ReportType.Type.WEEKLY.id
                        }?.forEach {
                            mSalesAnalysisBottomSheet?.remove(it)
                        }
                }
                else -> {}
            }
        }

    }

    /* ----------------------------------------------
    *                     Override
    ---------------------------------------------- */

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // With a non-null root, this two-argument inflate attaches the layout to that root and
        // returns the root; with a null root it returns the inflated layout.
        return inflater.inflate(R.layout.bottom_sheet_sales_analysis, view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))
    }

    /**
     * Order matters: the list must be built and pruned before setAdapter binds it, because the
     * adapter shows whatever the list holds at that moment.
     */
    override fun initial() {
        initialData()
        prepareItem()
        setAdapter()
        requireView().findViewById<XTextView>(R.id.textView_Title)?.text = title
    }

    override fun setWidgetEvent() {

    }

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // Replaces the list with the saved copy, which was already pruned, or with an empty list
        // when nothing was saved; setAdapter then shows it.
        mSalesAnalysisBottomSheet = ss?.takeIf {
                bnd -> bnd[SS_SALES_ANALYSIS_BOTTOM_SHEET] != null
        }?.getParcelableArrayList<SalesAnalysisBottomSheetModel>(
            SS_SALES_ANALYSIS_BOTTOM_SHEET) ?: arrayListOf()
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current list so the items survive recreation without rebuilding them.
        outState.putParcelableArrayList(SS_SALES_ANALYSIS_BOTTOM_SHEET, mSalesAnalysisBottomSheet)
    }
}
