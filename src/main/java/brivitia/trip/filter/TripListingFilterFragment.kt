/*
 * Drives a trip-listing filter panel that holds either a preset period or a free date range, plus
 * a set of statuses, and converts this state to and from FilterModel items. Picking a period
 * button fills the period dropdown with presets, and a dropdown change writes the preset's dates
 * into the begin and end pickers. Editing either picker by hand clears the period selection.
 * Statuses live in mCfmTyp, which is filled from the lookup activity's result, from a saved
 * filter, or emptied on clear. setFilter writes items tagged TAG_PERIOD_TYPE, TAG_DATE_RANGE or
 * TAG_STATUS, and onResumeFilter reads the same tags and value positions back into the widgets.
 */
package brivitia.trip.filter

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
import brivitia.trip.R
import brivitia.trip.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.tripapi.lookup.LookupListingCfmTypModel

/**
 * Passed when starting the status lookup in setWidgetEvent, and matched in onActivityResult to
 * route that lookup's result to bindDataListCfmTyp.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class TripListingFilterFragment: BaseFilterFragment() {

    /**
     * Assigned only in onAttach, and only when the host activity implements the interface;
     * otherwise it stays null and the clear, close and search notifications are skipped through
     * the safe calls.
     */
    private var tripListingFilterListener : TripListingFilterListener? = null

    /**
     * The selected statuses, shared by several methods: onResumeFilter rebuilds it from the
     * filter, bindDataListCfmTyp replaces it, clearUI empties it, setFilter turns each entry into
     * a TAG_STATUS item, and the lookup receives it as the current selection.
     */
    private var mCfmTyp : ArrayList<LookupListingCfmTypModel.Response>? = ArrayList()

    /**
     * These ids become the item ids of the period button group and the id of a saved
     * TAG_PERIOD_TYPE item, which onResumeFilter matches back to choose the preset list.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }

    companion object {

        /**
         * Each tag fixes the layout of an item's values: period type holds [begin, end, dropdown
         * value], date range holds [begin, end], and status holds [status code].
         */
        const val TAG_PERIOD_TYPE: String = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE: String = "TAG_DATE_RANGE"
        const val TAG_STATUS: String = "TAG_STATUS"

        fun newInstance(): TripListingFilterFragment {
            val tripListingFilterFragment = TripListingFilterFragment()
            tripListingFilterFragment.arguments = Bundle()
            tripListingFilterFragment.arguments
            return tripListingFilterFragment
        }
    }

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_trip_listing_filter, container, false)

    /**
     * Adds the four period choices in DAY, WEEK, MONTH, YEAR order, using the PeriodType ids that
     * onResumeFilter later passes to setSingleSelected.
     */
    override fun initial() {
        super.initial()

        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.let {
            it.addItem(PeriodType.DAY.id, getString(R.string.day))
            it.addItem(PeriodType.WEEK.id, getString(R.string.week))
            it.addItem(PeriodType.MONTH.id, getString(R.string.month))
            it.addItem(PeriodType.YEAR.id, getString(R.string.year))

            it.setOrNotifyAdapter()
         }
    }

    /**
     * Results that are not RESULT_OK, such as a cancelled lookup, are ignored, so mCfmTyp keeps
     * its previous selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            resultCode == Activity.RESULT_OK -> {
                when(requestCode) {
                    // request code used when opening the status lookup
                    REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED -> bindDataListCfmTyp(data)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host activity does not implement TripListingFilterListener, the cast throws,
            // the exception is caught, and the listener stays null.
            tripListingFilterListener = (activity as TripListingFilterListener)
        } catch (e: Exception) {

        }
    }

    override fun onClearClick() {
        // The widgets and statuses are reset before the listener is told, so the panel is already
        // empty when the host reacts.
        this.clearUI()
        this.tripListingFilterListener?.onTripListingFilterClearClick()
    }

    override fun onCloseClick() {
        this.tripListingFilterListener?.onTripListingFilterCloseClick()
    }

    /**
     * Restores the widgets from the saved filter items. The flags below record which tags were
     * present, so any widget that no item set can be reset once the loop ends.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // Statuses are rebuilt from the filter, so old picks are removed first.
        this.mCfmTyp?.clear()

        var isPeriodType = false
        var isDateRange = false

        filter?.items?.run {
            for (item in this) {
                when(item.tag) {
                    TAG_PERIOD_TYPE -> {
                        isPeriodType = true

                        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(item.id)

                        // Rebuilding the preset list selects its first preset. The stored preset
                        // and the stored dates are applied after it, so they replace that default.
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

                        // Index 2 holds the dropdown value that setFilter stored as text. If the
                        // values list has only two entries, or the text is not a number, this
                        // yields null.
                        val selectedId = item.values?.getOrNull(2)?.toIntOrNull()

                        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.selectedById(selectedId)

                        // Dates are parsed with the same pattern setFilter uses to store them.
                        // Because they are written after the dropdown changes, the saved dates are
                        // the ones shown.
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }

                    TAG_DATE_RANGE -> {
                        isDateRange = true

                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }

                    TAG_STATUS -> {
                        // Each status item becomes one entry, with the code taken from its first
                        // value and the label taken from its text, mirroring the items setFilter
                        // builds.
                        this@TripListingFilterFragment.mCfmTyp?.run {
                            val lastItem = LookupListingCfmTypModel.Response().apply {
                                this.cfmTyp = item.values?.firstOrNull()
                                this.cfmTypXShow = item.text
                            }
                            this.add(lastItem)
                        }
                    }
                }
            }
        }

        // With no period item, the button group and dropdown are cleared. The dates are cleared
        // only when neither a period item nor a date-range item supplied them.
        if(!isPeriodType) {
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }
        if(!isPeriodType && !isDateRange) {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }

        this.setTextLookupCfmTyp()
    }

    override fun onSearchClick() {
        // setFilter rewrites this.filter's items from the widgets, and only then is the filter
        // handed to the listener.
        this.setFilter()
        this.tripListingFilterListener?.onTripListingFilterSearchClick(this.filter)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // Each picker bounds the other: the begin date sets the end picker's minimum and the end
        // date sets the begin picker's maximum. A manual edit also clears the period button and
        // dropdown, and setFilter reads the dropdown to decide between a period item and a
        // date-range item.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.minDate = it

            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.maxDate = it

            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setOnItemClickListener { _, model, isSelected ->
            if(isSelected == true) {
                val selectedId = model?.id

                when {
                    selectedId == PeriodType.DAY.id -> {
                        setDropDownDay()
                    }

                    selectedId == PeriodType.WEEK.id -> {
                        setDropDownWeek()
                    }

                    selectedId == PeriodType.MONTH.id -> {
                        setDropDownMonth()
                    }

                    selectedId == PeriodType.YEAR.id -> {
                        setDropDownYear()
                    }
                }
            }
        }

        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.setOnXDropdownValueChangedListener {
            // Every dropdown change, including the default selection made by the setDropDown
            // methods, recomputes the two dates from the chosen preset id.
            setDateDropDwnPeriod(it?.id)
        }

        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setOnXClickOnlyClickListener {
            // Opens the lookup with the current selection. Its result comes back through
            // onActivityResult under this request code, and context!! throws if the fragment is
            // not attached.
            ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, this.mCfmTyp).start(this, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
        }
    }

    /**
     * Replaces the whole status list with the returned selection rather than merging it. A missing
     * extra or an unreadable list yields an empty list, which clears every status.
     */
    private fun bindDataListCfmTyp(data: Intent?) {
        val mCfmTyp: ArrayList<LookupListingCfmTypModel.Response>? = when {
            // Without the "EXT_DATA_SELECTED" extra the list becomes empty. If the extra is present
            // but cannot be read as a list, the list becomes empty.
            data?.extras?.get("EXT_DATA_SELECTED") != null -> {
                data.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>("EXT_DATA_SELECTED") ?: ArrayList()
            }

            else -> ArrayList()
        }

        // The local variable shadows the field, so this. is needed to store the result in the
        // field.
        this.mCfmTyp = mCfmTyp

        setTextLookupCfmTyp()
    }

    /**
     * Resets the period, both dates and the statuses, then refreshes the status text so it no
     * longer shows the removed names.
     */
    private fun clearUI() {
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        this.mCfmTyp?.clear()

        setTextLookupCfmTyp()
    }

    /**
     * Each setDropDown method clears the dropdown, adds that period's presets, and selects the
     * first one by id, which in turn drives the date pickers through the dropdown's change
     * listener.
     */
    private fun setDropDownDay() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(DateType.Type.TODAY.id, DateType.Type.TODAY.getText(it.context))
            it.addItem(DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(it.context))
            it.addItem(DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(it.context))
            it.addItem(DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(it.context))
            it.addItem(DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(it.context))

            it.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    /**
     * Week presets; THIS_WEEK is the default choice.
     */
    private fun setDropDownWeek() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(it.context))
            it.addItem(DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(it.context))
            it.addItem(DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(it.context))

            it.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    /**
     * Month presets; THIS_MONTH is the default choice.
     */
    private fun setDropDownMonth() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(it.context))
            it.addItem(DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(it.context))
            it.addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(it.context))

            it.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    /**
     * Year presets; THIS_YEAR is the default choice.
     */
    private fun setDropDownYear() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(it.context))
            it.addItem(DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(it.context))
            it.addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(it.context))

            it.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * Index 0 of the preset's date list sets the begin date and index 1 sets the end date. A
     * one-element list [d] gives begin = end = d. A null or unknown id gives a null list, which
     * clears both pickers.
     */
    private fun setDateDropDwnPeriod(integer: Int?) {
        val date = DateType.fromId(integer)?.getDate()

        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = date?.getOrNull(0)

        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = date?.getOrNull(1)  ?: date?.getOrNull(0)
    }

    /**
     * Builds at most one period or date-range item, then one item per status. The dropdown value
     * chooses the branch: a null value means no preset is active, so the pickers are read as a
     * free date range.
     */
    private fun setFilter() {
        this.filter?.items?.clear()

        when(requireView().findViewById<XDropdown>(R.id.dropdown_Period).value) {
            null -> {
                val begindate = requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).date.toStringFormat("dd/MM/yyyy")
                val enddate = requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).date.toStringFormat("dd/MM/yyyy")

                val constraintLayout_DateRange = requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange)

                // The date-range item is added only when its section is visible and at least one
                // date is set; otherwise no date item is written.
                if(constraintLayout_DateRange.visibility == View.VISIBLE && (begindate != null || enddate != null)) { //ช่วงวันที่
                    this.filter?.items?.add(
                        FilterModel.Item().apply {
                            this.id = null
                            // With begin b and end e, the text is "<date> : b - e"; with only b,
                            // it is "<begin date> : b"; with only e, it is "<end date> : e".
                            this.text = when {
                                begindate != null && enddate != null -> "${getString(R.string.date)} : $begindate - $enddate"

                                begindate != null -> "${getString(R.string.begin_date)} : $begindate"

                                enddate != null -> "${getString(R.string.end_date)} : $enddate"

                                else -> null
                            }
                            this.tag = TAG_DATE_RANGE
                            // A missing date is stored as an empty string rather than skipped, so
                            // the end date always stays at index 1, where onResumeFilter reads it.
                            this.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                            this.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        }
                    )
                }
            }

            else -> {
                this.filter?.items?.add(
                    FilterModel.Item().apply {
                        // The id is the selected period button and the text is the dropdown's
                        // label. The third value is the dropdown value as text, which
                        // onResumeFilter parses back with toIntOrNull.
                        this.id = requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.selected?.id
                        this.text = requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.text
                        this.tag = TAG_PERIOD_TYPE
                        this.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        this.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        this.values?.add(requireView().findViewById<XDropdown>(R.id.dropdown_Period).value.toString())
                    }
                )
            }
        }

        this.mCfmTyp?.run {
            for (i in this) {
                // One TAG_STATUS item per selected status; a null code is stored as an empty
                // string.
                this@TripListingFilterFragment.filter?.items?.add(
                    FilterModel.Item().apply {
                        this.id = null
                        this.text = i.cfmTypXShow
                        this.values?.add(i.cfmTyp.orEmpty())
                        this.tag = TAG_STATUS
                    }
                )
            }
        }
    }

    /**
     * Shows the status labels joined by commas. Labels "A", null and "B" give "A,,B", and a null
     * list shows an empty field.
     */
    private fun setTextLookupCfmTyp() {
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.let {
            val listString = this.mCfmTyp?.joinToString (",") { cfmTyp ->
                cfmTyp.cfmTypXShow ?: ""
            }?: ""

            it.text = listString
        }
    }
}
