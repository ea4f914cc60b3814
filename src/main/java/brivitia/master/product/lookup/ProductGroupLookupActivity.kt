/*
 * Shows a searchable, paged list of product groups and returns the one the user picks to the
 * caller. newInstance packs the extras, and initial reads the command-group data and starts the
 * first load in onPost. onPost copies that data into a lookup request through a Gson round trip,
 * adds the search text and page size, and replaces the shared list when the call succeeds. Picking
 * a row returns its id, code and name and closes the screen. The create button chains cmdGrp1 and
 * then cmdGrp3 behind a loading indicator before opening ProductGroupActivity, and a RESULT_OK
 * from it is passed on to the caller.
 */
package brivitia.master.product.lookup

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.putInt
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.start
import brivitia.master.product.ProductGroupActivity
import brivitia.masterapi.product.CmdGrp1Model
import brivitia.masterapi.product.LookUpMProductProdGrpIdModel
import brivitia.masterapi.product.ProductApi
import brivitia.masterapi.productgroup.CmdGrp3Model
import brivitia.masterapi.productgroup.ProductGroupApi

/**
 * The API tags let onApiAlertDialogConnectionLostRightClick tell which product-group call failed
 * so it can retry that step.
 */
internal const val TAG_API_CMD_GRP_3_PRODUCT_GROUP = "TAG_API_CMD_GRP_3_PRODUCT_GROUP"

internal const val TAG_API_CMD_GRP_1_PRODUCT_GROUP = "TAG_API_CMD_GRP_1_PRODUCT_GROUP"

/**
 * Request code used when opening ProductGroupActivity and matched again in onActivityResult.
 */
internal const val REQ_PRODUCT_GROUP = 0

internal const val TAG_API_LOOKUP_M_PRODUCT_PROD_GRP_ID = "TAG_API_LOOKUP_M_PRODUCT_PROD_GRP_ID"

/**
 * Bundle key under which the loaded rows are saved and restored across recreation.
 */
internal const val SS_LOOKUP_M_PRODUCT_PROD_GRP_ID = "SS_LOOKUP_M_PRODUCT_PROD_GRP_ID"

internal const val EXT_OBJ_ID = "EXT_OBJ_ID"

internal const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

class ProductGroupLookupActivity : BaseLookupActivity() {

    companion object {
        const val EXT_PROD_GRP_ID = "EXT_UOM_ID"
        const val EXT_PROD_GRP_CODE = "EXT_PROD_GRP_CODE"
        const val EXT_PROD_GRP_NAME = "EXT_UOM_NAME"

        /**
         * uomId is stored under EXT_PROD_GRP_ID and read back by getUomId, which gives the adapter
         * its selected id; objId is read back by getObjId and passed to ProductApi.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, uomId: Int? = null, objId: Int? = null): Intent {
            return Intent().apply {
                setClass(context, ProductGroupLookupActivity::class.java)
                putExtra(EXT_PROD_GRP_ID, uomId)
                putExtra(brivitia.master.product.lookup.EXT_CMD_GRP_1, cmdGrp1Model)
                putInt(brivitia.master.product.lookup.EXT_OBJ_ID, objId)
            }
        }
    }

    /**
     * This overload takes no arguments and reads the extra; the overload that takes onNext fetches
     * product-group command data from the API instead.
     */
    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(brivitia.master.product.lookup.EXT_CMD_GRP_1)
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(brivitia.master.product.lookup.EXT_OBJ_ID)
    }

    private fun getUomId(): Int? {
        return intent?.getIntOrNull(EXT_PROD_GRP_ID)
    }

    /**
     * Set once in initial and used on every onPost call as the source of the lookup request
     * fields.
     */
    private var mCmdGrp1 : CmdGrp1Model.Response? = null
    /**
     * The adapter is built on this list, and every successful load clears and refills it;
     * onRestoreInstanceState swaps in a new list object, so notifyAdapter hands the adapter the
     * current reference.
     */
    private var mLookUpMProductProdGrpId = arrayListOf<LookUpMProductProdGrpIdModel.Response>()
    /**
     * Filled by the cmdGrp1 call and passed to ProductGroupActivity when cmdGrp3 succeeds; the
     * call chain makes sure it is set first.
     */
    private var mCmdGrp1ProductGroup: brivitia.masterapi.productgroup.CmdGrp1Model.Response? = null

    //region :: ProductGroup
    private fun getCmdGrp1(onNext: () -> Unit) {
        ProductGroupApi().cmdGrp1(this,
            brivitia.masterapi.productgroup.CmdGrp1Model.Request(),
            object :
                ApiAlertActivityListener<brivitia.masterapi.productgroup.CmdGrp1Model.Response>(
                    this,
                    brivitia.master.product.lookup.TAG_API_CMD_GRP_1_PRODUCT_GROUP
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: brivitia.masterapi.productgroup.CmdGrp1Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Stored before onNext, because onNext goes on to cmdGrp3, whose success
                    // handler reads this field.
                    mCmdGrp1ProductGroup = data
                    onNext()
                }
            }
        )
    }

    private fun getCmdGrp3(onNext: () -> Unit) {
        ProductGroupApi().cmdGrp3(this,
            CmdGrp3Model.Request(),
            object :
                ApiAlertActivityListener<CmdGrp3Model.Response>(
                    this,
                    brivitia.master.product.lookup.TAG_API_CMD_GRP_3_PRODUCT_GROUP
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The screen opens for a result under REQ_PRODUCT_GROUP, and its RESULT_OK is
                    // forwarded in onActivityResult.
                    ProductGroupActivity.newInstance(
                        this@ProductGroupLookupActivity,
                        mCmdGrp1ProductGroup,
                        data
                    ).start(
                        this@ProductGroupLookupActivity,
                        brivitia.master.product.lookup.REQ_PRODUCT_GROUP
                    )
                    // In the normal chain this callback dismisses the loading indicator that
                    // warpCmdGrp1ProductGroup showed.
                    onNext()
                }
            }
        )
    }

    /**
     * The indicator is dismissed only after cmdGrp3 succeeds; a failed call ends in the API alert,
     * and retries go by tag.
     */
    private fun warpCmdGrp1ProductGroup() {
        showLoadingProgress(supportFragmentManager)
        getCmdGrp1 {
            warpCmdGrp3ProductGroup()
        }
    }

    /**
     * This step does not show the indicator itself, so the retry path shows it before calling
     * here.
     */
    private fun warpCmdGrp3ProductGroup() {
        getCmdGrp3 {
            dismissLoadingProgress(supportFragmentManager)
        }
    }
    //endregion

    override val resCreateNewButton: Int? get() {
        return brivitia.master.R.drawable.create
    }

    override val tagApi: String get() {
        return brivitia.master.product.lookup.TAG_API_LOOKUP_M_PRODUCT_PROD_GRP_ID
    }

    override val toolbarTitle: String get() {
        return getString(brivitia.master.R.string.product_group)
    }

    /**
     * mCmdGrp1 must be read before onPost, because onPost builds its request from it.
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        return ProductGroupLookupAdapter(mLookUpMProductProdGrpId, getUomId()).apply {
            setOnItemClickListener { _, data: LookUpMProductProdGrpIdModel.Response? ->
                setResult(RESULT_OK, Intent().apply {
                    // With null row data, all three extras are null.
                    putExtra(ProductGroupLookupActivity.EXT_PROD_GRP_ID, data?.prodGrpId)
                    putExtra(ProductGroupLookupActivity.EXT_PROD_GRP_CODE, data?.prodGrpCode)
                    putExtra(ProductGroupLookupActivity.EXT_PROD_GRP_NAME, data?.prodGrpName)
                })
                finish()
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is ProductGroupLookupAdapter) {
            adapter.data = mLookUpMProductProdGrpId
            // The selected id is applied again on each notify so the adapter can mark the matching
            // row.
            adapter.prodGrpId = getUomId()
        }
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookUpMProductProdGrpId.isEmpty()
    }

    override fun onCreateNewButtonClick() {
        warpCmdGrp1ProductGroup()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // The Gson round trip copies fields whose JSON names match into the request. A null
        // mCmdGrp1 serialises to "null", which parses back to null, so the empty-request fallback
        // below applies.
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // The request is built from the command group data; an empty request is used when that fails
        var lookUpMProductProdGrpIdRequest: LookUpMProductProdGrpIdModel.Request? = try {
            gsonCreate().fromJson(cmdGrp1Json, LookUpMProductProdGrpIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }
        if (lookUpMProductProdGrpIdRequest == null) {
            lookUpMProductProdGrpIdRequest = LookUpMProductProdGrpIdModel.Request()
        }
        // An explicit argument overrides the stored flag; a null argument keeps the flag as it is.
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }
        if (paging.isScrollLoad) {
            // The page size grows by 20 only after a load without error that did not reach the
            // end, for example 20 to 40.
            if (isError == false && paging.isLastPage == false) {
                paging.currentPageSize += 20
            }
        } else {
            // A refresh or search clears the end flag and shows the swipe indicator, but leaves
            // the page size unchanged.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the request has no filter, neither the search text nor the page size is sent.
        lookUpMProductProdGrpIdRequest.filter?.search = searchText
        lookUpMProductProdGrpIdRequest.filter?.pagingTo = paging.currentPageSize
        ProductApi(getObjId())?.lookUpMProductProdGrpId(this,
            lookUpMProductProdGrpIdRequest,
            object : ApiAlertActivityListener<Array<LookUpMProductProdGrpIdModel.Response>>(
                this,
                brivitia.master.product.lookup.TAG_API_LOOKUP_M_PRODUCT_PROD_GRP_ID
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookUpMProductProdGrpIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // The list is replaced rather than appended, so it always matches the latest
                    // response for pagingTo.
                    mLookUpMProductProdGrpId.clear()
                    data?.let {
                        mLookUpMProductProdGrpId.addAll(it)
                    }
                    // Getting fewer rows than requested means the end was reached. For example,
                    // pagingTo 40 with 35 rows sets it to true, while 40 rows keeps it false and
                    // the next scroll asks for 60.
                    paging.isLastPage = paging.currentPageSize > mLookUpMProductProdGrpId.size
                    // Clearing the flag makes the next plain onPost call count as a refresh unless
                    // a scroll passes true.
                    paging.isScrollLoad = false
                    setOrNotifyAdapter()
                }
            }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saving the rows lets recreation show them without loading them again.
        outState.putParcelableArrayList(brivitia.master.product.lookup.SS_LOOKUP_M_PRODUCT_PROD_GRP_ID, mLookUpMProductProdGrpId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing bundle or a missing key yields null, which becomes an empty list below.
        val ldevelopmentKind: ArrayList<LookUpMProductProdGrpIdModel.Response>? = when (savedInstanceState) {
            null ->
                null
            else ->
                if (savedInstanceState.get(brivitia.master.product.lookup.SS_LOOKUP_M_PRODUCT_PROD_GRP_ID) == null)
                    null
                else
                    savedInstanceState.getParcelableArrayList(brivitia.master.product.lookup.SS_LOOKUP_M_PRODUCT_PROD_GRP_ID)
        }
        // The list is replaced before the base call, so anything the base class does on restore
        // sees the restored rows.
        mLookUpMProductProdGrpId = ldevelopmentKind ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        // Only the two product-group tags are retried here; the lookup tag is left to the base
        // class.
        when (tag) {
            brivitia.master.product.lookup.TAG_API_CMD_GRP_1_PRODUCT_GROUP -> {
                warpCmdGrp1ProductGroup()
            }
            brivitia.master.product.lookup.TAG_API_CMD_GRP_3_PRODUCT_GROUP -> {
                // The indicator is shown first, since warpCmdGrp3ProductGroup does not show it
                // itself.
                showLoadingProgress(supportFragmentManager)
                warpCmdGrp3ProductGroup()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes are ignored, and the lookup stays open.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    brivitia.master.product.lookup.REQ_PRODUCT_GROUP -> {
                        // Only the id and the name are passed on from ProductGroupActivity, with
                        // no code, so a caller reading EXT_PROD_GRP_CODE gets nothing on this
                        // path.
                        setResult(RESULT_OK, Intent().apply {
                            putExtra(ProductGroupLookupActivity.EXT_PROD_GRP_ID, data?.getIntOrNull(ProductGroupLookupActivity.EXT_PROD_GRP_ID))
                            putExtra(
                                ProductGroupLookupActivity.EXT_PROD_GRP_NAME,
                                data?.getStringExtra(
                                    ProductGroupLookupActivity.EXT_PROD_GRP_NAME
                                )
                            )
                        })
                        // Closing here sends the new group straight back to whoever opened the
                        // lookup.
                        finish()
                    }
                }
            }
        }
    }

}
