package brivitia.movednote.filter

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
import brivitia.movednote.R
import brivitia.movednote.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.movednoteapi.lookup.LookupListingCfmTypModel

/**
 * Request code for the status lookup screen. onActivityResult binds a result only when it comes
 * back with this code and RESULT_OK.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

/**
 * Filter panel for the moved-note listing. onResumeFilter fills the widgets from a FilterModel,
 * setFilter rebuilds that model's items from the widgets before a search, and clear, close and
 * search clicks go to the host activity's listener.
 */
class MovedNoteListingFilterFragment : BaseFilterFragment() {

    /********************************** Events ************************************************/
    private var movedNoteListingFilterListener: MovedNoteListingFilterListener? = null

    /********************************* Variables **********************************************/
    private var mCfmTyp: ArrayList<LookupListingCfmTypModel.Response>? = arrayListOf()

    /********************************* Enums ************************************************/
    enum class PeriodType (val id: Int) {
        // These ids are stored as a period item's id and are matched by onResumeFilter and the
        // button click listener to pick which dropdown list to build. Changing an id changes how
        // stored filters are read back.
        DAY (0),
        WEEK (1),
        MONTH (2),
        YEAR (3)
    }

    /**
     * attachToRoot is false, so the view is returned unattached and the caller decides where to
     * add it.
     */
    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_moved_note_listing_filter, container, false)
    }

    override fun initial() {
        super.initial()
        // The trailing !! applies to the result of ?.apply, so a missing period button throws
        // instead of being skipped silently.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
            addItem(PeriodType.DAY.id, getString(R.string.day))
            addItem(PeriodType.WEEK.id, getString(R.string.week))
            addItem(PeriodType.MONTH.id, getString(R.string.month))
            addItem(PeriodType.YEAR.id, getString(R.string.year))
        }!!.setOrNotifyAdapter()
    }

    /**
     * Restores the widgets from a stored filter. Period and date-range items set the pickers, and
     * status items rebuild mCfmTyp. Widgets the filter does not mention are reset after the loop.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // The status list is emptied first so it holds only this filter's TAG_STATUS items. If
        // mCfmTyp is null, the clear and the adds below do nothing.
        mCfmTyp?.clear()

        // These flags record which date items were present, so the reset blocks after the loop
        // clear only what the filter did not set.
        var isSetDatePeriod = false
        var isSetDateRange = false
        filter?.items
            ?.forEach { item ->
                when(item.tag ?: return@forEach) {
                    // Period item layout, as written by setFilter: item.id is a PeriodType id,
                    // values[0] is the begin date, values[1] is the end date and values[2] is the
                    // dropdown selection.
                    TAG_PERIOD_TYPE -> {
                        isSetDatePeriod = true
                        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(item.id)
                        // The dropdown list for the period must be built before selectedById
                        // below, because each builder clears the dropdown and preselects its own
                        // default entry. An unknown id builds nothing.
                        when(item.id) {
                            PeriodType.DAY.id -> setDropDownDay()
                            PeriodType.WEEK.id -> setDropDownWeek()
                            PeriodType.MONTH.id -> setDropDownMonth()
                            PeriodType.YEAR.id -> setDropDownYear()
                            else -> {}
                        }
                        // A missing or non-numeric values[2] gives null here. The !! throws if the
                        // dropdown view is absent.
                        requireView().findViewById<XDropdown>(R.id.dropdown_Period)!!.selectedById(item.values?.getOrNull(2)?.toIntOrNull())
                        // This pattern must stay identical to the one setFilter writes, or the
                        // stored dates will not parse back.
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }
                    // A manual date range carries only the two dates and no period selection.
                    TAG_DATE_RANGE -> {
                        isSetDateRange = true
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }
                    // Each status item holds the status code in values[0] and its display text in
                    // text. One model is appended per item.
                    TAG_STATUS -> {
                        mCfmTyp?.add(LookupListingCfmTypModel.Response().apply {
                            cfmTyp = item.values?.getOrNull(0)
                            cfmTypXShow = item.text
                        })
                    }
                }
            }

        // Without a period item, the period button and dropdown are cleared.
        if(!isSetDatePeriod) {
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        // The pickers are emptied only when neither a period item nor a range item supplied dates.
        if(!isSetDatePeriod && !isSetDateRange) {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }

        // Refreshes the status text field from the rebuilt list.
        setTextLookupCfmTyp()
    }

    /**
     * The widgets are reset before the listener is told, so the listener sees an empty UI.
     */
    override fun onClearClick() {
        clearUI()
        movedNoteListingFilterListener?.onMovedNoteListingFilterClearClick()
    }

    override fun onCloseClick() {
        movedNoteListingFilterListener?.onMovedNoteListingFilterCloseClick()
    }

    /**
     * setFilter must run first so the filter passed to the listener matches the current widgets.
     */
    override fun onSearchClick() {
        setFilter()
        movedNoteListingFilterListener?.onMovedNoteListingFilterSearchClick(filter)
    }

    /**
     * The listener is the host activity. If the cast fails, the exception is swallowed and the
     * listener stays null, so the click callbacks do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            movedNoteListingFilterListener = activity as MovedNoteListingFilterListener
        } catch(e: Exception) {
            // the host activity does not implement the listener
        }
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // Choosing a begin date makes it the end picker's minDate and drops any period selection.
        // The filter then becomes a manual date range.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)!!.setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.minDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)!!.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)!!.clear()
        }

        // The mirror of the begin-date listener: the end date caps the begin picker through
        // maxDate, and the period selection is dropped.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)!!.setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.maxDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)!!.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)!!.clear()
        }

        // The dropdown list is rebuilt only when a button becomes active. Deactivating a button,
        // or a null isActive, leaves the dropdown as it is.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setOnItemClickListener { _, model, isActive ->
            if(isActive == true) {
                when(model?.id) {
                    PeriodType.DAY.id -> setDropDownDay()
                    PeriodType.WEEK.id -> setDropDownWeek()
                    PeriodType.MONTH.id -> setDropDownMonth()
                    PeriodType.YEAR.id -> setDropDownYear()
                    else -> {}
                }
            }
        }

        // Each dropdown choice recomputes both pickers from the chosen DateType.
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.setOnXDropdownValueChangedListener {
            setDateDropDwnPeriod(it?.id)
        }

        // Opens the multi-select lookup with the current selection. The chosen list comes back
        // through onActivityResult. context!! throws if the fragment is detached.
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setOnXClickOnlyClickListener {
            ListCfmTypLookupMultiSelectedActivity.newInstance(
                context!!,
                this@MovedNoteListingFilterFragment.mCfmTyp
            ).start(this@MovedNoteListingFilterFragment, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
        }
    }

    /**
     * Results with any other request code, or not RESULT_OK, are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK && requestCode == REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED) {
            bindDataListCfmTyp(data)
        }
    }

    /********************************* Private Functions *******************************************/
    private fun bindDataListCfmTyp(data: Intent?) {
        // There are three outcomes. A null intent or a missing extra makes mCfmTyp null. An extra
        // that getParcelableArrayListExtra cannot return as a list gives an empty list. Otherwise
        // the returned list is used.
        val cfmTypList = if(data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>(
                "EXT_DATA_SELECTED"
            ) ?: arrayListOf()
        } else {
            null
        }

        // The field is replaced by the new reference rather than filled in place.
        mCfmTyp = cfmTypList

        setTextLookupCfmTyp()
    }

    /**
     * Resets every widget and the status list, then refreshes the status text so it reads empty.
     */
    private fun clearUI() {
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)!!.clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)!!.clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    /**
     * Sets both pickers from the dates of a DateType id. Example: a two-element result [a, b]
     * gives begin a and end b. A one-element result [d] gives begin d and end d. A null result
     * sets both pickers to null.
     */
    private fun setDateDropDwnPeriod(integer: Int?) {
        val datetime = DateType.fromId(integer)?.getDate()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = datetime?.getOrNull(0)
        // When datetime is non-null but has no second element, the elvis falls back to element 0,
        // so single-day ranges get the same begin and end.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = datetime?.getOrNull(1).takeIf { datetime != null } ?: datetime?.getOrNull(0)
    }

    /**
     * Each setDropDown* method clears the dropdown, adds the options for its period and preselects
     * the first one.
     */
    private fun setDropDownDay() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.TODAY.id, DateType.Type.TODAY.getText(context))
            addItem(DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(context))
            addItem(DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(context))
            addItem(DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(context))
            addItem(DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(context))
            selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    private fun setDropDownWeek() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(context))
            addItem(DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(context))
            addItem(DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownMonth() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(context))
            addItem(DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(context))
            addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownYear() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(context))
            addItem(DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(context))
            addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * Rebuilds filter.items from scratch. A dropdown value takes precedence: when present, a
     * period item is written and the manual range is skipped. Status items are appended in both
     * cases.
     */
    private fun setFilter() {

        filter?.items?.clear()

        // period range
        if(requireView().findViewById<XDropdown>(R.id.dropdown_Period)!!.value != null) {
            // Values are added in the order begin, end, dropdown value, because onResumeFilter
            // reads them by index. orEmpty keeps the positions stable when a picker is empty.
            filter?.items?.add(FilterModel.Item().apply {
                id = requireView().findViewById<XButtonType>(R.id.buttonType_Period)!!.selected?.id
                text = requireView().findViewById<XDropdown>(R.id.dropdown_Period)!!.text
                tag = TAG_PERIOD_TYPE
                values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                values?.add("${requireView().findViewById<XDropdown>(R.id.dropdown_Period)!!.value}")
            })
        }
        // date range
        else {
            // The dd/MM/yyyy strings are used only for the display text. The stored values below
            // use the longer timestamp pattern. A null result means the picker is unset.
            val begindate = requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)!!.date.toStringFormat("dd/MM/yyyy")
            val enddate = requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)!!.date.toStringFormat("dd/MM/yyyy")
            // A range item is added only when the range section is visible and at least one date
            // is set. With only a begin date, the text becomes the begin_date string, a colon and
            // that date.
            if(requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange)!!.visibility == View.VISIBLE
                && (begindate != null || enddate != null)) {
                filter?.items?.add(FilterModel.Item().apply {
                    id = null
                    // This check repeats the enclosing condition, so exactly one of the three
                    // texts is always assigned.
                    if(begindate != null || enddate != null) {
                        if(begindate != null && enddate != null) {
                            text = "${getString(R.string.date)} : $begindate - $enddate"
                        }
                        else if(begindate != null) {
                            text = "${getString(R.string.begin_date)} : $begindate"
                        }
                        else if(enddate != null) {
                            text = "${getString(R.string.end_date)} : $enddate"
                        }
                    }
                    tag = TAG_DATE_RANGE
                    values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                })
            }
        }

        // Each selected status becomes its own TAG_STATUS item, with a null code stored as an
        // empty string.
        mCfmTyp?.forEach { item ->
            filter?.items?.add(FilterModel.Item().apply {
                id = null
                text = item.cfmTypXShow
                values?.add(item.cfmTyp.orEmpty())
                tag = TAG_STATUS
            })
        }

    }

    private fun setTextLookupCfmTyp() {
        // Joins the display names with commas, with null names shown as empty. Example: names A
        // and B give "A,B". A null list gives an empty field.
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.setText(mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: "")
    }

    /********************************* Companion Object ********************************************/
    companion object {

        /**
         * Both setFilter and onResumeFilter key on these tags, so renaming a value stops stored
         * filters from being restored.
         */
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_STATUS = "TAG_STATUS"

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): MovedNoteListingFilterFragment {
            return MovedNoteListingFilterFragment()
                .apply {
                    arguments = Bundle().apply {

                    }
                }
        }

    }

}
