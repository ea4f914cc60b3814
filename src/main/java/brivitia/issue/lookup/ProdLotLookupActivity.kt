/*
 * Shows a searchable, paged list of production lots for the current issue and hands the chosen lot
 * back to the caller as an activity result. Callers build the launch Intent with newInstance, and
 * the private getters read those extras back on each access. initial snapshots the command-group
 * model and calls onPost. onPost builds the lookup request from that snapshot, the issue held by
 * IssueSingleton and the product extra, then calls IssueApi; on success it replaces the cached
 * list and refreshes the adapter. The cached list is also kept across recreation through the
 * saved-state bundle.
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
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.start
import brivitia.issue.IssueCreateLotActivity
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.ProdLotLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuProdLotProdLotIdModel

/**
 * The objId getter reads this key through an identical string literal, so the two must stay equal.
 */
private const val EXT_OBJ_ID: String = "EXT_OBJ_ID"

private const val EXT_CMD_GRP_1: String = "EXT_CMD_GRP_1"

/**
 * Bundle key under which the loaded lot list survives activity recreation.
 */
private const val SS_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID: String =
    "SS_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID"

private const val TAG_API_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID: String =
    "TAG_API_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID"

/**
 * Request code passed when launching the lot-creation screen.
 */
private const val REQ_CREATE_LOT = 1

class ProdLotLookupActivity : BaseLookupActivity() {

    companion object {

        const val EXT_PROD_LOT_ID = "EXT_PROD_LOT_ID"
        const val EXT_PROD_LOT_CODE = "EXT_PROD_LOT_CODE"
        const val EXT_PROD_LOT_X_SHOW = "EXT_PROD_LOT_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        /**
         * Every argument is optional, and null values are stored as they are. objId goes through
         * putInt, so it is read back with getIntOrNull.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            prodLotId: Int? = null,
            objId: Int? = null,
            data: CmdGrp3Model.Response.TIsuProd?
        ): Intent {

            val intent = Intent()

            intent.setClass(context, ProdLotLookupActivity::class.java)

            intent.putExtra(EXT_PROD_LOT_ID, prodLotId)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            intent.putExtra(EXT_PROD_DATA, data)

            return intent
        }
    }

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Shared by the adapter, the API callback and saved state, and replaced as a whole object on
     * restore.
     */
    private var mLookupTIsuProdLotProdLotId: ArrayList<LookupTIsuProdLotProdLotIdModel.Response> =
        ArrayList()

    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return intent?.getParcelableExtra(EXT_CMD_GRP_1)
        }

    private val objId: Int?
        get() {
            return intent?.getIntOrNull("EXT_OBJ_ID")
        }

    private val prodLotId: Int?
        get() {
            return intent?.getIntOrNull(EXT_PROD_LOT_ID)
        }

    private val productData: CmdGrp3Model.Response.TIsuProd?
        get() {
            return intent.getParcelableExtra(EXT_PROD_DATA)
        }

    override val tagApi: String = TAG_API_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID

    /**
     * Each read builds a new adapter over the current list. The prodLotId extra is passed so the
     * adapter can tell which lot was already chosen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {

        return ProdLotLookupAdapter(mLookupTIsuProdLotProdLotId, prodLotId).apply {
            this.setOnItemClickListener { v, data ->

                val intent = Intent()

                // These literals match the companion constants EXT_PROD_LOT_ID, EXT_PROD_LOT_CODE
                // and EXT_PROD_LOT_X_SHOW, which the caller uses to read the result. The X_SHOW
                // extra also carries the lot code.
                intent.putExtra("EXT_PROD_LOT_ID", data?.prodLotId)
                intent.putExtra("EXT_PROD_LOT_CODE",data?.prodLotCode)
                intent.putExtra("EXT_PROD_LOT_X_SHOW",data?.prodLotCode)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
    }

    override val resCreateNewButton: Int? get() {
        return R.drawable.create
    }

    override val toolbarTitle: String get() {
        return getString(R.string.add_lot)
    }

    /**
     * The extra is copied into mCmdGrp1 before the first load, because onPost reads only that
     * field.
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    /**
     * Reassigns the data because onRestoreInstanceState can swap in a new list object, which would
     * leave the adapter holding the old one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ProdLotLookupAdapter) {
            adapter.data = mLookupTIsuProdLotProdLotId
            adapter.prodLotId = prodLotId
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Launches the lot-creation screen for the same product with REQ_CREATE_LOT. onActivityResult
     * only defers to the base class.
     */
    override fun onCreateNewButtonClick() {
        super.onCreateNewButtonClick()

        IssueCreateLotActivity.newInstance(
            this@ProdLotLookupActivity,
            productData
        ).start(this@ProdLotLookupActivity, REQ_CREATE_LOT)
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // region Request

        //---------------------------------------------------//

        // Models are mapped onto the request by a JSON round trip; a failed mapping gives null.
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // If the mapping throws, an empty Request is used instead, so the filter step below still
        // has an object to work with.
        val request: LookupTIsuProdLotProdLotIdModel.Request =
            try {
                gsonCreate().fromJson(cmdGrp1Json, LookupTIsuProdLotProdLotIdModel.Request::class.java)
            } catch (e: Exception) {
                null
            } ?: LookupTIsuProdLotProdLotIdModel.Request()

        // Gson writes a null issue as "null" and reads that back as null, so a missing issue
        // simply leaves tIsu null.
        val issueJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue)
        request.tIsu =
            try {
                gsonCreate().fromJson(issueJson, LookupTIsuBase.Request.TIsu::class.java)
            } catch (e: Exception) {
                null
            }

        //---------------------------------------------------//

        if (isScrollLoad != null) {

            paging.apply {

                this.isScrollLoad = isScrollLoad
            }
        }

        // A scroll load grows the requested window by 20 only after a successful call that did not
        // reach the last page; for example, 20 becomes 40. A fresh load keeps the size, clears the
        // last-page flag and shows the refresh spinner.
        if (paging.isScrollLoad) {

            if (isError == false && !paging.isLastPage) {

                paging.apply {

                    currentPageSize = paging.currentPageSize + 20
                }
            }

        } else {

            paging.isLastPage = false

            setSwipeRefresh(true)
        }

        //---------------------------------------------------//

        val tIsuJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu)
        request.tIsu =
            try {
                gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
            } catch (e: Exception) {
                null
            }

        // A null product gives a null JSON string, which Gson turns into a null tIsuProd.
        val productJson = productData?.let { gsonCreate().toJson(it) }
        request.tIsuProd =
            try {
                gsonCreate().fromJson(productJson, LookupTIsuBase.Request.TIsuProd::class.java)
            } catch (e: Exception) {
                null
            }

        //---------------------------------------------------//

        request.filter?.apply {

            this.search = this@ProdLotLookupActivity.searchText
            this.pagingTo = paging.currentPageSize
        }

        // endregion

        // region Response

        //---------------------------------------------------//

        IssueApi(objId = objId).lookupTIsuProdLotProdLotId(
            context = this@ProdLotLookupActivity,
            request = request,
            listener = object :
                ApiAlertActivityListener<Array<LookupTIsuProdLotProdLotIdModel.Response>>(
                    this@ProdLotLookupActivity,
                    tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTIsuProdLotProdLotIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The whole window comes back on every call, so the list is cleared and
                    // refilled rather than appended to.
                    mLookupTIsuProdLotProdLotId.clear()
                    data?.toCollection(mLookupTIsuProdLotProdLotId)

                    //region Paging

                    paging.isLastPage = paging.currentPageSize > mLookupTIsuProdLotProdLotId.size
                    paging.isScrollLoad = false

                    //endregion
                    setOrNotifyAdapter()
                }
            })

        //---------------------------------------------------//

        // endregion
    }

    /**
     * The list is restored before delegating to the base class, and it falls back to an empty list
     * when nothing was saved.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mLookupTIsuProdLotProdLotId =
            (if (savedInstanceState != null && savedInstanceState[SS_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID] != null)
                savedInstanceState.getParcelableArrayList<LookupTIsuProdLotProdLotIdModel.Response>(
                    SS_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID
                )
            else
                null) ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(
            SS_LOOKUP_T_ISU_PROD_LOT_PROD_LOT_ID,
            mLookupTIsuProdLotProdLotId
        )
    }

    /**
     * Returns true when no lots are loaded, so the base class can show its empty state.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTIsuProdLotProdLotId.isNullOrEmpty()
    }
}
