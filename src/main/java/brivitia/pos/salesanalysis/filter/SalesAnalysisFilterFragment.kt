/*
 * Drives a sales-analysis filter panel. It shows only the date and product sections that the
 * report type, activity type and main flag in its arguments call for, and it keeps the picked
 * product types, groups, brands, products and sort order in nullable lists. Lookup and sorting
 * screens are started with request codes, and their results come back through onActivityResult
 * into those lists and their text fields. On search, setFilter turns the lists, the period
 * dropdown, the date pickers and the quick-pick buttons into tagged FilterModel items, which go
 * with the sort order to the host's listener. onResumeFilter reverses that mapping, so the tags
 * and the date pattern must agree in both directions, while the main filter from
 * onResumeMainFilter anchors the quick-pick date ranges.
 */
package brivitia.pos.salesanalysis.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.FilterModel
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.XButtonType
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.common.widget.datetype.DateType
import brivitia.common.widget.datetype.getDate
import brivitia.common.widget.datetype.getText
import brivitia.master.lookup.LookupMasterBrandIdActivity
import brivitia.master.lookup.LookupMasterProdGrpIdActivity
import brivitia.master.lookup.LookupMasterProdIdActivity
import brivitia.master.lookup.LookupMasterProdTypeIdActivity
import brivitia.masterapi.lookup.LookupMasterBrandIdModel
import brivitia.masterapi.lookup.LookupMasterProdGrpIdModel
import brivitia.masterapi.lookup.LookupMasterProdIdModel
import brivitia.masterapi.lookup.LookupMasterProdTypIdModel
import brivitia.pos.R
import brivitia.pos.salesanalysis.SalesAnalysis
import brivitia.pos.salesanalysis.SalesAnalysisMainFilter
import brivitia.pos.salesanalysis.SalesAnalysisSortingActivity
import brivitia.pos.salesanalysis.sortingtype.SalesAnalysisSortingModel

/**
 * Saved-state keys. onSaveInstanceState and onRestoreInstanceState write the same text inline, so
 * a key changed here must be changed there too.
 */
private const val SS_SALES_ANALYSIS_MAIN_FILTER = "SS_SALES_ANALYSIS_MAIN_FILTER"
private const val SS_PROD_TYP_IDS = "SS_PROD_TYP_IDS"
private const val SS_PROD_GRP_IDS = "SS_PROD_GRP_IDS"
private const val SS_BRAND_IDS = "SS_BRAND_IDS"
private const val SS_PROD_IDS = "SS_PROD_IDS"
private const val SS_SORTING_SEQUENCE_DISPLAYS = "SS_SORTING_SEQUENCE_DISPLAYS"

/* argument */
private const val ARG_ACTIVITY_TYPE = "ARG_ACTIVITY_TYPE"
/**
 * Argument keys. newInstance and the getters spell these names inline, so both places must keep
 * the same text.
 */
private const val ARG_REPORT_TYPE = "ARG_REPORT_TYPE"
private const val ARG_IS_MAIN = "ARG_IS_MAIN"

/* request code */
private const val REQ_LOOKUP_MASTER_PROD_TYPE_ID = 0
/**
 * These codes, together with the product-type code 0 above, tell onActivityResult which selection
 * a returned result replaces, so every code must stay distinct.
 */
private const val REQ_LOOKUP_MASTER_PROD_GRP_ID = 1
private const val REQ_LOOKUP_MASTER_BRAND_ID = 2
private const val REQ_LOOKUP_MASTER_PROD_ID = 3
private const val REQ_SORTING_SEQUENCE_DISPLAYS = 4

/**
 * Implements the two resume listeners so other code can push the main filter and the sort order
 * into this panel.
 */
class SalesAnalysisFilterFragment : BaseFilterFragment(), SalesAnalysisMainFilterFragmentListener,
    SalesAnalysisSortingFragmentListener {

    companion object {
        /**
         * Tags that mark what kind of value each FilterModel item holds. setFilter writes them and
         * onResumeFilter switches on them to rebuild the panel.
         */
        const val TAG_PROD_TYP_ID = "TAG_PROD_TYP_ID"
        const val TAG_PROD_GRP_ID = "TAG_PROD_GRP_ID"
        const val TAG_BRAND_ID = "TAG_BRAND_ID"
        const val TAG_PROD_ID = "TAG_PROD_ID"

        /**
         * TAG_PERIOD_TYPE holds the period button, the dropdown preset and its dates. The day,
         * month and year tags each hold a quick-pick button. TAG_DATE_BEGIN_END holds a manually
         * entered date range.
         */
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_PERIOD_DAY = "TAG_PERIOD_DAY"
        const val TAG_PERIOD_MONTH = "TAG_PERIOD_MONTH"
        const val TAG_PERIOD_YEAR = "TAG_PERIOD_YEAR"
        const val TAG_DATE_BEGIN_END = "TAG_DATE_BEGIN_END"

        /**
         * The three values put in here later decide, in prepareFilterUI, which sections of the
         * panel are shown.
         */
        fun newInstance(reportType: Int, isMain: Boolean, activityType: Int) =
            SalesAnalysisFilterFragment().apply {
                arguments = Bundle()
                arguments?.putInt("ARG_REPORT_TYPE", reportType)
                arguments?.putBoolean("ARG_IS_MAIN", isMain)
                arguments?.putInt("ARG_ACTIVITY_TYPE", activityType)
            }
    }

    /**
     * Ids for the period buttons. The click listener and onResumeFilter map each id to the
     * dropdown builder for that period, and setFilter stores the selected id in the
     * TAG_PERIOD_TYPE item.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3),
    }

    /**
     * Selected lookup rows. Null means nothing has been set yet; an empty list means the selection
     * was cleared or came back empty. Both cases show blank text and add no filter items.
     */
    private var mProdTypIds: ArrayList<LookupMasterProdTypIdModel.Response>? = null
    private var mProdGrpIds: ArrayList<LookupMasterProdGrpIdModel.Response>? = null
    private var mBrandIds: ArrayList<LookupMasterBrandIdModel.Response>? = null
    private var mProdIds: ArrayList<LookupMasterProdIdModel.Response>? = null
    /**
     * Sort order shown in the order-by field and passed along on search. clearUI leaves it
     * untouched.
     */
    private var mSortingSequenceDisplays: ArrayList<SalesAnalysisSortingModel>? = null
    /**
     * Holds the host activity when it implements SalesAnalysisFilterListener, and null otherwise.
     * When it is null, the clear, close and search callbacks are skipped.
     */
    private var salesAnalysisFilterListener: SalesAnalysisFilterListener? = null

    /**
     * Main filter whose period begin and end dates are the base for the year, month and day
     * quick-pick ranges built in setFilter.
     */
    private var mSalesAnalysisMainFilter = SalesAnalysisMainFilter()


    /**
     * Handles the brand lookup result. With no intent or no selected extra, the list becomes null.
     * If the extra cannot be read as a parcelable list, the list becomes empty. The text field is
     * then refreshed.
     */
    private fun bindDataLookupBrandId(data: Intent?) {
        mBrandIds =
            if (data != null && data?.extras?.get("EXT_DATA_SELECTED") != null) data.getParcelableArrayListExtra(
                "EXT_DATA_SELECTED"
            ) ?: arrayListOf() else null
        setLookupBrandId()
    }

    /**
     * Uses the same null and empty rules as bindDataLookupBrandId, for product groups.
     */
    private fun bindDataLookupProdGrpId(data: Intent?) {
        mProdGrpIds =
            if (data != null && data?.extras?.get("EXT_DATA_SELECTED") != null) data.getParcelableArrayListExtra(
                "EXT_DATA_SELECTED"
            ) ?: arrayListOf() else null
        setLookupProdGrpId()
    }

    /**
     * Uses the same null and empty rules as bindDataLookupBrandId, for products.
     */
    private fun bindDataLookupProdId(data: Intent?) {
        mProdIds =
            if (data != null && data?.extras?.get("EXT_DATA_SELECTED") != null) data.getParcelableArrayListExtra(
                "EXT_DATA_SELECTED"
            ) ?: arrayListOf() else null
        setLookupProdId()
    }

    /**
     * Uses the same null and empty rules as bindDataLookupBrandId, for product types.
     */
    private fun bindDataLookupProdTypId(data: Intent?) {
        mProdTypIds =
            if (data != null && data?.extras?.get("EXT_DATA_SELECTED") != null) data.getParcelableArrayListExtra(
                "EXT_DATA_SELECTED"
            ) ?: arrayListOf() else null
        setLookupProdTypeId()
    }

    /**
     * Uses the same rules for the sort order, read from its own extra key, then shows it in the
     * order-by field.
     */
    private fun bindDataSortingSequenceDisplays(data: Intent?) {
        mSortingSequenceDisplays =
            if (data != null && data?.extras?.get("EXT_SORTING_SEQUENCE_DISPLAYS") != null) data.getParcelableArrayListExtra(
                "EXT_SORTING_SEQUENCE_DISPLAYS"
            ) ?: arrayListOf() else null
        setSortingSequenceDisplays()
    }

    /**
     * Resets the panel by clearing the period buttons, the dropdown and both dates. Each lookup
     * list is emptied in place, so a null list stays null. The sort order is kept.
     */
    private fun clearUI() {
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodDay).clearSelected()
        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodMonth).clearSelected()
        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodYear).clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        // Each list is emptied before its text is refreshed, so the field then shows blank.
        mProdTypIds?.clear()
        setLookupProdTypeId()
        mProdGrpIds?.clear()
        setLookupProdGrpId()
        mBrandIds?.clear()
        setLookupBrandId()
        mProdIds?.clear()
        setLookupProdId()
    }

    private fun getActivityType(): Int? {
        return arguments?.getIntOrNull("ARG_ACTIVITY_TYPE")
    }

    /**
     * getBoolean gives false for a missing key, so null comes only from missing arguments. Callers
     * compare with true, which treats null as false.
     */
    private fun getIsMain(): Boolean? {
        return arguments?.getBoolean("ARG_IS_MAIN")
    }

    private fun getReportType(): Int? {
        return arguments?.getIntOrNull("ARG_REPORT_TYPE")
    }

    /**
     * Chooses which filter sections are visible. Each deeper report level shows its own lookup,
     * and on the main filter it also shows every level above it. For example, PROD_BRAND with
     * isMain false shows only the brand section, while with isMain true it shows product type,
     * group and brand.
     */
    private fun prepareFilterUI() {
        val isMain = getIsMain()
        val reportType = getReportType()
        val activityType = getActivityType()
        var isDay = false
        var isWeek = false
        var isMonth = false
        var isYear = false
        var isProdTyp = false
        var isProdGrp = false
        var isBrand = false
        var isProd = false
        // Activity type 0 shows the date period and range sections on the main filter only
        if (activityType == 0) {
            isWeek = isMain == true
            isDay = isMain == true
            when (SalesAnalysis.ReportType.fromId(reportType)) {
                SalesAnalysis.ReportType.Type.PROD_TYPE -> {
                    isProdTyp = true
                }
                SalesAnalysis.ReportType.Type.PROD_GROUP -> {
                    isProdTyp = isMain == true
                    isProdGrp = true
                }
                SalesAnalysis.ReportType.Type.PROD_BRAND -> {
                    isProdTyp = isMain == true
                    isProdGrp = isMain == true
                    isBrand = true
                }
                SalesAnalysis.ReportType.Type.PROD -> {
                    isProdTyp = isMain == true
                    isProdGrp = isMain == true
                    isBrand = isMain == true
                    isProd = true
                }
                else -> {}
            }
        } else {
            // Any other activity type, null included, shows the month or year quick-pick section
            // for monthly or yearly reports instead of the period and range sections.
            when (SalesAnalysis.ReportType.fromId(reportType)) {
                SalesAnalysis.ReportType.Type.MONTHLY -> {
                    isMonth = true
                }
                SalesAnalysis.ReportType.Type.YEARLY -> {
                    isYear = true
                }
                SalesAnalysis.ReportType.Type.PROD_TYPE -> {
                    isProdTyp = true
                }
                SalesAnalysis.ReportType.Type.PROD_GROUP -> {
                    isProdTyp = isMain == true
                    isProdGrp = true
                }
                SalesAnalysis.ReportType.Type.PROD_BRAND -> {
                    isProdTyp = isMain == true
                    isProdGrp = isMain == true
                    isBrand = true
                }
                SalesAnalysis.ReportType.Type.PROD -> {
                    isProdTyp = isMain == true
                    isProdGrp = isMain == true
                    isBrand = isMain == true
                    isProd = true
                }
                else -> {}
            }
        }
        // isDay controls the period section and isWeek the date-range section. In the
        // activity-type-0 branch both follow isMain together.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_DatePeriod)?.visibility =
            if (isDay) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange)?.visibility =
            if (isWeek) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_DatePeriodYear)?.visibility =
            if (isYear) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_DatePeriodMonth)?.visibility =
            if (isMonth) View.VISIBLE else View.GONE
        // The day quick-pick section is hidden in every case, whatever the report type.
        requireView().findViewById<ConstraintLayout>(R.id.constraint_DatePeriodDay)?.visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ProductType)?.visibility =
            if (isProdTyp) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_ProductGroup)?.visibility =
            if (isProdGrp) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Brand)?.visibility =
            if (isBrand) View.VISIBLE else View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.constraint_Product)?.visibility =
            if (isProd) View.VISIBLE else View.GONE
    }

    /**
     * Fills both date pickers from a DateType id. When no DateType is found for the id, both
     * pickers are set to null.
     */
    private fun setDateDropDwnPeriod(integer: Int?) {
        val dateType = DateType.fromId(integer)
        val dates = dateType?.getDate()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = dates?.getOrNull(0)
        // The end date falls back to the begin date when getDate returns no second date, so a
        // one-element list puts the same date in both pickers.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date =
            if (dates != null && dates?.getOrNull(1) != null) dates?.getOrNull(1) else dates?.getOrNull(
                0
            )
    }

    /**
     * Offers the day presets and selects today as the default. The dropdown value listener
     * registered in setWidgetEvent turns a selection into dates.
     */
    private fun setDropDownDay() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.TODAY.id, DateType.Type.TODAY.getText(dropdown.context))
        dropdown?.addItem(
            DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(dropdown.context)
        )
        dropdown?.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
    }

    /**
     * Offers the month presets with this month as the default, in the same way as setDropDownDay.
     */
    private fun setDropDownMonth() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(
            DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(dropdown.context)
        )
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
    }

    /**
     * Offers the week presets with this week as the default.
     */
    private fun setDropDownWeek() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(
            DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(dropdown.context)
        )
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
    }

    /**
     * Offers the year presets with this year as the default.
     */
    private fun setDropDownYear() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(
            DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(dropdown.context)
        )
        dropdown?.addItem(
            DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(dropdown.context)
        )
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
    }

    /**
     * Rebuilds the filter items from scratch. It adds the lookup selections first, then either the
     * period preset or the manual date range, then any selected year, month or day quick-pick.
     * onResumeFilter reads these same tags back.
     */
    private fun setFilter() {
        filter?.items?.clear()

        // Each selected row becomes one item that carries its id and name under its tag.
        mProdTypIds?.forEach {
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.id = it.prodTypId
                fItem.text = it.prodTypName
                fItem.tag = TAG_PROD_TYP_ID
                add(fItem)
            }
        }

        mProdGrpIds?.forEach {
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.id = it.prodGrpId
                fItem.text = it.prodGrpName
                fItem.tag = TAG_PROD_GRP_ID
                add(fItem)
            }
        }

        mBrandIds?.forEach {
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.id = it.brandId
                fItem.text = it.brandName
                fItem.tag = TAG_BRAND_ID
                add(fItem)
            }
        }

        mProdIds?.forEach {
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.id = it.prodId
                fItem.text = it.prodName
                fItem.tag = TAG_PROD_ID
                add(fItem)
            }
        }

        // A chosen dropdown preset takes priority. Its item stores the period button id, the
        // dropdown value as text, and the begin and end dates in the pattern that onResumeFilter
        // parses.
        if (requireView().findViewById<XDropdown>(R.id.dropdown_Period).value != null) {
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.id = requireView().findViewById<XButtonType>(R.id.buttonType_Period).selected?.id
                // onResumeFilter reads this text back with toIntOrNull to select the dropdown
                // item, so it is treated as a number there.
                fItem.text =
                    requireView().findViewById<XDropdown>(R.id.dropdown_Period).value.toString()
                fItem.tag = TAG_PERIOD_TYPE
                // When formatting yields null, an empty string is added instead. This keeps the
                // begin date at index 0 and the end date at index 1.
                fItem.values?.add(
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                        ?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty()
                )
                fItem.values?.add(
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
                        ?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty()
                )
                // Flagged as not visible, the same as the manual date-range item below.
                fItem.isVisibility = false
                add(fItem)
            }
        } else {
            // Without a preset, a manual range is recorded only when the range section is shown.
            // Its id is null, its text is empty, and its values are the two dates.
            if (requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange).visibility == View.VISIBLE) {
                filter?.items?.run {
                    val fItem = FilterModel.Item()
                    fItem.id = null
                    fItem.text = ""
                    fItem.tag = TAG_DATE_BEGIN_END
                    fItem.values?.add(
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                            ?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty()
                    )
                    fItem.values?.add(
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
                            ?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty()
                    )
                    fItem.isVisibility = false
                    add(fItem)
                }
            }
        }


        // The base dates for the quick-pick ranges come from the main filter, not from the
        // pickers. They are parsed with the same pattern used to store them.
        val beginDate = mSalesAnalysisMainFilter.datePeriodBegin.toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val endDate = mSalesAnalysisMainFilter.datePeriodEnd.toDateFormat("yyyy-MM-dd'T'HH:mm:ss")

        // Each selected quick-pick button adds an item whose dates DateType computes from that
        // base range. With no selection, nothing is added. context!! throws if the fragment is
        // detached.
        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodYear).selected?.run {
            val dateType = DateType.fromId(id)
            val dates = dateType?.getDate(beginDate, endDate)
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.text = dateType?.getText(context!!)
                fItem.id = id
                fItem.tag = TAG_PERIOD_YEAR
                fItem.values?.add(dates?.getOrNull(0).toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                fItem.values?.add(dates?.getOrNull(1).toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                add(fItem)
            }
        }

        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodMonth).selected?.run {
            val dateType = DateType.fromId(id)
            val dates = dateType?.getDate(beginDate, endDate)
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.text = dateType?.getText(context!!)
                fItem.id = id
                fItem.tag = TAG_PERIOD_MONTH
                fItem.values?.add(dates?.getOrNull(0).toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                fItem.values?.add(dates?.getOrNull(1).toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                add(fItem)
            }
        }

        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodDay).selected?.run {
            val dateType = DateType.fromId(id)
            val dates = dateType?.getDate(beginDate, endDate)
            filter?.items?.run {
                val fItem = FilterModel.Item()
                fItem.text = dateType?.getText(context!!)
                fItem.id = id
                fItem.tag = TAG_PERIOD_DAY
                fItem.values?.add(dates?.getOrNull(0).toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                fItem.values?.add(dates?.getOrNull(1).toStringFormat("yyyy-MM-dd'T'HH:mm:ss").orEmpty())
                add(fItem)
            }
        }
    }

    /**
     * Shows brand names joined with commas. A null list gives blank text, and a null name appears
     * as the text null through the string template.
     */
    private fun setLookupBrandId() {
        requireView().findViewById<XInputText>(R.id.inputText_Brand)?.setText(
            mBrandIds?.joinToString(",") {
                "${it.brandName}"
            } ?: ""
        )
    }

    /**
     * Uses the same joining and null rules, for product group names.
     */
    private fun setLookupProdGrpId() {
        requireView().findViewById<XInputText>(R.id.inputText_ProductGroup)?.setText(
            mProdGrpIds?.joinToString(",") {
                "${it.prodGrpName}"
            } ?: ""
        )
    }

    /**
     * Uses the same joining and null rules, for product names.
     */
    private fun setLookupProdId() {
        requireView().findViewById<XInputText>(R.id.inputText_Product)?.setText(
            mProdIds?.joinToString(",") {
                "${it.prodName}"
            } ?: ""
        )
    }

    /**
     * Uses the same joining and null rules, for product type names.
     */
    private fun setLookupProdTypeId() {
        requireView().findViewById<XInputText>(R.id.inputText_ProductType)?.setText(
            mProdTypIds?.joinToString(",") {
                "${it.prodTypName}"
            } ?: ""
        )
    }

    /**
     * Shows the sort order by each entry's sortByIdText, with the same null rules.
     */
    private fun setSortingSequenceDisplays() {
        requireView().findViewById<XInputText>(R.id.inputText_OrderBy)?.setText(
            mSortingSequenceDisplays?.joinToString(",") {
                "${it.sortByIdText}"
            } ?: ""
        )
    }

    /**
     * Supplies the panel layout whose views every method here looks up by id.
     */
    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_sales_analysis_filter, container, false)
    }

    /**
     * Fills the fixed button sets after the base setup. The year and month buttons offer only
     * previous and rolling ranges, not the current period. Each !! throws if that button is
     * missing from the layout.
     */
    override fun initial() {
        super.initial()

        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
            addItem(PeriodType.DAY.id, getString(R.string.day))
            addItem(PeriodType.WEEK.id, getString(R.string.week))
            addItem(PeriodType.MONTH.id, getString(R.string.month))
            addItem(PeriodType.YEAR.id, getString(R.string.year))
        }!!.setOrNotifyAdapter()

        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodYear)?.apply {
            addItem(DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(context))
            addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(context))
        }!!.setOrNotifyAdapter()

        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodMonth)?.apply {
            addItem(DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(context))
            addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(context))
        }!!.setOrNotifyAdapter()

        requireView().findViewById<XButtonType>(R.id.buttonType_PeriodDay)?.apply {
            addItem(DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(context))
            addItem(DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(context))
            addItem(DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(context))
            addItem(DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(context))
        }!!.setOrNotifyAdapter()
    }

    /**
     * Cancelled or failed results are dropped, so the earlier selection stays. Otherwise the
     * request code picks which list to replace.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQ_LOOKUP_MASTER_PROD_TYPE_ID -> {
                bindDataLookupProdTypId(data)
            }
            REQ_LOOKUP_MASTER_PROD_GRP_ID -> {
                bindDataLookupProdGrpId(data)
            }
            REQ_LOOKUP_MASTER_BRAND_ID -> {
                bindDataLookupBrandId(data)
            }
            REQ_LOOKUP_MASTER_PROD_ID -> {
                bindDataLookupProdId(data)
            }
            REQ_SORTING_SEQUENCE_DISPLAYS -> {
                bindDataSortingSequenceDisplays(data)
            }
        }
    }

    /**
     * If the host activity does not implement SalesAnalysisFilterListener, the cast fails, the
     * exception is swallowed and the listener stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            salesAnalysisFilterListener = activity as SalesAnalysisFilterListener
        } catch (ignore: Exception) {
        }
    }

    /**
     * Clears the local state before telling the host.
     */
    override fun onClearClick() {
        clearUI()
        salesAnalysisFilterListener?.onSalesAnalysisFilterClearClick()
    }

    override fun onCloseClick() {
        salesAnalysisFilterListener?.onSalesAnalysisFilterCloseClick()
    }

    /**
     * Each list is taken from saved state only when its key holds a value, and is null otherwise.
     * A missing main filter falls back to a new default one.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        mProdTypIds = if (savedInstanceState != null && savedInstanceState?.get(
                "SS_PROD_TYP_IDS"
            ) != null
        ) savedInstanceState?.getParcelableArrayList("SS_PROD_TYP_IDS") else null
        mProdGrpIds = if (savedInstanceState != null && savedInstanceState?.get(
                "SS_PROD_GRP_IDS"
            ) != null
        ) savedInstanceState?.getParcelableArrayList("SS_PROD_GRP_IDS") else null
        mBrandIds = if (savedInstanceState != null && savedInstanceState?.get(
                "SS_BRAND_IDS"
            ) != null
        ) savedInstanceState?.getParcelableArrayList("SS_BRAND_IDS") else null
        mProdIds = if (savedInstanceState != null && savedInstanceState?.get(
                "SS_PROD_IDS"
            ) != null
        ) savedInstanceState?.getParcelableArrayList("SS_PROD_IDS") else null
        mSortingSequenceDisplays = if (savedInstanceState != null && savedInstanceState?.get(
                "SS_SORTING_SEQUENCE_DISPLAYS"
            ) != null
        ) savedInstanceState?.getParcelableArrayList("SS_SORTING_SEQUENCE_DISPLAYS") else null
        mSalesAnalysisMainFilter = savedInstanceState?.getParcelable("SS_SALES_ANALYSIS_MAIN_FILTER") ?: SalesAnalysisMainFilter()
    }

    /**
     * Rebuilds the panel from a FilterModel. The lists are emptied first rather than replaced, and
     * a null list is created when its first matching item arrives. So a filter with no product
     * items leaves each list empty, or null if it was null.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        mProdTypIds?.clear()
        mProdGrpIds?.clear()
        mBrandIds?.clear()
        mProdIds?.clear()

        var isDay = false
        var isMonth = false
        var isYear = false

        // Items with any other tag are ignored.
        filter?.items?.forEach { item ->
            when (item.tag) {
                TAG_PROD_TYP_ID -> {
                    // A list that is still null is created when its first tagged item arrives.
                    (mProdTypIds ?: arrayListOf<LookupMasterProdTypIdModel.Response>().also { mProdTypIds = it }).run {
                        val model = LookupMasterProdTypIdModel.Response()
                        model.prodTypId = item.id
                        model.prodTypName = item.text
                        add(model)
                    }
                }
                TAG_PROD_GRP_ID -> {
                    (mProdGrpIds ?: arrayListOf<LookupMasterProdGrpIdModel.Response>().also { mProdGrpIds = it }).run {
                        val model = LookupMasterProdGrpIdModel.Response()
                        model.prodGrpId = item.id
                        model.prodGrpName = item.text
                        add(model)
                    }
                }
                TAG_BRAND_ID -> {
                    (mBrandIds ?: arrayListOf<LookupMasterBrandIdModel.Response>().also { mBrandIds = it }).run {
                        val model = LookupMasterBrandIdModel.Response()
                        model.brandId = item.id
                        model.brandName = item.text
                        add(model)
                    }
                }
                TAG_PROD_ID -> {
                    (mProdIds ?: arrayListOf<LookupMasterProdIdModel.Response>().also { mProdIds = it }).run {
                        val model = LookupMasterProdIdModel.Response()
                        model.prodId = item.id
                        model.prodName = item.text
                        add(model)
                    }
                }
                // Selects the period button and rebuilds its dropdown with a default preset. It
                // then selects the stored preset and writes the stored dates last, so they
                // override whatever the default set.
                TAG_PERIOD_TYPE -> {
                    requireView().findViewById<XButtonType>(R.id.buttonType_Period)
                        ?.setSingleSelected(item.id)
                    when (item.id) {
                        PeriodType.DAY.id -> {
                            setDropDownDay()
                        }
                        PeriodType.WEEK.id -> {
                            setDropDownWeek()
                        }
                        PeriodType.MONTH.id -> {
                            setDropDownMonth()
                        }
                        PeriodType.YEAR.id -> {
                            setDropDownYear()
                        }
                    }
                    requireView().findViewById<XDropdown>(R.id.dropdown_Period)
                        .selectedById(item.text?.toIntOrNull())
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date =
                        item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date =
                        item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                }
                // Quick-pick items only select their button and note that one was found. Buttons
                // with no item are cleared after the loop.
                TAG_PERIOD_DAY -> {
                    requireView().findViewById<XButtonType>(R.id.buttonType_PeriodDay)
                        .setSingleSelected(item.id)
                    isDay = true
                }
                TAG_PERIOD_MONTH -> {
                    requireView().findViewById<XButtonType>(R.id.buttonType_PeriodMonth)
                        .setSingleSelected(item.id)
                    isMonth = true
                }
                TAG_PERIOD_YEAR -> {
                    requireView().findViewById<XButtonType>(R.id.buttonType_PeriodYear)
                        .setSingleSelected(item.id)
                    isYear = true
                }
                // A manual range restores both dates and drops the period selection. This matches
                // setFilter, which writes this tag only when no preset is chosen.
                TAG_DATE_BEGIN_END -> {
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date =
                        item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date =
                        item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                    requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
                }
            }
        }

        // Clears the quick-pick buttons that the filter did not mention, so stale choices do not
        // carry into the next search.
        if (!isDay) {
            requireView().findViewById<XButtonType>(R.id.buttonType_PeriodDay).clearSelected()
        }

        if (!isMonth) {
            requireView().findViewById<XButtonType>(R.id.buttonType_PeriodMonth).clearSelected()
        }

        if (!isYear) {
            requireView().findViewById<XButtonType>(R.id.buttonType_PeriodYear).clearSelected()
        }

        // The text fields are refreshed after all items are read. The period button is not cleared
        // when neither a period item nor a range item is present.
        setLookupProdTypeId()
        setLookupProdGrpId()
        setLookupBrandId()
        setLookupProdId()

    }

    /**
     * Stored for the quick-pick base dates in setFilter and for saved state.
     */
    override fun onResumeMainFilter(salesAnalysisMainFilter: SalesAnalysisMainFilter) {
        mSalesAnalysisMainFilter = salesAnalysisMainFilter
    }

    /**
     * Takes the list reference as given and refreshes the order-by text. Null shows blank.
     */
    override fun onResumeSorting(sorting: ArrayList<SalesAnalysisSortingModel>?) {
        mSortingSequenceDisplays = sorting
        setSortingSequenceDisplays()
    }

    /**
     * Null lists are saved as null, and the key checks in onRestoreInstanceState bring them back
     * as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_PROD_TYP_IDS", mProdTypIds)
        outState.putParcelableArrayList("SS_PROD_GRP_IDS", mProdGrpIds)
        outState.putParcelableArrayList("SS_BRAND_IDS", mBrandIds)
        outState.putParcelableArrayList("SS_PROD_IDS", mProdIds)
        outState.putParcelableArrayList("SS_SORTING_SEQUENCE_DISPLAYS", mSortingSequenceDisplays)
        outState.putParcelable("SS_SALES_ANALYSIS_MAIN_FILTER", mSalesAnalysisMainFilter)
    }

    /**
     * setFilter must run first so that the items sent reflect the panel's current state.
     */
    override fun onSearchClick() {
        setFilter()
        salesAnalysisFilterListener?.onSalesAnalysisFilterSearchClick(
            filter, mSortingSequenceDisplays
        )
    }

    /**
     * Visibility is set before the listeners are attached. A manual date change bounds the other
     * picker and clears the period button and dropdown, because the dates no longer match a
     * preset.
     */
    override fun setWidgetEvent() {
        super.setWidgetEvent()

        prepareFilterUI()

        // The begin date becomes the end picker's minimum, so the end cannot be set earlier than
        // the begin.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
            .setOnDateChangeListener { date ->
                requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.run {
                    setMinDate(date)
                }
                requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
                requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
            }

        // The end date becomes the begin picker's maximum.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
            .setOnDateChangeListener { date ->
                requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.run {
                    setMaxDate(date)
                }
                requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
                requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
            }

        // Only a selection rebuilds the dropdown. Deselecting leaves its presets and dates as they
        // are.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.run {
            setOnItemClickListener { _, model, selected ->
                if (selected == true) {
                    when (model?.id) {
                        PeriodType.DAY.id -> {
                            setDropDownDay()
                        }
                        PeriodType.WEEK.id -> {
                            setDropDownWeek()
                        }
                        PeriodType.MONTH.id -> {
                            setDropDownMonth()
                        }
                        PeriodType.YEAR.id -> {
                            setDropDownYear()
                        }
                    }
                }
            }
        }

        // Each dropdown value change sends the chosen id to setDateDropDwnPeriod, which fills both
        // dates.
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)
            ?.setOnXDropdownValueChangedListener { item ->
                setDateDropDwnPeriod(item?.id)
            }

        // Each lookup field opens its lookup screen and passes the current selection. The result
        // returns through onActivityResult under the matching request code. context!! throws if
        // the fragment is detached.
        requireView().findViewById<XInputText>(R.id.inputText_ProductType)?.setOnXClickOnlyClickListener {
            LookupMasterProdTypeIdActivity.newInstance(context!!, mProdTypIds)
                .start(this@SalesAnalysisFilterFragment, REQ_LOOKUP_MASTER_PROD_TYPE_ID)
        }

        requireView().findViewById<XInputText>(R.id.inputText_ProductGroup)?.setOnXClickOnlyClickListener {
            LookupMasterProdGrpIdActivity.newInstance(context!!, mProdGrpIds)
                .start(this@SalesAnalysisFilterFragment, REQ_LOOKUP_MASTER_PROD_GRP_ID)
        }

        requireView().findViewById<XInputText>(R.id.inputText_Brand)?.setOnXClickOnlyClickListener {
            LookupMasterBrandIdActivity.newInstance(context!!, mBrandIds)
                .start(this@SalesAnalysisFilterFragment, REQ_LOOKUP_MASTER_BRAND_ID)
        }

        requireView().findViewById<XInputText>(R.id.inputText_Product)?.setOnXClickOnlyClickListener {
            LookupMasterProdIdActivity.newInstance(context!!, mProdIds)
                .start(this@SalesAnalysisFilterFragment, REQ_LOOKUP_MASTER_PROD_ID)
        }

        // The sort screen works the same way, and its list returns under its own extra key.
        requireView().findViewById<XInputText>(R.id.inputText_OrderBy)?.setOnXClickOnlyClickListener {
            SalesAnalysisSortingActivity.newInstance(context!!, mSortingSequenceDisplays)
                .start(this@SalesAnalysisFilterFragment, REQ_SORTING_SEQUENCE_DISPLAYS)
        }
    }
}
