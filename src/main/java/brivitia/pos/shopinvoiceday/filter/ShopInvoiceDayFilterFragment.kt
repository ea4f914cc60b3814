/*
 * Filter panel for a shop invoice-day listing: it fills a shop dropdown from a lookup call and
 * offers either a preset period (this week or this month) or a free begin and end date. It turns
 * those choices into tagged FilterModel items. onSearchClick rebuilds the filter's items and
 * passes them to the host activity through ShopInvoiceDayFilterListener, and onResumeFilter reads
 * the same tags back into the widgets, so the tag constants and the dd/MM/yyyy format must match
 * on both sides. A dropdown id of -1 means no shop is chosen. A lost connection during the lookup
 * can be retried from the alert dialog.
 */
package brivitia.pos.shopinvoiceday.filter

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_shop_invoice_day_filter.*
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.fragment.BaseFilterFragment
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.common.widget.datetype.DateType
import brivitia.common.widget.datetype.getDate
import brivitia.pos.R
import brivitia.posapi.shopinvoiceday.ShopInvoiceDayApi
import brivitia.posapi.shopinvoiceday.lookup.LookupListingShopIdModel

/**
 * Must equal the literal tag given to ApiAlertFragmentListener in lookupListingShopId, or the
 * retry handler will not recognise this call.
 */
private const val TAG_API_LOOKUP_LISTING_SHOP_ID = "TAG_API_LOOKUP_LISTING_SHOP_ID"

class ShopInvoiceDayFilterFragment : BaseFilterFragment(), ApiDialog.OnApiAlertListener {
    private var shopInvoiceDayFilterListener: ShopInvoiceDayFilterListener? = null

    /**
     * Shop lookup results: cleared before each request and filled by the success callback.
     */
    private var mLookupListingShopId = arrayListOf<LookupListingShopIdModel.Response>()

    companion object {
        // Tags of the FilterModel items written by onSearchClick and read back by onResumeFilter.
        const val TAG_SHOP_ID = "TAG_SHOP_ID"
        const val TAG_DATE_TYPE = "TAG_DATE_TYPE"
        const val TAG_DATE_RANGE = "TAG_DATE_RANGE"
    }

    override fun initial() {
        super.initial()

        dateType.apply {
            addItem(DateType.Type.THIS_WEEK)
            addItem(DateType.Type.THIS_MONTH)
            setOrNotifyAdapter()
        }

        lookupListingShopId()
    }

    /**
     * The dropdown is reset to the single -1 entry before each request, so a retry starts from an
     * empty list instead of adding the shops twice.
     */
    private fun lookupListingShopId() {
        dropdown_Shop.clearItems()
        dropdown_Shop.addItem(-1, getString(R.string.do_not_choose))
        dropdown_Shop.selectedById(-1)
        mLookupListingShopId.clear()
        ShopInvoiceDayApi().lookupListingShopId(context!!, LookupListingShopIdModel.Request(), object : ApiAlertFragmentListener<Array<LookupListingShopIdModel.Response>>(this, "TAG_API_LOOKUP_LISTING_SHOP_ID") {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupListingShopIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // toCollection appends to the cleared list; null data leaves only the -1 entry in
                // the dropdown.
                data?.toCollection(this@ShopInvoiceDayFilterFragment.mLookupListingShopId)
                setDropDownShop()
            }
        })
    }

    /**
     * The retry button of the connection-lost dialog runs the lookup again, but only for this
     * call's tag.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        if (tag == TAG_API_LOOKUP_LISTING_SHOP_ID) lookupListingShopId()
    }

    private fun setDropDownShop() {
        mLookupListingShopId.forEach {
            dropdown_Shop.addItem(it.shopId, it.shopName)
        }
    }

    /**
     * If the host activity does not implement the listener, the failed cast is swallowed and the
     * listener stays null, so the search, clear and close callbacks do nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            shopInvoiceDayFilterListener = activity as ShopInvoiceDayFilterListener
        } catch (e: Exception) {
        }
    }

    override fun onResumeFilter(filter: FilterModel?) {
        super.onResumeFilter(filter)

        // A null filter and an empty item list both reset the widgets; an item without a tag is
        // skipped.
        filter?.items?.let { items ->
            if (items.isNotEmpty()) {
                items.forEach { item ->
                    when (item.tag ?: return@forEach) {
                        TAG_SHOP_ID -> {
                            dropdown_Shop.selectedById(item.id)
                        }
                        // values holds [begin, end] as dd/MM/yyyy strings, read from the first and
                        // last slots, so a one-element list would put the same date in both
                        // pickers.
                        TAG_DATE_TYPE -> {
                            dateType.setSingleSelected(DateType.fromId(item.id))
                            datePicker_BeginDate.setDate(item.values?.firstOrNull().toDateFormat("dd/MM/yyyy"))
                            datePicker_EndDate.setDate(item.values?.lastOrNull().toDateFormat("dd/MM/yyyy"))
                        }
                        TAG_DATE_RANGE -> {
                            datePicker_BeginDate.setDate(item.values?.firstOrNull().toDateFormat("dd/MM/yyyy"))
                            datePicker_EndDate.setDate(item.values?.lastOrNull().toDateFormat("dd/MM/yyyy"))
                        }
                    }
                }
            } else {
                clearUI()
            }
        } ?: clearUI()
    }

    /**
     * Also removes the min and max bounds that the two pickers place on each other.
     */
    private fun clearUI() {
        dateType.clearSelected()
        datePicker_BeginDate.setDate(null)
        datePicker_EndDate.setDate(null)
        datePicker_BeginDate?.maxDate = null
        datePicker_EndDate?.minDate = null
        dropdown_Shop.selectedById(-1)
    }

    override fun getFilterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_shop_invoice_day_filter, container, false)

    override fun setWidgetEvent() {
        super.setWidgetEvent()

        // The pickers are filled only when a preset is being selected (status true), and the
        // picked range then bounds each picker by the other.
        dateType.setOnItemClickListener { _, _, type, status ->
            if (status == true) {
                datePicker_BeginDate.setDate(type?.getDate()?.firstOrNull())
                datePicker_EndDate.setDate(type?.getDate()?.lastOrNull())

                datePicker_EndDate?.minDate = datePicker_BeginDate.getDate()
                datePicker_BeginDate?.maxDate = datePicker_EndDate.getDate()
            }
        }

        // A manual change keeps the pair ordered by bounding the other picker and drops any
        // preset, since the dates no longer come from it.
        datePicker_BeginDate.setOnDateChangeListener { date ->
            datePicker_EndDate?.minDate = date
            dateType.clearSelected()
        }

        datePicker_EndDate.setOnDateChangeListener { date ->
            datePicker_BeginDate?.maxDate = date
            dateType.clearSelected()
        }
    }

    /**
     * Items are rebuilt from scratch on every search. A date item is added only if at least one
     * date is set: TAG_DATE_TYPE with the preset's id and text when a preset is selected, and
     * otherwise TAG_DATE_RANGE, whose text depends on which dates are present.
     */
    override fun onSearchClick() {
        getFilter()?.items?.clear()

        val beginDate: String? = datePicker_BeginDate.getDate().toStringFormat("dd/MM/yyyy")
        val endDate: String? = datePicker_EndDate.getDate().toStringFormat("dd/MM/yyyy")
        if (beginDate != null || endDate != null) {
            dateType.getSelected()?.let { selected ->
                getFilter()?.items?.add(FilterModel.Item().apply {
                    tag = TAG_DATE_TYPE
                    id = selected.id
                    text = selected.text
                    values?.add(beginDate.orEmpty())
                    values?.add(endDate.orEmpty())
                })
            } ?: kotlin.run {
                if (beginDate != null || endDate != null) {
                    getFilter()?.items?.add(FilterModel.Item().apply {
                        tag = TAG_DATE_RANGE
                        if (beginDate != null && endDate != null) {
                            text = getString(R.string.date) + " : " + beginDate + " - " + endDate
                        } else if (beginDate != null) {
                            text = getString(R.string.begin_date) + " : " + beginDate
                        } else if (endDate != null) {
                            text = getString(R.string.end_date) + " : " + endDate
                        }
                        // Both slots are always added, a missing date as "". For example, with only
                        // a begin date, values is [begin, ""] and restoring it leaves the end date
                        // empty.
                        values?.add(beginDate.orEmpty())
                        values?.add(endDate.orEmpty())
                    })
                }
            }
        }

        // Any value other than -1 adds a shop item, including null.
        val shopId: Int? = dropdown_Shop.getValue()
        if (shopId != -1) {
            getFilter()?.items?.add(FilterModel.Item().apply {
                tag = TAG_SHOP_ID
                text = dropdown_Shop.text
                id = shopId
            })
        }

        // The host gets the same filter object whose items were just replaced.
        shopInvoiceDayFilterListener?.onShopInvoiceDayFilterSearchClick(getFilter())
    }

    /**
     * Only the widgets are reset here; the stored filter's items are not touched.
     */
    override fun onClearClick() {
        clearUI()

        shopInvoiceDayFilterListener?.onShopInvoiceDayFilterClearClick()
    }

    override fun onCloseClick() {
        shopInvoiceDayFilterListener?.onShopInvoiceDayFilterCloseClick()
    }
}
