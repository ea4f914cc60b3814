/*
 * Shows a searchable, paged list of products that can be added to the current issue, loaded
 * through IssueApi. initial() copies the command group from the launching Intent, then onPost
 * builds the request from it and from the issue header held in IssueSingleton. The listener
 * replaces the list and refreshes the adapter. Tapping a row copies it into an issue product and
 * opens either the add-detail screen or the detail screen, depending on how many matching products
 * the current page data already holds. The footer button shows the basket count and closes the
 * screen with RESULT_OK.
 */
package brivitia.issue.lookup

import android.app.Activity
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
import brivitia.issue.IssueAddDetailActivity
import brivitia.issue.IssueDetailActivity
import brivitia.issue.R
import brivitia.issue.datalayer.IssueLogic
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.ProdLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuProdProdIdModel

/**
 * Returned by tagApi and also handed to the API alert listener in onPost.
 */
private const val TAG_API_LOOKUP_T_RCV_PROD_PROD_ID = "TAG_API_LOOKUP_T_RCV_PROD_PROD_ID"

/**
 * Bundle key under which the loaded rows are saved and restored when the activity is recreated.
 */
private const val SS_LOOKUP_T_RCV_PROD_PROD_ID = "SS_LOOKUP_T_RCV_RCV_ORD_REF_ID"
/**
 * Intent extra keys written by newInstance and read back by the cmdGrp1, objId and whId getters.
 */
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_WH_ID = "EXT_WH_ID"

/**
 * Request code for the screens opened from a row tap; onActivityResult only refreshes when this
 * code comes back with RESULT_OK.
 */
private const val REQ_ADD_PRODUCT = 0x01

/**
ผลิตภัณฑ์
 */
class ProdLookupActivity : BaseLookupActivity() {

    /**
     * Rows currently shown. Each API success clears and refills this list in place, and the
     * adapter is built on it and re-pointed at it in notifyAdapter.
     */
    private var mLookupTIsuProdProdId: ArrayList<LookupTIsuProdProdIdModel.Response> = ArrayList()

    /* Param */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Read from the Intent on each access; mCmdGrp1 holds the copy that onPost serialises.
     */
    private val cmdGrp1: CmdGrp1Model.Response? get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)
    private val objId: Int? get() = intent?.getIntOrNull(EXT_OBJ_ID)
    private val whId: Int? get() = intent?.getIntOrNull(EXT_WH_ID)

    companion object {
        const val EXT_PROD_CODE = "EXT_PROD_CODE"

        const val EXT_PROD_ID = "EXT_PROD_ID"
        const val EXT_PROD_NAME = "EXT_PROD_NAME"

        // objId is written with putInt and read back by the objId getter through getIntOrNull.
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            whId: Int? = null,
            objId: Int? = null,
        ): Intent {
            return Intent().apply {
                setClass(context, ProdLookupActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_WH_ID, whId)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    override val tagApi: String get() {
        return TAG_API_LOOKUP_T_RCV_PROD_PROD_ID
    }

    override val toolbarTitle: String get() {
        return getString(R.string.add_product)
    }

    /**
     * mCmdGrp1 must be set before the first onPost. Otherwise the request JSON is built from null
     * and falls back to a default Request().
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = cmdGrp1
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        return ProdLookupAdapter(mLookupTIsuProdProdId).apply {
            // Collects entries in the current page data that have the same prodId and uomId as the
            // tapped row.
            setOnItemClickListener { _, item ->
                val mIsuP: ArrayList<IssueSingleton.IssueIsuProd> =
                    IssueSingleton.getInstance()?.currentPageData?.isuProd?.filter { entry ->
                        entry.tIsuProd?.prodId == item?.prodId && entry.tIsuProd?.uomId == item?.uomId
                    } as ArrayList<IssueSingleton.IssueIsuProd>? ?: ArrayList()

                // No match opens IssueAddDetailActivity. So does exactly one match with at most
                // one lot, where a missing lot list counts as zero. Any other case opens
                // IssueDetailActivity. For example, one match with 3 lots goes to the detail
                // screen.
                val intent: Intent = if (mIsuP.isEmpty()) {
                    val isuProdX = IssueSingleton.IssueIsuProd()
                    // The row is turned into a TIsuProd by writing it to JSON and parsing it back,
                    // so fields with matching JSON names carry over. If parsing fails, tIsuProd
                    // stays null and the next ?. call skips setting the unit label.
                    val json = gsonCreate().toJson(item)
                    isuProdX.tIsuProd = try {
                        gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProd::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    isuProdX.tIsuProd?.uomIdXShow = item?.uomCode
                    IssueAddDetailActivity.newInstance(this@ProdLookupActivity, isuProdX, null)
                } else {
                    if (mIsuP.size == 1 && (mIsuP[0].tIsuProdLot?.size
                            ?: 0) <= 1) {
                        val isuProdX = IssueSingleton.IssueIsuProd()
                        val json = gsonCreate().toJson(item)
                        isuProdX.tIsuProd = try {
                            gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProd::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        isuProdX.tIsuProd?.uomIdXShow = item?.uomCode
                        IssueAddDetailActivity.newInstance(this@ProdLookupActivity, isuProdX, null)
                    } else {
                        val isuProdX = IssueSingleton.IssueIsuProd()
                        val json = gsonCreate().toJson(item)
                        isuProdX.tIsuProd = try {
                            gsonCreate().fromJson(json, CmdGrp3Model.Response.TIsuProd::class.java)
                        } catch (e: Exception) {
                            null
                        }
                        // This branch leaves uomIdXShow unset, unlike the two add-detail branches.
                        IssueDetailActivity.newInstance(this@ProdLookupActivity, isuProdX)
                    }
                }
                // Starting with REQ_ADD_PRODUCT lets onActivityResult refresh the list when that
                // screen returns RESULT_OK.
                start(intent, this@ProdLookupActivity, REQ_ADD_PRODUCT)
            }
        }
    }

    /**
     * Re-points an existing adapter at the current list, which onRestoreInstanceState may have
     * replaced with a new instance.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ProdLookupAdapter) {
            adapter.data = mLookupTIsuProdProdId
        }
    }

    override fun getViewFooter(layoutInflater: LayoutInflater): View {
        val footer = findViewById<ConstraintLayout>(R.id.constraint_RootFooterLayout)
        // With a non-null root, inflate attaches the footer layout to constraint_RootFooterLayout
        // and returns that root, not the inflated child.
        return layoutInflater.inflate(R.layout.layout_button_select_item_footer, footer)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        val restoredList: ArrayList<LookupTIsuProdProdIdModel.Response>? =
            if (savedInstanceState != null && savedInstanceState.get(SS_LOOKUP_T_RCV_PROD_PROD_ID) != null) {
                savedInstanceState.getParcelableArrayList(
                    SS_LOOKUP_T_RCV_PROD_PROD_ID
                )
            } else null
        // Falls back to an empty list when nothing was saved, so the field never holds null.
        mLookupTIsuProdProdId = restoredList ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_LOOKUP_T_RCV_PROD_PROD_ID,
            mLookupTIsuProdProdId
        )
    }

    override fun onPost(
        isScrollLoad: Boolean?,
        isError: Boolean?,
    ) {
        // The request is built by a JSON round trip of mCmdGrp1, so only fields with matching
        // names carry over. A null or unparseable command group yields a default Request().
        val requestJson = gsonCreate().toJson(mCmdGrp1)
        val apiRequest = ((try {
            gsonCreate().fromJson(requestJson, LookupTIsuProdProdIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTIsuProdProdIdModel.Request())
            .also {
                // The issue header is copied into the request the same way; if parsing fails, tIsu
                // is sent as null.
                val tIsuJson = gsonCreate()
                    .toJson(IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu)
                it.tIsu = try {
                    gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
                } catch (e: Exception) {
                    null
                }
                if (isScrollLoad != null)
                    paging.isScrollLoad = isScrollLoad
                // A scroll load raises the page size by 20, from 20 to 40 for example, but only
                // when the previous call did not fail and the last page was not reached. Any other
                // call is treated as a refresh: it clears the last-page flag and shows the swipe
                // spinner.
                if (paging.isScrollLoad) {
                    if (isError == false && !paging.isLastPage) {
                        paging.currentPageSize += 20
                    }
                } else {
                    paging.isLastPage = false
                    setSwipeRefresh(true)
                }
                // pagingTo asks for every row up to the page size, which is why a success replaces
                // the list rather than appending to it. If the request has no filter object,
                // neither value is set.
                it.filter?.search = searchText
                it.filter?.pagingTo = paging.currentPageSize
            }

        val apiAlertActivityListener = object :
            ApiAlertActivityListener<Array<LookupTIsuProdProdIdModel.Response>>(
                this@ProdLookupActivity,
                tagApi
            ) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTIsuProdProdIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?,
            ) {
                // The list is replaced in place, then the last-page flag is set when fewer rows
                // arrived than were asked for. For example, asking for 40 and getting 33 marks the
                // last page; getting 40 does not.
                mLookupTIsuProdProdId.clear()
                data?.toCollection(mLookupTIsuProdProdId)
                paging.isLastPage = paging.currentPageSize > mLookupTIsuProdProdId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        }
        IssueApi(objId = objId).lookupTIsuProdProdId(
            this@ProdLookupActivity,
            apiRequest,
            apiAlertActivityListener,
        )
    }

    override fun onResume() {
        super.onResume()
        // The basket count is recomputed on every resume, so the label reflects products added in
        // screens opened from the rows.
        val productOnBasket = IssueLogic().getProductOnBasket()
        findViewById<XButton>(R.id.button_footer).setText(
            "${getString(R.string.select)} $productOnBasket ${getString(R.string.list)} "
        )
        findViewById<XButton>(R.id.button_footer).setOnXClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This only re-binds the rows already loaded; it does not make a new API call.
        if (requestCode == REQ_ADD_PRODUCT && resultCode == Activity.RESULT_OK)
            setOrNotifyAdapter()
    }

    /**
     * The empty view is shown while no rows are loaded.
     */
    override fun showHideViewEmpty() = mLookupTIsuProdProdId.isNullOrEmpty()

}
