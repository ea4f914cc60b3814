/*
 * Shows a searchable, paged list of stock-count locations from StockCountApi and returns the one
 * the user taps to the calling screen. Callers launch it with the Intent from newInstance. initial
 * copies the command group and calls onPost, which builds the lookup request, sizes the page and
 * sends the call. A successful response refills mLookupTChkStkLocationId and refreshes the
 * adapter. The list and mCmdGrp1 survive recreation through the saved-state bundle.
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
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.stockcount.R
import brivitia.stockcount.lookup.adapter.LocationIdLookupAdapter
import brivitia.stockcountapi.CmdGrp1Model
import brivitia.stockcountapi.StockCountApi
import brivitia.stockcountapi.lookup.LookupTChkStkProdLocationIdModel

private const val SS_LOOKUP_T_CHK_STK_LOCATION_ID = "SS_LOOKUP_T_CHK_STK_LOCATION_ID"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val EXT_T_CHK_STK = "EXT_T_CHK_STK"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val SS_CMD_GRP_1 = "SS_CMD_GRP_1"

private const val TAG_API_LOCATION_ID_LOOKUP = "TAG_API_LOCATION_ID_LOOKUP"

internal class LocationIdLookupActivity : BaseLookupActivity() {

    companion object {

        /**
         * EXT_LOCATION_ID carries both the location passed in and the chosen one handed back; code
         * and name appear only in the result.
         */
        internal const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        internal const val EXT_LOCATION_CODE = "EXT_LOCATION_CODE"
        internal const val EXT_LOCATION_NAME = "EXT_LOCATION_NAME"

        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tChkStkRequest: LookupTChkStkProdLocationIdModel.Request? = null,
            locationId: Int? = null,
            objId: Int? = null
        ) =
            Intent().apply {
                setClass(context, LocationIdLookupActivity::class.java)
                putExtra(EXT_LOCATION_ID, locationId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_T_CHK_STK, tChkStkRequest)
                putInt(EXT_OBJ_ID, objId)
            }
    }

    /**
     * These getters read the launching Intent on every access instead of caching the values.
     */
    private val cmdGrp1 get() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)

    private val tChkStk get() = intent?.getParcelableExtra<LookupTChkStkProdLocationIdModel.Request>(EXT_T_CHK_STK)

    private val locationId get() = intent?.getIntOrNull(EXT_LOCATION_ID)

    private val objId get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * The API callback, the adapter and saved state all share this list, and each successful
     * response clears and refills it in place.
     */
    private var mLookupTChkStkLocationId = arrayListOf<LookupTChkStkProdLocationIdModel.Response>()

    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    /**
     * Each read builds a new adapter over the same list, together with the location id from the
     * Intent.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() =
        LocationIdLookupAdapter(mLookupTChkStkLocationId, locationId).apply {
            setOnItemClickListener { _, data ->
                val intent = Intent()
                intent.putExtra(EXT_LOCATION_ID, data?.locationId)
                intent.putExtra(EXT_LOCATION_CODE, data?.locationCode)
                intent.putExtra(EXT_LOCATION_NAME, data?.locationName)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is LocationIdLookupAdapter -> adapter.apply {
                this.data = mLookupTChkStkLocationId
                this.locationId = this@LocationIdLookupActivity.locationId
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copy the matching fields of the command group into a new lookup request
        val cmdGrpJson = gsonCreate().toJson(cmdGrp1)
        // If the conversion throws, the request falls back to a default one, so the call is still
        // made.
        val cmdGrp = ((try {
            gsonCreate().fromJson(cmdGrpJson, LookupTChkStkProdLocationIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTChkStkProdLocationIdModel.Request())
            .apply {
                // The check-stock ids from the Intent override anything the JSON copy set; with no
                // request in the Intent, all three become null.
                tChkStk = this@LocationIdLookupActivity.tChkStk?.tChkStk
                tChkStkProd = this@LocationIdLookupActivity.tChkStk?.tChkStkProd
                tChkStkProdLot = this@LocationIdLookupActivity.tChkStk?.tChkStkProdLot
            }
        // A null argument keeps the previous scroll-load flag.
        isScrollLoad?.also { paging.isScrollLoad = isScrollLoad }
        if (paging.isScrollLoad) {
            // The requested count grows by 20 only after a previous load that did not fail and was
            // not the last page, so 20 becomes 40.
            if (isError == false && !paging.isLastPage)
                paging.currentPageSize += 20
        } else {
            // A refresh keeps the current page size, so it fetches again as many rows as are
            // already shown.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // With a null filter, neither the search text nor the page size is sent.
        cmdGrp.filter?.search = searchText
        cmdGrp.filter?.pagingTo = paging.currentPageSize
        StockCountApi(objId = objId)
            .lookupTChkStkProdLocationId(this, cmdGrp,
                object : ApiAlertActivityListener<Array<LookupTChkStkProdLocationIdModel.Response>>(this@LocationIdLookupActivity, TAG_API_LOCATION_ID_LOOKUP) {
                    override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTChkStkProdLocationIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                        // Each request asks for rows from the start up to pagingTo, so the list is
                        // replaced rather than appended.
                        mLookupTChkStkLocationId.clear()
                        data?.toCollection(mLookupTChkStkLocationId)
                        // Getting fewer rows than requested marks the end: asking for 40 and
                        // getting 35 sets isLastPage, while getting exactly 40 leaves more to
                        // load.
                        paging.isLastPage = paging.currentPageSize > mLookupTChkStkLocationId.size
                        paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle or a missing key gives an empty list and a null command group.
        mLookupTChkStkLocationId = savedInstanceState?.getParcelableArrayList(SS_LOOKUP_T_CHK_STK_LOCATION_ID)
            ?: arrayListOf()
        mCmdGrp1 = savedInstanceState?.getParcelable(SS_CMD_GRP_1)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_CHK_STK_LOCATION_ID, mLookupTChkStkLocationId)
        outState.putParcelable(SS_CMD_GRP_1, mCmdGrp1)
    }

    override val tagApi: String
        get()= TAG_API_LOCATION_ID_LOOKUP

    override fun showHideViewEmpty() = mLookupTChkStkLocationId.isNullOrEmpty()

    override val toolbarTitle: String
        get()= getString(R.string.location)
}
