/*
 * Presents a filter panel for a trip plan compare listing. It turns a period button group, a
 * period dropdown, two date pickers and a multi-selected confirm-type lookup into FilterModel
 * items, and restores those widgets from a saved filter. Picking a period kind fills the dropdown
 * with preset ranges, a dropdown change writes the begin and end dates, and editing a date by hand
 * clears both period widgets. onSearchClick rebuilds the items with setFilter before handing
 * getFilter() to the host activity's listener, while onResumeFilter reads items back by their tag.
 * mCfmTyp is shared by the lookup result, the status text and the saved status items.
 */
package brivitia.tripplancompare.filter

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
import brivitia.tripplancompare.R
import brivitia.tripplancompare.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.tripplancompareapi.lookup.LookupListingCfmTypModel

/**
 * Request code passed when starting the confirm-type lookup; onActivityResult dispatches on this
 * value.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class TripPlanCompareListingFilterFragment  : BaseFilterFragment() {
    /**
     * These ids are the item ids of buttonType_Period and are stored as the id of a
     * TAG_PERIOD_TYPE item, so onResumeFilter can reselect the same button.
     */
    enum class PeriodType(val id : Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }

    companion object {
        /**
         * Tags mark the kind of each FilterModel item; onResumeFilter branches on them and ignores
         * items with any other tag.
         */
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_STATUS = "TAG_STATUS"
        /**
         * The arguments bundle is left empty; nothing in this class reads from it.
         */
        fun newInstance(): TripPlanCompareListingFilterFragment {
            val fragment = TripPlanCompareListingFilterFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set in onAttach only when the host activity implements the listener; otherwise it stays null
     * and the search, close and clear callbacks reach no one.
     */
    private var mTripPlanCompareListingFilterListener: TripPlanCompareListingFilterListener? = null
    /**
     * Can become null through bindDataListCfmTyp; while it is null, the ?. calls skip clearing,
     * adding and iterating, so no status items are restored or written and the status text is
     * empty.
     */
    private var mCfmTyp: ArrayList<LookupListingCfmTypModel.Response>? = ArrayList()

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_trip_plan_compare_listing_filter, container, false)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // A new begin date becomes the end picker's minDate, and the period selection is cleared
        // because a hand-picked date no longer matches a preset.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.minDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()

        }

        // Mirrors the begin listener: the end date caps the begin picker through maxDate and
        // clears the period widgets.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.maxDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        // Reacts only when b is true. Each branch refills the dropdown with that kind's presets
        // and selects its first entry.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setOnItemClickListener { _, xCommonModel, b ->
            if (b == true){
                when (xCommonModel?.id) {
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

        // The dropdown item id is read as a DateType id and turned into begin and end dates.
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.setOnXDropdownValueChangedListener { model ->
            setDateDropDwnPeriod(model?.id)
        }

        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setOnXClickOnlyClickListener {
            // This request code must match the branch in onActivityResult that binds the selected
            // types.
            ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp).start(this, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
        }
    }

    /**
     * Adds the four period buttons in DAY, WEEK, MONTH, YEAR order with ids from PeriodType, then
     * refreshes the adapter so they show.
     */
    override fun initial()
    {
        super.initial()

        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
            this.addItem(PeriodType.DAY.id, getString(R.string.day))
            this.addItem(PeriodType.WEEK.id, getString(R.string.week))
            this.addItem(PeriodType.MONTH.id, getString(R.string.month))
            this.addItem(PeriodType.YEAR.id, getString(R.string.year))
            this.setOrNotifyAdapter()
        }
    }

    /**
     * setFilter must run first so that getFilter() holds items that match the current widgets.
     */
    override fun onSearchClick() {
        setFilter()
        mTripPlanCompareListingFilterListener?.onTripPlanCompareListingFilterSearchClick(getFilter())
    }

    override fun onCloseClick() {
        mTripPlanCompareListingFilterListener?.onTripPlanCompareListingFilterCloseClick()
    }

    /**
     * Resets the widgets and mCfmTyp but leaves the items already in getFilter() untouched; the
     * listener decides what to do next.
     */
    override fun onClearClick() {
        clearUI()
        mTripPlanCompareListingFilterListener?.onTripPlanCompareListingFilterClearClick()
    }

    /**
     * Rebuilds the widgets from the saved items. The two flags record whether a period item or a
     * date-range item was found, so that widgets with nothing to restore get reset after the loop.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        mCfmTyp?.clear()
        var haveDateDropdown = false
        var haveDateRange = false

        filter?.items?.forEach {
            when (it.tag) {
                TAG_PERIOD_TYPE -> {
                    haveDateDropdown = true
                    // Selecting the button here does not fill the dropdown, so the when below
                    // loads the matching presets before a dropdown entry can be selected.
                    requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(it.id)
                    when(it.id)
                    {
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

                    // A period item holds three values: [0] begin date, [1] end date, [2] the
                    // dropdown id as a string, e.g. "2". The dates are written after the dropdown
                    // selection, so the saved dates replace whatever the preset computed.
                    requireView().findViewById<XDropdown>(R.id.dropdown_Period).selectedById(it.values?.getOrNull(2)?.toIntOrNull())
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = it.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = it.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

                }

                // Each TAG_STATUS item becomes one selected type: values[0] is the code and the
                // item text is its display label.
                TAG_STATUS -> {
                    mCfmTyp?.add(LookupListingCfmTypModel.Response().apply {
                        this.cfmTyp = it.values?.firstOrNull()
                        this.cfmTypXShow = it.text
                    })
                }

                TAG_DATE_RANGE -> {
                    haveDateRange = true
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = it.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = it.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                }
            }
        }

        // With no period item, the period widgets are cleared, while the dates keep whatever a
        // date-range item set.
        if (!haveDateDropdown)
        {
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        // The dates are blanked only when neither kind of date item was present.
        if (!haveDateDropdown && !haveDateRange)
        {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }

        setTextLookupCfmTyp()

    }

    /**
     * Results other than RESULT_OK are ignored, so cancelling the lookup keeps the current
     * selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED -> { bindDataListCfmTyp(data) }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A failed cast is swallowed, which leaves the listener null.
        try {
            mTripPlanCompareListingFilterListener = activity as TripPlanCompareListingFilterListener
        } catch (e: Exception) {}
    }

    private fun bindDataListCfmTyp(data: Intent?)
    {
        // With the extra present, the parcelable list (or an empty list) becomes the selection;
        // without it, mCfmTyp becomes null.
        mCfmTyp = if (data?.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        } else {
            null
        }
        setTextLookupCfmTyp()
    }

    private fun clearUI()
    {
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null

        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    private fun setDateDropDwnPeriod(id : Int?)
    {
        // getDate yields a list where index 0 is the begin date and index 1 is the end date. If it
        // holds only [d], both pickers get d. An unknown id gives null for both dates.
        val dateRange = DateType.fromId(id)?.getDate()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = dateRange?.getOrNull(0)
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = dateRange?.getOrNull(1) ?: dateRange?.getOrNull(0)
    }

    private fun setTextLookupCfmTyp()
    {
        // Joins the display labels with commas, e.g. labels "A" and "B" give "A,B". A null label
        // adds an empty entry, and a null list gives empty text.
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setText(mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: ""} ?: "")
    }

    /**
     * Each setDropDown* helper clears the dropdown, adds its presets, and selects the first one as
     * the default. The helpers are used both by the button click and by restoring a filter.
     */
    private fun setDropDownDay() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            this.clear()
            this.addItem(DateType.Type.TODAY.id, DateType.Type.TODAY.getText(this.context))
            this.addItem(DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(this.context))
            this.addItem(DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(this.context))
            this.addItem(DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(this.context))
            this.addItem(DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(this.context))
            this.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    private fun setDropDownWeek() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            this.clear()
            this.addItem(DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(this.context))
            this.addItem(DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(this.context))
            this.addItem(DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(this.context))
            this.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownMonth()
    {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            this.clear()
            this.addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(this.context))
            this.addItem(DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(this.context))
            this.addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(this.context))
            this.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownYear()
    {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            this.clear()
            this.addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(this.context))
            this.addItem(DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(this.context))
            this.addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(this.context))
            this.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * Clears the items, then adds at most one date item (period or date range) followed by one
     * item per selected status.
     */
    private fun setFilter()
    {
        getFilter()?.items?.clear()

        // Period
        if (requireView().findViewById<XDropdown>(R.id.dropdown_Period).value != null)
        {
            // The item id is the selected period button's id and the text is the dropdown's label;
            // onResumeFilter depends on both.
            getFilter()?.items?.apply {
                this.add(FilterModel.Item().apply {
                    this.id = requireView().findViewById<XButtonType>(R.id.buttonType_Period).getSelected()?.id
                    this.text = requireView().findViewById<XDropdown>(R.id.dropdown_Period).text
                    this.tag = TAG_PERIOD_TYPE
                    this.values?.apply {
                        // A missing date is stored as "" by orEmpty, so the value positions stay
                        // fixed and [2] is always the dropdown value.
                        this.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        this.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        this.add(requireView().findViewById<XDropdown>(R.id.dropdown_Period).value.toString())
                    }
                })
            }
        }
        else
        {
            // The dd/MM/yyyy strings are used only for the display text; the stored values use the
            // longer pattern below.
            val beginDate = requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).date.toStringFormat("dd/MM/yyyy")
            val endDate = requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).date.toStringFormat("dd/MM/yyyy")
            requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange).apply {

                // A range item is written only when the date-range container is visible and at
                // least one date is set. With only a begin date, the text uses the begin_date
                // label alone.
                if (this.visibility == View.VISIBLE && (beginDate != null || endDate != null)) {

                    getFilter()?.items?.apply {
                        this.add(FilterModel.Item().apply{
                            this.id = null
                            this.text = if (beginDate != null && endDate != null)
                            {
                                "${getString(R.string.date)} : $beginDate - $endDate"
                            }
                            else if (beginDate != null)
                            {
                                "${getString(R.string.begin_date)} : $beginDate"
                            }
                            else if (endDate != null)
                            {
                                "${getString(R.string.end_date)} : $endDate"
                            }
                            else
                            {
                                ""
                            }
                            this.tag = TAG_DATE_RANGE
                            this.values?.apply {
                                this.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                                this.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                            }
                        })
                    }
                }
            }
        }

        // Each selected type becomes its own TAG_STATUS item with no id, with its code as the
        // single value, so onResumeFilter can rebuild the list one item at a time.
        mCfmTyp?.forEach {
            getFilter()?.items?.apply {
                this.add(FilterModel.Item().apply{
                    this.id = null
                    this.text = it.cfmTypXShow
                    this.values?.add(it.cfmTyp.orEmpty())
                    this.tag = TAG_STATUS
                })
            }
        }
    }
}
