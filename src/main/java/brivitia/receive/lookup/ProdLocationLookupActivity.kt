/*
 * Lets the user pick a product location from a list fetched through the receive API, and returns
 * the chosen item to the caller as activity result extras. Callers build the launch intent with
 * newInstance. initial copies the command group extra into mCmdGrp1 and calls onPost, which builds
 * a request from that group, the receive singleton's current page data and the product extra. The
 * success callback replaces the cached list and calls setOrNotifyAdapter. The cached list is kept
 * across recreation through the saved instance state bundle.
 */
package brivitia.receive.lookup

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
import brivitia.receive.R
import brivitia.receive.lookup.adapter.ProdLocationLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvProdLocationIdModel

private const val SS_LOOKUP_T_RCV_PROD_LOCATION_ID = "SS_LOOKUP_T_RCV_PROD_LOCATION_ID"
private const val TAG_API_LOOKUP_T_RCV_PROD_LOCATION_ID = "TAG_API_LOOKUP_T_RCV_PROD_LOCATION_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

class ProdLocationLookupActivity : BaseLookupActivity() {
    /**
     * The adapter, the API callback and save/restore all share this list. It is replaced on
     * restore and cleared and refilled on each successful response.
     */
    private var mLookupTRcvProdLocationId: ArrayList<LookupTRcvProdLocationIdModel.Response> = arrayListOf()
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    companion object {
        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        const val EXT_LOCATION_CODE = "EXT_LOCATION_CODE"
        const val EXT_LOCATION_NAME = "EXT_LOCATION_NAME"
        const val EXT_LOCATION_X_SHOW = "EXT_LOCATION_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            locationId: Int? = null,
            objId: Int? = null,
            data: CmdGrp3Model.Response.TRcvProd?
        ): Intent {
            val intent = Intent()
            intent.setClass(context, ProdLocationLookupActivity::class.java)
            intent.putExtra(EXT_LOCATION_ID, locationId)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            // Written with the putInt helper so that objId can read it back with getIntOrNull.
            intent.putInt(EXT_OBJ_ID, objId)
            intent.putExtra(EXT_PROD_DATA, data)
            return intent
        }
    }

    private val cmdGrp1
        get() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)

    // -99 marks a missing location id extra
    private val locationId
        get() = intent?.getIntExtra(EXT_LOCATION_ID, -99).takeIf { it != -99 }

    private val objId
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private val productData
        get() = intent?.getParcelableExtra<CmdGrp3Model.Response.TRcvProd>(EXT_PROD_DATA)

    override val tagApi: String get() {
        return TAG_API_LOOKUP_T_RCV_PROD_LOCATION_ID
    }

    override val toolbarTitle: String get() {
        return getString(R.string.add_location)
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        // Each access builds a new adapter, seeded with the current list and the preselected
        // location id.
        return ProdLocationLookupAdapter(mLookupTRcvProdLocationId, locationId).apply {
            setOnItemClickListener { _, item ->
                val intent = Intent()
                // The result's location id extra holds the whole selected item serialized to JSON,
                // while the launch intent stores the raw id under the same key.
                intent.putExtra(EXT_LOCATION_ID, item?.let { gsonCreate().toJson(item) })
                intent.putExtra(EXT_LOCATION_CODE, item?.locationCode)
                intent.putExtra(EXT_LOCATION_NAME, item?.locationName)
                intent.putExtra(EXT_LOCATION_X_SHOW, item?.locationNameCN)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    /**
     * mCmdGrp1 must be set before onPost, because onPost serializes it into the request.
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    /**
     * Updates the existing adapter in place with the latest list and location id.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProdLocationLookupAdapter)?.apply {
            data = mLookupTRcvProdLocationId
            locationId = this@ProdLocationLookupActivity.locationId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The command group is round-tripped through JSON so its fields fill the matching Request
        // fields. A null group or a parse failure falls back to an empty Request.
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        val parsedRequest = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTRcvProdLocationIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }
        val api = parsedRequest ?: LookupTRcvProdLocationIdModel.Request()

        val receiveJson = gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive)
        api.tRcv = try {
            gsonCreate().fromJson(receiveJson, LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }

        // A null isScrollLoad keeps the previous paging mode. A scroll load grows the size by 20
        // only after a call that did not fail and only if more rows may exist, so 20 becomes 40. A
        // refresh resets isLastPage and keeps the size.
        with(paging) {
            isScrollLoad?.also { this.isScrollLoad = it }
            if (this.isScrollLoad) {
                if (isError == false && !isLastPage) {
                    currentPageSize = currentPageSize + 20
                }
            } else {
                isLastPage = false
                setSwipeRefresh(true)
            }
        }

        // Replaces the tRcv set above with receive.tRcv mapped onto the request's TRcv shape.
        // Missing data or a parse failure leaves it null.
        val tRcvJson = gsonCreate().toJson(ReceiveSingleton.getInstance()?.currentPageData?.receive?.tRcv)
        api.tRcv = try {
            gsonCreate().fromJson(tRcvJson, LookupTRcvBase.Request.TRcv::class.java)
        } catch (e: Exception) {
            null
        }

        // Without a product extra, productJson is null and Gson returns null, so the locationId
        // assignment below is skipped.
        val productJson = productData?.let { gsonCreate().toJson(it) }
        api.tRcvProd = try {
            gsonCreate().fromJson(productJson, LookupTRcvBase.Request.TRcvProd::class.java)
        } catch (e: Exception) {
            null
        }
        api.tRcvProd?.locationId = locationId
        // If the request has no filter, neither the search text nor the page size is sent.
        api.filter?.search = searchText
        api.filter?.pagingTo = paging.currentPageSize

        ReceiveApi(objId = objId).lookupTRcvProdLocationId(
            this, api, object : ApiAlertActivityListener<Array<LookupTRcvProdLocationIdModel.Response>>(
                this@ProdLocationLookupActivity,
                tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTRcvProdLocationIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each response replaces the list rather than appending to it, since pagingTo
                    // is the cumulative size.
                    mLookupTRcvProdLocationId.clear()
                    data?.toCollection(mLookupTRcvProdLocationId)
                    // Fewer rows than requested marks the last page. For example, asking for 40
                    // and getting 33 gives true, while getting 40 allows a further scroll load for
                    // 60.
                    paging.isLastPage = paging.currentPageSize > mLookupTRcvProdLocationId.size
                    // Resetting the flag makes the next argument-less onPost act as a refresh.
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTRcvProdLocationId.isEmpty()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A null bundle or a missing key yields an empty list, never null.
        mLookupTRcvProdLocationId = (if (savedInstanceState != null && savedInstanceState[SS_LOOKUP_T_RCV_PROD_LOCATION_ID] != null)
            savedInstanceState.getParcelableArrayList<LookupTRcvProdLocationIdModel.Response>(SS_LOOKUP_T_RCV_PROD_LOCATION_ID)
        else
            null)
            ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onRestoreInstanceState reads.
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_PROD_LOCATION_ID, mLookupTRcvProdLocationId)
    }
}
