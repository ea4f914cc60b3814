/*
 * Shows a searchable, paged product lookup for a stock count and tracks which products are
 * selected. It also tracks two lists of delete requests. initial() reads the selected products and
 * both delete lists from the launching intent, then runs the first search. onPost builds the
 * lookup request and calls the API, and its callback replaces mData and updates the paging state.
 * Tapping an item opens a detail screen; that screen's result replaces all three lists. The select
 * button then returns the three lists to the caller, and they are also kept across instance-state
 * save and restore.
 */
package brivitia.stockcount.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupMultiSelectedActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.stockcount.R
import brivitia.stockcount.StockCountCommon
import brivitia.stockcount.StockCountProdDetailActivity
import brivitia.stockcount.StockCountProdDetailInputActivity
import brivitia.stockcount.getProdItem
import brivitia.stockcount.lookup.adapter.ProdLookupAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.CommandModel
import brivitia.stockcountapi.Module
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.StockCountModel
import brivitia.stockcountapi.lookup.LookupTChkStkProdProdIdModel

class ProdLookupActivity : BaseLookupMultiSelectedActivity() {
	private var mData = ArrayList<LookupTChkStkProdProdIdModel.Response>()
	/**
	 * Serves as the adapter's selected set and as the source of countSelectedItems; it is passed
	 * to each detail screen and replaced with whatever list comes back.
	 */
	private var mProdItems: ArrayList<StockCountModel.ProdItems>? = arrayListOf()
	private var mChkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = arrayListOf()
	private var mChkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = arrayListOf()

	companion object {
		fun newInstance(
				context: Context, cmdGrp1: CmdGrp1Model.Response? = null, tChkStkRequest: LookupTChkStkProdProdIdModel.Request? = null,
				prodItems: ArrayList<StockCountModel.ProdItems>? = null,
				chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>? = null,
				chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>? = null,
				objId: Int? = null
		): Intent {
			return Intent().apply {
				setClass(context, ProdLookupActivity::class.java)
				putExtra(EXT_CMD_GRP_1, cmdGrp1)
				putExtra(EXT_T_CHK_STK, tChkStkRequest)
				putExtra(EXT_PROD_ITEMS, prodItems)
				putExtra(EXT_CHK_STK_PROD_DELETE, chkStkProdDelete)
				putExtra(EXT_CHK_STK_PROD_LOT_DELETE, chkStkProdLotDelete)
				putInt(EXT_OBJ_ID, objId)
			}
		}

		const val EXT_PROD_ITEMS = "EXT_PROD_ITEMS"
		const val EXT_CHK_STK_PROD_DELETE = "EXT_CHK_STK_PROD_DELETE"
		const val EXT_CHK_STK_PROD_LOT_DELETE = "EXT_CHK_STK_PROD_LOT_DELETE"
	}

	/**
	 * Returns null when the extra is absent or holds null, and an empty list when it is present
	 * but cannot be read as a parcelable list, so a caller that passed no list keeps a null here.
	 */
	private fun getChkStkProdDelete(): ArrayList<CommandModel.Request.TChkStkProdDelete>? {
		return intent?.run {
			extras?.get(EXT_CHK_STK_PROD_DELETE)?.let {
				getParcelableArrayListExtra(EXT_CHK_STK_PROD_DELETE) ?: ArrayList()
			}
		}
	}

	private fun getChkStkProdLotDelete(): ArrayList<CommandModel.Request.TChkStkProdLotDelete>? {
		return intent?.run {
			extras?.get(EXT_CHK_STK_PROD_LOT_DELETE)?.let {
				getParcelableArrayListExtra(EXT_CHK_STK_PROD_LOT_DELETE) ?: ArrayList()
			}
		}
	}

	private fun getCmdGrp1(): CmdGrp1Model.Response? = intent?.getParcelableExtra(EXT_CMD_GRP_1)
	private fun getObjId(): Int? = intent?.getIntOrNull(EXT_OBJ_ID)
	/**
	 * Unlike the two delete getters, this never returns null: a missing extra becomes an empty
	 * list.
	 */
	private fun getProdItems(): ArrayList<StockCountModel.ProdItems> = intent?.getParcelableArrayListExtra(EXT_PROD_ITEMS) ?: ArrayList()
	private fun getTChkStk(): LookupTChkStkProdProdIdModel.Request? = intent?.getParcelableExtra(EXT_T_CHK_STK)
	override val adapter: RecyclerView.Adapter<*>
	    get() {
		// Each read of this property builds a new adapter around the current mData and mProdItems
		// references; notifyAdapter later swaps those references in place.
		return ProdLookupAdapter(mData, mProdItems).apply adapter@{
			setOnItemClickListener { _, item ->
				val extra = StockCountCommon.Extra().apply {
					this.prodId = item?.prodId
					this.prodName = item?.prodName
					this.prodBarcode = item?.prodBarcode
					this.lotTypIdx = item?.lotTypIdx
					this.uomId = item?.uomId
					this.uomCode = item?.uomCode
					this.uomRatio = item?.uomRatio
					this.stkQty = item?.stkQty
				}
				val cmdGrp1 = getCmdGrp1()
				val tChkStk = getTChkStk()
				// Looks for an already counted entry matching the tapped row's prodId, prodBarcode
				// and uomId.
				val prodItem = mProdItems?.getProdItem(item?.prodId, item?.prodBarcode, item?.uomId)
				val requestCode: Int
				// A new product, or a flag of -1, goes to the input screen with request code 0. A
				// product that is already counted goes to the detail screen with request code 1,
				// together with its existing entry.
				val intent = if (StockCountCommon.getFlag(cmdGrp1?.xMVar, prodItem?.lotTypIdx) == -1 || prodItem == null) {
					requestCode = REQ_STOCK_COUNT_PROD_DETAIL_INPUT
					StockCountProdDetailInputActivity.newInstance(
							this@ProdLookupActivity, cmdGrp1, tChkStk, mProdItems, extra, mChkStkProdDelete,
							mChkStkProdLotDelete, Module.STOCK_COUNT.id)
				} else {
					requestCode = REQ_STOCK_COUNT_PROD_DETAIL
					StockCountProdDetailActivity.newInstance(
							this@ProdLookupActivity, cmdGrp1, tChkStk, mProdItems, extra, prodItem, mChkStkProdDelete, mChkStkProdLotDelete,
							Module.STOCK_COUNT.id)
				}
				intent.start(this@ProdLookupActivity, requestCode)
			}
		}
	}

	override val countSelectedItems: Int
	    get() = mProdItems?.size ?: 0
	override val tagApi: String
	    get() = TAG_API_PROD_LOOKUP
	override val toolbarTitle: String
	    get() = getString(R.string.add_product)

	override fun initial() {
		super.initial()
		mProdItems = getProdItems()
		mChkStkProdDelete = getChkStkProdDelete()
		mChkStkProdLotDelete = getChkStkProdLotDelete()

		// Called with no arguments, so it relies on the defaults the base declares for
		// isScrollLoad and isError.
		onPost()
	}

	override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
		if (adapter !is ProdLookupAdapter) return
		adapter.data = mData
		adapter.dataSelected = mProdItems
	}

	@Deprecated("Deprecated in Java")
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		when (resultCode) {
			Activity.RESULT_OK -> when (requestCode) {
				REQ_STOCK_COUNT_PROD_DETAIL_INPUT, REQ_STOCK_COUNT_PROD_DETAIL -> {
					// A missing extra becomes an empty list here, not null. After any accepted
					// result the delete lists are therefore non-null, unlike after initial().
					mProdItems = if (data?.extras?.get(EXT_PROD_ITEMS) == null) ArrayList()
					else data.getParcelableArrayListExtra(EXT_PROD_ITEMS) ?: ArrayList()
					mChkStkProdDelete = if (data?.extras?.get(EXT_CHK_STK_PROD_DELETE) == null) ArrayList()
					else data.getParcelableArrayListExtra(EXT_CHK_STK_PROD_DELETE) ?: ArrayList()
					mChkStkProdLotDelete = if (data?.extras?.get(EXT_CHK_STK_PROD_LOT_DELETE) == null) ArrayList()
					else data.getParcelableArrayListExtra(EXT_CHK_STK_PROD_LOT_DELETE) ?: ArrayList()
					setOrNotifyAdapter()
				}
			}
		}
	}

	/**
	 * Hands all three lists, including any edits made in the detail screens, back to the activity
	 * that launched this lookup.
	 */
	override fun onButtonClickSelectedItems() {
		super.onButtonClickSelectedItems()
		val intent = Intent().apply {
			putExtra(EXT_PROD_ITEMS, mProdItems)
			putExtra(EXT_CHK_STK_PROD_DELETE, mChkStkProdDelete)
			putExtra(EXT_CHK_STK_PROD_LOT_DELETE, mChkStkProdLotDelete)
		}
		setResult(Activity.RESULT_OK, intent)
		finish()
	}

	override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
		// The lookup request is built from the command group copied over through JSON
		val json = gsonCreate().toJson(getCmdGrp1())
		// Gson matches fields by name, so only command-group fields with matching names carry
		// over. If parsing throws or yields null, a default request is used instead.
		val model = try {
			gsonCreate().fromJson(json, LookupTChkStkProdProdIdModel.Request::class.java)
		} catch (e: Exception) {
			null
		} ?: LookupTChkStkProdProdIdModel.Request()
		val tChkStk = getTChkStk()
		// These three values come from the launch request and overwrite whatever the JSON copy
		// produced.
		model.tChkStk = tChkStk?.tChkStk
		model.tChkStkProd = tChkStk?.tChkStkProd
		model.tChkStkProdLot = tChkStk?.tChkStkProdLot
		isScrollLoad?.let { paging.isScrollLoad = it }
		// A scroll load grows the window only when isError is exactly false and more rows may
		// exist. For example, currentPageSize 20 becomes 40, and pagingTo then asks for the first
		// 40 rows again, not the next 20.
		if (paging.isScrollLoad) {
			if (isError == false && !paging.isLastPage) paging.currentPageSize += 20
		} else {
			// A fresh search clears the last-page flag and shows the refresh spinner; the page
			// size is kept.
			paging.isLastPage = false
			setSwipeRefresh(true)
		}
		// If the request has no filter object, neither the search text nor the paging limit is
		// sent.
		model.filter?.search = searchText
		model.filter?.pagingTo = paging.currentPageSize
		val api = StockCountApi(getObjId())
		api.lookupTChkStkProdProdId(
				this, model,
				object : ApiAlertActivityListener<Array<LookupTChkStkProdProdIdModel.Response>>(this, tagApi) {
					override fun alertSuccess(
							oResponse: ServiceResponse,
							data: Array<LookupTChkStkProdProdIdModel.Response>?,
							responseAlert: BaseResponseAlert?,
							cmdGrp3: BaseCmdGrp3?
					) {
						// Replaced wholesale because each response covers every row up to
						// pagingTo.
						mData.apply {
							clear()
							data?.toCollection(this)
						}
						// Fewer rows than requested marks the end. For example, requesting 40 and
						// getting 33 gives true, while getting exactly 40 leaves room for another
						// scroll load.
						paging.isLastPage = paging.currentPageSize > mData.size
						paging.isScrollLoad = false
						setOrNotifyAdapter()
					}
				})
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		// The fields are restored before the base call runs. The two delete lists come back as
		// null when absent, whereas mData and mProdItems fall back to empty lists.
		mData = if (savedInstanceState?.get(SS_DATA) == null) ArrayList() else savedInstanceState.getParcelableArrayList(SS_DATA) ?: ArrayList()
		mProdItems = if (savedInstanceState?.get(SS_DATA_SELECTED) == null) ArrayList() else savedInstanceState.getParcelableArrayList(SS_DATA_SELECTED) ?: ArrayList()
		mChkStkProdDelete = if (savedInstanceState?.get(SS_CHK_STK_PROD_DELETE) == null) null else savedInstanceState.getParcelableArrayList(SS_CHK_STK_PROD_DELETE)
		mChkStkProdLotDelete = if (savedInstanceState?.get(SS_CHK_STK_PROD_LOT_DELETE) == null) null else savedInstanceState.getParcelableArrayList(SS_CHK_STK_PROD_LOT_DELETE)
		super.onRestoreInstanceState(savedInstanceState)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.apply {
			putParcelableArrayList(SS_DATA, mData)
			putParcelableArrayList(SS_DATA_SELECTED, mProdItems)
			putParcelableArrayList(SS_CHK_STK_PROD_DELETE, mChkStkProdDelete)
			putParcelableArrayList(SS_CHK_STK_PROD_LOT_DELETE, mChkStkProdLotDelete)
		}
	}

	/**
	 * The empty view depends only on the fetched rows, not on how many products are selected.
	 */
	override fun showHideViewEmpty(): Boolean = mData.isEmpty()
}

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"
/**
 * Result codes that onActivityResult uses to recognise the two detail screens; both are handled
 * the same way.
 */
private const val REQ_STOCK_COUNT_PROD_DETAIL = 1
private const val REQ_STOCK_COUNT_PROD_DETAIL_INPUT = 0
private const val SS_CHK_STK_PROD_DELETE = "SS_CHK_STK_PROD_DELETE"
private const val SS_CHK_STK_PROD_LOT_DELETE = "SS_CHK_STK_PROD_LOT_DELETE"
private const val SS_DATA = "SS_DATA"
private const val SS_DATA_SELECTED = "SS_DATA_SELECTED"
private const val TAG_API_PROD_LOOKUP = "TAG_API_PROD_LOOKUP"
