/*
 * Shows a searchable, paged list of products for the current receiving document and lets the user
 * pick one to receive. Each load builds a lookup request from the intent's command group and from
 * the receive header held in ReceiveSingleton. It then calls ReceiveApi, and on success replaces
 * the backing list and asks the base class to refresh the adapter. Tapping a row opens either the
 * detail screen or the add-detail screen for a result. The footer button shows the basket count
 * and closes the screen with RESULT_OK.
 */
package brivitia.receive.lookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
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
import brivitia.common.widget.XButton
import brivitia.receive.R
import brivitia.receive.ReceiveAddDetailActivity
import brivitia.receive.ReceiveDetailActivity
import brivitia.receive.lookup.adapter.ProdReceiveLookupAdapter
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvProdProdIdModel

private const val EXT_CMD_GRP_1       = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID          = "EXT_OBJ_ID"
private const val EXT_WH_ID           = "EXT_WH_ID"
/**
 * Bundle key under which onSaveInstanceState stores the product list and onRestoreInstanceState
 * reads it back.
 */
private const val SS_LOOKUP_T_RCV_PROD_PROD_ID      = "SS_LOOKUP_T_RCV_RCV_ORD_REF_ID"
private const val TAG_API_LOOKUP_T_RCV_PROD_PROD_ID = "TAG_API_LOOKUP_T_RCV_PROD_PROD_ID"
/**
 * Shared by both screens opened from a row tap; onActivityResult refreshes the list only for this
 * code with RESULT_OK.
 */
private const val REQ_ADD_PRODUCT    = 1

class ProdLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_PROD_ID = "EXT_PROD_ID"
        const val EXT_PROD_CODE = "EXT_PROD_CODE"
        const val EXT_PROD_NAME = "EXT_PROD_NAME"

        /**
         * The getters below read these extras from the intent on every access rather than caching
         * them at start.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, whId: Int? = null, objId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, ProdLookupActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_WH_ID, whId)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    /**
     * Backing list for the adapter. onRestoreInstanceState may swap in a new instance, which is
     * why notifyAdapter reassigns adapter.data.
     */
    private var mLookupTRcvProdProdId: ArrayList<LookupTRcvProdProdIdModel.Response> =
        arrayListOf()
    /**
     * Snapshot of the command group taken in initial(), before the first onPost reads it.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            val receive = intent?.getParcelableExtra<CmdGrp1Model.Response>(EXT_CMD_GRP_1)
            return receive
        }

    private val whId: Int?
        get() = intent?.getIntOrNull(EXT_WH_ID)

    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    override val toolbarTitle: String
        get() = getString(R.string.add_product)
    override val tagApi: String
        get() = TAG_API_LOOKUP_T_RCV_PROD_PROD_ID
    /**
     * Each access builds a new adapter over the current list.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() {
            return ProdReceiveLookupAdapter(mLookupTRcvProdProdId).apply {
                setOnItemClickListener() { _, response ->
                    val list = ReceiveLogic().getRcvProd(response)
                    // useFirstLot is true only when exactly one received entry exists and it has
                    // at most one lot. One entry with two lots, or two entries, opens the detail
                    // screen. No entries goes straight to the add screen.
                    var useFirstLot = false
                    if ((list?.size ?: 0) > 0) {
                        if (list?.size == 1) {
                            val firstEntryLots = list?.get(0)?.tRcvProdLot
                            if ((firstEntryLots?.size ?: 0) <= 1) {
                                useFirstLot = true
                            }
                        }
                    }
                    // Products already received with several entries or lots open the detail screen;
                    // otherwise the product is added directly.
                    if ((list?.size ?: 0) > 0 && !useFirstLot) {
                        ReceiveSingleton.ReceiveRcvProd().let {
                            // Converts the lookup row to TRcvProd by a JSON round trip, so only
                            // fields with matching names carry over. A parse failure leaves
                            // tRcvProd null, and the screen is still opened.
                            val responseJson = gsonCreate().toJson(response)
                            it.tRcvProd = try {
                                gsonCreate().fromJson(responseJson, CmdGrp3Model.Response.TRcvProd::class.java)
                            } catch (e: Exception) {
                                null
                            }

                            ReceiveDetailActivity.newInstance(
                                this@ProdLookupActivity,
                                it
                            ).start(this@ProdLookupActivity, REQ_ADD_PRODUCT)
                        }
                    } else {
                        ReceiveSingleton.ReceiveRcvProd().let {
                            val responseJson = gsonCreate().toJson(response)
                            it.tRcvProd = try {
                                gsonCreate().fromJson(responseJson, CmdGrp3Model.Response.TRcvProd::class.java)
                            } catch (e: Exception) {
                                null
                            }
                            // These fields have different names in the two models, so they are
                            // copied by hand after the round trip.
                            it.tRcvProd?.uomIdXShow = response?.uomCode
                            it.tRcvProd?.rcvOrdRefItemNo = response?.itemNo
                            // The whole holder is passed to the add screen as a JSON string.
                            val prod = gsonCreate().toJson(it)
                            ReceiveAddDetailActivity.newInstance(
                                this@ProdLookupActivity,
                                prod
                            ).start(this@ProdLookupActivity, REQ_ADD_PRODUCT)
                        }
                    }
                }
            }
        }

    /**
     * The inflated footer holds button_footer, which onResume labels and wires each time the
     * screen resumes.
     */
    override fun getViewFooter(layoutInflater: LayoutInflater): View? {
        return layoutInflater.inflate(
            R.layout.layout_button_select_item_footer,
            findViewById<ConstraintLayout>(R.id.constraint_RootFooterLayout)
        )
    }

    /**
     * mCmdGrp1 must be set before onPost, which serialises it into the request.
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when (adapter) {
            is ProdReceiveLookupAdapter -> {
                adapter.data = mLookupTRcvProdProdId
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // With Gson, a null command group serialises to "null" and parses back to null. That case,
        // or any parse failure, falls back to an empty Request.
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        val request: LookupTRcvProdProdIdModel.Request =
                try {
                    gsonCreate().fromJson(cmdGrp1Json, LookupTRcvProdProdIdModel.Request::class.java)
                } catch (e: Exception) {
                    null
                } ?: LookupTRcvProdProdIdModel.Request()
        // The receive header comes from the singleton's current page; if it is missing or fails to
        // parse, tRcv is sent as null.
        val tRcvJson = gsonCreate().toJson(ReceiveSingleton.instance?.currentPageData?.receive?.tRcv)
        request.tRcv =
                try {
                    gsonCreate().fromJson(tRcvJson, LookupTRcvBase.Request.TRcv::class.java)
                } catch (e: Exception) {
                    null
                }
        isScrollLoad?.let { paging.isScrollLoad = it }
        // A scroll load grows the requested size by 20 only after a load that did not fail and did
        // not reach the last page, e.g. 20 becomes 40. The request always asks from the start up
        // to pagingTo, so the full list is fetched again.
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A fresh load clears the last-page flag and shows the refresh spinner; the page size
            // is left unchanged.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the request has no filter, neither the search text nor the page size is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        ReceiveApi(objId = objId).lookupTRcvProdProdId(this, request,
            object : ApiAlertActivityListener<Array<LookupTRcvProdProdIdModel.Response>>(
                this,
                tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTRcvProdProdIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    liveData: BaseCmdGrp3?
                ) {
                    // Clearing and refilling keeps the same list instance the adapter holds. Each
                    // response covers everything up to pagingTo.
                    mLookupTRcvProdProdId.clear()
                    data?.toCollection(mLookupTRcvProdProdId)
                    // Asking for 40 and getting 33 marks the last page. Getting exactly 40 does
                    // not, so another scroll load may follow.
                    paging.isLastPage = (paging.currentPageSize > mLookupTRcvProdProdId.size)
                    paging.isScrollLoad = false
                    this@ProdLookupActivity.setOrNotifyAdapter()
                }
            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The list is restored before super so that the base class's restore sees the saved rows.
        mLookupTRcvProdProdId = if (savedInstanceState != null && savedInstanceState[SS_LOOKUP_T_RCV_PROD_PROD_ID] != null) {
            savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_RCV_PROD_PROD_ID)
                ?: arrayListOf()
        } else {
            arrayListOf()
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the count reflects products added in the detail screens.
        val amount = ReceiveLogic().getProductOnBasket()
        findViewById<XButton>(R.id.button_footer).text =
            getString(R.string.select) + " " + amount + " " + getString(R.string.list) + " "
        findViewById<XButton>(R.id.button_footer).setOnXClickListener {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            REQ_ADD_PRODUCT -> {
                if (resultCode == RESULT_OK) {
                    // Rebinds the existing list without fetching from the API again.
                    setOrNotifyAdapter()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_PROD_PROD_ID, mLookupTRcvProdProdId)
    }

    override fun showHideViewEmpty(): Boolean {
        // True also right after a restore that had no saved list.
        return mLookupTRcvProdProdId.isNullOrEmpty()
    }
}
