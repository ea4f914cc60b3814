/*
 * Shows a searchable, paged list of locations fetched through MovedNoteApi and returns the picked
 * location to the caller as an activity result. Callers build the launch Intent with newInstance,
 * and initial starts the first onPost. onPost builds a request from the command-group and tWhMv
 * extras and calls the API. On success it replaces the held list and refreshes the adapter. The
 * list is kept across recreation through the saved-instance bundle, and the base class's paging
 * object sets how many rows each request asks for.
 */
package brivitia.movednote.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvProdFromLocationIdAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_T_WH_MV = "EXT_T_WH_MV"
private const val TAG_API_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP = "TAG_API_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP"
private const val SS_LOOKUP_T_WH_MV_PROD_FROM_LOCATION_ID = "SS_LOOKUP_T_WH_MV_PROD_FROM_LOCATION_ID"

@Suppress("PropertyName")
class TWhMvProdFromLocationIdLookupActivity : BaseLookupActivity() {

	/**
	 * Each successful response replaces this list's contents instead of appending to them. The
	 * adapter gets the list through its constructor or through notifyAdapter.
	 */
	private var mLookupTWhMvProdFromLocationId = ArrayList<LookupTWhMvProdFromLocationIdModel.Response>()

	@Suppress("PropertyName")
	private val locationId: Int?
		get() {
			return intent?.getIntOrNull(EXT_LOCATION_ID)
		}

	private val objId: Int?
		get() {
			return intent?.getIntOrNull(EXT_OBJ_ID)
		}

	private val tWhMv: LookupTWhMvProdFromLocationIdModel.Request?
		get() = intent?.getParcelableExtra(EXT_T_WH_MV)

	private val cmdGrp1: CmdGrp1Model.Response?
		get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)

	override fun initial() {
		super.initial()
		onPost()
	}

	override val adapter: RecyclerView.Adapter<*> get() {
		// A new adapter is built on each access and is given locationId along with the rows.
		// Clicking a row sets RESULT_OK with that row's location id, name, code and CN name under
		// the companion keys, then closes the screen. A null item gives null extras.
		return TWhMvProdFromLocationIdAdapter(mLookupTWhMvProdFromLocationId, locationId).apply {
			setOnItemClickListener { _, item ->
				Intent().apply {
					putInt(EXT_LOCATION_ID, item?.locationId)
					putExtra(EXT_LOCATION_NAME, item?.locationName)
					putExtra(EXT_LOCATION_CODE, item?.locationCode)
					putExtra(EXT_LOCATION_NAME_CN, item?.locationNameCN)
				}.let {
					setResult(Activity.RESULT_OK, it)
				}
				finish()
			}
		}
	}

	override val tagApi: String get() {
		return TAG_API_T_WH_MV_PROD_TO_LOCATION_ID_LOOKUP
	}

	override val toolbarTitle: String get() {
		return getString(R.string.add_location)
	}

	@Suppress("UNCHECKED_CAST")
	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		// A missing bundle or missing key gives an empty list, so the field never becomes null. It
		// is assigned before the base restore runs.
		mLookupTWhMvProdFromLocationId = when {
			savedInstanceState == null -> null
			savedInstanceState.get(SS_LOOKUP_T_WH_MV_PROD_FROM_LOCATION_ID) == null -> null
			else -> savedInstanceState.getParcelableArrayList<LookupTWhMvProdFromLocationIdModel.Response>(SS_LOOKUP_T_WH_MV_PROD_FROM_LOCATION_ID)
		} ?: arrayListOf()
		super.onRestoreInstanceState(savedInstanceState)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelableArrayList(SS_LOOKUP_T_WH_MV_PROD_FROM_LOCATION_ID, mLookupTWhMvProdFromLocationId)
	}

	override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
		//set request
		val cmdGrp1Json = gsonCreate().toJson(cmdGrp1)
		// Fields are copied from the command-group response into a request by converting it to
		// JSON and parsing that JSON back. A parse failure or a null result falls back to an empty
		// Request.
		val req = try {
			gsonCreate().fromJson(cmdGrp1Json, LookupTWhMvProdFromLocationIdModel.Request::class.java)
		} catch (e: Exception) {
			null
		} ?: LookupTWhMvProdFromLocationIdModel.Request()

		// Only these four tWhMv parts come from the launch extra. If the extra is absent, all four
		// are set to null.
		val tWhMv = tWhMv
		req.tWhMv = tWhMv?.tWhMv
		req.tWhMvPallet = tWhMv?.tWhMvPallet
		req.tWhMvProd = tWhMv?.tWhMvProd
		req.tWhMvProdLot = tWhMv?.tWhMvProdLot

		//set page
		if (isScrollLoad != null) {
			paging.isScrollLoad = isScrollLoad
		}

		// A scroll load widens the window by 20 rows per call, for example from 20 to 40. It does
		// not widen after an error or once the last page is reached. A non-scroll call clears
		// isLastPage and shows the refresh spinner without changing the size.
		if (paging.isScrollLoad) {
			if (isError == false && !paging.isLastPage) {
				paging.currentPageSize += 20
			}
		} else {
			paging.isLastPage = false
			setSwipeRefresh(true)
		}

		//set search and page
		req.filter?.search = searchText
		// The search text and size are set only when the request has a filter object.
		req.filter?.pagingTo = paging.currentPageSize

		MovedNoteApi(objId = objId).lookupTWhMvProdFromLocationId(
			this,
			req,
			object : ApiAlertActivityListener<Array<LookupTWhMvProdFromLocationIdModel.Response>>(this, tagApi) {
				override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTWhMvProdFromLocationIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
					mLookupTWhMvProdFromLocationId.clear()
					data?.toCollection(mLookupTWhMvProdFromLocationId)
					// The server is asked for up to currentPageSize rows, so getting fewer back
					// means there is nothing more to load. For example, asking for 40 and getting
					// 35 marks the last page.
					paging.isLastPage = paging.currentPageSize > mLookupTWhMvProdFromLocationId.size
					paging.isScrollLoad = false
					setOrNotifyAdapter()
				}
			}
		)
	}

	override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
		(adapter as? TWhMvProdFromLocationIdAdapter)?.let {
			it.data = mLookupTWhMvProdFromLocationId
			it.locationId = locationId
		}
	}

	override fun showHideViewEmpty(): Boolean {
		return mLookupTWhMvProdFromLocationId.isEmpty()
	}

	companion object {

		/**
		 * These are the result keys the caller reads after a row is picked.
		 */
		const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
		const val EXT_LOCATION_NAME = "EXT_LOCATION_NAME"
		const val EXT_LOCATION_CODE = "EXT_LOCATION_CODE"
		const val EXT_LOCATION_NAME_CN = "EXT_LOCATION_NAME_CN"

		/**
		 * Every argument after context may be left null.
		 */
		fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, tWhMv: LookupTWhMvProdFromLocationIdModel.Request? = null, locationId: Int? = null, objId: Int? = null): Intent {
			return Intent().apply {
				setClass(context, TWhMvProdFromLocationIdLookupActivity::class.java)
				putExtra(EXT_LOCATION_ID, locationId)
				putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
				putExtra(EXT_T_WH_MV, tWhMv)
				putInt(EXT_OBJ_ID, objId)
			}
		}

	}

}
