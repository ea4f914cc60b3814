/*
 * Builds the trip-pack listing filter from three parts: a period button group that fills a period
 * dropdown, begin and end date pickers that bound each other, and a multi-select status lookup
 * opened as another activity. On search, setFilter rebuilds the shared FilterModel items from the
 * widgets and passes them to the parent listener. onResumeFilter does the reverse and restores the
 * widgets from those items by tag. The selected statuses live in mCfmTyp: the lookup result
 * replaces it, the status input mirrors it, and instance state saves it as JSON.
 */
package brivitia.trippack.filter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import kotlin.collections.getOrNull
import kotlin.collections.firstOrNull
import kotlin.text.toIntOrNull
import kotlinx.android.synthetic.main.fragment_trip_pack_listing_filter.*
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.FilterModel
import brivitia.common.utility.start
import brivitia.common.utility.toStringFormat
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XButtonType
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.common.widget.datetype.DateType
import brivitia.common.widget.datetype.getDate
import brivitia.common.widget.datetype.getText
import brivitia.trippack.R
import brivitia.trippack.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.trippackapi.dao.ListingCfmTypDao

/**
 * Request code that onActivityResult matches to accept the status lookup's result.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class TripPackFilterFragment : BaseFilterFragment() {

    /**
     * These ids are the item ids in the button group. They are also what TAG_PERIOD_TYPE items
     * store as id, so onResumeFilter maps a stored id back to a period through them.
     */
    enum class PeriodType(val id: Int) {
        DAY(0), WEEK(1), MONTH(2), YEAR(3)
    }

    /**
     * Set in onAttach only when the parent fragment implements the listener. Otherwise it stays
     * null, and search, clear and close reach no one.
     */
    private var TripPackFilterFragmentListener: TripPackFilterFragmentListener? = null

    /**
     * The selected statuses. Each one becomes one TAG_STATUS filter item, and the status input
     * shows their cfmTypXShow values joined by commas.
     */
    private var mCfmTyp: ArrayList<ListingCfmTypDao.Response>? = arrayListOf()

    companion object{
        // These tags let onResumeFilter tell the period, date range and status entries apart among
        // the filter items.
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_STATUS = "TAG_STATUS"

        fun newInstance(): TripPackFilterFragment {
            val fragment = TripPackFilterFragment()
            fragment.arguments = Bundle().apply {

            }
            return fragment
        }
    }

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_trip_pack_listing_filter, container, false)
    }

    override fun initial() {
        super.initial()

        buttonType_Period.run {
            addItem(PeriodType.DAY.id, getString(R.string.day))
            addItem(PeriodType.WEEK.id, getString(R.string.week))
            addItem(PeriodType.MONTH.id, getString(R.string.month))
            addItem(PeriodType.YEAR.id, getString(R.string.year))
            setOrNotifyAdapter()
        }

    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // Picking a date by hand bounds the other picker (the end picker's minimum here, the begin
        // picker's maximum below). It also drops any period choice, and the emptied dropdown makes
        // setFilterPeriodType fall back to a date-range item.
        datePicker_BeginDate.setOnDateChangeListener {
            datePicker_EndDate?.setMinDate(it)
            buttonType_Period.clearSelected()
            dropdown_Period.clear()
        }

        datePicker_EndDate.setOnDateChangeListener {
            datePicker_BeginDate?.setMaxDate(it)
            buttonType_Period.clearSelected()
            dropdown_Period.clear()
        }

        // Only a selection rebuilds the dropdown; deselecting a button leaves the dropdown as it
        // is.
        buttonType_Period?.setOnItemClickListener{ _, model, isSelected ->
            if (isSelected == true){
                when(model?.id){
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

        // The dropdown item id is a DateType id, which setDateDropDwnPeriod turns into begin and
        // end dates.
        dropdown_Period?.setOnXDropdownValueChangedListener {
            setDateDropDwnPeriod(it?.id)
        }

        // Opens the lookup with the current mCfmTyp. The chosen list comes back through
        // onActivityResult under REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED.
        inputText_Status?.setOnXClickOnlyClickListener {
            ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp).start(this, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
        }

    }

    /**
     * Each setDropDown method first empties the dropdown, so presets from different periods never
     * mix. It then adds that period's presets and selects the first one.
     */
    private fun setDropDownDay(){
        dropdown_Period?.run {
            clear()
            addItem(DateType.Type.TODAY.id, DateType.Type.TODAY.getText(context))
            addItem(
                DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(context)
            )
            addItem(
                DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(context)
            )
            addItem(
                DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(context)
            )
            addItem(
                DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(context)
            )
            selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    private fun setDropDownWeek(){
        dropdown_Period?.run {
            clear()
            addItem(DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(context))
            addItem(
                DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(context)
            )
            addItem(DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownMonth(){
        dropdown_Period?.run {
            clear()
            addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(context))
            addItem(
                DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(context)
            )
            addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownYear(){
        dropdown_Period?.run {
            clear()
            addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(context))
            addItem(
                DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(context)
            )
            addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * Resolves the id through DateType.fromId and its getDate list: element 0 is the begin date
     * and element 1 the end date. A one-element list [d] puts d in both pickers. An unknown or
     * null id sets both pickers to null.
     */
    private fun setDateDropDwnPeriod(integer: Int?){
        val date = DateType.fromId(integer)

        val listDate =
                date?.let { it.getDate()
        }

        datePicker_BeginDate?.setDate(listDate?.getOrNull(0))

        datePicker_EndDate?.setDate(
            when {
                listDate != null && listDate.getOrNull(1) != null -> {
                    listDate.getOrNull(1)
                }
                listDate != null -> {
                    listDate.getOrNull(0)
                }
                else -> {
                    null
                }
            }
        )


    }

    /**
     * setFilter must run first, so that getFilter() holds the freshly built items when it is
     * handed to the listener.
     */
    override fun onSearchClick() {
        setFilter()
        TripPackFilterFragmentListener?.onReceiveListingFilterSearchClick(getFilter())
    }

    private fun setFilter() {
        // Adds a date-range item only while the date-range section is visible and at least one
        // date is set. The label names whichever ends are set; with only a begin date it uses the
        // begin-date label and its dd/MM/yyyy text. Both values are always added, with an empty
        // string for an unset date, so index 0 stays the begin and index 1 the end for
        // onResumeFilter.
        fun setFilterDateRange() {
            val begin =
                datePicker_BeginDate.date.toStringFormat("dd/MM/yyyy")
            val end =
                datePicker_EndDate.date.toStringFormat("dd/MM/yyyy")

            if (constraint_DateRange.visibility == View.VISIBLE && (begin != null || end != null)) {
                getFilter()?.items?.let {
                    val item = FilterModel.Item()
                    item.id = null
                    item.text = when {
                        begin != null && end != null -> {
                            "${getString(R.string.date)} : $begin - $end"
                        }
                        begin != null -> {
                            "${getString(R.string.begin_date)} : $begin"
                        }
                        end != null -> {
                            "${getString(R.string.end_date)} : $end"
                        }
                        else -> {
                            null
                        }
                    }
                    item.tag = TAG_DATE_RANGE
                    item.values?.add(datePicker_BeginDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    item.values?.add(datePicker_EndDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    it.add(item)
                }
            }
        }

        // A chosen dropdown preset takes precedence over a manual range. The item stores the
        // button id, the dropdown text, begin and end at values 0 and 1, and the dropdown value at
        // index 2, which is the layout onResumeFilter reads back. With no preset, it falls back to
        // setFilterDateRange.
        fun setFilterPeriodType() {
            if (dropdown_Period.value != null) {
                getFilter()?.items?.let {
                    val item = FilterModel.Item()
                    item.id = buttonType_Period.selected?.id
                    item.text = dropdown_Period.text
                    item.tag = TAG_PERIOD_TYPE
                    item.values?.add(datePicker_BeginDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    item.values?.add(datePicker_EndDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    item.values?.add(dropdown_Period.value.toString())
                    it.add(item)
                }
            } else {
                setFilterDateRange()
            }
        }

        // Adds one TAG_STATUS item per selected status, with cfmTyp as its only value and
        // cfmTypXShow as its text. onResumeFilter rebuilds mCfmTyp from exactly these two fields.
        fun setFilterStatus(){
            mCfmTyp?.forEach {
                getFilter()?.items?.let { item ->
                    val model = FilterModel.Item()
                    model.id = null
                    model.text = it.cfmTypXShow
                    model.values?.add(it.cfmTyp.orEmpty())
                    model.tag = TAG_STATUS
                    item.add(model)
                }
            }
        }

        // The items are cleared first, so repeated searches do not pile up duplicates. The period
        // or date item is added before the status items.
        getFilter()?.items?.clear()
        setFilterPeriodType()
        setFilterStatus()
    }

    /**
     * Resets the widgets and statuses locally before telling the parent.
     */
    override fun onClearClick() {
        clearUI()
        TripPackFilterFragmentListener?.onReceiveListingFilterClearClick()
    }

    override fun onCloseClick() {
        TripPackFilterFragmentListener?.onReceiveListingFilterCloseClick()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            TripPackFilterFragmentListener = if (parentFragment is TripPackFilterFragmentListener) {
                parentFragment as TripPackFilterFragmentListener
            } else {
                throw Exception()
            }
        }catch (e : Exception){

        }
    }

    /**
     * Restores the widgets from a saved filter. mCfmTyp is emptied first and refilled from the
     * TAG_STATUS items. A TAG_PERIOD_TYPE item selects its button, rebuilds that period's dropdown
     * and reselects the stored dropdown id. It sets the dates from values 0 and 1 last, so the
     * saved dates are what the pickers end up with.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        var isSetPeriodType = false
        var isSetDateRage = false

        mCfmTyp?.clear()

        filter?.items?.let { items ->
            items.forEach { itemFilterModel ->
                when (itemFilterModel.tag) {
                    TAG_STATUS -> {
                        mCfmTyp?.let {
                            val response = ListingCfmTypDao.Response()
                            response.cfmTyp = itemFilterModel.values?.firstOrNull()
                            response.cfmTypXShow = itemFilterModel.text

                            it.add(response)
                        }
                    }
                    TAG_PERIOD_TYPE -> {
                        isSetPeriodType = true
                        buttonType_Period?.setSingleSelected(itemFilterModel.id)

                        when (itemFilterModel.id) {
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

                        // values[2] is the dropdown value that setFilterPeriodType wrote. A
                        // missing or non-numeric entry gives null.
                        val dropdown = itemFilterModel.values?.getOrNull(2)?.toIntOrNull()
                        dropdown_Period.selectedById(dropdown)

                        datePicker_BeginDate?.setDate(itemFilterModel.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                        datePicker_EndDate?.setDate(itemFilterModel.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                    }
                    TAG_DATE_RANGE -> {
                        isSetDateRage = true
                        datePicker_BeginDate?.setDate(itemFilterModel.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                        datePicker_EndDate?.setDate(itemFilterModel.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                    }
                }
            }
        }

        // With no period item, the button and dropdown are reset. With neither a period nor a
        // range item, the dates are cleared too, so nothing from an earlier filter lingers in the
        // widgets.
        if (!isSetPeriodType) {
            buttonType_Period?.clearSelected()
            dropdown_Period?.clear()
        }

        if (!isSetPeriodType && !isSetDateRage) {
            datePicker_BeginDate?.setDate(null)
            datePicker_EndDate?.setDate(null)
        }

        setTextLookupCfmTyp()
    }

    private fun clearUI() {
        buttonType_Period.clearSelected()
        dropdown_Period.clear()
        datePicker_BeginDate?.setDate(null)
        datePicker_EndDate?.setDate(null)
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    /**
     * Replaces the whole selection with the lookup's EXT_DATA_SELECTED list. A missing intent or
     * extra yields an empty list, not null.
     */
    private fun bindDataListCfmTyp(data : Intent?){
        mCfmTyp = data?.getParcelableArrayListExtra<ListingCfmTypDao.Response>("EXT_DATA_SELECTED") ?: arrayListOf()
        setTextLookupCfmTyp()
    }

    @SuppressLint("SetTextI18n")
    private fun setTextLookupCfmTyp(){
        // Joins the display names with commas and shows a null name as empty, so names A, null and
        // B give "A,,B".
        inputText_Status?.setText(mCfmTyp?.joinToString(",") { "${it.cfmTypXShow ?: ""}" } ?: "")
    }

    /**
     * mCfmTyp is saved as JSON under "mCfmTyp" and read back in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mCfmTyp", gsonCreate().toJson(mCfmTyp))
    }

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)
        val json = ss?.getString("mCfmTyp")
        // Null JSON or a parse failure leaves mCfmTyp null instead of throwing.
        mCfmTyp = try {
            GsonBuilder().create().fromJson<ArrayList<ListingCfmTypDao.Response>>(
                json,
                object : TypeToken<ArrayList<ListingCfmTypDao.Response>>() {}.type
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only an OK result for the status lookup is handled; a cancelled lookup keeps the previous
     * selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when{
            requestCode == REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED && resultCode == Activity.RESULT_OK -> {
                bindDataListCfmTyp(data)
            }
        }
    }

}
