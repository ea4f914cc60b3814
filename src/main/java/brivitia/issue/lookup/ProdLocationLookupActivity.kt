/*
 * Shows a searchable, paged list of production locations for the current issue and product, and
 * returns the row the user picks to the calling screen. A caller builds the launch intent with
 * newInstance. initial reads the command group from that intent and calls onPost. onPost builds
 * the request by copying the command group, issue and product data into it through Gson JSON
 * round-trips, then adds the search text and the paging size. A successful response replaces the
 * held list and refreshes the adapter. Tapping a row sets the result and closes the screen, and
 * the list is kept across saved instance state.
 */
package brivitia.issue.lookup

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
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.ProdLocationLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuProdLocationIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val SS_LOOKUP_T_ISU_PROD_LOCATION_ID = "SS_LOOKUP_T_ISU_PROD_LOCATION_ID"
private const val TAG_API_LOOKUP_T_ISU_PROD_LOCATION_ID = "TAG_API_LOOKUP_T_ISU_PROD_LOCATION_ID"

class ProdLocationLookupActivity : BaseLookupActivity() {
    companion object {
        const val EXT_LOCATION_ID = "EXT_LOCATION_ID"
        const val EXT_LOCATION_CODE = "EXT_LOCATION_CODE"
        const val EXT_LOCATION_NAME = "EXT_LOCATION_NAME"
        const val EXT_LOCATION_X_SHOW = "EXT_LOCATION_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        /**
         * The object id is stored with the putInt helper so that getObjId can read it back with
         * getIntOrNull; locationId marks the already chosen row in the adapter.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            locationId: Int? = null,
            objId: Int? = null,
            data: CmdGrp3Model.Response.TIsuProd?,
        ): Intent {
            return Intent().apply {
                setClass(context, ProdLocationLookupActivity::class.java)
                putExtra(EXT_LOCATION_ID, locationId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putInt(EXT_OBJ_ID, objId)
                putExtra(EXT_PROD_DATA, data)
            }
        }
    }

    private fun getCmdGrp1() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)

    private fun getLocationId(): Int? = intent?.getIntOrNull(EXT_LOCATION_ID)

    private fun getObjId(): Int? = intent?.getIntOrNull(EXT_OBJ_ID)

    private fun getProductData(): CmdGrp3Model.Response.TIsuProd? = intent?.getParcelableExtra(EXT_PROD_DATA)

    override val tagApi: String get() = TAG_API_LOOKUP_T_ISU_PROD_LOCATION_ID

    override val toolbarTitle: String get() = getString(R.string.add_location)

    /**
     * Each access builds a new adapter from the current list; a tap returns the row's id, code,
     * name and locationNameCN with RESULT_OK, and any of these extras is null when the row is
     * null.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return ProdLocationLookupAdapter(mLookupTIsuProdLocationId, getLocationId()).apply {
            setOnItemClickListener { _, data ->
                setResult(RESULT_OK, Intent().apply {
                    putExtra(EXT_LOCATION_ID, data?.locationId)
                    putExtra(EXT_LOCATION_CODE, data?.locationCode)
                    putExtra(EXT_LOCATION_NAME, data?.locationName)
                    putExtra(EXT_LOCATION_X_SHOW, data?.locationNameCN)
                })
                finish()
            }
        }
    }

    /**
     * Holds only the rows from the latest successful response, which replace it whole; it is also
     * written to and read from the instance state bundle.
     */
    private var mLookupTIsuProdLocationId = ArrayList<LookupTIsuProdLocationIdModel.Response>()
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    /**
     * Updates the existing adapter in place rather than building a new one; an adapter of any
     * other type is left unchanged.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProdLocationLookupAdapter)?.apply {
            data = mLookupTIsuProdLocationId
            locationId = this@ProdLocationLookupActivity.getLocationId()
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Fields whose names match in the command group and the request type are copied by
        // serializing one and parsing it as the other; a parse failure or a null result falls back
        // to a default request.
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        val data = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTIsuProdLocationIdModel.Request::class.java)
        } catch (ex: Exception) {
            null
        } ?: LookupTIsuProdLocationIdModel.Request()

        val issueJson = gsonCreate().toJson(IssueSingleton.instance?.currentPageData?.issue)
        data.tIsu = try {
            gsonCreate().fromJson(issueJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (ex: Exception) {
            null
        }

        // A null isScrollLoad keeps the current mode. In scroll mode the size grows by 20, for
        // example from 20 to 40, only when isError is exactly false and the last page has not been
        // reached. Otherwise a refresh clears the last-page flag and shows the spinner.
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize = paging.currentPageSize.plus(20)
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        val tIsuJson = gsonCreate().toJson(IssueSingleton.instance?.currentPageData?.issue?.tIsu)
        data.tIsu = try {
            gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (ex: Exception) {
            null
        }
        // With no product extra, productJson is null, and Gson returns null for it, so tIsuProd
        // becomes null.
        val productJson = getProductData()?.let { gsonCreate().toJson(it) }
        data.tIsuProd = try {
            gsonCreate().fromJson(productJson, LookupTIsuBase.Request.TIsuProd::class.java)
        } catch (ex: Exception) {
            null
        }
        // If the request has no filter, the search text and paging size are not sent.
        data.filter?.search = searchText
        data.filter?.pagingTo = paging.currentPageSize
        IssueApi(objId = getObjId()).lookupTIsuProdLocationId(this, data, object : ApiAlertActivityListener<Array<LookupTIsuProdLocationIdModel.Response>>(
            activity = this,
            tag = tagApi
        ) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuProdLocationIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                // The request asks for every row up to pagingTo, so the list is replaced rather
                // than appended to. If 40 rows are asked for and 35 come back, isLastPage becomes
                // true; if 40 come back, it stays false.
                mLookupTIsuProdLocationId.clear()
                data?.toCollection(mLookupTIsuProdLocationId)
                paging.isLastPage = paging.currentPageSize > mLookupTIsuProdLocationId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The list is restored before super runs, so any adapter refresh done during the base
        // restore sees the saved rows; a missing key gives an empty list.
        mLookupTIsuProdLocationId = if (savedInstanceState?.get(SS_LOOKUP_T_ISU_PROD_LOCATION_ID) != null) {
            savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_ISU_PROD_LOCATION_ID)
        } else {
            null
        } ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_ISU_PROD_LOCATION_ID, mLookupTIsuProdLocationId)
    }

    /**
     * The empty view is shown whenever no rows are held.
     */
    override fun showHideViewEmpty() = mLookupTIsuProdLocationId.isNullOrEmpty()

}
