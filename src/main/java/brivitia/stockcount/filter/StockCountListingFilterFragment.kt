/*
 * Drives the filter panel for the stock-count listing. It has three criteria: a period (type
 * buttons plus a preset dropdown that fills the date pickers), a manual date range, and a
 * multi-selection of cfmTyp entries chosen in a lookup activity. onResumeFilter rebuilds the
 * widgets from a FilterModel. setFilter turns the widgets back into items tagged TAG_PERIOD_TYPE,
 * TAG_DATE_RANGE or TAG_STATUS, storing dates as yyyy-MM-dd'T'HH:mm:ss.SSS strings. A search
 * yields either one period item or one date-range item, never both. Search, clear and close are
 * reported to the host activity when it implements StockCountListingFilterListener.
 */
package brivitia.stockcount.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import java.util.ArrayList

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
import brivitia.stockcount.R
import brivitia.stockcount.lookup.ListCfmTypLookupMultiSelectedActivity
import brivitia.stockcountapi.lookup.LookupListingCfmTypModel

/**
 * Request code that routes the lookup result to bindDataListCfmTyp in onActivityResult.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class StockCountListingFilterFragment : BaseFilterFragment() {

    /**
     * Stays null when the host activity does not implement the listener; the button handlers then
     * report nothing.
     */
    private var stockCountListingFilterListener: StockCountListingFilterListener? = null
    /**
     * Current status selection; once bindDataListCfmTyp sets it to null, clear and add calls on it
     * do nothing until a lookup result carries data again.
     */
    private var mCfmTyp: ArrayList<LookupListingCfmTypModel.Response>? = ArrayList()


    /**
     * These ids are used both as item ids in the period button group and as the id stored in a
     * TAG_PERIOD_TYPE filter item.
     */
    enum class PeriodType(val id: Int){
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3),
    }


    companion object {
        /**
         * setFilter writes these tags and onResumeFilter switches on them, so both must use the
         * same constants.
         */
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_STATUS = "TAG_STATUS"

        fun newInstance() = StockCountListingFilterFragment().apply {
            arguments = Bundle()
        }
    }

    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_stock_count_listing_filter, container, false)
    }

    override fun initial() {
        super.initial()

        // The button order follows the period sizes, from day to year.
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
            addItem(PeriodType.DAY.id,getString(R.string.day))
            addItem(PeriodType.WEEK.id,getString(R.string.week))
            addItem(PeriodType.MONTH.id,getString(R.string.month))
            addItem(PeriodType.YEAR.id,getString(R.string.year))
            setOrNotifyAdapter()
        }



    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // A manual date bounds the other picker: begin sets the end picker's minimum, and end sets
        // the begin picker's maximum. It also drops the period selection, so the next search
        // stores a date range instead of a preset.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)
            .setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.minDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)
            .setOnDateChangeListener {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.maxDate = it
            requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        }

        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
            // Only a selection refills the dropdown; deselecting a button leaves the dropdown as
            // it was.
            setOnItemClickListener { _, model, isSelected ->
                if(isSelected == true){
                    when(model?.id){
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }
                }
            }
        }
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            setOnXDropdownValueChangedListener { item ->
                this@StockCountListingFilterFragment.setDateDropDwnPeriod(item?.id)
            }
        }
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.apply {
            setOnXClickOnlyClickListener {
                // Passes the current selection to the lookup so it can start from it; the result
                // returns through onActivityResult.
                start(
                    ListCfmTypLookupMultiSelectedActivity.newInstance(this@StockCountListingFilterFragment.context!!,mCfmTyp),
                    this@StockCountListingFilterFragment,REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
            }
        }
    }

    /**
     * Day presets are rebuilt from scratch, each time with TODAY selected first; the week, month
     * and year builders below follow the same pattern with their own defaults.
     */
    private fun setDropDownDay(){
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()

            addItem(DateType.Type.TODAY.id,DateType.Type.TODAY.getText(context))
            addItem(DateType.Type.YESTERDAY.id,DateType.Type.YESTERDAY.getText(context))
            addItem(DateType.Type.LATEST_7_DAYS.id,DateType.Type.LATEST_7_DAYS.getText(context))
            addItem(DateType.Type.LATEST_15_DAYS.id,DateType.Type.LATEST_15_DAYS.getText(context))
            addItem(DateType.Type.LATEST_30_DAYS.id,DateType.Type.LATEST_30_DAYS.getText(context))

            selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    private fun setDropDownWeek(){
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_WEEK.id,DateType.Type.THIS_WEEK.getText(context))
            addItem(DateType.Type.PREVIOUS_WEEK.id,DateType.Type.PREVIOUS_WEEK.getText(context))
            addItem(DateType.Type.LATEST_4_WEEK.id,DateType.Type.LATEST_4_WEEK.getText(context))

            selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownMonth(){
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(context))
            addItem(DateType.Type.PREVIOUS_MONTH.id,DateType.Type.PREVIOUS_MONTH.getText(context))
            addItem(DateType.Type.LATEST_3_MONTH.id,DateType.Type.LATEST_3_MONTH.getText(context))

            selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownYear(){
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(context))
            addItem(DateType.Type.PREVIOUS_YEAR.id,DateType.Type.PREVIOUS_YEAR.getText(context))
            addItem(DateType.Type.LATEST_1_YEAR.id,DateType.Type.LATEST_1_YEAR.getText(context))

            selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * Takes the begin date from the first element, and the end from the second or, if that is
     * missing, from the first again. Example: a one-element range [d] puts d in both pickers, [d1,
     * d2] gives d1 and d2, and an unknown id clears both.
     */
    private fun setDateDropDwnPeriod(id:Int?){
        val dateRange = DateType.fromId(id)?.getDate()

        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = dateRange?.getOrNull(0)
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = when {
            dateRange != null && dateRange.getOrNull(1) != null -> dateRange.getOrNull(1)
            dateRange != null -> dateRange.getOrNull(0)
            else -> null
        }
    }

    /**
     * Resets every widget and empties the status selection, then refreshes the status text so the
     * field shows an empty string.
     */
    private fun clearUI(){

        requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    private fun bindDataListCfmTyp(data: Intent?) {
        // When the result carries EXT_DATA_SELECTED, it replaces the whole selection, falling back
        // to an empty list if the extra cannot be read as a parcelable list. A result without it
        // sets mCfmTyp to null.
        mCfmTyp = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null)
            data.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>("EXT_DATA_SELECTED") ?: ArrayList()
        else
            null
        setTextLookupCfmTyp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored, so the previous status selection stays.
        if(resultCode != Activity.RESULT_OK)
            return
        when(requestCode){
            REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED -> bindDataListCfmTyp(data)
        }
    }

    private fun setTextLookupCfmTyp() {
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.apply {
            // Joins display names with a bare comma, and a missing name becomes empty: names A,
            // null, B give "A,,B", and a null list gives "".
            text = mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: ""
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the activity is null or does not implement the listener, the cast throws, the
            // exception is swallowed, and the listener stays null.
            stockCountListingFilterListener = activity as StockCountListingFilterListener
        } catch (e: Exception) {
        }
    }

    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // The status selection is rebuilt from the filter items, not merged with the previous one.
        mCfmTyp?.clear()

        var hasPeriodType = false
        var hasDateRange = false
        filter?.items?.forEach { item->
            when(item.tag){
                StockCountListingFilterFragment.TAG_PERIOD_TYPE -> {
                    // A period item stores the period type id as id and its values as [begin, end,
                    // preset id].
                    requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(item.id)

                    when(item.id){
                        // Rebuilding the dropdown first selects its default preset; the saved
                        // preset and dates are applied after it, so they take precedence.
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }

                    // The third value is parsed as an Int; if it is missing or not numeric, the
                    // result is null.
                    val periodType = if (item.values != null && item.values!!.getOrNull(2) != null) item.values!!.getOrNull(2)?.toIntOrNull() else null

                    requireView().findViewById<XDropdown>(R.id.dropdown_Period).selectedById(periodType)

                    // Parsed with the same pattern setFilter writes; if a value was saved as an
                    // empty string, that is what gets passed here.
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

                    hasPeriodType = true
                }
                StockCountListingFilterFragment.TAG_DATE_RANGE->{
                    requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    hasDateRange = true
                }
                StockCountListingFilterFragment.TAG_STATUS->{
                    // Rebuilds a lookup entry from the item: values[0] holds the cfmTyp code and
                    // text holds its display name.
                    mCfmTyp?.add(LookupListingCfmTypModel.Response().apply {
                        cfmTyp = item.values?.getOrNull(0)
                        cfmTypXShow = item.text
                    })
                }
            }
        }

        // Without a period item, the period widgets are cleared. With neither a period nor a
        // date-range item, the dates are cleared too, so earlier widget state does not carry into
        // the next search.
        if(!hasPeriodType){
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        if(!hasPeriodType && !hasDateRange){
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }

        setTextLookupCfmTyp()

    }

    override fun onSearchClick() {
        // Rewrites this.filter from the widgets before reporting. If filter is null, nothing is
        // recorded and a new empty FilterModel is sent.
        setFilter()
        stockCountListingFilterListener?.onStockCountListingFilterSearchClick(this.filter ?: FilterModel())

    }

    override fun onClearClick() {
        // The widgets are emptied before the host is told, so it sees the cleared state.
        clearUI()
        stockCountListingFilterListener?.onStockCountListingFilterClearClick()

    }

    override fun onCloseClick() {
        stockCountListingFilterListener?.onStockCountListingFilterCloseClick()

    }

    /**
     * Rebuilds the item list from scratch. When filter or its items list is null, nothing is
     * recorded.
     */
    private fun setFilter(){
        filter?.items?.clear()
        // A chosen preset produces a period item. Otherwise a date-range item is added only when
        // the date-range layout is visible and at least one date is set.
        if(requireView().findViewById<XDropdown>(R.id.dropdown_Period).value != null){
            filter?.items?.also { arrFilterModel->
                arrFilterModel.add(FilterModel.Item().apply {
                    // The values are [begin, end, preset value]; a missing date is stored as an
                    // empty string through orEmpty.
                    id = requireView().findViewById<XButtonType>(R.id.buttonType_Period).getSelected()?.id
                    text = requireView().findViewById<XDropdown>(R.id.dropdown_Period).text
                    tag = TAG_PERIOD_TYPE
                    values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    values?.add(requireView().findViewById<XDropdown>(R.id.dropdown_Period).value.toString())
                })
            }
        }else{
            // These dd/MM/yyyy strings are used only for the chip text; the stored values below
            // use the ISO-style pattern.
            val beginDate = requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).date.toStringFormat("dd/MM/yyyy")
            val endDate = requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).date.toStringFormat("dd/MM/yyyy")

            val constraintLayoutDateRange = requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange)
            if(constraintLayoutDateRange.visibility == View.VISIBLE && (beginDate != null || endDate != null)) {
                filter?.items?.also { arrFilterModel ->
                    arrFilterModel.add(FilterModel.Item().apply {
                        id = null
                        // Only a begin date gives "<begin_date label> : begin", only an end date
                        // gives "<end_date label> : end", and both give "<date label> : begin -
                        // end".
                        text = if (beginDate != null || endDate != null) when {
                            beginDate != null && endDate != null -> "${getString(R.string.date)} : $beginDate - $endDate"
                            beginDate != null -> "${getString(R.string.begin_date)} : $beginDate"
                            endDate != null -> "${getString(R.string.end_date)} : $endDate"
                            else -> null
                        } else null

                        tag = TAG_DATE_RANGE
                        values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    })
                }
            }
        }

        // Adds one TAG_STATUS item per selected entry, with the code (empty if null) as its only
        // value; onResumeFilter reads these items back into mCfmTyp.
        mCfmTyp?.forEach { statusItem ->
            filter?.items?.also { arrFilterModel ->
                arrFilterModel.add(FilterModel.Item().apply {
                    id = null
                    text = statusItem.cfmTypXShow
                    values?.add(statusItem.cfmTyp.orEmpty())
                    tag = TAG_STATUS
                })
            }
        }
    }

}
