/*
 * Drives the filter panel for a receive-compare listing: a period button row picks a granularity,
 * the period dropdown then offers preset ranges that fill the begin and end date pickers, and a
 * status field opens a multi-select lookup activity whose result is kept in mCfmTyp. On search,
 * setFilter turns the widgets into tagged FilterModel items and hands them to the host activity's
 * listener. onResumeFilter reverses this by reading the same tags and value positions back into
 * the widgets, so the two methods must agree on every tag and value index. Editing a date by hand
 * drops the period selection, and clear resets every widget and the status list.
 */
package brivitia.preparereceivecompare.filter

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
import brivitia.preparereceivecompare.R
import brivitia.preparereceivecompare.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.preparereceivecompareapi.lookuplisting.LookupListingCfmTypModel

/**
 * Request code passed to start when opening the status lookup. onActivityResult only acts on this
 * value, and only when the result is RESULT_OK.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class PrepareReceiveCompareListingFilterFragment : BaseFilterFragment() {

    /**
     * The TAG_ constants mark each FilterModel item's kind; setFilter writes them and
     * onResumeFilter switches on them to know how to read the item's values back.
     */
    companion object {
        const val TAG_PERIOD_TYPE: String = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE: String = "TAG_DATE_RANGE"

        /**
         * Arguments are an empty Bundle; all state comes later through onResumeFilter and user
         * input.
         */
        fun newInstance(): PrepareReceiveCompareListingFilterFragment {
            return PrepareReceiveCompareListingFilterFragment().apply {
                arguments = Bundle().apply {
                }
            }
        }

        const val TAG_STATUS: String = "TAG_STATUS"

    }

    /**
     * These ids are used as the button item ids in initial and are compared against the clicked or
     * stored item id. Changing one breaks the restore of filters saved with the old value.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }

    /**
     * Host activity callback, set in onAttach. Stays null if the activity does not implement the
     * interface, and every call on it then does nothing because of the ?. operator.
     */
    private var PrepareReceiveCompareListingFilterListener: PrepareReceiveCompareListingFilterListener? = null
    /**
     * Current status selection, shared by the lookup launch (as the preselection), setFilter (one
     * item per entry) and onResumeFilter (rebuilt from TAG_STATUS items).
     */
    private var mCfmTyp: ArrayList<LookupListingCfmTypModel.Response>? = (ArrayList())

    /**
     * mCfmTyp becomes empty, not null, when no selection extra came back, so later restores can
     * still add to it.
     */
    private fun bindDataListCfmTyp(data: Intent?) {
        // The whole list is replaced rather than merged, so the lookup's returned set becomes the
        // full selection.
        mCfmTyp = when {
            (data != null && data.extras != null && data.extras?.get("EXT_DATA_SELECTED") != null) -> data.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>("EXT_DATA_SELECTED") ?: ArrayList()
            else -> ArrayList()
        }
        // Keeps the status text field in step with the new list.
        setTextLookupCfmTyp()
    }

    /**
     * Resets every widget and the status list. Used by onClearClick before the listener is told,
     * so the host sees an already cleared panel.
     */
    private fun clearUI() {
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    /**
     * Maps a dropdown item id to a DateType and fills the pickers from getDate. If getDate returns
     * a single date, that date becomes both begin and end. If the id matches no DateType, both
     * pickers are set to null.
     */
    private fun setDateDropDwnPeriod(id: Int?) {
        val date = DateType.fromId(id)?.let { getDate(it) }
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = date?.getOrNull(0)
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = date?.getOrNull(1) ?: date?.getOrNull(0)
    }

    /**
     * Rebuilds the dropdown with the five day presets and selects TODAY through
     * selectedByIdAndValueChanged. Each setDropDown method follows this same pattern with its own
     * presets and default, and each clears the dropdown first so switching granularity never mixes
     * presets.
     */
    private fun setDropDownDay() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.TODAY.id, getText(DateType.Type.TODAY, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.YESTERDAY.id, getText(DateType.Type.YESTERDAY, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.LATEST_7_DAYS.id, getText(DateType.Type.LATEST_7_DAYS, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.LATEST_15_DAYS.id, getText(DateType.Type.LATEST_15_DAYS, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.LATEST_30_DAYS.id, getText(DateType.Type.LATEST_30_DAYS, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
    }

    /**
     * Month presets: this month, previous month, latest three months; defaults to THIS_MONTH.
     */
    private fun setDropDownMonth() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.THIS_MONTH.id, getText(DateType.Type.THIS_MONTH, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.PREVIOUS_MONTH.id, getText(DateType.Type.PREVIOUS_MONTH, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.LATEST_3_MONTH.id, getText(DateType.Type.LATEST_3_MONTH, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
    }

    /**
     * Week presets: this week, previous week, latest four weeks; defaults to THIS_WEEK.
     */
    private fun setDropDownWeek() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.THIS_WEEK.id, getText(DateType.Type.THIS_WEEK, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.PREVIOUS_WEEK.id, getText(DateType.Type.PREVIOUS_WEEK, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.LATEST_4_WEEK.id, getText(DateType.Type.LATEST_4_WEEK, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
    }

    /**
     * Year presets: this year, previous year, latest one year; defaults to THIS_YEAR.
     */
    private fun setDropDownYear() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.THIS_YEAR.id, getText(DateType.Type.THIS_YEAR, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.PREVIOUS_YEAR.id, getText(DateType.Type.PREVIOUS_YEAR, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.addItem(DateType.Type.LATEST_1_YEAR.id, getText(DateType.Type.LATEST_1_YEAR, requireView().findViewById<XDropdown>(R.id.dropdown_Period).context))
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
    }

    /**
     * Rebuilds the filter from scratch on each search, so stale items never survive. If
     * getFilter() is null, nothing is stored, but the listener is still called.
     */
    private fun setFilter() {
        getFilter()?.items?.clear()
        when {
            (requireView().findViewById<XDropdown>(R.id.dropdown_Period).value != null) -> {
                getFilter()?.items?.add(FilterModel.Item().apply {
                    // The button's selected id, which onResumeFilter feeds to setSingleSelected
                    // and matches against PeriodType to rebuild the dropdown.
                    id = requireView().findViewById<XButtonType>(R.id.buttonType_Period).selected?.id
                    text = requireView().findViewById<XDropdown>(R.id.dropdown_Period).text
                    tag = TAG_PERIOD_TYPE
                    // Values keep a fixed order: begin date, end date, then dropdown id. A missing
                    // date becomes an empty string, so the dropdown id always stays at index 2,
                    // where onResumeFilter reads it.
                    values?.add((requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()))
                    values?.add((requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()))
                    values?.add((requireView().findViewById<XDropdown>(R.id.dropdown_Period).value.toString()))
                })
            }
            else -> {
                // The display format is used only for the chip text. The values below still use
                // the full timestamp format so that onResumeFilter can parse them.
                val strBeginDate = (requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("dd/MM/yyyy"))
                val strEndDate = (requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("dd/MM/yyyy"))
                // The range is saved only while the date-range container is visible and at least
                // one end is set. With only a begin date set, the text uses the begin-date label
                // alone.
                if (requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange).visibility == View.VISIBLE && (strBeginDate != null || strEndDate != null)) {
                    getFilter()?.items?.add(FilterModel.Item().apply {
                        id = null
                        text = when {
                            (strBeginDate != null && strEndDate != null) -> "${getString(R.string.date)} : $strBeginDate - $strEndDate"
                            (strBeginDate != null) -> "${getString(R.string.begin_date)} : $strBeginDate"
                            (strEndDate != null) -> "${getString(R.string.end_date)} : $strEndDate"
                            else -> null
                        }
                        tag = TAG_DATE_RANGE
                        values?.add((requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()))
                        values?.add((requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty()))
                    })
                }
            }
        }
        // Each selected status becomes its own item whose text is the display name and whose first
        // value is the code. onResumeFilter rebuilds a Response from exactly these two fields.
        mCfmTyp?.forEach { item ->
            getFilter()?.items?.add(FilterModel.Item().apply {
                id = null
                text = item.cfmTypXShow
                values?.add(item.cfmTyp.orEmpty())
                tag = TAG_STATUS
            })
        }
    }

    /**
     * Joins display names with commas, with no space. A null name adds an empty entry, so names A
     * and null give "A,".
     */
    private fun setTextLookupCfmTyp() {
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setText(mCfmTyp?.joinToString(",") {
            it.cfmTypXShow ?: ""
        } ?: "")
    }

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_prepare_receive_compare_listing_filter, container, false)
    }

    /**
     * Registers the four period buttons using PeriodType ids as item ids, then refreshes the
     * button adapter.
     */
    override fun initial() {
        super.initial()
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).apply {
            addItem(PeriodType.DAY.id, getString(R.string.day))
            addItem(PeriodType.WEEK.id, getString(R.string.week))
            addItem(PeriodType.MONTH.id, getString(R.string.month))
            addItem(PeriodType.YEAR.id, getString(R.string.year))
        }.setOrNotifyAdapter()
    }

    /**
     * Results with any code other than RESULT_OK, such as a cancelled lookup, are ignored, so the
     * previous selection stays.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    // request code used when opening the status lookup
                    REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED -> bindDataListCfmTyp(data)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A failed cast is swallowed and leaves the listener null, so the panel still works but
        // reports nothing to the host.
        try {
            PrepareReceiveCompareListingFilterListener = activity as PrepareReceiveCompareListingFilterListener
        } catch (e: Exception) {
        }
    }

    override fun onClearClick() {
        clearUI()
        PrepareReceiveCompareListingFilterListener?.onReceiveListingFilterClearClick()
    }

    override fun onCloseClick() {
        PrepareReceiveCompareListingFilterListener?.onReceiveListingFilterCloseClick()
    }

    /**
     * Restores the widgets from a saved filter. The status list is cleared first because
     * TAG_STATUS items are added to it, and without the clear a second restore would duplicate
     * entries.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)
        mCfmTyp?.clear()
        var isTypePeriod = false
        var isBeginEndDate = false
        filter?.items?.forEachIndexed { _, item ->
            when (item.tag) {
                TAG_PERIOD_TYPE -> {
                    // Order matters here. Rebuilding the dropdown selects a default preset; the
                    // stored dropdown id from index 2 then replaces it; finally the stored dates
                    // are written last so they win over any dates the dropdown produced.
                    requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(item.id)
                    when (item.id) {
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }
                    // A missing or non-numeric index 2 gives null to selectedById.
                    requireView().findViewById<XDropdown>(R.id.dropdown_Period).selectedById(item.values?.getOrNull(2)?.toIntOrNull())
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    isTypePeriod = true
                }
                TAG_DATE_RANGE -> {
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    isBeginEndDate = true
                }
                TAG_STATUS -> {
                    mCfmTyp?.add(LookupListingCfmTypModel.Response().apply {
                        this.cfmTyp = item.values?.firstOrNull()
                        this.cfmTypXShow = item.text
                    })
                }
            }
        }

        // With no period item, the button and dropdown are reset so a previous period does not
        // linger.
        if (!isTypePeriod) {
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }
        // Dates are cleared only if neither a period nor a range item supplied them.
        if (!isTypePeriod && !isBeginEndDate) {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }
        setTextLookupCfmTyp()
    }

    /**
     * The filter is rebuilt from the widgets first, so the listener receives the current state.
     */
    override fun onSearchClick() {
        setFilter()
        PrepareReceiveCompareListingFilterListener?.onReceiveListingFilterSearchClick(getFilter())
    }

    /**
     * Links the two pickers so the end date cannot be set before the begin date. Any manual date
     * change also drops the period button and dropdown, because the dates no longer match a
     * preset.
     */
    override fun setWidgetEvent() {
        super.setWidgetEvent()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setMinDate(it)
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setMaxDate(it)
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        // Only a selection reloads the dropdown. Deselecting a button leaves the dropdown and
        // dates as they are.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setOnItemClickListener { _, item, isSelected ->
            when (isSelected) {
                true -> {
                    when (item?.id) {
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
                else -> {}
            }
        }

        // This is the one place a dropdown choice turns into concrete begin and end dates.
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.setOnXDropdownValueChangedListener { item ->
            setDateDropDwnPeriod(item?.id)
        }

        // Opens the lookup with the current selection as its starting state. The result returns
        // through onActivityResult under REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED.
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setOnXClickOnlyClickListener {
            start(ListCfmTypLookupMultiSelectedActivity.newInstance(requireContext(), mCfmTyp), this@PrepareReceiveCompareListingFilterFragment, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
        }

    }

}
