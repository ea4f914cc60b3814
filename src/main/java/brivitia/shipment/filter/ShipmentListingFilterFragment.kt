/*
 * Runs a shipment listing filter panel that turns a period preset, a begin/end date range and a
 * set of status types into tagged FilterModel items. Clicking a period button fills the preset
 * dropdown, and a dropdown choice fills both date pickers; editing either date by hand clears the
 * period button and the dropdown. The chosen status types are held in mCfmTyp, which is sent to
 * the lookup activity and replaced by its result. setFilter writes the items on search and
 * onResumeFilter reads them back by tag and value position, so the two methods must keep the same
 * item layout.
 */
package brivitia.shipment.filter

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
import brivitia.shipment.R
import brivitia.shipment.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.shipmentapi.lookuplisting.LookupListingCfmTypModel


/**
 * Request code for the status lookup; onActivityResult only handles results that carry this code.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0



/**
 * Relies on BaseFilterFragment for the filter object and for calling initial, setWidgetEvent and
 * the search, clear and close callbacks.
 */
class ShipmentListingFilterFragment : BaseFilterFragment() {
    /**
     * The ids double as the XButtonType item ids and as FilterModel.Item.id in a period item, so
     * onResumeFilter can map a stored id back to a button and its preset list.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }

    companion object {
        /**
         * Tags tell onResumeFilter which widget each stored item belongs to; changing a value
         * breaks restoring filters saved with the old value.
         */
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_STATUS = "TAG_STATUS"

        /**
         * Starts with an empty arguments Bundle; no filter state is passed in here.
         */
        fun newInstance(): ShipmentListingFilterFragment {
            return ShipmentListingFilterFragment().apply {
                arguments = Bundle()
            }
        }
    }
    /**
     * Current status selection: passed to the lookup as its preselection, replaced by the lookup
     * result, cleared by clearUI and rebuilt by onResumeFilter.
     */
    private var mCfmTyp : ArrayList<LookupListingCfmTypModel.Response>? = arrayListOf()
    /**
     * Stays null when the host activity does not implement the listener, and then every ?. call on
     * it does nothing.
     */
    private var receiveListingFilterListener: ShipmentListingFilterListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // Only the hosting activity is checked, not a parent fragment.
            if (activity is ShipmentListingFilterListener) {
                receiveListingFilterListener = (activity as ShipmentListingFilterListener)
            }
        } catch (_: Exception) { }
    }

    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_shipment_listing_filter,
            container,
            false
        )
    }

    override fun initial() {
        super.initial()

        // The four period buttons are added in DAY, WEEK, MONTH, YEAR order, each with its
        // PeriodType id.
        getView()?.findViewById<XButtonType>(R.id.buttonType_Period)!!.let {
            it.addItem(PeriodType.DAY.id, getString(R.string.day))
            it.addItem(PeriodType.WEEK.id, getString(R.string.week))
            it.addItem(PeriodType.MONTH.id, getString(R.string.month))
            it.addItem(PeriodType.YEAR.id, getString(R.string.year))
            it.setOrNotifyAdapter()
        }
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // Picking a begin date makes it the end picker's minDate, and picking an end date makes it
        // the begin picker's maxDate, so the range cannot be inverted by hand; either edit also
        // drops any period preset.
        getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)!!.setOnDateChangeListener {
            getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.minDate = it
            getView()?.findViewById<XButtonType>(R.id.buttonType_Period)!!.clearSelected()
            getView()?.findViewById<XDropdown>(R.id.dropdown_Period)!!.clear()
        }

        getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)!!.setOnDateChangeListener {
            getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.maxDate = it
            getView()?.findViewById<XButtonType>(R.id.buttonType_Period)!!.clearSelected()
            getView()?.findViewById<XDropdown>(R.id.dropdown_Period)!!.clear()
        }

        // Only a click reported with b equal to true rebuilds the dropdown; any other click leaves
        // the dropdown and the dates unchanged.
        getView()?.findViewById<XButtonType>(R.id.buttonType_Period)?.setOnItemClickListener { _, model, b ->
            if (b != true) { return@setOnItemClickListener }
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

        // Any dropdown value change, including one made by a preset method, is turned into
        // concrete begin and end dates.
        getView()?.findViewById<XDropdown>(R.id.dropdown_Period)?.setOnXDropdownValueChangedListener {
            setDateDropDwnPeriod(it?.id)
        }

        // Opens the multi-select lookup with the current selection; the result comes back through
        // onActivityResult.
        getView()?.findViewById<XInputText>(R.id.inputText_Status)?.setOnXClickOnlyClickListener {
            val i = ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp)
            i.start(this, REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED)
        }
    }

    /**
     * The dropdown item id is read as a DateType id. When fromId yields null, dates is null and
     * both pickers are set to null.
     */
    private fun setDateDropDwnPeriod(integer: Int?) {
        val datePeriod = DateType.fromId(integer)

        val dates = datePeriod?.getDate()
        getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = dates?.getOrNull(0)
        // A single-date period uses the same date as its end
        getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date =
            dates?.getOrNull(1).takeIf { dates != null && it != null } ?: dates?.getOrNull(0)
    }

    /**
     * Each preset method clears the dropdown, adds the presets for one period and then selects the
     * first preset, TODAY for a day here.
     */
    private fun setDropDownDay() {
        val dropdown = getView()?.findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.TODAY.id, DateType.Type.TODAY.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.YESTERDAY.id, DateType.Type.YESTERDAY.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_7_DAYS.id, DateType.Type.LATEST_7_DAYS.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_15_DAYS.id, DateType.Type.LATEST_15_DAYS.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_30_DAYS.id, DateType.Type.LATEST_30_DAYS.getText(dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
    }

    private fun setDropDownWeek() {
        val dropdown = getView()?.findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
    }

    private fun setDropDownMonth() {
        val dropdown = getView()?.findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
    }

    private fun setDropDownYear() {
        val dropdown = getView()?.findViewById<XDropdown>(R.id.dropdown_Period)
        dropdown?.clear()
        dropdown?.addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(dropdown.context))
        dropdown?.addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(dropdown.context))
        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
    }

    /**
     * Shows the selected types as their cfmTypXShow values joined by commas, for example two types
     * shown as A and B give "A,B". A null display value adds an empty entry and a null list gives
     * an empty field.
     */
    private fun setTextLookupCfmTyp() {
        getView()?.findViewById<XInputText>(R.id.inputText_Status)?.text = mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: ""
    }

    private fun bindDataListCfmTyp(data: Intent?) {
        // If the result has no EXT_DATA_SELECTED extra, mCfmTyp becomes empty. If the extra is
        // present but cannot be read as a list, it becomes empty.
        val mList : ArrayList<LookupListingCfmTypModel.Response>? = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra<LookupListingCfmTypModel.Response>("EXT_DATA_SELECTED") ?: arrayListOf()
        } else {
            arrayListOf()
        }
        mCfmTyp = mList

        setTextLookupCfmTyp()
    }

    /**
     * Any other request code or a cancelled result leaves mCfmTyp as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 0 is the status lookup started from inputText_Status
        if (requestCode == REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED && resultCode == Activity.RESULT_OK) {
            bindDataListCfmTyp(data)
        }
    }

    /**
     * The filter is rebuilt from the widgets before it is handed to the host, so the listener
     * always receives the current UI state.
     */
    override fun onSearchClick() {
        setFilter()
        receiveListingFilterListener?.onReceiveListingFilterSearchClick(filter)
    }

    /**
     * Only the widgets and mCfmTyp are reset here and no filter is passed to the host; filter
     * items stay until the next setFilter.
     */
    override fun onClearClick() {
        clearUI()
        receiveListingFilterListener?.onReceiveListingFilterClearClick()
    }

    override fun onCloseClick() {
        receiveListingFilterListener?.onReceiveListingFilterCloseClick()
    }

    /**
     * Uses !! on the period widgets, so it must only run while the view exists.
     */
    private fun clearUI() {
        getView()?.findViewById<XButtonType>(R.id.buttonType_Period)!!.clearSelected()
        getView()?.findViewById<XDropdown>(R.id.dropdown_Period)!!.clear()
        getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null

        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    /**
     * Starts from an empty item list, so each search replaces the previous filter and does not add
     * to it.
     */
    private fun setFilter() {
        filter?.items?.clear()

        // A chosen preset takes priority: when the dropdown has a value, one TAG_PERIOD_TYPE item
        // is written and the free range branch is skipped.
        if (getView()?.findViewById<XDropdown>(R.id.dropdown_Period)!!.value != null) {
            filter?.items?.let {
                val item = FilterModel.Item()
                item.id = getView()?.findViewById<XButtonType>(R.id.buttonType_Period)!!.getSelected()?.id
                item.text = getView()?.findViewById<XDropdown>(R.id.dropdown_Period)!!.text
                item.tag = TAG_PERIOD_TYPE
                // Value layout for a period item is index 0 begin and index 1 end, both in
                // ISO-like form or empty, and index 2 the dropdown id as text; onResumeFilter
                // reads these same positions.
                item.values?.add(getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                item.values?.add(getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                item.values?.add(getView()?.findViewById<XDropdown>(R.id.dropdown_Period)!!.value.toString())

                it.add(item)
            }
        } else {
            // The dd/MM/yyyy strings are used only for the label; the stored values below use the
            // full timestamp format.
            val bDate: String? = getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)!!.date.toStringFormat("dd/MM/yyyy")
            val eDate: String? = getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)!!.date.toStringFormat("dd/MM/yyyy")

            getView()?.findViewById<ConstraintLayout>(R.id.constraint_DateRange)!!.let {
                // A range item is written only when the date range section is visible and at least
                // one date is set.
                if (it.visibility == View.VISIBLE && (bDate != null || eDate != null)) {
                    filter?.items?.let {
                        val item = FilterModel.Item()
                        item.id = null
                        if (bDate != null || eDate != null) {
                            if (bDate != null && eDate != null) {
                                // With both dates the label reads as the date string, the begin
                                // date, a dash and the end date; with one date it uses the begin
                                // or end label instead.
                                item.text = "${getString(R.string.date)} : $bDate - $eDate"
                            } else if (bDate != null) {
                                item.text = "${getString(R.string.begin_date)} : $bDate"
                            } else if (eDate != null) {
                                item.text = "${getString(R.string.end_date)} : $eDate"
                            }
                        }
                        item.tag = TAG_DATE_RANGE
                        // Same first two value positions as a period item, with no dropdown id, so
                        // onResumeFilter can restore the dates the same way.
                        item.values?.add(getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        item.values?.add(getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())

                        it.add(item)
                    }
                }
            }
        }
        // One TAG_STATUS item per selected type, with the display text as the item text and the
        // code, or an empty string, as its only value.
        mCfmTyp?.forEach { value ->
            filter?.items?.let {
                val item = FilterModel.Item()
                item.id = null
                item.text = value.cfmTypXShow
                item.values?.add(value.cfmTyp.orEmpty())
                item.tag = TAG_STATUS

                it.add(item)
            }
        }
    }

    /**
     * Rebuilds the widget state from a saved filter: status types are rebuilt from scratch, and
     * the two flags record whether a period item or a range item was found.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        var period : Boolean = false
        var dateRange : Boolean = false

        mCfmTyp?.clear()
        filter?.items?.let { items ->
            items.forEach { item ->
                when (item.tag) {
                    TAG_PERIOD_TYPE -> {
                        period = true
                        // Order matters here: the preset list is rebuilt first, which selects its
                        // first entry, then the saved dropdown id is selected, and the saved dates
                        // are assigned last so they are what the pickers end up holding.
                        getView()?.findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(item.id)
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
                        // values[2] holds the dropdown id as text; if it is missing or not a
                        // number, null is passed to selectedById.
                        getView()?.findViewById<XDropdown>(R.id.dropdown_Period)!!.selectedById(item.values?.getOrNull(2)?.toIntOrNull())
                        getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0)
                            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1)
                            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }

                    TAG_DATE_RANGE -> {
                        dateRange = true
                        getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = item.values?.getOrNull(0)
                            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                                getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = item.values?.getOrNull(1)
                            .toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    }

                    TAG_STATUS -> {
                        // Only the code and display text are restored for each status; any other
                        // fields of the response stay at their defaults.
                        mCfmTyp?.let {
                            val status = LookupListingCfmTypModel.Response()
                            status.cfmTyp = item.values?.firstOrNull()
                            status.cfmTypXShow = item.text

                            it.add(status)
                        }
                    }
                }
            }
        }
        // Without a period item the period widgets are reset, while dates restored from a range
        // item are kept.
        if (period == false) {
            getView()?.findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            getView()?.findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }
        // With neither a period item nor a range item, both dates are cleared so no value from
        // earlier remains in the pickers.
        if (period == false && dateRange == false) {
            getView()?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            getView()?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }
        setTextLookupCfmTyp()
    }
}
