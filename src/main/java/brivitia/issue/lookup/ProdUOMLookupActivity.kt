/*
 * Lets the user pick a unit of measure for a product line of the current issue. onPost builds the
 * lookup request by turning objects into Gson JSON and back into request types: the launch-time
 * CmdGrp1 response, the current issue's tIsu from IssueSingleton, and the product passed in the
 * intent. It then calls IssueApi with the search text and a growing page size. Tapping a row, or
 * getting RESULT_OK back from ProductUOMActivity, finishes with the chosen unit's id, code and
 * name. The create-new button runs two UomApi calls in sequence, cmdGrp1 then cmdGrp3, before
 * opening ProductUOMActivity.
 */
package brivitia.issue.lookup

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
import brivitia.issue.R
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.ProdUOMLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuProdUomIdModel
import brivitia.masterapi.uom.CmdGrp3Model
import brivitia.masterapi.uom.UomApi
import brivitia.master.product.ProductUOMActivity

/**
 * These tags tell onApiAlertDialogConnectionLostRightClick which call to retry.
 */
private const val TAG_API_CMD_GRP_1_PRODUCT_UOM = "TAG_API_CMD_GRP_1_PRODUCT_UOM"
private const val TAG_API_CMD_GRP_3_PRODUCT_UOM = "TAG_API_CMD_GRP_3_PRODUCT_UOM"
private const val TAG_API_LOOKUP_T_ISU_PROD_UOM_ID = "TAG_API_LOOKUP_T_ISU_PROD_UOM_ID"

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
/**
 * Request code matched in onActivityResult for the ProductUOMActivity launched by cmdGrp3UOM.
 */
private const val REQ_PRODUCT_UOM = 0

/**
 * Bundle key under which the loaded rows survive state save and restore.
 */
private const val SS_LOOKUP_M_PROD_PACK_UOM_ID = "SS_LOOKUP_M_PROD_PACK_UOM_ID"

class ProdUOMLookupActivity : BaseLookupActivity() {
    /**
     * Copied from the intent in initial(), then serialized into every lookup request built by
     * onPost.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return intent?.getParcelableExtra(EXT_CMD_GRP_1)
        }

    /**
     * Set only by cmdGrp1UOM; cmdGrp3UOM passes it on to ProductUOMActivity, so cmdGrp1UOM must
     * succeed first.
     */
    private var mCmdGrp1UOM: brivitia.masterapi.uom.CmdGrp1Model.Response? = null
    /**
     * onNext runs only from alertSuccess, so the next step of the chain starts only after this
     * response has been stored.
     */
    private fun cmdGrp1UOM(onNext:() -> Unit){
        UomApi()
            .cmdGrp1(this, brivitia.masterapi.uom.CmdGrp1Model.Request(),object : ApiAlertActivityListener<brivitia.masterapi.uom.CmdGrp1Model.Response>(
                this,
                TAG_API_CMD_GRP_1_PRODUCT_UOM
            ){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: brivitia.masterapi.uom.CmdGrp1Model.Response?,
                    baseResponseAlert: BaseResponseAlert?,
                    detailData: BaseCmdGrp3?,
                ) {
                    mCmdGrp1UOM = data
                    onNext()
                }
            })
    }
    private val objId: Int?
        get() {
            return intent?.getIntOrNull(EXT_OBJ_ID)
        }

    private val productData: brivitia.issueapi.CmdGrp3Model.Response.TIsuProd?
        get() {
            return intent?.getParcelableExtra(EXT_PROD_DATA)
        }

    private var mLookupTIsuProdUomId: ArrayList<LookupTIsuProdUomIdModel.Response> = ArrayList()
    /**
     * On success this opens ProductUOMActivity with both the stored cmdGrp1 response and this
     * response, then runs onNext, which dismisses the loading progress.
     */
    private fun cmdGrp3UOM(onNext:() -> Unit) {
        // หน่วยนับ
        UomApi().cmdGrp3(this, CmdGrp3Model.Request(),
            object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                this,
                TAG_API_CMD_GRP_3_PRODUCT_UOM
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: CmdGrp3Model.Response?,
                    baseResponseAlert: BaseResponseAlert?,
                    detailData: BaseCmdGrp3?
                ) {
                    start(
                        ProductUOMActivity.newInstance(this@ProdUOMLookupActivity, mCmdGrp1UOM, data),
                        this@ProdUOMLookupActivity,
                        REQ_PRODUCT_UOM
                    )
                    onNext()
                }
            })
    }

    companion object {
        /**
         * @param uomId IN : รหัสหน่วยนับ
         * @param uomCode OUT : รหัสหน่วยนับ
         * @param uomName OUT : ชื่อหน่วยนับ
         * @param uomxShow OUT : รหัสหน่วยนับvarSHOW
         * */
        const val EXT_UOM_ID = "EXT_UOM_ID"
        const val EXT_UOM_CODE = "EXT_UOM_CODE"
        const val EXT_UOM_NAME = "EXT_UOM_NAME"
        const val EXT_UOM_X_SHOW = "EXT_UOM_X_SHOW"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        /**
         * objId is written with putInt and the ids are read back with getIntOrNull, so a null
         * argument reaches the getters as null.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            uomId: Int? = null,
            objId: Int? = null,
            data: brivitia.issueapi.CmdGrp3Model.Response.TIsuProd?,
        ): Intent {
            return Intent().apply {
                setClass(context, ProdUOMLookupActivity::class.java)
                putExtra(EXT_UOM_ID, uomId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putInt(EXT_OBJ_ID, objId)
                putExtra(EXT_PROD_DATA, data)
            }
        }
    }

    /**
     * The unit preselected by the caller; it is handed to the adapter and sent back nowhere else.
     */
    private val uomId: Int?
        get() = intent?.getIntOrNull(EXT_UOM_ID)


    override val toolbarTitle: String get() = getString(R.string.add_unit)

    override val tagApi: String get() {
        return TAG_API_LOOKUP_T_ISU_PROD_UOM_ID
    }

    override val adapter: RecyclerView.Adapter<*> get() {
        // The adapter shares mLookupTIsuProdUomId, the same list object that alertSuccess clears
        // and refills.
        return ProdUOMLookupAdapter(this.mLookupTIsuProdUomId, uomId).also {
            it.setOnItemClickListener { _: View, response: LookupTIsuProdUomIdModel.Response? ->
                Intent().apply {
                    putExtra(EXT_UOM_ID, response?.uomId)
                    putExtra(EXT_UOM_CODE, response?.uomCode)
                    putExtra(EXT_UOM_NAME, response?.uomName)
                    // The show value carries the unit code, not a separate field.
                    putExtra(EXT_UOM_X_SHOW, response?.uomCode)
                }.also {
                    setResult(RESULT_OK, it)
                    finish()
                }
            }
        }
    }

    /**
     * Reuses an existing adapter by reassigning its list and uomId instead of building a new one.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProdUOMLookupAdapter)?.let {
            it.data = mLookupTIsuProdUomId
            it.uomId = uomId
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

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        // If the CmdGrp1 JSON can't be mapped, or maps to null, an empty default request is used
        // instead.
        val requestLookupTIsuProdUomId = (try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTIsuProdUomIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        }) ?: LookupTIsuProdUomIdModel.Request()
        val issueJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue)
        requestLookupTIsuProdUomId.tIsu = try {
            gsonCreate().fromJson(issueJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }
        // An explicit isScrollLoad replaces the paging flag. A null value keeps the current flag.
        if (isScrollLoad != null) {
            this.paging.isScrollLoad = isScrollLoad
        }
        if (this.paging.isScrollLoad) {
            // The page grows only when isError is exactly false and more rows may exist. For
            // example, a currentPageSize of 20 becomes 40, and the request asks for all 40 rows
            // from the start.
            if (isError == false && !this.paging.isLastPage) {
                this.paging.currentPageSize += 20
            }
        } else {
            // A non-scroll load is a refresh: it clears the last-page flag and shows the swipe
            // indicator.
            this.paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // The tIsu sent is the issue's own tIsu field, round-tripped through JSON; a mapping error
        // leaves it null.
        val tIsuJson = gsonCreate().toJson(IssueSingleton.getInstance()?.currentPageData?.issue?.tIsu)
        requestLookupTIsuProdUomId.tIsu = try {
            gsonCreate().fromJson(tIsuJson, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }
        // With no product extra the JSON is null, and Gson's fromJson returns null for a null
        // string, so tIsuProd is null.
        val productDataJson = productData?.let { gsonCreate().toJson(it) }
        requestLookupTIsuProdUomId.tIsuProd = try {
            gsonCreate().fromJson(productDataJson, LookupTIsuBase.Request.TIsuProd::class.java)
        } catch (e: Exception) {
            null
        }
        // Both settings use a safe call, so a request with no filter carries neither search text
        // nor page size.
        requestLookupTIsuProdUomId.filter?.search = searchText
        requestLookupTIsuProdUomId.filter?.pagingTo = this.paging.currentPageSize
        IssueApi(objId = objId)
            .lookupTIsuProdUomId(
                this,
                requestLookupTIsuProdUomId,
                object :
                    ApiAlertActivityListener<Array<LookupTIsuProdUomIdModel.Response>>(this, tagApi) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupTIsuProdUomIdModel.Response>?,
                        baseResponseAlert: BaseResponseAlert?,
                        detailData: BaseCmdGrp3?
                    ) {
                        // The response holds every row up to pagingTo, so the list is replaced
                        // rather than appended to.
                        this@ProdUOMLookupActivity.mLookupTIsuProdUomId.clear()
                        data?.toCollection(this@ProdUOMLookupActivity.mLookupTIsuProdUomId)
                        // Fewer rows than requested means the end was reached. For example, 35
                        // rows for a pagingTo of 40 sets isLastPage; exactly 40 rows lets the next
                        // scroll ask for 60.
                        this@ProdUOMLookupActivity.paging.isLastPage =
                            this@ProdUOMLookupActivity.paging.currentPageSize > mLookupTIsuProdUomId.size
                        this@ProdUOMLookupActivity.paging.isScrollLoad = false
                        setOrNotifyAdapter()
                    }
                })

    }

    /**
     * The rows are restored before super runs. A null bundle or a missing key gives an empty list.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        this.mLookupTIsuProdUomId =
            savedInstanceState?.getParcelableArrayList<LookupTIsuProdUomIdModel.Response>(
                SS_LOOKUP_M_PROD_PACK_UOM_ID)
                ?: ArrayList()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(
            SS_LOOKUP_M_PROD_PACK_UOM_ID,
            this.mLookupTIsuProdUomId
        )
    }

    /**
     * A lost cmdGrp1 call reruns the whole chain. A lost cmdGrp3 call reruns only cmdGrp3, reusing
     * the stored cmdGrp1 response.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, alertDialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, alertDialog)
        when (tag) {
            TAG_API_CMD_GRP_1_PRODUCT_UOM -> {
                warpCmdGrp1UOM()
            }
            TAG_API_CMD_GRP_3_PRODUCT_UOM -> {
                showLoadingProgress(supportFragmentManager)
                warpCmdGrp3UOM()
            }
        }
    }

    /**
     * The progress shown here is dismissed only when cmdGrp3 succeeds and ProductUOMActivity has
     * been started.
     */
    private fun warpCmdGrp1UOM(){
        showLoadingProgress(supportFragmentManager)
        cmdGrp1UOM {
            warpCmdGrp3UOM()
        }
    }

    private fun warpCmdGrp3UOM(){
        cmdGrp3UOM {
            dismissLoadingProgress(supportFragmentManager)
        }
    }

    /**
     * The empty view shows whenever no rows are loaded, including after a restore with nothing
     * saved.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTIsuProdUomId.isEmpty()
    }

    /**
     * Forwards the unit created in ProductUOMActivity to this screen's caller. Unlike a row tap,
     * no show value is set here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQ_PRODUCT_UOM -> {
                    Intent().apply {
                        putExtra(EXT_UOM_ID, data?.getIntOrNull(EXT_UOM_ID))
                        putExtra(EXT_UOM_CODE, data?.getStringExtra(EXT_UOM_CODE))
                        putExtra(EXT_UOM_NAME, data?.getStringExtra(EXT_UOM_NAME))
                    }.also {
                        setResult(RESULT_OK, it)
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Creating a new unit starts the cmdGrp1 then cmdGrp3 chain under a loading progress.
     */
    override fun onCreateNewButtonClick() {
        warpCmdGrp1UOM()
    }

    override val resCreateNewButton: Int? get() {
        return R.drawable.create
    }
}
