/*
 * Shows a searchable, paged list of one shop's invoices. The list is fetched through
 * ShopInvoiceApi.listShopInv into mShopInv, which the adapter reads. initial triggers the first
 * onPost. A scroll load raises the requested row count by 20 and fetches again, replacing the
 * whole list, and paging stops once fewer rows than requested come back. The filter drawer
 * supplies a date range, and a row tap opens a bottom sheet whose success callback reloads the
 * list. The list survives recreation through the saved instance state.
 */
package brivitia.pos.invoice

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.FilterModel
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.master.R
import brivitia.pos.invoice.dialog.TaxInvoiceBottomSheet
import brivitia.pos.invoice.dialog.TaxInvoiceBottomSheetFragment
import brivitia.pos.invoice.filter.TaxInvoiceFilterFragment
import brivitia.pos.invoice.filter.TaxInvoiceFilterListener
import brivitia.posapi.shopinvoice.ListShopInvModel
import brivitia.posapi.shopinvoice.ShopInvoiceApi

class TaxInvoiceLookupActivity : BaseLookupActivity(),
        TaxInvoiceBottomSheet.Listener.OnDialog,
        TaxInvoiceFilterListener {

    companion object {
        const val EXT_SHOP_INV_ID = "EXT_SHOP_INV_ID"
        /**
         * Every extra defaults to null, and the private getters below read back the same keys;
         * objId goes through the putInt helper rather than putExtra.
         */
        fun newInstance(context: Context, shopId: Int? = null, shopInvDayCloseId: Int? = null, shopInvId: Int? = null, posShiftId: Int? = null, objId: Int? = null): Intent {
            var intent = Intent()
            intent.setClass(context, TaxInvoiceLookupActivity::class.java)
            intent.putExtra("EXT_SHOP_ID", shopId)
            intent.putExtra("EXT_SHOP_INV_DAY_CLOSE_ID", shopInvDayCloseId)
            intent.putExtra(EXT_SHOP_INV_ID, shopInvId)
            intent.putExtra("EXT_POS_SHIFT_ID", posShiftId)
            intent.putInt("EXT_OBJ_ID", objId)
            return intent
        }
    }

    /**
     * Holds the rows shown. Each successful response clears and refills it rather than appending,
     * and notifyAdapter hands this same list to the adapter.
     */
    private var mShopInv = ArrayList<ListShopInvModel.Response.ShopInvResponse>()

    // IN
    private val objId: Int? get() = intent?.getIntOrNull("EXT_OBJ_ID")
    /**
     * These getters read the launching intent on every access, so nothing is cached.
     */
    private val posShiftId: Int? get() = intent?.getIntOrNull("EXT_POS_SHIFT_ID")
    private val shopId: Int? get() = intent?.getIntOrNull("EXT_SHOP_ID")
    private val shopInvDayCloseId: Int? get() = intent?.getIntOrNull("EXT_SHOP_INV_DAY_CLOSE_ID")
    private val shopInvId: Int? get() = intent?.getIntOrNull(EXT_SHOP_INV_ID)

    override val adapter: RecyclerView.Adapter<*>
        get() {
            // Each read of this property builds a new adapter. notifyAdapter instead pushes the
            // current list and shopInvId into an existing one.
            val adapter = TaxInvoiceAdapter(mShopInv, shopInvId)
            adapter.setOnItemClickListener { _, data ->
                // Bottom Sheet
                TaxInvoiceBottomSheetFragment.newInstance(data, shopId, shopInvDayCloseId).run {
                    show(supportFragmentManager, "TAG_BOTTOM_SHEET_TAX_INVOICE")
                }
            }
            return adapter
        }

    override val drawerFragment: Fragment? get() = TaxInvoiceFilterFragment()
    override val searchHint: String get() = getString(R.string.search_receipt_and_tax_invoice)
    override val tagApi: String get() = "TAG_API_LIST_SHOP_INV"
    override val toolbarTitle: String get() = getString(R.string.receipt_and_tax_invoice)

    override fun initial() {
        super.initial()
        showMenuItemFilter = true
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Any other adapter type is left untouched.
        if (adapter is TaxInvoiceAdapter) {
            adapter.data = mShopInv
            adapter.shopInvId = shopInvId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = ListShopInvModel.Request()
        request.listShopInvRequest?.also { _request ->
            _request.shopId = shopId
            // The first filter item's first value becomes the from date and its last value the to
            // date, converted from dd/MM/yyyy. When the item holds a single value, both ends get
            // that same day.
            if (!filter?.items.isNullOrEmpty()) {
                _request.fromDate = filter?.items?.firstOrNull()?.values?.firstOrNull().toDateFormat("dd/MM/yyyy").toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
                _request.toDate = filter?.items?.firstOrNull()?.values?.lastOrNull().toDateFormat("dd/MM/yyyy").toStringFormat("yyyy-MM-dd'T'HH:mm:ss")
            }
        }
        // A null isScrollLoad keeps the paging mode from the previous call.
        isScrollLoad?.also {
            paging.isScrollLoad = it
        }
        if (paging.isScrollLoad) {
            isError?.let {
                // A scroll load grows the window only after a good response and while more rows
                // may exist. For example, 20 becomes 40, and all 40 rows are requested again.
                if (!it && !paging.isLastPage) {
                    paging.currentPageSize += 20
                }
            }
        } else {
            // A non-scroll load clears the last-page flag and shows the refresh spinner; the page
            // size is not reset here.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = searchText
        // pagingTo is the cumulative row count, not a page offset, which is why the success
        // handler replaces the list.
        request.filter?.pagingTo = paging.currentPageSize

        ShopInvoiceApi(objId = objId).listShopInv(this, request, object : ApiAlertActivityListener<ListShopInvModel.Response>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: ListShopInvModel.Response?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mShopInv.clear()
                data?.listShopInvResponse?.also { mShopInv.addAll(it) }
                // StopLoad
                paging.isLastPage = paging.currentPageSize > mShopInv.size
                paging.isScrollLoad = false

                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The list is restored before the base restore runs, so it is already in place by then. A
        // missing key gives an empty list.
        mShopInv = if (savedInstanceState?.get("SS_SHOP_INV") == null) arrayListOf() else savedInstanceState.getParcelableArrayList("SS_SHOP_INV")
                ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_SHOP_INV", mShopInv)
    }

    /** BottomSheet.OnDialog **/
    override fun onTaxInvoiceBottomSheetSuccess(v: View?, tag: String?, dialog: Dialog?) {
        super.onTaxInvoiceBottomSheetSuccess(v, tag, dialog)
        dialog?.dismiss()
        // The list is reloaded so that changes made from the bottom sheet show up.
        onPost()
    }

    /** Filter **/
    override fun onTaxInvoiceFilterClearClick() {
        super.onTaxInvoiceFilterClearClick()
    }

    override fun onTaxInvoiceFilterCloseClick() {
        super.onTaxInvoiceFilterCloseClick()
        drawerClose()
    }

    override fun onTaxInvoiceFilterSearchClick(filter: FilterModel?) {
        super.onTaxInvoiceFilterSearchClick(filter)
        // The stored filter is what onPost reads for the date range on the search that follows.
        this.filter = filter
        setOrNotifyFilterAdapter()
        onSearch()
        drawerClose()
    }

    /** Utility **/
    override fun showHideViewEmpty(): Boolean {
        // Returns true only when no rows are loaded.
        return mShopInv.isEmpty()
    }
}
