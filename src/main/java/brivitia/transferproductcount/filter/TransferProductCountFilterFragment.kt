/*
 * Builds the filter panel for a transfer product count listing and turns the user's choices into
 * tagged items on the inherited filter. Choosing a period button (day, week, month or year) fills
 * the period dropdown with presets, and the chosen preset fills the begin and end date pickers.
 * Editing a date by hand clears the period choice, so the filter holds either a period or a date
 * range. Confirm types come back from a multi-select lookup activity through onActivityResult and
 * are kept in mCfmTyp. setFilter writes all of this into the filter before a search, and
 * onResumeFilter reads the same tags back into the widgets.
 */
package brivitia.transferproductcount.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.Date

import kotlinx.android.synthetic.main.fragment_transfer_product_count_listing_filter.*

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
import brivitia.transferconsignproductcount.filter.TransferProductCountFilterFragmentListener
import brivitia.transferproductcount.R
import brivitia.transferproductcount.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.transferproductcountapi.dao.ListingCfmTypDao

class TransferProductCountFilterFragment : BaseFilterFragment() {
    /**
     * Each id is a period button's item id and is stored as the id of the TAG_PERIOD_TYPE filter
     * item, so onResumeFilter can rebuild the matching dropdown.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }

    companion object {
        /**
         * setFilter writes these tags and onResumeFilter switches on them, so the two must stay in
         * step.
         */
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_STATUS = "TAG_STATUS"

        fun newInstance() = TransferProductCountFilterFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    /**
     * This is set in onAttach only if the parent fragment implements the listener; otherwise it
     * stays null and the search, clear and close callbacks do nothing.
     */
    private var purchaseListingFilterListener: TransferProductCountFilterFragmentListener? = null

    // Lookup
    private var mCfmTyp: ArrayList<ListingCfmTypDao.Response>? = ArrayList()

    /**
     * This replaces the selected confirm types with the list under "EXT_DATA_SELECTED". If that
     * extra is missing, mCfmTyp becomes null and the status field shows empty text.
     */
    private fun bindDataListCfmTyp(data: Intent?) {
        var list: ArrayList<ListingCfmTypDao.Response>? = null
        if (data?.extras?.get("EXT_DATA_SELECTED") != null) {
            // If reading the extra as a parcelable list yields null, an empty list is used
            // instead.
            list = data.getParcelableArrayListExtra<ListingCfmTypDao.Response>("EXT_DATA_SELECTED") ?: ArrayList()
        }
        mCfmTyp = list

        setTextLookupCfmTyp() // Display lookup result
    }

    /**
     * Only the widgets and mCfmTyp are reset here; the filter's items stay as they are until
     * setFilter rebuilds them on the next search.
     */
    private fun clearUI() {
        buttonType_Period.clearSelected()
        dropdown_Period.clear()
        datePicker_BeginDate?.date = null
        datePicker_EndDate?.date = null

        // Lookup
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }

    /**
     * The preset id maps through DateType to a list of dates, where the first is the begin date
     * and the second the end date. A list with one date d sets both pickers to d. An unknown or
     * null id clears both pickers.
     */
    private fun setDateDropDwnPeriod(integer: Int?) { // Set date picker period from drop down
        var date: MutableList<Date>? = null
        date = when (val type = DateType.fromId(integer)) {
            null -> null
            else -> type.getDate()
        }
        datePicker_BeginDate?.date = date?.getOrNull(0)
        datePicker_EndDate?.date = if (date == null) null else {
            date.getOrNull(1) ?: date.getOrNull(0)
        }
    }

    private fun setDropDownDay() {
        // For date type: day
        dropdown_Period?.apply {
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
        // For date type: week
        dropdown_Period?.apply {
            clear()
            addItem(DateType.Type.THIS_WEEK.id, DateType.Type.THIS_WEEK.getText(context))
            addItem(DateType.Type.PREVIOUS_WEEK.id, DateType.Type.PREVIOUS_WEEK.getText(context))
            addItem(DateType.Type.LATEST_4_WEEK.id, DateType.Type.LATEST_4_WEEK.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownMonth() {
        // For date type: month
        dropdown_Period?.apply {
            clear()
            addItem(DateType.Type.THIS_MONTH.id, DateType.Type.THIS_MONTH.getText(context))
            addItem(DateType.Type.PREVIOUS_MONTH.id, DateType.Type.PREVIOUS_MONTH.getText(context))
            addItem(DateType.Type.LATEST_3_MONTH.id, DateType.Type.LATEST_3_MONTH.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownYear() {
        // For date type: year
        dropdown_Period?.apply {
            clear()
            addItem(DateType.Type.THIS_YEAR.id, DateType.Type.THIS_YEAR.getText(context))
            addItem(DateType.Type.PREVIOUS_YEAR.id, DateType.Type.PREVIOUS_YEAR.getText(context))
            addItem(DateType.Type.LATEST_1_YEAR.id, DateType.Type.LATEST_1_YEAR.getText(context))
            selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * The items are rebuilt from scratch on every search. A chosen preset takes priority and gives
     * one TAG_PERIOD_TYPE item. Without a preset, a TAG_DATE_RANGE item is added only if the range
     * section is visible and at least one date is set. After that comes one TAG_STATUS item per
     * selected confirm type.
     */
    private fun setFilter() {
        filter?.items?.clear()

        // Filter date range by selected period
        if (dropdown_Period.value != null) {
            filter?.items?.add(FilterModel.Item().apply {
                id = buttonType_Period.getSelected()?.id
                text = dropdown_Period.text
                tag = TAG_PERIOD_TYPE
                // onResumeFilter parses this millisecond timestamp format back. A missing date
                // becomes an empty string, which keeps the positions fixed so index 2 always holds
                // the preset id.
                values?.add(datePicker_BeginDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                values?.add(datePicker_EndDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                values?.add(dropdown_Period.value.toString())
            })
        } else {
            // These dd/MM/yyyy strings are used only for the visible text; the stored values use
            // the full timestamp format.
            val transferDateBegin = datePicker_BeginDate.date.toStringFormat("dd/MM/yyyy")
            val transferDateEnd = datePicker_EndDate.date.toStringFormat("dd/MM/yyyy")

            // Filter date range by start and end date
            if (constraint_DateRange.visibility == View.VISIBLE && (transferDateBegin != null || transferDateEnd != null))
                filter?.items?.add(FilterModel.Item().apply {
                    id = null
                    // For example, with only a begin date set, the text is the begin_date string,
                    // then " : ", then that date.
                    text = when {
                        transferDateBegin == null && transferDateEnd == null -> ""
                        transferDateBegin == null -> getString(R.string.end_date) + " : $transferDateEnd"
                        transferDateEnd == null -> getString(R.string.begin_date) + " : $transferDateBegin"
                        else -> getString(R.string.date) + " : $transferDateBegin - $transferDateEnd"
                    }
                    tag = TAG_DATE_RANGE
                    values?.add(datePicker_BeginDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    values?.add(datePicker_EndDate?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                })
        }

        // Set lookup
        mCfmTyp?.forEach { cfmTyp ->
            filter?.items?.add(FilterModel.Item().apply {
                id = null
                // The label goes in text and the code in values[0]; onResumeFilter rebuilds each
                // Response from just these two fields.
                text = cfmTyp.cfmTypXShow
                values?.add(cfmTyp.cfmTyp.orEmpty())
                tag = TAG_STATUS
            })
        }
    }

    // Lookup
    private fun setTextLookupCfmTyp() {
        // The selected labels are joined with commas, and a null label adds an empty segment.
        inputText_Status?.setText(mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: "")
    }

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_transfer_product_count_listing_filter, container, false)
    }

    /**
     * The four period buttons are added in DAY to YEAR order, and setOrNotifyAdapter runs only
     * after all items exist.
     */
    override fun initial() {
        super.initial()

        buttonType_Period?.apply {
            addItem(PeriodType.DAY.id, getString(R.string.day))
            addItem(PeriodType.WEEK.id, getString(R.string.week))
            addItem(PeriodType.MONTH.id, getString(R.string.month))
            addItem(PeriodType.YEAR.id, getString(R.string.year))
        }
        buttonType_Period.setOrNotifyAdapter()
    }

    /**
     * Request code 0 matches the lookup started in setWidgetEvent; a cancelled lookup keeps the
     * current selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Status lookup
                0 -> {
                    bindDataListCfmTyp(data)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A parent that is missing or of another type makes the cast throw; the exception is
            // swallowed and the listener stays null.
            purchaseListingFilterListener = parentFragment as TransferProductCountFilterFragmentListener
        } catch (e: Exception) {
        }
    }

    /**
     * The widgets are reset before the parent is told, and the filter's items are not changed
     * here.
     */
    override fun onClearClick() {
        clearUI()
        purchaseListingFilterListener?.onReceiveListingFilterClearClick()
    }

    override fun onCloseClick() {
        purchaseListingFilterListener?.onReceiveListingFilterCloseClick()
    }

    /**
     * The status list is rebuilt from scratch on each call. The flags record which kinds of item
     * were present, so widgets with no matching item are reset: with no period item the buttons
     * and dropdown are cleared, and with neither a period nor a range item the dates are cleared
     * too.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // Lookup
        mCfmTyp?.clear()
        var checkPeriod = false
        var checkCalendar = false
        filter?.items?.forEach { item ->
            if (item.tag == null) return@forEach
            when (item.tag) {
                TAG_DATE_RANGE -> {
                    checkCalendar = true
                    datePicker_BeginDate?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    datePicker_EndDate?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                }
                TAG_PERIOD_TYPE -> {
                    checkPeriod = true
                    // Rebuilding the dropdown preselects its default preset; the next lines then
                    // replace it with the stored preset id and stored dates.
                    buttonType_Period?.setSingleSelected(item.id)
                    when (item.id) {
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }
                    // An empty or non-numeric stored id becomes null. The dates are set after this
                    // from the saved strings, so the restored range is not worked out again from
                    // the preset.
                    dropdown_Period.selectedById(item.values?.getOrNull(2)?.toIntOrNull())
                    datePicker_BeginDate?.date = item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                    datePicker_EndDate?.date = item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                }
                TAG_STATUS -> { // Lookup
                    // Only the code and label are restored; any other fields of the Response keep
                    // their defaults.
                    mCfmTyp?.add(ListingCfmTypDao.Response().apply {
                        cfmTyp = item.values?.firstOrNull()
                        cfmTypXShow = item.text
                    })
                }
            }
        }
        if (!checkPeriod) {
            buttonType_Period?.clearSelected()
            dropdown_Period?.clear()
        }
        if (!checkPeriod && !checkCalendar) {
            datePicker_BeginDate?.date = null
            datePicker_EndDate?.date = null
        }
        setTextLookupCfmTyp() // Lookup
    }

    override fun onSearchClick() {
        // The filter is rebuilt before the parent is notified, so the parent gets the current
        // selections.
        setFilter()
        purchaseListingFilterListener?.onReceiveListingFilterSearchClick(filter)
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // A manual edit limits the other picker so the begin date cannot pass the end date. It
        // also drops the period choice, so setFilter takes the date-range branch.
        datePicker_BeginDate.setOnDateChangeListener { it ->
            // Set min date of end date
            datePicker_EndDate?.setMinDate(it)

            buttonType_Period.clearSelected()
            dropdown_Period.clear()
        }

        datePicker_EndDate.setOnDateChangeListener {
            // Set max date of begin date
            datePicker_BeginDate?.setMaxDate(it)

            buttonType_Period.clearSelected()
            dropdown_Period.clear()
        }

        // Only selecting a button rebuilds the dropdown. Deselecting one leaves the dropdown and
        // dates unchanged, and an unknown id is ignored.
        buttonType_Period?.setOnItemClickListener { _, itemModel, selected ->
            when (selected) {
                true -> {
                    when (itemModel?.id) {
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                        else -> return@setOnItemClickListener
                    }
                }
                else -> {}
            }
        }

        dropdown_Period?.setOnXDropdownValueChangedListener {
            // Each preset change recomputes both pickers from that preset.
            setDateDropDwnPeriod(it?.id)
        }

        inputText_Status?.setOnXClickOnlyClickListener {
            // The current selection is passed to the lookup, and its result comes back under
            // request code 0. context!! throws if the fragment is detached.
            start(ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp), this@TransferProductCountFilterFragment, 0)
        }

    }
}
