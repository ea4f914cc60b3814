/*
 * Runs the filter panel for a consign listing. A period-type selector (day, week, month, year)
 * fills a dropdown of preset periods, and the chosen preset sets the begin and end date pickers;
 * editing a date by hand clears both selector and dropdown. A multi-select lookup activity
 * supplies the confirm-type entries kept in mCfmTyp. setFilter turns the panel into FilterModel
 * items tagged TAG_PERIOD_TYPE or TAG_DATE_RANGE, plus one TAG_STATUS item per confirm type.
 * onResumeFilter reads those items back, so both depend on the same value order. The parent
 * fragment gets close, clear and search through ConsignFilterFragmentListener.
 */
package brivitia.consign.filter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.FilterModel
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.XButtonType
import brivitia.common.widget.XDatePicker
import brivitia.common.widget.XDropdown
import brivitia.common.widget.XInputText
import brivitia.common.widget.datetype.DateType
import brivitia.common.widget.datetype.getDate
import brivitia.common.widget.datetype.getText
import brivitia.consign.R
import brivitia.consign.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.consignapi.dao.ListingCfmTypDao

/**
 * Has the same value as the literal 0 passed when starting the status lookup and tested in
 * onActivityResult.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class ConsignFilterFragment
    :
    BaseFilterFragment()
{
    // Set in onAttach only when the parent fragment implements the interface. Otherwise it stays
    // null and every notification is skipped.
    private var consignFilterFragmentListener: ConsignFilterFragmentListener? = null
    // The lookup result replaces it, and onResumeFilter rebuilds it. It can become null after a
    // failed restore; from then on, clear and add calls on it do nothing.
    private var mCfmTyp: ArrayList<ListingCfmTypDao.Response>? = ArrayList()

    // A missing "EXT_DATA_SELECTED" list becomes an empty list, so choosing nothing empties
    // mCfmTyp rather than nulling it.
    private fun bindDataListCfmTyp(data: Intent?)
    {
        val data = data?.getParcelableArrayListExtra<ListingCfmTypDao.Response>(
            "EXT_DATA_SELECTED")?: ArrayList()

        mCfmTyp = data

        setTextLookupCfmTyp()
    }

    // Resets the panel widgets and the confirm types, then refreshes the status text. The filter
    // model is left as it is.
    private fun clearUI()
    {
        requireView()
            .findViewById<XButtonType>(R.id.buttonType_Period)
            .clearSelected()

        requireView()
            .findViewById<XDropdown>(R.id.dropdown_Period)
            .clear()

        requireView()
            .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
            ?.setDate(null)

        requireView()
            .findViewById<XDatePicker>(R.id.datePicker_EndDate)
            ?.setDate(null)

        mCfmTyp?.clear()

        setTextLookupCfmTyp()
    }

    // A null id (cleared dropdown) or an unknown id gives no DateType, so both pickers are set to
    // null. Otherwise index 0 of getDate's list is the begin date and index 1 the end date.
    private fun setDateDropDwnPeriod(integer: Int?)
    {
        val date = DateType.fromId(integer)

        val duration = when(date)
        {
            null -> null
            else -> getDate(date)
        }

        requireView()
            .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
            ?.setDate(duration?.getOrNull(0))

        // Falls back to the begin date when the period has a single day
        requireView()
            .findViewById<XDatePicker>(R.id.datePicker_EndDate)
            ?.setDate(duration?.getOrNull(1)?: duration?.getOrNull(0))
    }

    // Rebuilds the dropdown with the day presets. It selects TODAY through the value-changed
    // variant of selection, unlike the plain selectedById used when restoring.
    private fun setDropDownDay()
    {
        val dropdown = requireView()
            .findViewById<XDropdown>(R.id.dropdown_Period)

        //--------------------------------------------------------------------------------

        dropdown?.clear()

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.TODAY.id,
            getText(DateType.Type.TODAY, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.YESTERDAY.id,
            getText(DateType.Type.YESTERDAY, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.LATEST_7_DAYS.id,
            getText(DateType.Type.LATEST_7_DAYS, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.LATEST_15_DAYS.id,
            getText(DateType.Type.LATEST_15_DAYS, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.LATEST_30_DAYS.id,
            getText(DateType.Type.LATEST_30_DAYS, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.selectedByIdAndValueChanged(DateType.Type.TODAY.id)
    }

    // Same pattern as setDropDownDay, with month presets and THIS_MONTH as the default.
    private fun setDropDownMonth()
    {
        val dropdown = requireView()
            .findViewById<XDropdown>(R.id.dropdown_Period)

        //--------------------------------------------------------------------------------

        dropdown?.clear()

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.THIS_MONTH.id,
            getText(DateType.Type.THIS_MONTH, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.PREVIOUS_MONTH.id,
            getText(DateType.Type.PREVIOUS_MONTH, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.LATEST_3_MONTH.id,
            getText(DateType.Type.LATEST_3_MONTH, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)
    }

    // Same pattern as setDropDownDay, with week presets and THIS_WEEK as the default.
    private fun setDropDownWeek()
    {
        val dropdown = requireView()
            .findViewById<XDropdown>(R.id.dropdown_Period)

        //--------------------------------------------------------------------------------

        dropdown?.clear()

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.THIS_WEEK.id,
            getText(DateType.Type.THIS_WEEK, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.PREVIOUS_WEEK.id,
            getText(DateType.Type.PREVIOUS_WEEK, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.LATEST_4_WEEK.id,
            getText(DateType.Type.LATEST_4_WEEK, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)
    }

    // Same pattern as setDropDownDay, with year presets and THIS_YEAR as the default.
    private fun setDropDownYear()
    {
        val dropdown = requireView()
            .findViewById<XDropdown>(R.id.dropdown_Period)

        //--------------------------------------------------------------------------------

        dropdown?.clear()

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.THIS_YEAR.id,
            getText(DateType.Type.THIS_YEAR, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.PREVIOUS_YEAR.id,
            getText(DateType.Type.PREVIOUS_YEAR, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.addItem(DateType.Type.LATEST_1_YEAR.id,
            getText(DateType.Type.LATEST_1_YEAR, dropdown.context))

        //--------------------------------------------------------------------------------

        dropdown?.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)
    }

    // Rebuilds the filter items from the panel. It adds at most one period or date-range item,
    // then one status item per confirm type.
    private fun setFilter()
    {
        filter?.items?.clear()

        //--------------------------------------------------------------------------------

        when(requireView()
            .findViewById<XDropdown>(R.id.dropdown_Period)
            .value)
        {
            // With no preset chosen, a date-range item is added only when the range block is
            // visible and at least one date is set. For example, both pickers empty adds nothing.
            null ->
            {
                // dd/MM/yyyy is used only for the visible text; the stored values use the longer
                // timestamp pattern below.
                val beginDate = toStringFormat(
                    requireView()
                        .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                        .date,
                    "dd/MM/yyyy")

                //--------------------------------------------------------------------------------

                val endDate = toStringFormat(
                    requireView()
                        .findViewById<XDatePicker>(R.id.datePicker_EndDate)
                        .date,
                    "dd/MM/yyyy")

                //--------------------------------------------------------------------------------

                val constraint_DateRange = requireView()
                    .findViewById<ConstraintLayout>(R.id.constraint_DateRange)

                //--------------------------------------------------------------------------------

                if (constraint_DateRange.visibility == View.VISIBLE &&
                    (beginDate != null || endDate != null))
                {
                    filter?.items?.add(FilterModel.Item().apply {

                        this.id = null

                        // The label depends on which dates exist, so a range open at one end still
                        // shows a readable caption.
                        this.text = when
                        {
                            beginDate != null &&
                            endDate != null -> "${getString(R.string.date)} : ${beginDate} - ${endDate}" // วันที่ : 01/05/2017 - 31/05/2017
                            beginDate != null -> "${getString(R.string.begin_date)} : ${beginDate}" // ตั้งแต่วันที่ : 01/05/2017
                            endDate != null -> "${getString(R.string.end_date)} : ${endDate}" // ถึงวันที่ : 31/05/2017
                            else -> null
                        }

                        this.tag = TAG_DATE_RANGE

                        // values[0] is the begin date and values[1] the end date. A missing date
                        // is stored as an empty string so both positions stay fixed for
                        // onResumeFilter's getOrNull(0) and getOrNull(1).
                        this.values?.add(toStringFormat(
                            requireView()
                                .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                                ?.date,
                            "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())

                        this.values?.add(toStringFormat(
                            requireView()
                                .findViewById<XDatePicker>(R.id.datePicker_EndDate)
                                ?.date,
                            "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())
                    })
                }
            }
            else ->
            {
                // The period item keeps the selected period type as id and the dropdown's caption
                // as text.
                filter?.items?.add(FilterModel.Item().apply {

                    this.id = requireView()
                        .findViewById<XButtonType>(R.id.buttonType_Period)
                        .selected?.id

                    this.text = requireView()
                        .findViewById<XDropdown>(R.id.dropdown_Period)
                        .text

                    this.tag = TAG_PERIOD_TYPE

                    this.values?.add(toStringFormat(
                        requireView()
                            .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                            ?.date,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())

                    this.values?.add(toStringFormat(
                        requireView()
                            .findViewById<XDatePicker>(R.id.datePicker_EndDate)
                            ?.date,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS").orEmpty())

                    // values[2] holds the dropdown value as text; onResumeFilter parses it back
                    // with toIntOrNull to reselect the preset.
                    this.values?.add(requireView()
                        .findViewById<XDropdown>(R.id.dropdown_Period).value.toString())
                })
            }
        }

        //--------------------------------------------------------------------------------

        mCfmTyp?.forEach { item ->

            filter?.items?.add(FilterModel.Item().apply {

                // Each confirm type becomes its own item, with the code in values[0] and the label
                // as text. onResumeFilter maps these back to cfmTyp and cfmTypXShow.
                this.id = null
                this.text = item?.cfmTypXShow

                this.values?.add(item?.cfmTyp.orEmpty())

                this.tag = TAG_STATUS
            })
        }
    }

    // Joins the labels with commas; for example, entries labelled A and B show "A,B". A null label
    // becomes an empty segment, and a null list shows an empty string.
    private fun setTextLookupCfmTyp()
    {
        requireView()
            .findViewById<XInputText>(R.id.inputText_Status)
            ?.setText(mCfmTyp?.joinToString(",") { it?.cfmTypXShow?: "" }?: "")
    }

    //--------------------------------------------------------------------------------

    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View
    {
        // Not attached to the container here; the returned view is handed back to the base class.
        return inflater.inflate(R.layout.fragment_consign_listing_filter,
            container, false)
    }

    // Fills the selector with the four period types and their labels, then setOrNotifyAdapter
    // refreshes it. It relies on requireView, so the view must already exist.
    override fun initial()
    {
        super.initial()

        //--------------------------------------------------------------------------------

        requireView()
            .findViewById<XButtonType>(R.id.buttonType_Period)
            .apply {

                this?.addItem(PeriodType.DAY.id,
                    getString(R.string.day))

                this?.addItem(PeriodType.WEEK.id,
                    getString(R.string.week))

                this?.addItem(PeriodType.MONTH.id,
                    getString(R.string.month))

                this?.addItem(PeriodType.YEAR.id,
                    getString(R.string.year))
            }
            .setOrNotifyAdapter()
    }

    // Only an OK result with request code 0, from the status lookup, updates mCfmTyp; every other
    // result is ignored here.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        if (resultCode == Activity.RESULT_OK &&
            requestCode == 0)
        {
            bindDataListCfmTyp(data)
        }
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        try
        {
            // The cast throws when there is no parent or the parent does not implement the
            // interface. The exception is swallowed, so the listener stays null.
            consignFilterFragmentListener = parentFragment as ConsignFilterFragmentListener
        }
        catch (ignore: Exception) {}
    }

    // Resets the panel first, then tells the parent that the filter was cleared.
    override fun onClearClick()
    {
        clearUI()

        //--------------------------------------------------------------------------------

        consignFilterFragmentListener?.onReceiveListingFilterClearClick()
    }

    // Only notifies the parent; the panel state is kept.
    override fun onCloseClick()
    {
        consignFilterFragmentListener?.onReceiveListingFilterCloseClick()
    }

    override fun onRestoreInstanceState(ss: Bundle?)
    {
        super.onRestoreInstanceState(ss)

        //--------------------------------------------------------------------------------

        val mCfmTypJson = ss?.getString("mCfmTyp")

        // Gson returns null for a missing JSON string, and a parse error is caught and also gives
        // null. Either way mCfmTyp ends up null.
        mCfmTyp = try
        {
            GsonBuilder().create().fromJson(
                mCfmTypJson,
                object : TypeToken<ArrayList<ListingCfmTypDao.Response>>() {}.type)
        }
        catch (ignore: Exception) { null }
    }

    // Loads a filter into the panel: it clears mCfmTyp, applies each item by its tag, then resets
    // whatever no item covered.
    override fun onResumeFilter(filter: FilterModel?)
    {
        super.onResumeFilter(filter)

        //--------------------------------------------------------------------------------

        var filterPeriod = false
        var filterDate = false

        //--------------------------------------------------------------------------------

        mCfmTyp?.clear()

        // Items without a tag are skipped; return@forEach moves on to the next item.
        filter?.items?.forEach { item ->

            when(item.tag?: return@forEach)
            {
                TAG_PERIOD_TYPE ->
                {
                    filterPeriod = true

                    //--------------------------------------------------------------------------------

                    requireView()
                        .findViewById<XButtonType>(R.id.buttonType_Period)
                        ?.setSingleSelected(item.id)

                    //--------------------------------------------------------------------------------

                    when(item.id)
                    {
                        // Rebuilding the dropdown first loads the presets for this type. Its
                        // default is then replaced by the saved id from values[2], and the dates
                        // are set last so the saved dates override any filled from the default.
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }

                    //--------------------------------------------------------------------------------

                    requireView()
                        .findViewById<XDropdown>(R.id.dropdown_Period)
                        .selectedById(item.values
                            ?.getOrNull(2)?.toIntOrNull())

                    //--------------------------------------------------------------------------------

                    requireView()
                        .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                        ?.setDate(toDateFormat(item.values?.getOrNull(0),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"))

                    requireView()
                        .findViewById<XDatePicker>(R.id.datePicker_EndDate)
                        ?.setDate(toDateFormat(item.values?.getOrNull(1),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"))
                }
                // Only the pickers are restored; the selector and dropdown are cleared below
                // because filterPeriod stays false.
                TAG_DATE_RANGE ->
                {
                    filterDate = true

                    //--------------------------------------------------------------------------------

                    requireView()
                        .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                        ?.setDate(toDateFormat(item.values?.getOrNull(0),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"))

                    requireView()
                        .findViewById<XDatePicker>(R.id.datePicker_EndDate)
                        ?.setDate(toDateFormat(item.values?.getOrNull(1),
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"))
                }
                // Each status item becomes a confirm-type entry again, with its code from the
                // first value and its label from the item text.
                TAG_STATUS ->
                {
                    mCfmTyp?.add(ListingCfmTypDao.Response().apply {

                        this.cfmTyp = item.values?.firstOrNull()
                        this.cfmTypXShow = item.text
                    })
                }
            }
        }

        //--------------------------------------------------------------------------------

        if (!filterPeriod)
        {
            // With no period item, the selector and dropdown are cleared so no leftover preset is
            // shown.
            requireView()
                .findViewById<XButtonType>(R.id.buttonType_Period)
                ?.clearSelected()

            requireView()
                .findViewById<XDropdown>(R.id.dropdown_Period)
                ?.clear()
        }

        // The dates are cleared only when neither a period nor a date-range item exists. For
        // example, a filter holding only TAG_STATUS items resets both pickers to null.
        if (!filterPeriod &&
            !filterDate)
        {
            requireView()
                .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                ?.setDate(null)

            requireView()
                .findViewById<XDatePicker>(R.id.datePicker_EndDate)
                ?.setDate(null)
        }

        //--------------------------------------------------------------------------------

        setTextLookupCfmTyp()
    }

    override fun onSaveInstanceState(outState: Bundle)
    {
        super.onSaveInstanceState(outState)

        //--------------------------------------------------------------------------------

        val mCfmTypJson = gsonCreate().toJson(mCfmTyp)
        // Stored under the key that onRestoreInstanceState reads.
        outState.putString("mCfmTyp", mCfmTypJson)
    }

    override fun onSearchClick()
    {
        // Runs before notifying the parent so the filter passed on matches the current panel.
        setFilter();

        consignFilterFragmentListener?.onReceiveListingFilterSearchClick(filter)
    }

    // Registers all widget listeners; it needs the view, since every lookup goes through
    // requireView.
    override fun setWidgetEvent()
    {
        super.setWidgetEvent()

        //--------------------------------------------------------------------------------

        requireView()
            .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
            .setOnDateChangeListener { date ->

                requireView()
                    .findViewById<XDatePicker>(R.id.datePicker_EndDate)
                    ?.setMinDate(date)

                //--------------------------------------------------------------------------------

                requireView()
                    .findViewById<XButtonType>(R.id.buttonType_Period)
                    .clearSelected()

                requireView()
                    .findViewById<XDropdown>(R.id.dropdown_Period)
                    .clear()
            }

        //--------------------------------------------------------------------------------

        requireView()
            .findViewById<XDatePicker>(R.id.datePicker_EndDate)
            .setOnDateChangeListener { date ->

                requireView()
                    .findViewById<XDatePicker>(R.id.datePicker_BeginDate)
                    ?.setMaxDate(date)

                //--------------------------------------------------------------------------------

                requireView()
                    .findViewById<XButtonType>(R.id.buttonType_Period)
                    .clearSelected()

                requireView()
                    .findViewById<XDropdown>(R.id.dropdown_Period)
                    .clear()
            }

        //--------------------------------------------------------------------------------

        requireView()
            .findViewById<XButtonType>(R.id.buttonType_Period)
            ?.setOnItemClickListener { _, model, b ->

                if (b == true)
                {
                    // The dropdown is rebuilt only when the third argument is true; false or null
                    // leaves it unchanged.
                    when(model?.id)
                    {
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }
                }
            }

        //--------------------------------------------------------------------------------

        requireView()
            .findViewById<XDropdown>(R.id.dropdown_Period)
            ?.setOnXDropdownValueChangedListener { item ->

                setDateDropDwnPeriod(item?.id)
            }

        //--------------------------------------------------------------------------------

        requireView()
            .findViewById<XInputText>(R.id.inputText_Status)
            ?.setOnXClickOnlyClickListener {

                // context!! throws if the fragment is detached. The lookup receives the current
                // selection, and its result returns through onActivityResult with code 0.
                ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp)
                    .start(this@ConsignFilterFragment, 0)
            }
    }

    // These ids are stored as FilterModel.Item.id for period items and are matched in
    // onResumeFilter and in selector clicks.
    enum class PeriodType(val id: Int) { DAY(0), WEEK(1), MONTH(2), YEAR(3) }

    // The tags mark which kind of value each filter item carries, for both setFilter and
    // onResumeFilter.
    companion object 
    {
        //--------------------------------------------------------------------------------

        const val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"

        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"

        const val TAG_STATUS = "TAG_STATUS"

        //--------------------------------------------------------------------------------

        fun newInstance(): ConsignFilterFragment
        {
            // The arguments bundle is empty; all state comes through onResumeFilter or the saved
            // instance state.
            return ConsignFilterFragment().apply { arguments = Bundle().apply {  } }
        }
    }
}
