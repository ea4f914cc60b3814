/*
 * Shows a bottom sheet that lists the drill-down reports reachable from the current sales analysis
 * report, and on a tap opens the matching activity, passing on the filter, sorting and header
 * texts it was given. newInstance packs every input into the arguments Bundle, and the private
 * getters read them back from it on each access. initial builds the menu rows from the report type
 * and binds them to the RecyclerView. The rows are saved in onSaveInstanceState and reloaded in
 * onRestoreState, which rebinds them. A tap goes from the adapter's listener to onItemClick, which
 * starts one activity with its own request code and then dismisses the sheet.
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
import brivitia.common.widget.XTextView
import brivitia.pos.R
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysis.ReportType.Type
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.adapter.SalesAnalysisBottomSheetAdapter
import brivitia.pos.salesanalysis.getText
import brivitia.pos.salesanalysis.salesanalysisperiod.SalesAnalysisPeriodDailyActivity
import brivitia.pos.salesanalysis.salesanalysisperiod.SalesAnalysisPeriodMonthlyActivity
import brivitia.pos.salesanalysis.salesanalysisperiod.SalesAnalysisPeriodProdActivity
import brivitia.pos.salesanalysis.salesanalysisperiod.SalesAnalysisPeriodProdBrandActivity
import brivitia.pos.salesanalysis.salesanalysisperiod.SalesAnalysisPeriodProdGroupActivity
import brivitia.pos.salesanalysis.salesanalysisperiod.SalesAnalysisPeriodProdTypeActivity
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

/**
 * Each destination activity has its own request code, which onItemClick passes to start.
 */
private const val REQ_SALES_ANALYSIS_PERIOD_MONTHLY = 0
private const val REQ_SALES_ANALYSIS_PERIOD_DAILY = 1
private const val REQ_SALES_ANALYSIS_PERIOD_PROD_TYPE = 2
private const val REQ_SALES_ANALYSIS_PERIOD_PROD_GROUP = 3
private const val REQ_SALES_ANALYSIS_PERIOD_PROD_BRAND = 4
private const val REQ_SALES_ANALYSIS_PERIOD_PROD = 5

/**
 * These keys are written by newInstance and read back by the getters below.
 */
private const val ARG_REPORT_TYPE = "ARG_REPORT_TYPE"
private const val ARG_TITLE = "ARG_TITLE"
private const val ARG_IS_MAIN = "ARG_IS_MAIN"
private const val ARG_SALES_ANALYSIS_MAIN_FILTER = "ARG_SALES_ANALYSIS_MAIN_FILTER"
private const val ARG_SORTING = "ARG_SORTING"
private const val ARG_DEST_TITLE_TEXT = "ARG_DEST_TITLE_TEXT"
private const val ARG_DEST_HEADER_TEXT = "ARG_DEST_HEADER_TEXT"
private const val ARG_DEST_HEADER_SUB_TEXT = "ARG_DEST_HEADER_SUB_TEXT"

/**
 * This key holds the saved menu rows across recreation.
 */
private const val SS_SALES_ANALYSIS_BOTTOM_SHEET = "SS_SALES_ANALYSIS_BOTTOM_SHEET"

class SalesAnalysisPeriodBottomSheetFragment: BaseBottomSheetDialogFragment() {

    //<editor-fold desc="Bundle Fun">

    private val reportType: SalesAnalysis.ReportType.Type?
        get() {
            // The report type is worked out again from the arguments on every read, by mapping the
            // stored id through ReportType.fromId.
            val reportTypeId: Int? = arguments?.getIntOrNull(ARG_REPORT_TYPE)
            return SalesAnalysis.ReportType.fromId(reportTypeId)
        }

    /**
     * The title falls back to an empty string when there are no arguments or no title in them.
     */
    private val title: String
        get() =
            arguments?.let { arg ->
                arg.getString(ARG_TITLE)?.let { it }
            } ?: ""

    /**
     * When arguments exist but the key is missing, getBoolean returns false. The default of true
     * applies only when there are no arguments at all.
     */
    private val isMain: Boolean
        get() =
            arguments?.let { arg ->
                arg.getBoolean(ARG_IS_MAIN)
            } ?: true

    /**
     * When the filter is missing, an empty SalesAnalysisMainFilter is used, so callers never get
     * null.
     */
    private val mainFilter: SalesAnalysisMainFilter
        get() =
            arguments?.let { arg ->
                arg.getParcelable<SalesAnalysisMainFilter>(ARG_SALES_ANALYSIS_MAIN_FILTER)
                    ?.let { it }
            } ?: SalesAnalysisMainFilter()

    /**
     * newInstance always puts this key, even when its value is null, so the result can be null
     * even though the key is present.
     */
    private val sorting: ArrayList<SalesAnalysisSortingModel>?
        get() =
            arguments?.let { arg ->
                when {
                    arg.containsKey(ARG_SORTING) -> arg?.getParcelableArrayList(ARG_SORTING)
                    else -> null
                }
            }

    private val destTitleText: String?
        get() =
            arguments?.let { arg ->
                arg.getString(ARG_DEST_TITLE_TEXT)?.let { it }
            }

    private val destHeaderText: String?
        get() =
            arguments?.let { arg ->
                arg.getString(ARG_DEST_HEADER_TEXT)?.let { it }
            }

    private val destHeaderSubText: String?
        get() =
            arguments?.let { arg ->
                arg.getString(ARG_DEST_HEADER_SUB_TEXT)?.let { it }
            }

    /**
     * The sub-header passed to the product-level destinations. It is empty when the current report
     * is YEARLY, MONTHLY or DAILY. For any other type, including an unknown or null type, it is
     * the destHeaderSubText that was passed in.
     */
    private val headerSubTextByReport: String?
        get() {
            return when(reportType) {
                Type.YEARLY,
                Type.MONTHLY,
                Type.DAILY -> {
                    ""
                }
                else -> {
                    destHeaderSubText
                }
            }
        }
    //</editor-fold>

    //<editor-fold desc="Global Var">
    private var mSalesAnalysisBottomSheet: ArrayList<SalesAnalysisBottomSheetModel> = ArrayList()
    //</editor-fold>

    //<editor-fold desc="Override Object">
    override fun initial() {
        // The list has to be filled before setAdapter runs, so that the first bind shows every
        // row.
        initialData()
        setAdapter()
        requireView().findViewById<XTextView>(R.id.textView_Title)?.let { it.text = title }
    }

    override fun setWidgetEvent() {
    }

    override fun setDialogView(inflater: LayoutInflater, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bottom_sheet_sales_analysis,
            view?.findViewById<ConstraintLayout>(R.id.constraint_RootLayout))

    override fun onRestoreState(ss: Bundle?) {
        super.onRestoreState(ss)
        // The saved list is used only when its key is present and not null. Otherwise the list is
        // reset to empty, and setAdapter then pushes whichever list results into an existing
        // adapter.
        mSalesAnalysisBottomSheet = (if (ss != null && ss.containsKey(SS_SALES_ANALYSIS_BOTTOM_SHEET) && ss?.get(SS_SALES_ANALYSIS_BOTTOM_SHEET) != null)
            ss?.getParcelableArrayList<SalesAnalysisBottomSheetModel>(SS_SALES_ANALYSIS_BOTTOM_SHEET) else null) ?: arrayListOf()
        setAdapter()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The current menu rows are stored so that they outlast recreation. This works because
        // SalesAnalysisBottomSheetModel is Parcelable.
        outState.putParcelableArrayList(
            SS_SALES_ANALYSIS_BOTTOM_SHEET,
            mSalesAnalysisBottomSheet
        )
    }
    //</editor-fold>

    //<editor-fold desc="Function">
    companion object {
        /**
         * Builds the fragment and stores every parameter in its arguments. sorting, destHeaderText
         * and destHeaderSubText default to null, and the getters turn missing or null values into
         * their own defaults.
         */
        fun newInstance(title: String?,
            reportType: Int?,
            isMain: Boolean,
            mainFilter: SalesAnalysisMainFilter,
            sorting: ArrayList<SalesAnalysisSortingModel>? = null,
            destTitleText: String?,
            destHeaderText: String? = null,
            destHeaderSubText: String? = null) = SalesAnalysisPeriodBottomSheetFragment().apply {
            this.arguments = Bundle().apply {
                putString(ARG_TITLE, title)
                putInt(ARG_REPORT_TYPE, reportType)
                putBoolean(ARG_IS_MAIN, isMain)
                putParcelable(ARG_SALES_ANALYSIS_MAIN_FILTER, mainFilter)
                putString(ARG_DEST_TITLE_TEXT, destTitleText)
                putString(ARG_DEST_HEADER_TEXT, destHeaderText)
                putString(ARG_DEST_HEADER_SUB_TEXT, destHeaderSubText)
                putParcelableArrayList(ARG_SORTING, sorting)
            }
        }
    }

    private fun initialData() {
        // The next time level comes first: YEARLY adds MONTHLY, MONTHLY adds DAILY, and DAILY or
        // any other type adds nothing. The four product levels are always added after it. For
        // example, YEARLY gives five rows, MONTHLY, PROD_TYPE, PROD_GROUP, PROD_BRAND and PROD,
        // while DAILY gives only the four product rows.
        val menuTypes: MutableList<Type> = mutableListOf<Type>().apply {
            when(reportType) {
                Type.YEARLY -> this.add(Type.MONTHLY)
                Type.MONTHLY -> this.add(Type.DAILY)
                Type.DAILY -> null
                else -> null
            }
            addAll(
                listOf(Type.PROD_TYPE,
                    Type.PROD_GROUP,
                    Type.PROD_BRAND,
                    Type.PROD)
            )
        }
        // Each type becomes one row holding its id and the text from getText(context).
        // isVisibility keeps its default of true.
        menuTypes?.forEach{
            mSalesAnalysisBottomSheet?.add(
                SalesAnalysisBottomSheetModel().apply {
                    this.id = it?.id
                    this.text = it?.getText(context)
                }
            )
        }
    }

    /**
     * Finds the tapped row's destination by its id. MONTHLY and DAILY pass the text of the current
     * report type along with destHeaderText. The four product levels pass destTitleText,
     * destHeaderText and headerSubTextByReport. Every branch needs the fragment to be attached,
     * because context!! throws when it is null.
     */
    private fun onItemClick(data: SalesAnalysisBottomSheetModel?) {

        // A null item or an id that matches no branch starts nothing, but the sheet is still
        // dismissed below.
        when(data?.id ) {
            Type.MONTHLY.id -> {
                start(
                    SalesAnalysisPeriodMonthlyActivity.newInstance(context!!, mainFilter, sorting,
                        isMain, reportType?.getText(context), destHeaderText),
                    this,
                    REQ_SALES_ANALYSIS_PERIOD_MONTHLY
                )
            }
            Type.DAILY.id -> {
                start(
                    SalesAnalysisPeriodDailyActivity.newInstance(context!!, mainFilter, sorting,
                        isMain, reportType?.getText(context), destHeaderText),
                    this,
                    REQ_SALES_ANALYSIS_PERIOD_DAILY
                )
            }
            Type.PROD_TYPE.id -> {
                start(
                    SalesAnalysisPeriodProdTypeActivity.newInstance(context!!, mainFilter, sorting,
                        isMain, destTitleText, destHeaderText,
                        headerSubTextByReport),
                    this,
                    REQ_SALES_ANALYSIS_PERIOD_PROD_TYPE
                )
            }
            Type.PROD_GROUP.id -> {
                start(
                    SalesAnalysisPeriodProdGroupActivity.newInstance(context!!, mainFilter, sorting,
                        isMain, destTitleText, destHeaderText,
                        headerSubTextByReport),
                    this,
                    REQ_SALES_ANALYSIS_PERIOD_PROD_GROUP
                )
            }
            Type.PROD_BRAND.id -> {
                start(
                    SalesAnalysisPeriodProdBrandActivity.newInstance(context!!, mainFilter, sorting,
                        isMain, destTitleText, destHeaderText,
                        headerSubTextByReport),
                    this,
                    REQ_SALES_ANALYSIS_PERIOD_PROD_BRAND
                )
            }
            Type.PROD.id -> {
                start(
                    SalesAnalysisPeriodProdActivity.newInstance(context!!, mainFilter, sorting,
                        isMain, destTitleText, destHeaderText,
                        headerSubTextByReport),
                    this,
                    REQ_SALES_ANALYSIS_PERIOD_PROD
                )
            }
        }


        // The sheet closes after every tap, whether or not an activity was started.
        dismiss()
    }

    /**
     * The first call sets a vertical linear layout and creates the adapter, whose item clicks go
     * to onItemClick. Later calls, such as the one from onRestoreState, reuse that adapter, give
     * it the current list and refresh it. requireView throws if the view has not been created yet.
     */
    private fun setAdapter() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).setLinearVertical(context)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                SalesAnalysisBottomSheetAdapter(mSalesAnalysisBottomSheet).apply {
                    setOnItemClickListener { _, item ->
                        onItemClick(item)
                    }
                }
        }
        else (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? SalesAnalysisBottomSheetAdapter)?.apply {
                data = mSalesAnalysisBottomSheet
                notifyDataSetChanged()
            }
    }

    //</editor-fold>

}
