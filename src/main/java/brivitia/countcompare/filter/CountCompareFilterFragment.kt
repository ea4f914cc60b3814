/*
 * A filter panel for the count-compare listing that turns a period choice or date range, plus a
 * set of statuses, into FilterModel items. The period buttons choose which preset list fills the
 * period dropdown. A dropdown choice writes begin and end dates into the pickers, and picking a
 * date by hand drops the period choice. Statuses come back from a multi-select lookup activity
 * into mCfmTyp, which is also saved as JSON across state restore. setFilter builds items from the
 * widgets for the parent listener, and onResumeFilter rebuilds the widgets from such items.
 */
package brivitia.countcompare.filter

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
import brivitia.countcompare.R
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.FilterModel
import brivitia.common.utility.gsonCreate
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
import brivitia.countcompare.lookuplisting.ListCfmTypLookupMultiSelectedActivity
import brivitia.countcompareapi.dao.ListingCfmTypDao

/**
 * Request code for the status lookup. Its value 0 matches the literal passed in setWidgetEvent and
 * checked in onActivityResult.
 */
private const val REQ_LIST_CFM_TYP_LOOKUP_MULTI_SELECTED = 0

class CountCompareFilterFragment : BaseFilterFragment() {

    /**
     * The selected statuses. They are shared by the lookup result, state save and restore,
     * onResumeFilter, setFilter and the status text field.
     */
    private var mCfmTyp: ArrayList<ListingCfmTypDao.Response?>? = arrayListOf()

    /**
     * Null when the parent fragment does not implement the interface. In that case search, close
     * and clear reach no one.
     */
    private var CountCompareFilterFragmentListener: CountCompareFilterFragmentListener? = null

    /**
     * These ids are the period button item ids, and setFilter stores them as the id of a
     * TAG_PERIOD_TYPE item.
     */
    enum class PeriodType(val id: Int) {
        DAY(0),
        WEEK(1),
        MONTH(2),
        YEAR(3)
    }

    /**
     * Tags that mark the kind of each FilterModel item, so onResumeFilter knows how to read its
     * values.
     */
    companion object {
        const val TAG_PERIOD_TYPE: String = "TAG_PERIOD_TYPE"
        const val TAG_DATE_RANGE: String = "TAG_DATE_RANGE"
        const val TAG_STATUS: String = "TAG_STATUS"

        fun newInstance(): CountCompareFilterFragment {
            return CountCompareFilterFragment().apply { arguments = Bundle() }
        }
    }


    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_count_compare_listing_filter,
            container,
            false
        )
    }

    /**
     * apply returns its nullable receiver, so the !! throws if the layout has no period button.
     */
    override fun initial() {
        super.initial()
        view?.findViewById<XButtonType>(R.id.buttonType_Period).apply {
            this?.addItem(PeriodType.DAY.id, getString(R.string.day))
            this?.addItem(PeriodType.WEEK.id, getString(R.string.week))
            this?.addItem(PeriodType.MONTH.id, getString(R.string.month))
            this?.addItem(PeriodType.YEAR.id, getString(R.string.year))
        }!!.setOrNotifyAdapter()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A failed cast is swallowed and the listener stays null.
            CountCompareFilterFragmentListener = parentFragment as CountCompareFilterFragmentListener
        } catch (e: Exception) {
            return
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the status lookup changes the selection. A cancelled lookup keeps
        // the previous statuses.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // request code used when opening the status lookup
                0 -> {
                    bindDataListCfmTyp(data)
                }
            }
        }
    }

    override fun onSearchClick() {
        // Rebuilds filter from the widgets first, so the listener gets the current state.
        setFilter()
        CountCompareFilterFragmentListener?.onReceiveListingFilterSearchClick(filter)
    }

    override fun onCloseClick() {
        CountCompareFilterFragmentListener?.onReceiveListingFilterCloseClick()
    }

    override fun onRestoreInstanceState(ss: Bundle?) {
        super.onRestoreInstanceState(ss)
        // A missing key or a parse failure leaves mCfmTyp null. Later clear and add calls on it
        // then do nothing until a lookup result assigns a new list.
        mCfmTyp = try {
            val value = ss?.getString("mCfmTyp")
            GsonBuilder().create()
                .fromJson<ArrayList<ListingCfmTypDao.Response?>>(
                    value,
                    object : TypeToken<ArrayList<ListingCfmTypDao.Response>>() {}.type
                )
        } catch (e: Exception) {
            null
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("mCfmTyp", gsonCreate().toJson(mCfmTyp))
    }


    /**
     * Each date picker limits the other: the begin date is the end picker's minimum and the end
     * date is the begin picker's maximum.
     */
    override fun setWidgetEvent() {
        super.setWidgetEvent()
        // picking a date by hand drops the period selection
        view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)!!
            .setOnDateChangeListener { date ->
                view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.minDate = date
                view?.findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
                view?.findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
            }

        view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)!!
            .setOnDateChangeListener { date ->
                view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.maxDate = date
                view?.findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
                view?.findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
            }

        // Reacts only when a button becomes selected (status true) and loads that period's presets
        // into the dropdown.
        view?.findViewById<XButtonType>(R.id.buttonType_Period)
            ?.setOnItemClickListener { _, model, status ->
                if (status == true) {
                    when (model?.id) {
                        PeriodType.DAY.id -> setDropDownDay()
                        PeriodType.WEEK.id -> setDropDownWeek()
                        PeriodType.MONTH.id -> setDropDownMonth()
                        PeriodType.YEAR.id -> setDropDownYear()
                    }
                }
            }

        // Any change of dropdown value rewrites both date pickers from the chosen preset.
        view?.findViewById<XDropdown>(R.id.dropdown_Period)
            ?.setOnXDropdownValueChangedListener { model ->
                setDateDropDwnPeriod(model?.id)
            }

        // Opens the lookup with the current selection preloaded. context!! means the fragment must
        // be attached when the field is tapped.
        view?.findViewById<XInputText>(R.id.inputText_Status)?.setOnXClickOnlyClickListener {
            start(ListCfmTypLookupMultiSelectedActivity.newInstance(context!!, mCfmTyp),
                this,
                0) }

    }

    /**
     * Empties every control and the status list, then tells the parent.
     */
    override fun onClearClick() {
        clearUI()
        CountCompareFilterFragmentListener?.onReceiveListingFilterClearClick()
    }

    /**
     * Rebuilds the widgets from saved filter items. A period item carries values [begin, end,
     * dropdown id]. Its setDropDown call first selects and applies the preset default,
     * selectedById then picks the stored preset, and the stored dates are written last, so the
     * saved dates win over the preset's computed ones. Status items are collected back into
     * mCfmTyp.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)
        mCfmTyp?.clear()
        var isDropDownPeriod = false
        var isDatePicker = false

        val items = filter?.items
        if (items != null) {
            for (item in items) {
                when (item.tag) {
                    TAG_PERIOD_TYPE -> {
                        view?.findViewById<XButtonType>(R.id.buttonType_Period)
                            ?.setSingleSelected(item.id)

                        when (item.id) {
                            PeriodType.DAY.id -> setDropDownDay()
                            PeriodType.WEEK.id -> setDropDownWeek()
                            PeriodType.MONTH.id -> setDropDownMonth()
                            PeriodType.YEAR.id -> setDropDownYear()
                        }

                        view?.findViewById<XDropdown>(R.id.dropdown_Period)
                            ?.selectedById(item.values?.getOrNull(2)?.toIntOrNull())
                        view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date =
                            item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date =
                            item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")

                        isDropDownPeriod = true
                    }
                    TAG_DATE_RANGE -> {
                        view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date =
                            item.values?.getOrNull(0).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date =
                            item.values?.getOrNull(1).toDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                        isDatePicker = true
                    }
                    TAG_STATUS -> {
                        mCfmTyp?.add(
                            ListingCfmTypDao.Response().apply {
                                this.cfmTyp = item.values?.firstOrNull()
                                this.cfmTypXShow = item.text
                            }
                        )
                    }
                }
            }
        }

        // Without a period item the period controls are cleared. The dates are cleared only when
        // there was no date-range item either.
        if (!isDropDownPeriod) {
            view?.findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
            view?.findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        }

        if (!isDropDownPeriod && !isDatePicker) {
            view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
            view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        }

        setTextLookupCfmTyp()
    }


    /**
     * An unknown id gives null dates, so both pickers are emptied. When the preset yields a single
     * date, it is used as both begin and end.
     */
    private fun setDateDropDwnPeriod(id: Int?) {
        val date = DateType.fromId(id)?.let { getDate(it) }
        view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date =
            date?.getOrNull(0)
        // a single-date period uses the same date as its end
        view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date =
            if (date != null && date.getOrNull(1) != null) {
                date.getOrNull(1)
            } else date?.getOrNull(0)
    }

    /**
     * Each period type refills the dropdown with its own presets and selects the first one. Here
     * TODAY is the default for the day type.
     */
    private fun setDropDownDay() {
        view?.findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(
                DateType.Type.TODAY.id,
                getText(DateType.Type.TODAY, context)
            )
            addItem(
                DateType.Type.YESTERDAY.id,
                getText(DateType.Type.YESTERDAY, context)
            )
            addItem(
                DateType.Type.LATEST_7_DAYS.id,
                getText(DateType.Type.LATEST_7_DAYS, context)
            )
            addItem(
                DateType.Type.LATEST_15_DAYS.id,
                getText(DateType.Type.LATEST_15_DAYS, context)
            )
            addItem(
                DateType.Type.LATEST_30_DAYS.id,
                getText(DateType.Type.LATEST_30_DAYS, context)
            )
        }?.selectedByIdAndValueChanged(DateType.Type.TODAY.id)

    }

    /**
     * The week presets, with THIS_WEEK selected by default.
     */
    private fun setDropDownWeek() {
        view?.findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(
                DateType.Type.THIS_WEEK.id,
                getText(DateType.Type.THIS_WEEK, context)
            )
            addItem(
                DateType.Type.PREVIOUS_WEEK.id,
                getText(DateType.Type.PREVIOUS_WEEK, context)
            )
            addItem(
                DateType.Type.LATEST_4_WEEK.id,
                getText(DateType.Type.LATEST_4_WEEK, context)
            )
        }?.selectedByIdAndValueChanged(DateType.Type.THIS_WEEK.id)

    }

    /**
     * The month presets, with THIS_MONTH selected by default.
     */
    private fun setDropDownMonth() {
        view?.findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(
                DateType.Type.THIS_MONTH.id,
                getText(DateType.Type.THIS_MONTH, context)
            )
            addItem(
                DateType.Type.PREVIOUS_MONTH.id,
                getText(DateType.Type.PREVIOUS_MONTH, context)
            )
            addItem(
                DateType.Type.LATEST_3_MONTH.id,
                getText(DateType.Type.LATEST_3_MONTH, context)
            )
        }?.selectedByIdAndValueChanged(DateType.Type.THIS_MONTH.id)

    }

    /**
     * The year presets, with THIS_YEAR selected by default.
     */
    private fun setDropDownYear() {
        view?.findViewById<XDropdown>(R.id.dropdown_Period)?.apply {
            clear()
            addItem(
                DateType.Type.THIS_YEAR.id,
                getText(DateType.Type.THIS_YEAR, context)
            )
            addItem(
                DateType.Type.PREVIOUS_YEAR.id,
                getText(DateType.Type.PREVIOUS_YEAR, context)
            )
            addItem(
                DateType.Type.LATEST_1_YEAR.id,
                getText(DateType.Type.LATEST_1_YEAR, context)
            )

        }?.selectedByIdAndValueChanged(DateType.Type.THIS_YEAR.id)

    }

    /**
     * Clears and rebuilds filter.items from the widgets. A chosen preset wins over a hand-entered
     * range. Statuses are always appended afterwards, one item each.
     */
    private fun setFilter() {
        filter?.items?.clear()

        if (view?.findViewById<XDropdown>(R.id.dropdown_Period)?.value != null) {
            // The period item id is the PeriodType id and its text is the dropdown label. Its
            // values are begin, end and the preset id as a string; a missing date becomes an empty
            // string.
            filter?.items?.add(
                FilterModel.Item().apply {
                    id = view?.findViewById<XButtonType>(R.id.buttonType_Period)?.selected?.id
                    text =
                        view?.findViewById<XDropdown>(R.id.dropdown_Period)?.text
                    tag =
                        TAG_PERIOD_TYPE

                    values?.add(
                        view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"
                        ).orEmpty()
                    )
                    values?.add(
                        view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat(
                            "yyyy-MM-dd'T'HH:mm:ss.SSS"
                        ).orEmpty()
                    )
                    values?.add(
                        view?.findViewById<XDropdown>(R.id.dropdown_Period)?.value.toString()
                    )

                }
            )
        } else {
            val beginDate =
                view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat(
                    "dd/MM/yyyy"
                )
            val endDate =
                view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat(
                    "dd/MM/yyyy"
                )
            // A hand-entered range is stored only while the date range block is visible and at
            // least one date is set.
            if (view?.findViewById<ConstraintLayout>(R.id.constraint_DateRange)?.visibility == View.VISIBLE) {

                if (beginDate != null || endDate != null) {
                    filter?.items?.add(
                        FilterModel.Item().apply {
                            id = null
                            // The text depends on which dates exist. With only a begin date it
                            // reads "<begin_date label> : dd/MM/yyyy", and with both it reads
                            // "<date label> : begin - end".
                            text = when {
                                beginDate != null && endDate != null -> "${getString(R.string.date)} : $beginDate - $endDate"
                                beginDate != null -> "${getString(R.string.begin_date)} : $beginDate"
                                endDate != null -> "${getString(R.string.end_date)} : $endDate"
                                else -> null
                            }
                            tag = TAG_DATE_RANGE
                            values?.add(
                                view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date.toStringFormat(
                                    "yyyy-MM-dd'T'HH:mm:ss.SSS"
                                ).orEmpty()
                            )
                            values?.add(
                                view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date.toStringFormat(
                                    "yyyy-MM-dd'T'HH:mm:ss.SSS"
                                ).orEmpty()
                            )

                        }
                    )
                }

            }
        }

        // A local copy lets the null check smart-cast the mutable property. Each status becomes a
        // TAG_STATUS item whose single value is its cfmTyp.
        val mCfmTyp = this.mCfmTyp
        if (mCfmTyp != null) {
            for (temp in mCfmTyp) {
                filter?.items?.add(
                    FilterModel.Item().apply {
                        id = null
                        text = temp?.cfmTypXShow
                        values?.add(temp?.cfmTyp.orEmpty())
                        tag = TAG_STATUS
                    }
                )
            }
        }
    }

    /**
     * Empties the status list as well as the widgets, and refreshes the status text.
     */
    private fun clearUI() {
        view?.findViewById<XButtonType>(R.id.buttonType_Period)?.clearSelected()
        view?.findViewById<XDropdown>(R.id.dropdown_Period)?.clear()
        view?.findViewById<XDatePicker>(R.id.datePicker_BeginDate)?.date = null
        view?.findViewById<XDatePicker>(R.id.datePicker_EndDate)?.date = null
        mCfmTyp?.clear()
        setTextLookupCfmTyp()
    }


    private fun bindDataListCfmTyp(data: Intent?) {
        // Replaces the whole selection with the lookup's "EXT_DATA_SELECTED" list. A missing extra
        // or missing data gives an empty list.
        mCfmTyp = if (data != null) {
            data.getParcelableArrayListExtra<ListingCfmTypDao.Response?>("EXT_DATA_SELECTED") ?: arrayListOf()
        }else arrayListOf()
        setTextLookupCfmTyp()
    }

    private fun setTextLookupCfmTyp(){
        // Shows the statuses' display names joined by commas, for example "A,B". A null entry adds
        // an empty name, and a null list shows an empty field.
        view?.findViewById<XInputText>(R.id.inputText_Status)?.text = mCfmTyp?.joinToString(",") {
            it?.cfmTypXShow ?: ""
        } ?: ""

    }
}
