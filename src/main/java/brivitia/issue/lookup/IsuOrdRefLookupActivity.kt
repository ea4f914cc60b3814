/*
 * Shows a paged, searchable list of reference documents for the current issue and hands the chosen
 * row's track ref id and number back to the caller as the activity result. Callers build the
 * launch intent with one of the two newInstance overloads. initial copies the command group from
 * the intent and starts onPost, which builds the request, sets the filter and paging, and calls
 * the lookup API. Its success callback replaces the shared list, updates the paging flags and
 * refreshes the adapter. The list is also kept in saved instance state.
 */
package brivitia.issue.lookup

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
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.IsuOrdRefLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuIsuOrdRefIdModel

private const val SS_LOOKUP_T_ISU_ISU_ORD_REF_ID = "SS_LOOKUP_T_ISU_ISU_ORD_REF_ID"

private const val TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_ID = "TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_ID"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

class IsuOrdRefLookupActivity : BaseLookupActivity() {
	companion object {
		private const val EXT_DOCUMENT_NO = "EXT_DOCUMENT_NO"
		public const val EXT_TRACK_REF_ID = "EXT_TRACK_REF_ID"
		public const val EXT_TRACK_REF_NO = "EXT_TRACK_REF_NO"
		/**
		 * Passes an already chosen reference id, which the adapter receives as mainIsuOrdRefId.
		 */
		public fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, mainIsuOrdRefId: Int? = null, objId: Int? = null): Intent {
			return Intent().apply {
				setClass(context, IsuOrdRefLookupActivity::class.java)
				putExtra(EXT_TRACK_REF_ID, mainIsuOrdRefId)
				putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
				putInt(EXT_OBJ_ID, objId)
			}
		}

		/**
		 * A non-empty document number switches onPost to a barcode filter with a fixed pagingTo of
		 * 50, replacing the free-text search.
		 */
		public fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, searchDocumentNo: String? = null, objId: Int? = null): Intent {
			return Intent().apply {
				setClass(context, IsuOrdRefLookupActivity::class.java)
				putExtra(EXT_DOCUMENT_NO, searchDocumentNo)
				putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
				putInt(EXT_OBJ_ID, objId)
			}
		}
	}
	/**
	 * These getters read the intent on every access and do not cache the value.
	 */
	private val cmdGrp1: CmdGrp1Model.Response?
		get() {
			return intent?.getParcelableExtra(EXT_CMD_GRP_1)
		}
	private val mainIsuOrdRefId: Int?
		get() {
			return intent?.getIntOrNull(EXT_TRACK_REF_ID)
		}
	private val objId: Int?
		get() {
			return intent?.getIntOrNull(EXT_OBJ_ID)
		}
	private val searchDocumentNo: String?
		get() {
			return intent?.getStringExtra(EXT_DOCUMENT_NO)
		}

	private var mCmdGrp1: CmdGrp1Model.Response? = null
	private var mLookupTIsuIsuOrdRefId = ArrayList<LookupTIsuIsuOrdRefIdModel.Response>()

	override fun initial() {
		super.initial()

		// This must be set before onPost, because onPost serializes mCmdGrp1 into the request.
		mCmdGrp1 = cmdGrp1

		onPost()
	}

	override val toolbarTitle: String get() {
		return getString(R.string.reference_document_no)
	}

	override val tagApi: String get() {
		return TAG_API_LOOKUP_T_ISU_ISU_ORD_REF_ID
	}

	override val adapter: RecyclerView.Adapter<*> get() {
		// The adapter gets the same list instance that alertSuccess clears and refills.
		// notifyAdapter reassigns it, because onRestoreInstanceState can replace the list object.
		val adapter = IsuOrdRefLookupAdapter(mLookupTIsuIsuOrdRefId, mainIsuOrdRefId)
		adapter.setOnItemClickListener { _, data ->
			val result = Intent().apply {
				// The result reuses the EXT_TRACK_REF_ID key from the launch extras, so callers
				// read both the id and the number through the public constants.
				putInt(EXT_TRACK_REF_ID, data?.trackRefId)
				putExtra(EXT_TRACK_REF_NO, data?.trackRefNo)
			}
			setResult(Activity.RESULT_OK, result)
			finish()
		}
		return adapter
	}

	override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
		(adapter as? IsuOrdRefLookupAdapter)?.apply {
			data = mLookupTIsuIsuOrdRefId
			trackRefId = mainIsuOrdRefId
		}
	}

	override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
		// Fields are copied from the command group into the request by a JSON round trip. If
		// mCmdGrp1 is null, Gson yields null for "null", and the elvis falls back to an empty
		// Request. A parse exception leads to the same fallback.
		val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
		val request = try {
			gsonCreate().fromJson(cmdGrp1Json, LookupTIsuIsuOrdRefIdModel.Request::class.java)
		} catch (e: Exception) {
			null
		} ?: LookupTIsuIsuOrdRefIdModel.Request()

		//Set LookupTIsuBase.Request.TIsu
		val tIsuJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu)
		// This is null when there is no current issue data or when parsing fails.
		request.tIsu = try {
			gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
		} catch (e: Exception) {
			null
		}

		// A scroll load does not append rows. After a non-error load that was not the last page,
		// it widens pagingTo by 20, e.g. 20 becomes 40, and the whole list is fetched again from
		// the start.
		if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
		if (paging.isScrollLoad) {
			if (isError == false && !paging.isLastPage) {
				paging.currentPageSize = paging.currentPageSize + 20
			}
		} else {
			// A fresh load clears the last-page flag and shows the refresh spinner.
			paging.isLastPage = false
			setSwipeRefresh(true)
		}

		//Set Filter
		if (!searchDocumentNo.isNullOrEmpty()) {
			// When request.filter is null, the safe calls skip the filter, so neither barcode nor
			// paging is sent.
			request.filter?.barcode = searchDocumentNo
			request.filter?.pagingTo = 50
		} else {
			request.filter?.search = searchText
			request.filter?.pagingTo = paging.currentPageSize
		}

		IssueApi(objId = objId).lookupTIsuIsuOrdRefId(this@IsuOrdRefLookupActivity, request, object : ApiAlertActivityListener<Array<LookupTIsuIsuOrdRefIdModel.Response>>(this@IsuOrdRefLookupActivity, tagApi) {
			override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuIsuOrdRefIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
				// The list is cleared first because each response holds every row up to pagingTo,
				// not just the new page.
				mLookupTIsuIsuOrdRefId.clear()

				data?.toCollection(mLookupTIsuIsuOrdRefId)

				// The list counts as ended when fewer rows come back than were asked for, e.g. 40
				// requested and 35 returned.
				paging.isLastPage = paging.currentPageSize > mLookupTIsuIsuOrdRefId.size
				paging.isScrollLoad = false
				setOrNotifyAdapter()
			}
		})
	}

	override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
		// A missing bundle or a missing key leaves an empty list rather than null.
		mLookupTIsuIsuOrdRefId = (if (savedInstanceState != null && savedInstanceState[SS_LOOKUP_T_ISU_ISU_ORD_REF_ID] != null) savedInstanceState.getParcelableArrayList<LookupTIsuIsuOrdRefIdModel.Response>(SS_LOOKUP_T_ISU_ISU_ORD_REF_ID) else null)
			?: ArrayList()

		super.onRestoreInstanceState(savedInstanceState)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)

		outState.putParcelableArrayList(SS_LOOKUP_T_ISU_ISU_ORD_REF_ID, mLookupTIsuIsuOrdRefId)
	}

	/**
	 * Returning true tells the base class to show the empty view.
	 */
	override fun showHideViewEmpty(): Boolean {
		return mLookupTIsuIsuOrdRefId.isEmpty()
	}
}
