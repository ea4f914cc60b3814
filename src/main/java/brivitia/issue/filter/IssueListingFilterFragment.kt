/*
 * Drives a filter panel for an issue listing, where the user picks either a period preset or a
 * hand-set begin/end date range, plus any number of status types from a lookup screen. A period
 * button fills the preset dropdown, a preset choice fills both date pickers through
 * setDateDropDwnPeriod, and editing a date by hand clears the period controls again. On search,
 * setFilter turns the widgets and mCfmTyp into FilterModel items tagged by kind and hands the
 * model to the host listener, and onResumeFilter reads such items back into the widgets. mCfmTyp
 * is the state shared by the lookup result, the status text, setFilter and onResumeFilter.
 */
package brivitia.issue.filter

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
import brivitia.issue.R
import brivitia.issue.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.issueapi.lookuplisting.LookupListingCfmTypModel

/**
 * Request code for the status lookup screen; onActivityResult only binds a result that comes back
 * with this code and RESULT_OK.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class IssueListingFilterFragment : BaseFilterFragment() {
    /**
     * These ids are the period button item ids and are also stored as the id of the period filter
     * item, which onResumeFilter matches against them, so changing an id stops previously saved
     * period filters from being restored.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3),
    }

    companion object {
        /**
         * Tags mark the kind of each FilterModel item: setFilter writes them and onResumeFilter
         * dispatches on them, so the strings must match between the two.
         */
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_STATUS = "TAG_STATUS"

        /**
         * The arguments bundle is empty, and nothing in this class reads from it.
         */
        fun newInstance(): IssueListingFilterFragment {
            return IssueListingFilterFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    /**
     * Host callback assigned in onAttach; it can stay null, in which case the click handlers
     * notify no one.
     */
    private var issueListingFilterListener: IssueListingFilterListener? = null
    /**
     * This starts empty, and bindDataListCfmTyp replaces it with another list.
     */
    private var mCfmTyp: ArrayList<LookupListingCfmTypModel.Response>? = ArrayList()

    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_issue_listing_filter, container, false)
    }

    /**
     * Adds the four PeriodType buttons in day, week, month, year order, then sets or refreshes the
     * button adapter so they are shown.
     */
    override fun initial() {
        super.initial()

        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.let {
            it.addItem(PeriodType.DAY.id, getString(R.string.day))
            it.addItem(PeriodType.WEEK.id, getString(R.string.week))
            it.addItem(PeriodType.MONTH.id, getString(R.string.month))
            it.addItem(PeriodType.YEAR.id, getString(R.string.year))
        }
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).setOrNotifyAdapter()
    }

    /**
     * Resets every widget and empties the selected status list, then refreshes the status text so
     * it shows empty; filter items are left as they are until the next setFilter rebuilds them.
     */
    private fun clearUI() {
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setDate(null)
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setDate(null)

        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    /**
     * Replaces the dropdown items with the day presets and then selects TODAY as the default;
     * clearing first stops presets of a previously chosen period from staying in the list. The
     * week, month and year builders below follow the same pattern with their own presets and
     * defaults.
     */
    private fun setDropDownDay() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(
                DateType.Type.TODAY.id,
                DateType.Type.TODAY.getText(it.context)
            )
            it.addItem(
                DateType.Type.YESTERDAY.id,
                DateType.Type.YESTERDAY.getText(it.context)
            )
            it.addItem(
                DateType.Type.LATEST_7_DAYS.id,
                DateType.Type.LATEST_7_DAYS.getText(it.context)
            )
            it.addItem(
                DateType.Type.LATEST_15_DAYS.id,
                DateType.Type.LATEST_15_DAYS.getText(it.context)
            )
            it.addItem(
                DateType.Type.LATEST_30_DAYS.id,
                DateType.Type.LATEST_30_DAYS.getText(it.context)
            )
            it.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    private fun setDropDownMonth() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(
                DateType.Type.THIS_MONTH.id,
                DateType.Type.THIS_MONTH.getText(it.context)
            )
            it.addItem(
                DateType.Type.PREVIOUS_MONTH.id,
                DateType.Type.PREVIOUS_MONTH.getText(it.context)
            )
            it.addItem(
                DateType.Type.LATEST_3_MONTH.id,
                DateType.Type.LATEST_3_MONTH.getText(it.context)
            )
            it.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownWeek() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(
                DateType.Type.THIS_WEEK.id,
                DateType.Type.THIS_WEEK.getText(it.context)
            )
            it.addItem(
                DateType.Type.PREVIOUS_WEEK.id,
                DateType.Type.PREVIOUS_WEEK.getText(it.context)
            )
            it.addItem(
                DateType.Type.LATEST_4_WEEK.id,
                DateType.Type.LATEST_4_WEEK.getText(it.context)
            )
            it.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownYear() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.let {
            it.clear()
            it.addItem(
                DateType.Type.THIS_YEAR.id,
                DateType.Type.THIS_YEAR.getText(it.context)
            )
            it.addItem(
                DateType.Type.PREVIOUS_YEAR.id,
                DateType.Type.PREVIOUS_YEAR.getText(it.context)
            )
            it.addItem(
                DateType.Type.LATEST_1_YEAR.id,
                DateType.Type.LATEST_1_YEAR.getText(it.context)
            )
            it.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * Rebuilds filter.items from scratch, so each search replaces the previous items rather than
     * adding to them. A selected preset wins over the date range, since a date-range item is only
     * considered when the dropdown has no value. Status items are appended in both cases.
     */
    private fun setFilter() {
        filter?.items?.clear()

        if (requireView().findViewById<XDropdown>(R.id.dropdown_Period).value != null) {
            filter?.items?.let {
                FilterModel.Item().apply {
                    // The period item stores the selected button id, the preset text for display,
                    // and values in a fixed order: begin and end as ISO-style strings, then the
                    // preset value. onResumeFilter reads these back by index 0, 1 and 2.
                    id = requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.selected?.id
                    text = requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.text
                    tag = TAG_PERIOD_TYPE

                    // A missing date is stored as an empty string rather than skipped, which keeps
                    // the end date at index 1 and the preset value at index 2.
                    values?.add(
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                            ?.getDate()
                            .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()
                    )
                    values?.add(
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
                            ?.getDate()
                            .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()
                    )

                    values?.add(requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.value.toString())
                }.also { item ->
                    it.add(item)
                }
            }
        } else {
            // These dd/MM/yyyy strings are used only for the display text and the emptiness check;
            // the stored values below use the ISO-style pattern.
            val begin: String? = requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                .getDate()
                .toStringFormat("dd/MM/yyyy")
            val end: String? = requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
                .getDate()
                .toStringFormat("dd/MM/yyyy")
            // A range is only saved while its section is visible and at least one date is set;
            // with neither date, no date item is added.
            val isVisible = requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange).visibility==View.VISIBLE
            if (isVisible && !(begin == null && end == null)) {
                filter?.items?.let {
                    FilterModel.Item().apply {
                        id = null
                        // The text depends on which dates exist: both give the date label with
                        // begin - end, and only one gives the begin-date or end-date label with
                        // that date.
                        text = if (begin != null || end != null) {
                            if (begin != null && end != null) {
                                "${getString(R.string.date)} : $begin - $end"
                            } else if (begin != null) {
                                "${getString(R.string.begin_date)} : $begin"
                            } else if (end != null) {
                                "${getString(R.string.end_date)} : $end"
                            } else {
                                null
                            }
                        } else {
                            null
                        }

                        tag = TAG_DATE_RANGE

                        // As with the period item, an unset side becomes an empty string so begin
                        // and end keep indexes 0 and 1.
                        values?.add(
                            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                                ?.getDate()
                                .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()
                        )
                        values?.add(
                            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
                                ?.getDate()
                                .toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()
                        )
                    }.also { item ->
                        it.add(item)
                    }
                }
            }
        }

        // Adds one status item per selected type, in list order, with the display name as text and
        // the type code, or an empty string, as its only value; onResumeFilter rebuilds the
        // Response from these two fields.
        mCfmTyp?.let { list ->
            for (selectedType in list) {
                filter?.items?.let {
                    FilterModel.Item()
                        .apply {
                            id = null
                            text = selectedType.cfmTypXShow
                            values?.add(selectedType.cfmTyp.orEmpty())
                            tag = TAG_STATUS
                        }
                        .also { item ->
                            it.add(item)
                        }
                }
            }
        }
    }

    /**
     * setFilter must run first so the listener receives items built from the current widgets; a
     * null filter is replaced by a new empty FilterModel.
     */
    override fun onSearchClick() {
        setFilter()
        issueListingFilterListener?.onIssueListingFilterSearchClick(filter ?: FilterModel())
    }

    override fun onClearClick() {
        // The panel is cleared before the host is notified, so the widgets are already empty when
        // the listener runs.
        clearUI()
        issueListingFilterListener?.onIssueListingFilterClearClick()
    }

    override fun onCloseClick() {
        issueListingFilterListener?.onIssueListingFilterCloseClick()
    }

    /**
     * Restores the widgets from a filter's items. mCfmTyp is emptied first so status items rebuild
     * the selection instead of adding to an old one. The two flags record which kinds were found;
     * afterwards any absent kind has its widgets cleared, and the dates are kept if either a
     * date-range or a period item set them.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        mCfmTyp?.clear()
        var hasDateRange = false
        var hasPeriod = false

        filter?.items?.let { items ->
            for (filterItem in items) {
                when (filterItem.tag) {
                    TAG_DATE_RANGE -> {
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                            ?.setDate(filterItem.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
                            ?.setDate(filterItem.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))

                        hasDateRange = true
                    }
                    TAG_PERIOD_TYPE -> {
                        // The period item's id selects the button and picks the preset list; an id
                        // outside PeriodType leaves the dropdown items unchanged.
                        requireView().findViewById<XButtonType>(R.id.buttonType_Period)
                            ?.setSingleSelected(filterItem.id)

                        when (filterItem.id) {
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

                        // The stored preset id at index 2 is selected after the preset list is
                        // built, and the stored dates are written after the dropdown calls, so the
                        // saved dates are the last values put into the pickers.
                        requireView().findViewById<XDropdown>(R.id.dropdown_Period).selectedById(filterItem.values?.getOrNull(2)?.toIntOrNull())
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                            ?.setDate(filterItem.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
                            ?.setDate(filterItem.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                        hasPeriod = true
                    }
                    TAG_STATUS -> {
                        // Each status item becomes a Response holding only the code and display
                        // name, the two fields setFilter writes.
                        mCfmTyp?.add(
                            LookupListingCfmTypModel.Response().apply {
                                cfmTyp = filterItem.values?.firstOrNull()
                                cfmTypXShow = filterItem.text
                            }
                        )
                    }
                }
            }
        }

        // A filter without a period item leaves no button or preset selected, even if one was
        // chosen before.
        if (!hasPeriod) {
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }
        if (!hasDateRange && !hasPeriod) {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setDate(null)
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setDate(null)
        }

        setTextLookupCfmTyp()
    }

    /**
     * Maps a preset id to its dates through DateType. Begin gets the first date, and end gets the
     * second or the first again when there is no second, so a one-date list such as [d] sets both
     * pickers to d. When no list comes back, or it is empty, both pickers are set to null.
     */
    private fun setDateDropDwnPeriod(integer: Int?) {
        val list = DateType.fromId(integer)?.getDate()

        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = (
            list?.getOrNull(
                0
            )
        )
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = (
            if (list != null && list.getOrNull(1) != null) {
                list.getOrNull(1)
            } else if (list != null) {
                list.getOrNull(0)
            } else {
                null
            }
        )
    }

    /**
     * Joins display names with a bare comma, so names A and B show as A,B; a null name adds an
     * empty entry and a null list gives empty text.
     */
    private fun setTextLookupCfmTyp() {
        val text = mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: ""
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setText(text)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // Editing either date by hand keeps the range ordered, because begin sets the end picker's
        // minimum and end sets the begin picker's maximum. It also clears the period button and
        // dropdown, which drops any preset selection.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
            .setOnDateChangeListener {
                requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setMinDate(it)
                requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
                requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
            }

        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setMaxDate(it)
            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        // Only a selection rebuilds the dropdown; deselecting a button leaves the current presets
        // and dates in place.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)
            ?.setOnItemClickListener { _, item, isSelected ->
                if (isSelected == true) {
                    val id = item?.id

                    when (id) {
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

        // Each preset change refills both date pickers from that preset's dates.
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.setOnXDropdownValueChangedListener {
            setDateDropDwnPeriod(it?.id)
        }

        requireView().findViewById<XInputText>(R.id.inputText_Status)
            ?.setOnXClickOnlyClickListener {
                // Opens the multi-select lookup with the current selection; context!! throws if
                // the fragment has no context. The chosen list comes back through
                // onActivityResult.
                ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp)
                    .start(this, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
            }
    }

    private fun bindDataListCfmTyp(data: Intent?) {
        // When the result carries no EXT_DATA_SELECTED extra, mCfmTyp becomes an empty list. The
        // status field then shows empty text and setFilter adds no status items.
        val items = if (data?.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>("EXT_DATA_SELECTED")
                ?: ArrayList()
        } else {
            ArrayList<LookupListingCfmTypModel.Response>()
        }

        // The field now points at the list from the result, and the status text is refreshed to
        // match it.
        mCfmTyp = items
        setTextLookupCfmTyp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results fall through, leaving the previous status selection as it
        // was.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED -> {
                        bindDataListCfmTyp(data)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is caught and the field stays null, so the safe calls in the click
            // handlers skip their callbacks.
            issueListingFilterListener = activity as IssueListingFilterListener
        } catch (e: Exception) {
            // host activity is missing or does not implement the listener
        }
    }
}
