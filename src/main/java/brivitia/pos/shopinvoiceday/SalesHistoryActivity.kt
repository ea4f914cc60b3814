/*
 * Shows a paged sales history of shop invoice days and opens a tapped day in
 * ShopInvoiceDayActivity. On start, a shop lookup sets whether row titles show, and only then does
 * the first listing load run. The listing request is built from the drawer filter, the search text
 * and the paging state. Tapping a row stores its id and fetches command group 3 data for that id
 * before the detail screen opens. The selected id, the rows and the title flag are kept in the
 * saved-state bundle, and a lost connection retries the failed call according to its tag.
 */
package brivitia.pos.shopinvoiceday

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
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.pos.R
import brivitia.pos.shopinvoiceday.adapter.SalesHistoryAdapter
import brivitia.pos.shopinvoiceday.filter.ShopInvoiceDayFilterFragment
import brivitia.pos.shopinvoiceday.filter.ShopInvoiceDayFilterListener
import brivitia.posapi.shopinvoiceday.CmdGrp3Model
import brivitia.posapi.shopinvoiceday.ListingModel
import brivitia.posapi.shopinvoiceday.ShopInvoiceDayApi
import brivitia.posapi.shopinvoiceday.lookup.LookupListingShopIdModel
import brivitia.posapi.shopmaster.GetShopInvDayModel

private const val REQ_SHOP_INVOICE_DAY = 0

private const val SS_IS_SHOW_TITLE_TEXT = "SS_IS_SHOW_TITLE_TEXT"
private const val SS_SHOP_INV_DAY_ID = "SS_SHOP_INV_DAY_ID"
private const val SS_USP_T_SHOP_INV_DAY = "SS_USP_T_SHOP_INV_DAY"

/**
 * Each API call carries one of these tags, so a connection-lost retry can tell which call to run
 * again; the listing's tag is exposed through tagApi.
 */
private const val TAG_API_CMD_GRP_3 = "TAG_API_CMD_GRP_3"
private const val TAG_API_LISTING = "TAG_API_LISTING"
private const val TAG_API_LOOKUP_LISTING_SHOP_ID = "TAG_API_LOOKUP_LISTING_SHOP_ID"

class SalesHistoryActivity : BaseLookupActivity(), ShopInvoiceDayFilterListener{
	companion object {
		fun newInstance(context : Context) : Intent {
			return Intent().apply { setClass(context, SalesHistoryActivity::class.java) }
		}
	}

	/**
	 * cmdGrp3 reads this id when it builds the API object, so the row click must set it first.
	 */
	private var mShopInvDayId : Int? = null
	/**
	 * The whole list is replaced on each listing success, and notifyAdapter passes this same list
	 * to the adapter.
	 */
	private var mUspTShopInvDay : ArrayList<ListingModel.Response.UspTShopInvDay> = arrayListOf()
	private var mIsShowTitleText = true

	/**
	 * On success the detail screen gets the group 3 data and a GetShopInvDay response holding only
	 * this id. Because of the safe call, no entry is added if that response's list is null.
	 */
	private fun cmdGrp3() {
		showLoadingProgress(fragmentManager = supportFragmentManager)
		val oRequest = CmdGrp3Model.Request()
		oRequest.viewMode = 0
		ShopInvoiceDayApi(mShopInvDayId).cmdGrp3(this, oRequest, object : ApiAlertActivityListener<CmdGrp3Model.Response>(activity = this, tag = TAG_API_CMD_GRP_3) {
			override fun alertSuccess(
				oResponse: ServiceResponse,
				data: CmdGrp3Model.Response?,
				responseAlert: BaseResponseAlert?,
				grp: BaseCmdGrp3?
			) {
				val oGetShopInvDay = GetShopInvDayModel.Response()
				oGetShopInvDay.shopInvDayResponse?.add(GetShopInvDayModel.Response.ShopInvDayResponse().apply { shopInvDayId = mShopInvDayId })
				ShopInvoiceDayActivity.newInstance(this@SalesHistoryActivity, cmdGrp1 = null, cmdGrp3 = data, getShopInvDay = oGetShopInvDay).start(this@SalesHistoryActivity, REQ_SHOP_INVOICE_DAY)
				dismissLoadingProgress(fragmentManager = supportFragmentManager)
			}
		})
	}

	private fun lookupListingShopId(onNext : () -> Unit) {
		ShopInvoiceDayApi().lookupListingShopId(this, LookupListingShopIdModel.Request(), object : ApiAlertActivityListener<Array<LookupListingShopIdModel.Response>>(this, TAG_API_LOOKUP_LISTING_SHOP_ID) {
			override fun alertSuccess(
				oResponse: ServiceResponse,
				data: Array<LookupListingShopIdModel.Response>?,
				responseAlert: BaseResponseAlert?,
				cmdGrp3: BaseCmdGrp3?
			) {
				// Titles show only when more than one shop comes back: 2 shops gives true, while 1
				// shop, an empty array or null data gives false.
				mIsShowTitleText = (data?.size ?: 0) > 1
				onNext()
			}
		})
	}

	/**
	 * Each read builds a new adapter from the current rows and title flag.
	 */
	override val adapter: RecyclerView.Adapter<*> get() {
		return SalesHistoryAdapter(mUspTShopInvDay, mIsShowTitleText).apply {
			setOnItemClickListener { _, uspTShopInvDay ->
				mShopInvDayId = uspTShopInvDay?.shopInvDayId
				cmdGrp3()
			}
		}
	}

	override val drawerFragment: Fragment get() {
		return ShopInvoiceDayFilterFragment()
	}

	override val tagApi: String get() {
		return TAG_API_LISTING
	}

	override val toolbarTitle: String get() {
		return getString(R.string.sales_history)
	}

	/**
	 * The shop lookup must finish before the first listing, so the title flag is set before any
	 * rows are shown.
	 */
	override fun initial() {
		super.initial()
		setShowMenuItemFilter(true)
		lookupListingShopId {
			onPost()
		}
	}

	/**
	 * This updates an existing adapter in place rather than building a new one.
	 */
	override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
		if (adapter is SalesHistoryAdapter) {
			adapter.data = mUspTShopInvDay
			adapter.isShowText = mIsShowTitleText
		}
	}

	/**
	 * The same retry path applies to the first load, which calls onPost again after the lookup
	 * succeeds.
	 */
	override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
		super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
		when (tag) {
			// Beyond the base handling, the detail fetch and the shop lookup are retried here.
			TAG_API_CMD_GRP_3 -> cmdGrp3()
			TAG_API_LOOKUP_LISTING_SHOP_ID -> lookupListingShopId {
				onPost()
			}
		}
	}

	override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
		val oRequest = ListingModel.Request()
		// The first date item found is used, whether it is a date-type or a date-range item. With
		// a single value, the from and to dates are the same day.
		val dateItem = filter?.items?.firstOrNull { it.tag == "TAG_DATE_TYPE" || it.tag == "TAG_DATE_RANGE" }
		// The filter holds dates as dd/MM/yyyy, and the request sends them as yyyy-MM-ddTHH:mm:ss.
		oRequest.listingFilter?.fromShopInvDayDate = dateItem?.values?.firstOrNull().toDateFormat(format = "dd/MM/yyyy").toStringFormat(format = "yyyy-MM-dd'T'HH:mm:ss")
		oRequest.listingFilter?.toShopInvDayDate = dateItem?.values?.lastOrNull().toDateFormat(format = "dd/MM/yyyy").toStringFormat(format = "yyyy-MM-dd'T'HH:mm:ss")
		oRequest.listingFilter?.shopId = filter?.items?.firstOrNull { it.tag == "TAG_SHOP_ID" }?.id
		if (isScrollLoad != null) {
			paging.isScrollLoad = isScrollLoad
		}
		if (paging.isScrollLoad) {
			// The page size grows by 20 only when the previous load did not fail and the last page
			// has not been reached. So a retry after an error asks for the same size again.
			if (isError == false && !paging.isLastPage) {
				paging.currentPageSize += 20
			}
		} else {
			// A fresh load or search clears the last-page flag but keeps the current page size.
			paging.isLastPage = false
			setSwipeRefresh(true)
		}
		oRequest.filter?.search = getSearchText()
		// pagingTo asks for all rows up to the page size, not just the next page. This is why the
		// success handler clears the list before refilling it.
		oRequest.filter?.pagingTo = paging.currentPageSize
		ShopInvoiceDayApi().listing(this, oRequest, object : ApiAlertActivityListener<ListingModel.Response>(activity = this, tag = tagApi) {
			override fun alertSuccess(
				oResponse: ServiceResponse,
				data: ListingModel.Response?,
				responseAlert: BaseResponseAlert?,
				grp: BaseCmdGrp3?
			) {
				mUspTShopInvDay.clear()
				data?.uspTShopInvDay?.toCollection(destination = mUspTShopInvDay)
				// If [response] has [currentPageSize] records, assume not end of pagination, else end of pagination
				paging.isLastPage = paging.currentPageSize > mUspTShopInvDay.size
				paging.isScrollLoad = false
				setOrNotifyAdapter()
			}
		})
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		mShopInvDayId = savedInstanceState?.getIntOrNull(SS_SHOP_INV_DAY_ID)
		// The rows are restored only when the key is present; otherwise the list is empty. The
		// fields are set before the super call runs.
		mUspTShopInvDay = savedInstanceState?.run {
			if (get(SS_USP_T_SHOP_INV_DAY) != null) getParcelableArrayList<ListingModel.Response.UspTShopInvDay>(SS_USP_T_SHOP_INV_DAY) else null
		} ?: arrayListOf()
		// When there is no bundle, the flag defaults to true, as it does in the field.
		mIsShowTitleText = savedInstanceState?.getBoolean(SS_IS_SHOW_TITLE_TEXT) ?: true
		super.onRestoreInstanceState(savedInstanceState)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putInt(SS_SHOP_INV_DAY_ID, mShopInvDayId)
		outState.putParcelableArrayList(SS_USP_T_SHOP_INV_DAY, mUspTShopInvDay)
		outState.putBoolean(SS_IS_SHOW_TITLE_TEXT, mIsShowTitleText)
	}

	override fun onShopInvoiceDayFilterCloseClick() {
		super.onShopInvoiceDayFilterCloseClick()
		drawerClose()
	}

	override fun onShopInvoiceDayFilterSearchClick(filter: FilterModel?) {
		super.onShopInvoiceDayFilterSearchClick(filter = filter)
		// The new filter is stored before onSearch, so the reload builds its request from it.
		this.filter = filter
		setOrNotifyFilterAdapter()
		onSearch()
		drawerClose()
	}

	/**
	 * The empty view depends only on whether the current listing returned no rows.
	 */
	override fun showHideViewEmpty(): Boolean {
		return mUspTShopInvDay.isEmpty()
	}
}
