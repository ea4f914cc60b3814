/*
 * Filter panel for the sales order set compare listing: the user picks either a preset period (a
 * period kind button plus a dropdown of ranges) or free begin and end dates, and any number of
 * statuses from a lookup screen. setFilter turns the widgets into FilterModel items tagged
 * TAG_PERIOD_TYPE, TAG_DATE_RANGE or TAG_STATUS, and onResumeFilter reads those same items back
 * into the widgets, so value positions and the date pattern must stay in step between the two.
 * Clear, close and search actions are forwarded to the host activity through
 * SalesOrderSetCompareListingFilterListener.
 */
package brivitia.salesordersetcompare.filter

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
import brivitia.salesorderapi.salesordersetcompare.lookup.LookupListingCfmTypModel
import brivitia.salesordersetcompare.R
import brivitia.salesordersetcompare.lookuplisting.ListCfmTypLookupMultiSelectedActivity

/**
 * Request code shared by the status lookup launch in setWidgetEvent and the check in
 * onActivityResult.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class SalesOrderSetCompareListingFilterFragment : BaseFilterFragment() {
    private var mSalesOrderSetCompareListingFilterListener: SalesOrderSetCompareListingFilterListener? = null
    /**
     * Statuses currently chosen, each keeping the status code and its display text; the list can
     * become null after a lookup result that has no selection extra.
     */
    private var mCfmTyp: ArrayList<LookupListingCfmTypModel.Response>? = ArrayList()

    /**
     * Takes the lookup result: a missing intent or a missing EXT_DATA_SELECTED extra leaves list
     * null, an extra that reads back as null becomes an empty list, and the status field text is
     * refreshed afterwards.
     */
    private fun bindDataListCfmTyp(data: Intent?) {
        var list: ArrayList<LookupListingCfmTypModel.Response>? = null
        if (data != null) {
            when (data != null) {
                true -> when (data.extras?.get("EXT_DATA_SELECTED") != null) {
                    true -> list = data.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>("EXT_DATA_SELECTED")
                            ?: ArrayList()
                    else -> null
                }
                else -> null
            }
        }

        mCfmTyp = list
        setTextLookupCfmTyp()
    }
    /**
     * Resets every widget and the status selection without touching filter; the stored filter only
     * changes on the next setFilter.
     */
    private fun clearUI() {
        requireView()?.findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
        requireView()?.findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        requireView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        requireView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    /**
     * Fills the date pickers from a preset id: the begin picker gets the first calendar from
     * getDate and the end picker the second, or the first again when only one comes back, so a
     * one-element result gives a single-day range; an id DateType doesn't know clears both
     * pickers.
     */
    private fun setDateDropDwnPeriod(integer: Int?) {
        val dateType = DateType.fromId(integer)
        val calendars = if (dateType != null) getDate(dateType) else null

        requireView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = calendars?.getOrNull(0)
        requireView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = when {
            calendars != null && (calendars?.getOrNull(1) != null) -> calendars?.getOrNull(1)
            calendars != null -> calendars?.getOrNull(0)
            else -> null
        }
    }

    /**
     * Clearing first keeps earlier presets from piling up when the period kind changes; the week,
     * month and year versions below follow the same pattern with their own presets and default
     * selection.
     */
    private fun setDropDownDay() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.TODAY.id, getText(DateType.Type.TODAY, dropdown.context))
        dropdown?.addItem(DateType.Type.YESTERDAY.id, getText(DateType.Type.YESTERDAY, dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_7_DAYS.id, getText(DateType.Type.LATEST_7_DAYS, dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_15_DAYS.id, getText(DateType.Type.LATEST_15_DAYS, dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_30_DAYS.id, getText(DateType.Type.LATEST_30_DAYS, dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
    }

    private fun setDropDownMonth() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.THIS_MONTH.id, getText(DateType.Type.THIS_MONTH, dropdown.context))
        dropdown?.addItem(DateType.Type.PREVIOUS_MONTH.id, getText(DateType.Type.PREVIOUS_MONTH, dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_3_MONTH.id, getText(DateType.Type.LATEST_3_MONTH, dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
    }

    private fun setDropDownWeek() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.THIS_WEEK.id, getText(DateType.Type.THIS_WEEK, dropdown.context))
        dropdown?.addItem(DateType.Type.PREVIOUS_WEEK.id, getText(DateType.Type.PREVIOUS_WEEK, dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_4_WEEK.id, getText(DateType.Type.LATEST_4_WEEK, dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
    }

    private fun setDropDownYear() {
        val dropdown = requireView().findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.THIS_YEAR.id, getText(DateType.Type.THIS_YEAR, dropdown.context))
        dropdown?.addItem(DateType.Type.PREVIOUS_YEAR.id, getText(DateType.Type.PREVIOUS_YEAR, dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_1_YEAR.id, getText(DateType.Type.LATEST_1_YEAR, dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
    }

    /**
     * Rebuilds filter.items from scratch. A chosen preset wins over free dates: the period item
     * takes the period kind button id as its id and holds values [begin, end, preset id], with
     * dates in the pattern onResumeFilter parses and an unset date stored as an empty string.
     */
    private fun setFilter() {
        filter?.items?.clear()
        if (requireView()?.findViewById<XDropdown>(R.id.dropdown_Period)?.value != null) {
            filter?.items?.apply {
                val filterItem = FilterModel.Item().apply {
                    this.id = requireView().findViewById<XButtonType>(R.id.buttonType_Period).selected?.id
                    this.text = requireView()?.findViewById<XDropdown>(R.id.dropdown_Period)?.text
                    this.tag = TAG_PERIOD_TYPE
                    this.values?.add(toStringFormat(requireView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date, "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    this.values?.add(toStringFormat( requireView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date, "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    this.values?.add(requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.value.toString())
                }
                this@apply.add(filterItem)
            }
        } else {
            // Without a preset, a date range item is added only when the range block is visible
            // and at least one date is set; its values hold begin then end, again with an empty
            // string for an unset date.
            var startDate = toStringFormat(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).date, "dd/MM/yyyy")
            var endDate = toStringFormat(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).date, "dd/MM/yyyy")
            val constraint_DateRange = requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange)
            if(constraint_DateRange.visibility == View.VISIBLE && (startDate != null || endDate != null)) {
                filter?.items?.apply {
                    val filterItem = FilterModel.Item().apply {
                        this.id = null
                        // Chip text depends on which dates exist: both give the date label
                        // followed by begin - end, while only one gives the begin or end label
                        // followed by that date.
                        this.text = if (startDate != null || endDate != null) {
                            when {
                                startDate != null && endDate != null -> "${getString(R.string.date)} : $startDate - $endDate"
                                startDate != null -> "${getString(R.string.begin_date)} : $startDate"
                                endDate != null -> "${getString(R.string.end_date)} : $endDate"
                                else -> { " " }
                            }
                        } else { " " }
                        this.tag = TAG_DATE_RANGE
                        this.values?.add(toStringFormat(requireView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date, "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        this.values?.add(toStringFormat(requireView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date, "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    }
                    this@apply.add(filterItem)
                }
            }
        }

        // Each selected status becomes its own TAG_STATUS item whose single value is the status
        // code, so two statuses give two items.
        mCfmTyp?.forEach {
            filter?.items?.apply {
                val filterItem = FilterModel.Item().apply {
                    this.id = null
                    this.text = it.cfmTypXShow
                    this.values?.add(it.cfmTyp.orEmpty())
                    this.tag = TAG_STATUS
                }
                this@apply.add(filterItem)
            }
        }
    }

    private fun setTextLookupCfmTyp() {
        // Joins display names with commas, so statuses shown as A and B read A,B; a null name adds
        // an empty part and a null list gives empty text.
        requireView()?.findViewById<XInputText>(R.id.inputText_Status)?.text = mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: ""
    }

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sales_order_set_compare_listing_filter, container, false)
    }

    override fun initial() {
        super.initial()
        // Period kind buttons use PeriodType ids 0 to 3; the selected button's id is what
        // setFilter saves and onResumeFilter matches.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).apply {
            this?.addItem(PeriodType.DAY.id, getString(R.string.day))
            this?.addItem(PeriodType.WEEK.id, getString(R.string.week))
            this?.addItem(PeriodType.MONTH.id, getString(R.string.month))
            this?.addItem(PeriodType.YEAR.id, getString(R.string.year))
            this.setOrNotifyAdapter()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            // This request code matches the status lookup started from inputText_Status in
            // setWidgetEvent.
            resultCode == Activity.RESULT_OK && requestCode == REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED -> { bindDataListCfmTyp(data) }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host activity doesn't implement the listener, the cast throws, the exception is
        // swallowed, and every listener call in this class is then skipped.
        try {
            mSalesOrderSetCompareListingFilterListener = activity as SalesOrderSetCompareListingFilterListener
        } catch (e: Exception) {
        }
    }

    override fun onClearClick() {
        clearUI()
        mSalesOrderSetCompareListingFilterListener?.onSalesOrderSetCompareListingFilterClearClick()
    }

    override fun onCloseClick() {
        mSalesOrderSetCompareListingFilterListener?.onSalesOrderSetCompareListingFilterCloseClick()
    }

    /**
     * Restores widgets from a saved filter; statuses are rebuilt from TAG_STATUS items, using
     * value 0 as the code and the item text as the display name.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)
        mCfmTyp?.clear()
        var isSetDate = false
        var isSetDateRange = false
        filter?.items?.forEach {
            when (it?.tag) {
                TAG_STATUS -> {
                    mCfmTyp?.apply {
                        val extract = LookupListingCfmTypModel.Response().apply {
                            this.cfmTyp = it.values?.firstOrNull()
                            this.cfmTypXShow = it.text
                        }
                        this@apply.add(extract)
                    }
                }

                // The dropdown is refilled before selectedById because the refill clears it, and
                // the stored preset id in value 2 must exist among its items; the pickers are set
                // last from values 0 and 1, so nothing in the refill or the selection overwrites
                // the stored dates afterwards.
                TAG_PERIOD_TYPE -> {
                    isSetDate = true
                    requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(it.id)
                    when (it.id) {
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }
                    requireView().findViewById<XDropdown>(R.id.dropdown_Period).selectedById(it.values?.getOrNull(2)?.toIntOrNull())
                    requireView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = toDateFormat(it.values?.getOrNull(0), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = toDateFormat(it.values?.getOrNull(1), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                }

                TAG_DATE_RANGE -> {
                    isSetDateRange = true
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = toDateFormat(it.values?.getOrNull(0), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = toDateFormat(it.values?.getOrNull(1), "yyyy-MM-dd'T'HH:mm:ss.SSS")
                }
            }
        }
        // Widgets the filter didn't mention are reset: with no period item the period kind and
        // preset are cleared, and with neither a period nor a date range item both dates are
        // cleared as well.
        if (!isSetDate) {
            requireView()?.findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView()?.findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }
        if (!isSetDate && !isSetDateRange) {
            requireView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            requireView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }
        setTextLookupCfmTyp()
    }

    override fun onSearchClick() {
        setFilter()
        mSalesOrderSetCompareListingFilterListener?.onSalesOrderSetCompareListingFilterSearchClick(filter)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()
        // Editing either date by hand bounds the other picker (the begin date becomes the end
        // picker's minimum and the end date the begin picker's maximum) and drops the preset, so
        // setFilter will then save a date range instead of a period.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).setOnDateChangeListener {
            requireView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.minDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).setOnDateChangeListener {
            requireView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.maxDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        requireView().findViewById<XButtonType>(R.id.buttonType_Period).apply {
            // Choosing a period kind fills the preset dropdown for that kind; deselecting leaves
            // the dropdown as it is.
            this?.setOnItemClickListener { _, item, isSelected ->
                if (isSelected == true) {
                    when (item?.id) {
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }
                }
            }
        }

        requireView().findViewById<XDropdown>(R.id.dropdown_Period).apply {
            // Each preset change recomputes both pickers from that preset's id.
            this?.setOnXDropdownValueChangedListener {
                setDateDropDwnPeriod(it?.id)
            }
        }

        requireView().findViewById<XInputText>(R.id.inputText_Status)?.apply {
            // Opens the status lookup with the current selection passed in; its result comes back
            // through onActivityResult.
            setOnXClickOnlyClickListener {
                start(ListCfmTypLookupMultiSelectedActivity.newInstance(requireContext(), mCfmTyp), this@SalesOrderSetCompareListingFilterFragment, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
            }
        }
    }

    /**
     * These ids match the period kind buttons added in initial and the id stored on
     * TAG_PERIOD_TYPE items.
     */
    enum class PeriodType(val id: Int) {
        DAY(0), WEEK(1), MONTH(2), YEAR(3)
    }

    companion object {
        fun newInstance(): SalesOrderSetCompareListingFilterFragment {
            return SalesOrderSetCompareListingFilterFragment().apply {
                arguments = Bundle()
            }
        }

        /**
         * Tags that tell apart the three filter item kinds setFilter writes and onResumeFilter
         * reads.
         */
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_STATUS = "TAG_STATUS"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
    }

}
