/*
 * Lets the user filter tax invoices either by a date preset (today, this week, this month) or by a
 * begin/end date range, and turns the choice into a FilterModel for the host activity. Picking a
 * preset fills both date pickers; editing either picker clears the preset, and each picker's limit
 * is set from the other. Search writes at most one filter item, and onResumeFilter rebuilds the
 * widgets from such an item. Clear, search and close are forwarded to the activity when it
 * implements TaxInvoiceFilterListener.
 */
package brivitia.pos.invoice.filter

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_tax_invoice_filter.*

import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.FilterModel
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.datetype.DateType
import brivitia.common.widget.datetype.getDate
import brivitia.pos.R

class TaxInvoiceFilterFragment : BaseFilterFragment() {

    /**
     * Null when the host activity does not implement the listener, which turns every forwarded
     * callback into a no-op.
     */
    private var taxInvoiceFilterListener: TaxInvoiceFilterListener? = null

    companion object {
        /**
         * Tag of the single filter item: either a preset choice or a free date range.
         */
        const val TAG_DATE_TYPE = "TAG_DATE_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
    }

    /**
     * Also removes the limits the two pickers set on each other, so a later pick is unrestricted.
     */
    private fun clearUI() {
        dateType.clearSelected()
        datePicker_BeginDate.date = null
        datePicker_EndDate.date = null
        datePicker_BeginDate?.maxDate = null
        datePicker_EndDate?.minDate = null
    }

    /**
     * The failed cast is swallowed and the listener stays null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            taxInvoiceFilterListener = activity as TaxInvoiceFilterListener
        } catch (e: Exception) {
            // The host activity does not listen to filter events.
        }

    }

    override fun getFilterView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tax_invoice_filter, container, false)
    }

    override fun initial() {
        super.initial()
        dateType.addItem(DateType.Type.TODAY)
        dateType.addItem(DateType.Type.THIS_WEEK)
        dateType.addItem(DateType.Type.THIS_MONTH)
        dateType.setOrNotifyAdapter()
    }

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // Only a selection fills the pickers: the preset's first date becomes the begin date and
        // its last date the end date, and each then limits the other. Deselecting leaves the dates
        // as they are.
        dateType.setOnItemClickListener { _, _, model, isSelected ->

            if (isSelected == true) {
                datePicker_BeginDate.date = model?.getDate()?.firstOrNull()
                datePicker_EndDate.date = model?.getDate()?.lastOrNull()
                datePicker_EndDate?.minDate = datePicker_BeginDate.date
                datePicker_BeginDate?.maxDate = datePicker_EndDate.date

            }
        }

        // A manual change means the dates may no longer match a preset, so the selection is
        // cleared.
        datePicker_BeginDate.setOnDateChangeListener { minDate ->
            datePicker_EndDate?.minDate = minDate
            dateType.clearSelected()
        }

        datePicker_EndDate.setOnDateChangeListener { maxDate ->
            datePicker_BeginDate?.maxDate = maxDate
            dateType.clearSelected()
        }
    }

    override fun onClearClick() {
        clearUI()
        taxInvoiceFilterListener?.onTaxInvoiceFilterClearClick()
    }

    /**
     * Rebuilds the filter with at most one item. With no date set, the list is left empty but the
     * listener still gets the filter. A selected preset wins and stores its id and text. Otherwise
     * the text names the range: with only a begin date, the text is the begin-date label plus that
     * date, and the values become that date and "".
     */
    override fun onSearchClick() {

        filter?.items?.clear()
        val itemFilter = FilterModel.Item()

        val beginDate = datePicker_BeginDate.date.toStringFormat("dd/MM/yyyy")
        val endDate = datePicker_EndDate.date.toStringFormat("dd/MM/yyyy")

        if (beginDate != null || endDate != null) {
            dateType.getSelected()?.let {
                itemFilter.tag = TAG_DATE_TYPE
                itemFilter.id = it.id
                itemFilter.text = it.text

            } ?: run {
                if (beginDate != null || endDate != null) {
                    itemFilter.tag = TAG_DATE_RANGE
                    when {
                        beginDate != null && endDate != null -> itemFilter.text =
                            "${getString(R.string.date)} : $beginDate - $endDate"
                        beginDate != null -> itemFilter.text =
                            "${getString(R.string.begin_date)} : $beginDate"
                        endDate != null -> itemFilter.text =
                            "${getString(R.string.end_date)} : $endDate"
                    }
                }
            }

            // Begin is stored before end, and either may be "". onResumeFilter reads them back
            // as first and last.
            itemFilter.values?.add(beginDate.orEmpty())
            itemFilter.values?.add(endDate.orEmpty())

            filter?.items?.add(itemFilter)
        }

        taxInvoiceFilterListener?.onTaxInvoiceFilterSearchClick(this.filter)
    }

    override fun onCloseClick() {
        taxInvoiceFilterListener?.onTaxInvoiceFilterCloseClick()
    }

    /**
     * For a preset, both the preset and the stored dates are restored, so the dates are those
     * saved at search time rather than recomputed.
     */
    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        if (filter?.items.isNullOrEmpty()) {
            clearUI()

        } else {
            filter?.items?.forEach {
                when (it.tag) {

                    TAG_DATE_TYPE -> {
                        dateType.setSingleSelected(
                            DateType.fromId(it.id)
                        )

                        datePicker_BeginDate.date =
                            toDateFormat(it.values?.firstOrNull(), "dd/MM/yyyy")
                        datePicker_EndDate.date =
                            toDateFormat(it.values?.lastOrNull(), "dd/MM/yyyy")
                    }

                    TAG_DATE_RANGE -> {
                        datePicker_BeginDate.date =
                            toDateFormat(it.values?.firstOrNull(), "dd/MM/yyyy")
                        datePicker_EndDate.date =
                            toDateFormat(it.values?.lastOrNull(), "dd/MM/yyyy")
                    }
                }
            }
        }
    }
}
