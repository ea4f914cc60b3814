/*
 * Lets the user narrow a receive listing by period, by date range and by a multi-selected set of
 * CfmTyp entries, then hands the result to the host activity. Choosing a period button fills the
 * period dropdown with presets. Choosing a preset writes begin and end dates into the two date
 * pickers, and editing either date by hand clears the period choice. On search, setFilter turns
 * the widget state and mCfmTyp into tagged FilterModel items. onResumeFilter reads those same tags
 * and value positions back into the widgets, so the two methods must stay in step.
 */
package brivitia.receive.filter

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
import brivitia.receive.R
import brivitia.receive.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.receiveapi.lookuplisting.LookupListingCfmTypModel

/**
 * Request code for the CfmTyp lookup screen; onActivityResult binds data only for this code with
 * RESULT_OK.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class ReceiveListingFilterFragment: BaseFilterFragment() {

//region ACTIVITY RESULT
    private fun bindDataListCfmTyp(data: Intent?) {
        // A result without the selection extra sets the list to empty, and the status text then
        // shows empty.
        mCfmTyp = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            // The extra can still come back null here, so the elvis keeps mCfmTyp a non-null empty
            // list.
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: ArrayList()
        } else ArrayList()

        setTextLookupCfmTyp()
    }
//endregion

//region LOCAL VALUE
    private var receiveListingFilterListener : ReceiveListingFilterListener? = null
    /**
     * Current CfmTyp selection, shared by the lookup launch, the lookup result, setFilter,
     * onResumeFilter and the status text; onResumeFilter and clearUI empty it in place, while a
     * lookup result replaces it.
     */
    private var mCfmTyp : ArrayList<LookupListingCfmTypModel.Response>? = ArrayList()
//endregion

//region EVENT
    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // A hand-picked begin date becomes the end picker's minimum, and the period button and
        // dropdown are cleared because the dates no longer come from a preset.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).setOnDateChangeListener { date ->
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setMinDate(date)
            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        // Mirror of the begin listener: the end date caps the begin picker, and the period choice
        // is dropped.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).setOnDateChangeListener { date ->
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setMaxDate(date)
            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        // Only a selection repopulates the dropdown; a deselect (isSelect false or null) leaves
        // its items as they were.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setOnItemClickListener { _, model, isSelect ->
            if (isSelect == true) {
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

        // Each dropdown change maps the chosen preset id to concrete dates via
        // setDateDropDwnPeriod; a null item clears both pickers.
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.setOnXDropdownValueChangedListener {
            setDateDropDwnPeriod(it?.id)
        }

        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setOnXClickOnlyClickListener {
            // Opens the lookup with the current selection; context!! throws if the fragment is
            // detached, and the choice returns through onActivityResult.
            start(ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp), this, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
        }
    }
//endregion

//region FUNCTION
    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_receive_listing_filter, container, false)
    }

    /**
     * Registers the four period buttons with PeriodType ids, which the click listener and
     * onResumeFilter compare against.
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
     * Rebuilds filter.items from scratch, so nothing from an earlier search survives; if filter is
     * null nothing is recorded. A chosen period preset wins: when the dropdown has a value, only
     * the period item is written and the date-range branch is skipped.
     */
    private fun setFilter() {
        filter?.items?.clear()
        when {
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).value != null -> {
                filter?.items?.add(FilterModel.Item().apply {
                    id = requireView().findViewById<XButtonType>(R.id.buttonType_Period).selected?.id
                    text = requireView().findViewById<XDropdown>(R.id.dropdown_Period).text
                    tag = TAG_PERIOD_TYPE
                    // Period values have a fixed layout: index 0 is the begin date, index 1 the
                    // end date (both in ISO-like form, or empty when unset) and index 2 the
                    // dropdown value as text; onResumeFilter reads them back by these indices.
                    values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS"
                    ).orEmpty())
                    values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat(
                        "yyyy-MM-dd'T'HH:mm:ss.SSS"
                    ).orEmpty())
                    values?.add(requireView().findViewById<XDropdown>(R.id.dropdown_Period).value.toString())
                })
            }

            // toStringFormat yields null for an unset date, so this branch runs when at least one
            // picker holds a date.
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).date.toStringFormat("dd/MM/yyyy") != null
                    || requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).date.toStringFormat("dd/MM/yyyy") != null -> {
                // The date-range item is only recorded while the date-range block is visible, even
                // if dates are set.
                if (requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange).visibility == View.VISIBLE) {
                    filter?.items?.add(FilterModel.Item().apply {
                        id = null
                        val beginDate = requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).date.toStringFormat("dd/MM/yyyy")
                        val endDate = requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).date.toStringFormat("dd/MM/yyyy")

                        if (beginDate != null || endDate != null) {
                            // The label depends on which ends are set, e.g. only an end date gives
                            // the end-date label followed by that one date.
                            this.text = when {
                                beginDate != null && endDate != null -> {
                                    "${getString(R.string.date)} : $beginDate - $endDate"
                                }
                                beginDate != null -> {
                                    "${getString(R.string.begin_date)} : $beginDate"
                                }
                                endDate != null -> {
                                    "${getString(R.string.end_date)} : $endDate"
                                }
                                else -> {
                                    null
                                }
                            }
                        }

                        tag = TAG_DATE_RANGE
                        values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"
                        ).orEmpty())
                        values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"
                        ).orEmpty())
                    })
                }
            }
        }

        // One status item per selected entry: its display text goes in text and its code in
        // values[0], the only two fields onResumeFilter rebuilds.
        mCfmTyp?.forEach {
            filter?.items?.add(FilterModel.Item().apply {
                id = null
                text = it.cfmTypXShow
                values?.add(it.cfmTyp.orEmpty())
                tag = TAG_STATUS
            })
        }
    }

    private fun setTextLookupCfmTyp() {
        // Joins display texts with commas, using an empty string for a null one, so entries A,
        // null, B show as "A,,B"; a null list shows empty.
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setText(mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: "")
    }

    /**
     * Each setDropDown method clears the dropdown, adds its presets and selects the first one as
     * default. apply returns the same dropdown, so the chain keeps working on it, and a missing
     * view skips the whole chain.
     */
    private fun setDropDownDay() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
        }?.apply {
            addItem(DateType.Type.TODAY.id, DateType.Type.TODAY.getText(context))
        }?.apply {
            addItem(DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(context))
        }?.apply {
            addItem(DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(context))
        }?.apply {
            addItem(DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(context))
        }?.apply {
            addItem(DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(context))
        }?.apply {
            selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    private fun setDropDownWeek() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
        }?.apply {
            addItem(DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(context))
        }?.apply {
            addItem(DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(context))
        }?.apply {
            addItem(DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(context))
        }?.apply {
            selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownMonth() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
        }?.apply {
            addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(context))
        }?.apply {
            addItem(DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(context))
        }?.apply {
            addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(context))
        }?.apply {
            selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownYear() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
        }?.apply {
            addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(context))
        }?.apply {
            addItem(DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(context))
        }?.apply {
            addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(context))
        }?.apply {
            selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * DateType.fromId turns the preset id into a type whose getDate gives a list of dates; an
     * unknown or null id gives null, which empties both pickers.
     */
    private fun setDateDropDwnPeriod(integer: Int?) {
        val dt = DateType.fromId(integer)?.getDate()

        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = dt?.getOrNull(0)
        // When getDate returns a single date, the end picker falls back to index 0, so begin and
        // end are equal.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = dt?.getOrNull(1) ?: dt?.getOrNull(0)
    }

    /**
     * Resets period, dates and CfmTyp selection, but leaves filter.items untouched.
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
     * Restores the widgets from a saved filter. The flags record which kinds of item were found so
     * that only the missing parts are cleared afterwards. mCfmTyp is emptied first so repeated
     * resumes do not pile up duplicate status entries.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        var isPeriod: Boolean = false
        var isDate: Boolean = false

        mCfmTyp?.clear()
        if (filter != null && filter.items != null) {
            filter.items?.forEach {
                when (it.tag) {
                    TAG_PERIOD_TYPE -> {
                        isPeriod = true
                        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
                            setSingleSelected(it.id)
                        }
                        // Rebuilding the preset list also selects its default preset, so the
                        // stored id and dates are applied after it and take precedence.
                        when (it.id) {
                            PeriodType.DAY.id -> setDropDownDay()
                            PeriodType.WEEK.id -> setDropDownWeek()
                            PeriodType.MONTH.id -> setDropDownMonth()
                            PeriodType.YEAR.id -> setDropDownYear()
                        }

                        // values[2] is parsed back to an Int; text that is not a number gives
                        // null.
                        requireView().findViewById<XDropdown>(R.id.dropdown_Period).selectedById(it.values?.getOrNull(2)?.toIntOrNull())
                        // Stored dates are set last so they win over whatever the default preset
                        // put in the pickers.
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = it.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = it.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }
                    TAG_STATUS -> {
                        mCfmTyp?.add(LookupListingCfmTypModel.Response().apply {
                            cfmTyp = it.values?.firstOrNull()
                            cfmTypXShow = it.text
                        })
                    }
                    TAG_DATE_RANGE -> {
                        isDate = true
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = it.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = it.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }
                }
            }
        }

        // Without a period item the period widgets are reset, but dates restored from a date-range
        // item are kept.
        if (!isPeriod) {
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        // Dates are emptied only when neither a period nor a date-range item supplied them.
        if (!isPeriod && !isDate) {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }

        setTextLookupCfmTyp()
    }
//endregion

//region CLEAR CLICK
    override fun onClearClick() {
        // Widgets are reset before the host is told, so the host sees an already empty panel.
        clearUI()
        receiveListingFilterListener?.onReceiveListingFilterClearClick()
    }
//endregion

//region CLOSE CLICK
    override fun onCloseClick() {
        receiveListingFilterListener?.onReceiveListingFilterCloseClick()
    }
//endregion

//region SEARCH CLICK
    override fun onSearchClick() {
        setFilter()
        // A null filter is sent as a fresh empty FilterModel, so the listener never receives null.
        receiveListingFilterListener?.onReceiveListingFilterSearchClick(filter ?: FilterModel())
    }
//endregion

//region LIFE CYCLE
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // If the host activity does not implement the listener the cast fails, the exception is
        // swallowed and every callback is silently skipped.
        try {
            receiveListingFilterListener = activity as ReceiveListingFilterListener
        } catch (ex: Exception) { }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED) {
            bindDataListCfmTyp(data)
        }
    }
//endregion

//region COMPANION OBJECT
    companion object {
        /**
         * These tags mark each FilterModel item's kind; setFilter writes them and onResumeFilter
         * switches on them, so they must stay identical.
         */
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_STATUS = "TAG_STATUS"

        /**
         * Arguments are set to an empty Bundle; the fragment reads none of them.
         */
        fun newInstance() = ReceiveListingFilterFragment().apply {
            arguments = Bundle().apply {

            }
        }
    }
//endregion

//region ENUM
    enum class PeriodType(val id: Int) {
        /**
         * These ids are what the period buttons carry and what a period item stores in its id.
         */
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }
//endregion
}
