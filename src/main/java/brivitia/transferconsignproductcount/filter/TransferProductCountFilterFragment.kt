/*
 * Lets the user build a listing filter from a period preset, a free date range and a
 * multi-selected set of CfmTyp entries, then turns that filter into FilterModel items for the
 * parent fragment. The period button decides which presets fill the dropdown, and a dropdown
 * choice writes dates into the two pickers. The status field opens a lookup activity whose result
 * fills mCfmTyp. On search, setFilter rebuilds the shared filter's items from the widgets, and
 * onResumeFilter does the reverse by reading the items back into the widgets. The parent receives
 * search, clear and close through TransferProductCountFilterFragmentListener.
 */
package brivitia.transferconsignproductcount.filter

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
import brivitia.transferconsignproductcount.R
import brivitia.transferconsignproductcount.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.transferconsignproductcountapi.dao.ListingCfmTypDao

private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class TransferProductCountFilterFragment : BaseFilterFragment() {

    /**
     * Holds the chosen CfmTyp entries. They are passed to the lookup as its preselection, shown
     * joined in the status field and written out as one TAG_STATUS item each. The field becomes
     * null when a lookup result arrives without the selected extra, and the ?. calls then skip it.
     */
    private var mCfmTyp: ArrayList<ListingCfmTypDao.Response>? = arrayListOf()


    /**
     * Set in onAttach from the parent fragment. It stays null when the parent does not implement
     * the listener, and then every ?. callback is skipped.
     */
    private var purchaseListingFilterListener: TransferProductCountFilterFragmentListener? = null

    companion object {

        /**
         * These tags record which kind of FilterModel item setFilter wrote, so onResumeFilter can
         * route each item back to the right widgets.
         */
        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
        const val TAG_STATUS = "TAG_STATUS"

        /**
         * Attaches an empty arguments Bundle; nothing is put into it here.
         */
        fun newInstance(): TransferProductCountFilterFragment {
            val transferProductCountFilterFragment = TransferProductCountFilterFragment()
            transferProductCountFilterFragment.arguments = Bundle()
            return transferProductCountFilterFragment
        }
    }

    /**
     * The ids are the item ids on the period button and are stored as the TAG_PERIOD_TYPE item id,
     * so a saved item maps back to its period.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_transfer_consign_product_count_listing_filter, container, false)
    }

    /**
     * Fills the period button with the four PeriodType entries. The !! throws if the layout has no
     * buttonType_Period.
     */
    override fun initial() {
        super.initial()
        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
            addItem(PeriodType.DAY.id, getString(R.string.day))
            addItem(PeriodType.WEEK.id, getString(R.string.week))
            addItem(PeriodType.MONTH.id, getString(R.string.month))
            addItem(PeriodType.YEAR.id, getString(R.string.year))
        }!!.setOrNotifyAdapter()
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // Picking a begin date bounds the end picker from below and drops any period preset, since
        // the dates no longer come from that preset.
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).apply {
            setOnDateChangeListener {
                requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setMinDate(it)
                requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
                requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
            }
        }

        // Mirrors the begin-date handler: the end date caps the begin picker, and the preset
        // selection is cleared.
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).apply {
            setOnDateChangeListener {
                requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setMaxDate(it)
                requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
                requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
            }
        }

        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.apply {
            // Only a selection (isSelected true) rebuilds the dropdown; deselecting a period
            // leaves the dropdown and the dates as they are. An id outside the four PeriodType ids
            // does nothing.
            setOnItemClickListener { _, model, isSelected ->
                if (isSelected == true) {
                    val periodTypeId = model?.id
                    when {
                        periodTypeId == PeriodType.DAY.id -> {
                            setDropDownDay()
                        }
                        periodTypeId == PeriodType.WEEK.id -> {
                            setDropDownWeek()
                        }
                        periodTypeId == PeriodType.MONTH.id -> {
                            setDropDownMonth()
                        }
                        periodTypeId == PeriodType.YEAR.id -> {
                            setDropDownYear()
                        }
                    }
                }
            }
        }

        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            // Each dropdown change turns the chosen item id into picker dates through
            // setDateDropDwnPeriod.
            setOnXDropdownValueChangedListener {
                setDateDropDwnPeriod(it?.id)
            }
        }
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.apply {
            setOnXClickOnlyClickListener {
                // request code 0 is handled in onActivityResult
                ListCfmTypLookupMultiSelectedActivity.newInstance(this@TransferProductCountFilterFragment.context!!, mCfmTyp)
                    .start(this@TransferProductCountFilterFragment, 0)
            }
        }


    }

    /**
     * Replaces the dropdown options with the day presets and preselects TODAY as the default. The
     * week, month and year variants below follow the same pattern, each with its own presets and
     * default.
     */
    private fun setDropDownDay() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.TODAY.id, getText(DateType.Type.TODAY, context))
            addItem(DateType.Type.YESTERDAY.id, getText(DateType.Type.YESTERDAY, context))
            addItem(DateType.Type.LATEST_7_DAYS.id, getText(DateType.Type.LATEST_7_DAYS, context))
            addItem(DateType.Type.LATEST_15_DAYS.id, getText(DateType.Type.LATEST_15_DAYS, context))
            addItem(DateType.Type.LATEST_30_DAYS.id, getText(DateType.Type.LATEST_30_DAYS, context))
            selectedByIdAndValueChanged(DateType.Type.TODAY.id)
        }
    }

    private fun setDropDownWeek() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_WEEK.id, getText(DateType.Type.THIS_WEEK, context))
            addItem(DateType.Type.PREVIOUS_WEEK.id, getText(DateType.Type.PREVIOUS_WEEK, context))
            addItem(DateType.Type.LATEST_4_WEEK.id, getText(DateType.Type.LATEST_4_WEEK, context))
            selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
        }
    }

    private fun setDropDownMonth() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_MONTH.id, getText(DateType.Type.THIS_MONTH, context))
            addItem(DateType.Type.PREVIOUS_MONTH.id, getText(DateType.Type.PREVIOUS_MONTH, context))
            addItem(DateType.Type.LATEST_3_MONTH.id, getText(DateType.Type.LATEST_3_MONTH, context))
            selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
        }
    }

    private fun setDropDownYear() {
        requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(DateType.Type.THIS_YEAR.id, getText(DateType.Type.THIS_YEAR, context))
            addItem(DateType.Type.PREVIOUS_YEAR.id, getText(DateType.Type.PREVIOUS_YEAR, context))
            addItem(DateType.Type.LATEST_1_YEAR.id, getText(DateType.Type.LATEST_1_YEAR, context))
            selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
        }
    }

    /**
     * An id that DateType.fromId cannot map yields a null range, so both pickers are set to null.
     * Otherwise index 0 of the getDate result becomes the begin date.
     */
    private fun setDateDropDwnPeriod(id: Int?) {
        val dateType = DateType.fromId(id)

        val dateRange = if (dateType != null) {
            getDate(dateType)
        } else {
            null
        }

        // a single-date range uses its begin date as end date too
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setDate(dateRange?.getOrNull(0))
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setDate(dateRange?.getOrNull(1) ?: dateRange?.getOrNull(0))
    }

    /**
     * Resets the widgets and the CfmTyp selection, then notifies the parent. The items of the
     * shared filter are not changed here.
     */
    override fun onClearClick() {
        clearUI()
        purchaseListingFilterListener?.onReceiveListingFilterClearClick()
    }

    /**
     * setFilter must run first, because it rewrites the items of the filter that getFilter
     * returns, and that same filter is then handed to the parent.
     */
    override fun onSearchClick() {
        setFilter()
        purchaseListingFilterListener?.onReceiveListingFilterSearchClick(getFilter())
    }

    override fun onCloseClick() {
        purchaseListingFilterListener?.onReceiveListingFilterCloseClick()
    }

    /**
     * A missing parent, or one that is not a TransferProductCountFilterFragmentListener, makes the
     * cast throw. The exception is caught and the listener stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            purchaseListingFilterListener = parentFragment as TransferProductCountFilterFragmentListener
        } catch (ex: Exception) {
        }
    }

    /**
     * Only RESULT_OK results are used. Request code 0 matches the code passed when the lookup
     * starts; any other code, or a cancelled lookup, leaves mCfmTyp unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                0 -> {
                    bindDataListCfmTyp(data)
                }
            }
        }
    }

    /**
     * Takes the lookup's EXT_DATA_SELECTED list as the new selection. With no intent or no such
     * extra, mCfmTyp becomes null and the status text becomes empty.
     */
    private fun bindDataListCfmTyp(data: Intent?) {
        mCfmTyp = if (data != null && data.extras?.get("EXT_DATA_SELECTED") != null) {
            data.getParcelableArrayListExtra("EXT_DATA_SELECTED") ?: arrayListOf()
        } else {
            null
        }
        setTextLookupCfmTyp()
    }

    private fun setTextLookupCfmTyp() {
        requireView().findViewById<XInputText>(R.id.inputText_Status)?.apply {
            // Display names are joined by commas, and a missing name becomes an empty part; for
            // example, A, B and a null name give "A,B,".
            val text = mCfmTyp?.joinToString(",") { it.cfmTypXShow ?: "" } ?: ""
            setText(text)
        }
    }

    /**
     * Restores the widgets from a saved filter, the reverse of setFilter. Two flags record whether
     * a period item or a date-range item was found. If no period item was found, the button and
     * dropdown are cleared; if neither was found, the dates are cleared too. Status items are
     * rebuilt into mCfmTyp from the value at index 0 and the item text.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // Emptied first so the status items from the filter replace the previous selection instead
        // of adding to it.
        mCfmTyp?.clear()

        var periodType = false
        var dateRange = false

        val items = filter?.items
        if (items != null) {
            for (item in items) {
                when (item.tag) {
                    TAG_PERIOD_TYPE -> {
                        periodType = true
                        requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.setSingleSelected(item.id)
                        // The dropdown must already hold the saved period's options before the
                        // saved entry is selected by id below.
                        if (item.id == PeriodType.DAY.id) {
                            setDropDownDay()
                        } else if (item.id == PeriodType.WEEK.id) {
                            setDropDownWeek()
                        } else if (item.id == PeriodType.MONTH.id) {
                            setDropDownMonth()
                        } else if (item.id == PeriodType.YEAR.id) {
                            setDropDownYear()
                        }

                        // values hold begin date, end date and the dropdown value
                        requireView().findViewById<XDropdown>(R.id.dropdown_Period).selectedById(item.values?.getOrNull(2)?.toIntOrNull())
                        // The saved dates are set after the dropdown, so they override any dates
                        // that the dropdown selection filled in.
                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setDate(item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setDate(item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                    }
                    TAG_DATE_RANGE -> {
                        dateRange = true

                        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setDate(item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setDate(item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"))
                    }
                    TAG_STATUS -> {
                        val dao = ListingCfmTypDao.Response()
                        dao.cfmTyp = item.values?.getOrNull(0)
                        dao.cfmTypXShow = item.text
                        mCfmTyp?.add(dao)
                    }
                }
            }
        }

        // With no period item there is no preset, so the button and dropdown are cleared even when
        // a date-range item set the dates.
        if (!periodType) {
            requireView().findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            requireView().findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        if (!periodType && !dateRange) {
            requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setDate(null)
            requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setDate(null)
        }

        setTextLookupCfmTyp()
    }

    /**
     * Rebuilds the filter's items from the widgets. A chosen dropdown value wins and yields one
     * TAG_PERIOD_TYPE item: its id is the period button id, its text is the dropdown text, and its
     * values are the begin date, the end date (both yyyy-MM-dd'T'HH:mm:ss.SSS, empty when unset)
     * and the dropdown value. Otherwise a TAG_DATE_RANGE item is written only if the date-range
     * layout is visible and at least one date is set.
     */
    private fun setFilter() {
        // Cleared first so a repeated search does not pile up items from earlier searches.
        getFilter()?.items?.clear()

        if (requireView().findViewById<XDropdown>(R.id.dropdown_Period).value != null) {
            getFilter()?.apply {
                items?.apply {
                    FilterModel.Item().let {
                        it.id = requireView().findViewById<XButtonType>(R.id.buttonType_Period).selected?.id
                        it.text = requireView().findViewById<XDropdown>(R.id.dropdown_Period).text
                        it.tag = TAG_PERIOD_TYPE
                        it.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        it.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                        it.values?.add(requireView().findViewById<XDropdown>(R.id.dropdown_Period).value.toString())
                        add(it)
                    }
                }
            }
        } else {
            // The short dd/MM/yyyy strings are used only for the item text; the stored values
            // below use the long pattern that onResumeFilter parses.
            val bDate = requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate).date.toStringFormat("dd/MM/yyyy")
            val eDate = requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate).date.toStringFormat("dd/MM/yyyy")
            if (requireView().findViewById<ConstraintLayout>(R.id.constraint_DateRange).visibility == View.VISIBLE && (bDate != null || eDate != null)) {
                getFilter()?.apply {
                    items?.apply {
                        FilterModel.Item().let {
                            it.id = null
                            // The text depends on which dates are set: both give the date label
                            // with "begin - end", and a single date gives the begin-date or
                            // end-date label with that date.
                            it.text = if (bDate != null && eDate != null) {
                                "${getString(R.string.date)} : $bDate - $eDate"
                            } else if (bDate != null) {
                                "${getString(R.string.begin_date)} : $bDate"
                            } else if (eDate != null) {
                                "${getString(R.string.end_date)} : $eDate"
                            } else {
                                null
                            }

                            it.tag = TAG_DATE_RANGE
                            it.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                            it.values?.add(requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                            add(it)
                        }
                    }
                }
            }
        }

        // Each selected entry becomes its own TAG_STATUS item, with the cfmTyp code as its only
        // value and the display name as its text, matching how onResumeFilter reads these items
        // back.
        mCfmTyp?.forEach {
            getFilter()?.apply {
                items?.apply {
                    FilterModel.Item().let { item ->
                        item.id = null
                        item.text = it.cfmTypXShow
                        item.values?.add(it.cfmTyp.orEmpty())
                        item.tag = TAG_STATUS
                        add(item)
                    }
                }
            }
        }
    }

    /**
     * Clears the period, the dropdown, both dates and the CfmTyp selection, then refreshes the
     * status text to empty.
     */
    private fun clearUI() {
        requireView().findViewById<XButtonType>(R.id.buttonType_Period).clearSelected()
        requireView().findViewById<XDropdown>(R.id.dropdown_Period).clear()
        requireView().findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.setDate(null)
        requireView().findViewById<XDatePicker>(R.id.datePicker_EndDate)?.setDate(null)
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }
}
