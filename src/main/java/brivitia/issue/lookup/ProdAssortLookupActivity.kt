/*
 * Shows a searchable, paged list of product assortments and returns the one the user taps to the
 * calling screen. The caller builds the launch intent with newInstance. initial copies the command
 * group out of the intent and starts the first load through onPost. onPost builds a lookup request
 * from the command group, the current issue held by IssueSingleton and the passed product, then
 * calls IssueApi. On success the shared list is replaced and the adapter is set or refreshed. The
 * list is kept across instance-state saves under its own bundle key.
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
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.ProdAssortLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuProdAssortIdModel

/**
 * Keys private to this screen; the public result and launch keys live in the companion object.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val SS_LOOKUP_T_ISU_PROD_ASSORT_ID =
    "SS_LOOKUP_T_ISU_PROD_ASSORT_ID"

private const val TAG_API_LOOKUP_T_ISU_PROD_ASSORT_ID =
    "TAG_API_LOOKUP_T_ISU_PROD_ASSORT_ID"

class ProdAssortLookupActivity : BaseLookupActivity() {
    companion object {
        /**
         * assortId is passed on to the adapter, and objId is given to IssueApi for the lookup
         * call; data becomes the product part of the request.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            assortId: Int? = null,
            objId: Int? = null,
            data: CmdGrp3Model.Response.TIsuProd?
        ): Intent {
            val intent = Intent()
            intent.setClass(context, ProdAssortLookupActivity::class.java)
            intent.putExtra(EXT_ASSORT_ID, assortId)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            intent.putExtra(EXT_PROD_DATA, data)
            return intent
        }

        const val EXT_ASSORT_CODE = "EXT_ASSORT_CODE"
        const val EXT_ASSORT_ID = "EXT_ASSORT_ID"
        const val EXT_ASSORT_NAME = "EXT_ASSORT_NAME"
        const val EXT_ASSORT_X_SHOW = "EXT_ASSORT_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"
    }

    /**
     * Filled once in initial and read by every later onPost, so reloads use the same command
     * group.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mLookupTIsuProdAssortId = arrayListOf<LookupTIsuProdAssortIdModel.Response>()

    /**
     * A new adapter is built on each read; it takes the current list and the assortId from the
     * launch intent.
     */
    override val adapter: RecyclerView.Adapter<*> get() =
        ProdAssortLookupAdapter(mLookupTIsuProdAssortId, assortId).apply {
            // Returns the tapped row's id, code and names with RESULT_OK and closes the screen; a
            // null row puts null extras.
            setOnItemClickListener { _, data ->
                val intent = Intent().apply {
                    putExtra(EXT_ASSORT_ID, data?.assortId)
                    putExtra(EXT_ASSORT_CODE, data?.assortCode)
                    putExtra(EXT_ASSORT_NAME, data?.assortName)
                    putExtra(EXT_ASSORT_X_SHOW, data?.assortNameCN)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    override val tagApi: String get() = TAG_API_LOOKUP_T_ISU_PROD_ASSORT_ID

    override val toolbarTitle: String get() = getString(R.string.create_product_assort)

    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    /**
     * Updates an existing adapter in place instead of creating one; any other adapter type is left
     * untouched.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProdAssortLookupAdapter)?.apply {
            data = mLookupTIsuProdAssortId
            assortId = this@ProdAssortLookupActivity.assortId
        }
    }

    override fun onPost(
        isScrollLoad: Boolean?,
        isError: Boolean?
    ) {
        val cmdGrp1Data: CmdGrp1Model.Response? = mCmdGrp1

        // Copy matching fields of the command group into the request through a JSON round trip
        val cmdGrp1Json = gsonCreate().toJson(cmdGrp1Data)
        // Fields of the command group whose JSON names match the request are copied; a failed
        // parse falls back to an empty request.
        val request = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTIsuProdAssortIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTIsuProdAssortIdModel.Request()

        val issueDatalayerModel = IssueSingleton.getInstance()?.currentPageData
        val cmdGrp3Data = issueDatalayerModel?.issue
        val issueJson = gsonCreate().toJson(cmdGrp3Data)
        request.tIsu = try {
            gsonCreate().fromJson(issueJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }

        // Handle paging
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }
        // A scroll load after a successful load, with more pages left, grows the window by 20, for
        // example from 20 to 40 rows; a plain load resets the last-page flag and shows the refresh
        // spinner.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // Builds tIsu from the nested tIsu of the current page's issue; being assigned after the
        // one above, this is the value sent.
        val tIsuData = IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu
        val tIsuJson = gsonCreate().toJson(tIsuData)
        request.tIsu = try {
            gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }

        // With no product extra the JSON is null and tIsuProd ends up null.
        val productJson = productData?.let { gsonCreate().toJson(it) }
        request.tIsuProd = try {
            gsonCreate().fromJson(productJson, LookupTIsuBase.Request.TIsuProd::class.java)
        } catch (e: Exception) {
            null
        }

        // Search text and page size are only set when the request has a filter.
        request.filter?.let {
            it.search = searchText
        }
        request.filter?.apply {
            pagingTo = paging.currentPageSize
        }

        IssueApi(objId = objId)
            .lookupTIsuProdAssortId(
                this,
                request,
                object : ApiAlertActivityListener<Array<LookupTIsuProdAssortIdModel.Response>>(
                    this, tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupTIsuProdAssortIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Each response replaces the whole list, since the server returns every
                        // row up to pagingTo rather than one page.
                        mLookupTIsuProdAssortId.clear()
                        data?.toCollection(mLookupTIsuProdAssortId)

                        // Fewer rows than asked for marks the end, for example 35 rows for a
                        // window of 40.
                        paging.isLastPage =
                            paging.currentPageSize > mLookupTIsuProdAssortId.size

                        paging.isScrollLoad = false

                        setOrNotifyAdapter()
                    }
                })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when there is no bundle or the key is absent, and restores
        // it before the base class runs.
        mLookupTIsuProdAssortId = if (savedInstanceState != null) {
            if (savedInstanceState.get(SS_LOOKUP_T_ISU_PROD_ASSORT_ID) == null) {
                null
            } else {
                savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_ISU_PROD_ASSORT_ID)
            }
        } else {
            null
        } ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_LOOKUP_T_ISU_PROD_ASSORT_ID,
            mLookupTIsuProdAssortId
        )
    }

    /**
     * True when there are no rows to show.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTIsuProdAssortId.isEmpty()

    /**
     * Each of these getters reads the launch intent again on every access.
     */
    private val assortId get() = intent?.getIntOrNull(EXT_ASSORT_ID)

    private val cmdGrp1 get() = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)

    private val objId get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private val productData: CmdGrp3Model.Response.TIsuProd? get() = intent.getParcelableExtra(EXT_PROD_DATA)

}
