/*
 * Shows a searchable, paged list of pallets for one product and returns the pallet the user taps
 * to the caller. A caller builds the launch Intent with newInstance; initial() keeps the CmdGrp1
 * extra and calls onPost for the first load. onPost copies that extra, the current issue's tIsu
 * and the product data into a lookup request through Gson round trips, then sends it with
 * IssueApi. Each response replaces the shared list, updates paging and refreshes the adapter. A
 * tap sets RESULT_OK with the pallet's id, code and barcode and finishes.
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
import brivitia.issue.lookup.adapter.ProdPalletLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuProdPalletIdModel

class ProdPalletLookupActivity: BaseLookupActivity() {

    private var mCmdGrp1 : CmdGrp1Model.Response? = null
    /**
     * Shared by the adapter, the API callback, the empty check and the saved state. Each success
     * clears and refills it, so it holds every row up to pagingTo, not just the newest page.
     */
    private var mLookupTIsuProdPalletId: ArrayList<LookupTIsuProdPalletIdModel.Response>? = ArrayList()

    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            val oIntent = intent
            return if (oIntent != null) {
                oIntent.getParcelableExtra(EXT_CMD_GRP_1)
            } else null
        }

    private val objId: Int?
        get() {
            val oIntent = intent
            return if (oIntent != null) {
                oIntent.getIntOrNull(EXT_OBJ_ID)
            } else null
        }

    /**
     * Reads the pallet id that newInstance stored under EXT_PALLET_ID; the adapter receives it as
     * palletId.
     */
    private val assortId: Int?
        get() {
            val oIntent = intent
            return if (oIntent != null) {
                oIntent.getIntOrNull(EXT_PALLET_ID)
            } else null
        }

    private val productData: CmdGrp3Model.Response.TIsuProd?
        get() = intent.getParcelableExtra(EXT_PROD_DATA)


    override val toolbarTitle: String get() = getString(R.string.add_pallet)

    override val tagApi: String get() = TAG_API_LOOKUP_T_ISU_PROD_PALLET_ID

    override fun initial() {
        super.initial()
        // Must be set before onPost, because onPost builds its request from mCmdGrp1.
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*> get() {

        return ProdPalletLookupAdapter(mLookupTIsuProdPalletId, assortId).apply {
            setOnItemClickListener { _, response ->
                val oIntent = Intent()
                oIntent.putExtra(EXT_PALLET_ID, response?.palletId)
                oIntent.putExtra(EXT_PALLET_CODE, response?.palletCode)
                oIntent.putExtra(EXT_PALLET_BARCODE, response?.palletBarcode)
                // EXT_PALLET_X_SHOW carries the pallet code, the same value as EXT_PALLET_CODE.
                oIntent.putExtra(EXT_PALLET_X_SHOW, response?.palletCode)
                setResult(Activity.RESULT_OK, oIntent)
                finish()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Updates the existing adapter in place; other adapter types are left untouched.
        if (adapter is ProdPalletLookupAdapter) {
            adapter.data = mLookupTIsuProdPalletId
            adapter.palletId = assortId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // Serialising the response and parsing it as a Request copies fields whose JSON names
        // match; a parse failure falls back to an empty Request.
        var request: LookupTIsuProdPalletIdModel.Request? = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTIsuProdPalletIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }
        if (request == null) request = LookupTIsuProdPalletIdModel.Request()


        val issueJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue)
        request?.tIsu = try {
            gsonCreate().fromJson(issueJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }

        if (isScrollLoad != null) paging.setScrollLoad(isScrollLoad)
        // A scroll load without error grows the requested size by 20 unless the last page was
        // reached, e.g. 20 becomes 40 and rows up to 40 are asked for. A null isError does not
        // grow it. A fresh load clears the last-page flag and shows the refresh indicator.
        if (paging.isScrollLoad()) {
            if (isError == false) {
                if (!paging.isLastPage()) {
                    paging.setCurrentPageSize(paging.getCurrentPageSize() + 20)
                }
            }
        } else {
            paging.setLastPage(false)
            setSwipeRefresh(true)
        }

        val tIsuJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu)
        // Runs after the assignment from the whole issue, so this value from issue.tIsu is the one
        // sent.
        request?.tIsu = try {
            gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }
        // With no product extra the JSON is null, Gson returns null, and tIsuProd is sent as null.
        val productJson = productData?.let { gsonCreate().toJson(it) }
        request?.tIsuProd = try {
            gsonCreate().fromJson(productJson, LookupTIsuBase.Request.TIsuProd::class.java)
        } catch (e: Exception) {
            null
        }
        request?.filter?.search = searchText
        request?.filter?.pagingTo = paging.getCurrentPageSize()

        IssueApi(objId = objId).lookupTIsuProdPalletId(this, request, object : ApiAlertActivityListener<Array<LookupTIsuProdPalletIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuProdPalletIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mLookupTIsuProdPalletId?.clear()
                // If the list is null, return skips paging and adapter updates.
                data?.toCollection(mLookupTIsuProdPalletId ?: return)
                // Fewer rows than requested marks the last page, e.g. pagingTo 40 with 35 rows
                // returned.
                paging.setLastPage(paging.getCurrentPageSize() > mLookupTIsuProdPalletId?.size ?: return)
                paging.setScrollLoad(false)
                setOrNotifyAdapter()
            }

        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_ISU_PROD_PALLET_ID, mLookupTIsuProdPalletId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        mLookupTIsuProdPalletId = when {
            savedInstanceState == null -> ArrayList()
            // A null bundle or a missing key both give an empty list. This runs before super, so
            // the base restore sees the saved rows.
            savedInstanceState != null && savedInstanceState.get(SS_LOOKUP_T_ISU_PROD_PALLET_ID) != null -> savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_ISU_PROD_PALLET_ID)
            else -> null
        } ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun showHideViewEmpty(): Boolean {
        // The empty view is shown when the list is null or has no rows.
        return mLookupTIsuProdPalletId == null || mLookupTIsuProdPalletId?.isEmpty() == true
    }

    companion object {

        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"
        const val EXT_PALLET_ID = "EXT_PALLET_ID"
        const val EXT_PALLET_CODE = "EXT_PALLET_CODE"
        const val EXT_PALLET_BARCODE = "EXT_PALLET_BARCODE"
        const val EXT_PALLET_X_SHOW = "EXT_PALLET_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        private const val SS_LOOKUP_T_ISU_PROD_PALLET_ID = "SS_LOOKUP_T_ISU_PROD_PALLET_ID"

        private const val TAG_API_LOOKUP_T_ISU_PROD_PALLET_ID = "TAG_API_LOOKUP_T_ISU_PROD_PALLET_ID"

        /**
         * objId is written with putInt so the objId getter can read it back with getIntOrNull,
         * which gives null when no objId was stored; productData has no default and must always be
         * passed, even as null.
         */
        fun newInstance(context: Context, cmdGrp1: CmdGrp1Model.Response? = null, palletId: Int? = null, objId: Int? = null, productData: CmdGrp3Model.Response.TIsuProd?): Intent {
            return Intent().apply {
                setClass(context, ProdPalletLookupActivity::class.java)
                putExtra(ProdPalletLookupActivity.EXT_PALLET_ID, palletId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1)
                putInt(EXT_OBJ_ID, objId)
                putExtra(EXT_PROD_DATA, productData)
            }
        }
    }
}
