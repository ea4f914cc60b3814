/*
 * Shows the products that belong to one product check-stock type (a group) in a paged, searchable
 * list, and lets the user remove a product, rename the group, or delete the group once it has no
 * products. On start, getProdChkStkTyp retrieves the group, keeps its controlSession and sets the
 * title, and only then does onPost load the list. Row removal goes through a confirmation
 * AlertDialog2 and then deleteMMBProdProperty. Rename and group delete build command lists that
 * ProdChkTypCommon.command sends. Connection-lost and session alerts come back by tag and re-run
 * the same step from the fields, which are saved and restored with the instance state.
 */
package brivitia.master.product2

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import brivitia.common.api.ApiAlertEvent
import brivitia.common.api.BaseResponseAlert
import brivitia.common.dialog.AlertDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.getParcelableOrNull
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.putInt
import brivitia.common.utility.setToolbarTitle
import brivitia.master.R
import brivitia.master.product2.adapter.Product2InShopEditProdAdapter
import brivitia.master.product2.common.ProdChkTypCommon
import brivitia.master.product2.dialog.Product2ProdChkStkDialogFragment
import brivitia.masterapi.prodchkstktyp.CmdGrp1Model
import brivitia.masterapi.prodchkstktyp.CmdGrp3Model
import brivitia.masterapi.prodchkstktyp.CommandModel
import brivitia.masterapi.product.DelMMBProdPropertyModel
import brivitia.masterapi.product.GetMMBProdPropertyModel
import brivitia.masterapi.product.ProductApi

/**
 * Saved-state keys; the code uses the same literals in onSaveInstanceState and
 * onRestoreInstanceState, so a key changed in one place must change in the other.
 */
private const val SS_DATA = "SS_DATA"
private const val SS_PROD_BARCODE_ID = "SS_PROD_BARCODE_ID"
private const val SS_COMMAND_PROD_CHK_STK_TYP = "SS_COMMAND_PROD_CHK_STK_TYP"
private const val SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE = "SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE"
private const val SS_PROD_CHK_STK_TYP_DELETE = "SS_PROD_CHK_STK_TYP_DELETE"

/**
 * API tags that alert callbacks match to decide which request to retry.
 */
private const val TAG_API_PROD_NAME = "TAG_API_PROD_NAME"
private const val TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE = "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE"
private const val TAG_API_COMMAND_PROD_CHK_TYP_DELETE = "TAG_API_COMMAND_PROD_CHK_TYP_DELETE"
private const val TAG_API_DEL_MMB_PROD_PROPERTY = "TAG_API_DEL_MMB_PROD_PROPERTY"
private const val TAG_API_COMMAND_PROD_CHK_TYP_UPDATE = "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE"

/**
 * Dialog tags; the tag given to show() must equal the one matched in the dialog callbacks.
 */
private const val TAG_DIALOG_PROD_CHK_STK = "TAG_DIALOG_PROD_CHK_STK"
private const val TAG_DIALOG_DELETE_PROD_PROPERTY = "TAG_DIALOG_DELETE_PROD_PROPERTY"

class Product2InShopEditProdActivity : BaseLookupActivity(), AlertDialog2.Listener.OnButtonClick,
    Product2ProdChkStkDialogFragment.Product2ProdChkStkDialogListener {
    companion object {
        private const val EXT_PROD_CHK_STK_TYP_ID = "EXT_PROD_CHK_STK_TYP_ID"
        private const val EXT_CMD_GRP_1_PROD_CHK_STK_TYP = "EXT_CMD_GRP_1_PROD_CHK_STK_TYP"
        private const val EXT_CMD_GRP_3_PROD_CHK_STK_TYP = "EXT_CMD_GRP_3_PROD_CHK_STK_TYP"
        /**
         * Builds the launch intent. The type id goes through the nullable putInt helper and the
         * two group responses go in as parcelable extras. The get… methods at the end of the class
         * read them back, and the command calls pass them on.
         */
        fun newInstance(
            context: Context, prodChkStkTypId: Int?, cmdGrp1: CmdGrp1Model.Response?,
            cmdGrp3: CmdGrp3Model.Response?
        ): Intent {
            return Intent().apply {
                setClass(context, Product2InShopEditProdActivity::class.java)
                putInt(EXT_PROD_CHK_STK_TYP_ID, prodChkStkTypId)
                putExtra(EXT_CMD_GRP_1_PROD_CHK_STK_TYP, cmdGrp1)
                putExtra(EXT_CMD_GRP_3_PROD_CHK_STK_TYP, cmdGrp3)
            }
        }
    }

    /**
     * Latest retrieved group, or null before the first retrieve returns. It supplies the name
     * shown in the edit dialog, the id used for group deletion and the template copied into
     * command models.
     */
    var mCmdGrp3ProdChkStkTypRetrieve: CmdGrp3Model.Response? = null
    /**
     * Product rows last returned by the list API; null or empty shows the empty view.
     */
    private var mData: ArrayList<GetMMBProdPropertyModel.Response.MMBProdPropertyResponse>? =
        ArrayList()
    /**
     * Command payload for update and delete, rebuilt before each send and kept so that a
     * connection-lost retry resends the same content.
     */
    var mCommandProdChkStkTyp: ArrayList<CommandModel.Request.MProdChkStkTyp>? = null
    /**
     * Only filled by the remove menu action when the list is empty; update always sends null
     * instead.
     */
    var mProdChkStkTypDelete: ArrayList<CommandModel.Request.MProdChkStkTypDelete>? = null
    /**
     * Barcode id of the row awaiting delete confirmation. It is set on the row's remove click,
     * read when the dialog is confirmed, and saved so it survives recreation while the dialog is
     * open.
     */
    var mProdBarcodeId: Int? = null

    /**
     * Every exit through finish reports RESULT_OK, including the one after a group is deleted.
     */
    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }

    /**
     * Left empty because getProdChkStkTyp and updateProdChkStkTyp set the real title from the
     * group name.
     */
    override val toolbarTitle: String get() {
        return ""
    }

    /**
     * Each read builds a new adapter over the current mData. A row's remove click stores its
     * barcode id first, so that the confirmation handler knows which product to delete.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return Product2InShopEditProdAdapter(mData).apply {
            setOnItemRemoveClickListener { _, response ->
                mProdBarcodeId = response?.prodBarcodeId
                AlertDialog2.Builder(
                    "",
                    getString(R.string.do_you_want_to_delete_the_product)
                ).show(supportFragmentManager, "TAG_DIALOG_DELETE_PROD_PROPERTY")
            }
        }
    }

    /**
     * Swaps the data into the existing adapter; an adapter of another type is left untouched by
     * the as? cast.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? Product2InShopEditProdAdapter)?.data = mData
    }

    override fun showHideViewEmpty(): Boolean {
        return mData.isNullOrEmpty()
    }

    override val tagApi: String get() {
        return "TAG_API_PROD_NAME"
    }

    /**
     * Loads the list with pagingTo = currentPageSize, and the response replaces all of mData. A
     * null isScrollLoad keeps the previous flag. On a scroll load the size grows by 20 only when
     * isError is exactly false and the last page has not been reached. A refresh keeps the size
     * but clears isLastPage. Example: size 20 with 20 rows back leaves isLastPage false, and the
     * next scroll asks for 40.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = GetMMBProdPropertyModel.Request().apply {
            prodChkStkTypId = getProdChkStkTypId()
        }
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }
        if (paging.isScrollLoad) {
            // Grow the page only after a successful load that was not the last page
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize = paging.currentPageSize + 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        // If the request has no filter, neither search nor paging is sent.
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        ProductApi().getMMBProdProperty(
            this,
            request,
            ApiAlertEvent.action(this, tagApi) { _, response, _, _ ->
                mData = response?.mMBProdPropertyResponse
                // Fewer rows than asked means the end was reached: asking for 40 and receiving 35
                // gives 40 > 35, so isLastPage is true.
                paging.isLastPage = paging.currentPageSize > (mData?.size ?: 0)
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        )
    }

    /**
     * The retrieve must finish before the list loads, because it sets controlSession and the
     * title. The progress is dismissed once onPost has been started, not when the list arrives.
     */
    override fun initial() {
        super.initial()
        progress {
            getProdChkStkTyp {
                onPost()
                dismissProgress()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(
        v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when (tag) {
            "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE" -> {
                // Only the session case is handled here; other alert cases fall through to the
                // base handling only.
                responseAlert.onAlertCase(object : AlertCaseListener {
                    override fun onSession() {
                        // On a session alert, adopt the server's new controlSession and retry the
                        // retrieve. The list is then loaded.
                        controlSession = cmdGrp3?.controlSessionRequest
                        progress {
                            getProdChkStkTyp {
                                onPost()
                                dismissProgress()
                            }
                        }
                    }
                })
            }
            else -> {}
        }
    }

    /**
     * Cancel, close and the left button add nothing beyond the interface defaults.
     */
    override fun onAlertDialog2ButtonLeftClick(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonLeftClick(view, tag, dialog)
    }

    /**
     * Only the product-delete confirmation acts; the delete uses the mProdBarcodeId stored by the
     * row click.
     */
    override fun onAlertDialog2ButtonRightClick(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2ButtonRightClick(view, tag, dialog)
        when (tag) {
            "TAG_DIALOG_DELETE_PROD_PROPERTY" -> {
                deleteMMBProdProperty()
            }
            else -> {}
        }
    }

    override fun onAlertDialog2Close(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Close(view, tag, dialog)
    }

    override fun onAlertDialog2Cancel(view: View?, tag: String?, dialog: Dialog?) {
        super<AlertDialog2.Listener.OnButtonClick>.onAlertDialog2Cancel(view, tag, dialog)
    }

    /**
     * Retries the failed step by tag. Update and delete reuse mCommandProdChkStkTyp,
     * mProdChkStkTypDelete and mProdBarcodeId as they were left, and a retrieve retry reloads the
     * list afterwards.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when (tag) {
            "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE" -> {
                updateProdChkStkTyp()
            }
            "TAG_API_COMMAND_PROD_CHK_TYP_DELETE" -> {
                deleteProdChkStkTyp()
            }
            "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE" -> {
                progress {
                    getProdChkStkTyp {
                        onPost()
                        dismissProgress()
                    }
                }
            }
            "TAG_API_DEL_MMB_PROD_PROPERTY" -> {
                deleteMMBProdProperty()
            }
            else -> {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_product2_in_shop_edit_prod, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Prefills the dialog with the group's current name; its confirm arrives in
            // onProdChkStkDialogRightClick.
            R.id.action_edit -> {
                Product2ProdChkStkDialogFragment.newInstance(
                    title = getString(R.string.edit_group),
                    text = mCmdGrp3ProdChkStkTypRetrieve?.mProdChkStkTyp?.prodChkStkTypName,
                    actionType = Product2ProdChkStkDialogFragment.ActionType.EDIT
                ).show(supportFragmentManager, "TAG_DIALOG_PROD_CHK_STK")
            }
            R.id.action_remove -> {
                // The group may only be deleted while the loaded list is empty. Otherwise an alert
                // explains that products remain in it.
                if (mData.isNullOrEmpty()) {
                    // The delete list carries just the retrieved group's id, which is null if no
                    // retrieve has succeeded.
                    mProdChkStkTypDelete = ArrayList()
                    mProdChkStkTypDelete?.add(CommandModel.Request.MProdChkStkTypDelete().apply {
                        prodChkStkTypId = mCmdGrp3ProdChkStkTypRetrieve?.mProdChkStkTyp?.prodChkStkTypId
                    })
                    deleteProdChkStkTyp()
                } else AlertDialog.Builder(
                    header = getString(R.string.unable_to_delete_group),
                    message = getString(R.string.because_there_are_products_in_the_group),
                ).show(supportFragmentManager)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing key restores as null rather than as an empty list. The adapter is refreshed
        // before the remaining fields and the base state are restored.
        mData = if (savedInstanceState?.get("SS_DATA") == null) {
            null
        } else {
            savedInstanceState.getParcelableArrayList("SS_DATA")
        }
        setOrNotifyAdapter()
        mCommandProdChkStkTyp = if (savedInstanceState?.get("SS_COMMAND_PROD_CHK_STK_TYP") == null) {
            null
        } else {
            savedInstanceState.getParcelableArrayList("SS_COMMAND_PROD_CHK_STK_TYP")
        }
        mProdChkStkTypDelete = if (savedInstanceState?.get("SS_PROD_CHK_STK_TYP_DELETE") == null) {
            null
        } else {
            savedInstanceState.getParcelableArrayList("SS_PROD_CHK_STK_TYP_DELETE")
        }
        mProdBarcodeId = savedInstanceState.getIntOrNull("SS_PROD_BARCODE_ID")
        mCmdGrp3ProdChkStkTypRetrieve =
            savedInstanceState?.getParcelable("SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE")
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("SS_DATA", mData)
        outState.putParcelableArrayList(
            "SS_COMMAND_PROD_CHK_STK_TYP", mCommandProdChkStkTyp
        )
        outState.putParcelableArrayList(
            "SS_PROD_CHK_STK_TYP_DELETE", mProdChkStkTypDelete
        )
        outState.putInt("SS_PROD_BARCODE_ID", mProdBarcodeId)
        outState.putParcelable(
            "SS_CMD_GRP_3_PROD_CHK_STK_TYP_RETRIEVE",
            mCmdGrp3ProdChkStkTypRetrieve
        )
    }

    /**
     * Only the new name is used; the id and actionType arguments are ignored. A JSON round trip
     * copies the retrieved group's fields into a command model by matching names. If that fails or
     * nothing was retrieved, an empty model is used, so only the name is set.
     */
    override fun onProdChkStkDialogRightClick(
        nameProdChkStkTyp: String?, prodChkStkTypId: Int?,
        actionType: Int?
    ) {
        mCommandProdChkStkTyp = ArrayList()
        // Copy the retrieved type into a command model through JSON
        val mProdChkStkTyp = mCmdGrp3ProdChkStkTypRetrieve?.mProdChkStkTyp?.let { source ->
            try {
                val gson = gsonCreate()
                gson.fromJson<CommandModel.Request.MProdChkStkTyp>(
                    gson.toJson(source),
                    object : TypeToken<CommandModel.Request.MProdChkStkTyp>() {}.type
                )
            } catch (e: Exception) {
                null
            }
        } ?: CommandModel.Request.MProdChkStkTyp()
        mProdChkStkTyp.prodChkStkTypName = nameProdChkStkTyp
        mCommandProdChkStkTyp?.add(mProdChkStkTyp)
        updateProdChkStkTyp()
    }

    /**
     * Sends the current controlSession, then takes the new one from the response. The whole
     * response is stored for later edits and deletes before onNext runs.
     */
    private fun getProdChkStkTyp(onNext: () -> Unit) {
        ProdChkTypCommon.cmdGrp3Retrieve(
            this, getProdChkStkTypId(), controlSession,
            "TAG_API_CMD_GRP_3_PROD_CHK_TYP_RETRIEVE"
        ) { response ->
            controlSession = response?.controlSessionRequest
            mCmdGrp3ProdChkStkTypRetrieve = response
            setToolbarTitle(response?.mProdChkStkTyp?.prodChkStkTypName)
            onNext.invoke()
        }
    }

    /**
     * After the delete, onPost reloads the list in refresh mode, so the removed row disappears and
     * the empty view can appear.
     */
    private fun deleteMMBProdProperty() {
        progress {
            ProductApi().delMMBProdProperty(
                this@Product2InShopEditProdActivity,
                DelMMBProdPropertyModel.Request().apply {
                    prodBarcodeId = mProdBarcodeId
                },
                ApiAlertEvent.action(
                    this@Product2InShopEditProdActivity,
                    "TAG_API_DEL_MMB_PROD_PROPERTY"
                ) { _, _, _, _ ->
                    onPost()
                    dismissProgress()
                }
            )
        }
    }

    /**
     * Rebuilds the command list from the retrieved group in the same way as a rename, and sends it
     * together with the delete list under the delete tag. On success the activity finishes,
     * returning RESULT_OK.
     */
    private fun deleteProdChkStkTyp() {
        progress {
            mCommandProdChkStkTyp = ArrayList()
            // Copy the retrieved type into a command model through JSON
            mCommandProdChkStkTyp?.add(mCmdGrp3ProdChkStkTypRetrieve?.mProdChkStkTyp?.let { source ->
                try {
                    val gson = gsonCreate()
                    gson.fromJson<CommandModel.Request.MProdChkStkTyp>(
                        gson.toJson(source),
                        object : TypeToken<CommandModel.Request.MProdChkStkTyp>() {}.type
                    )
                } catch (e: Exception) {
                    null
                }
            } ?: CommandModel.Request.MProdChkStkTyp())
            ProdChkTypCommon.command(
                this, getCmdGrp1ProdChkStkTyp(), getCmdGrp3ProdChkStkTyp(),
                mCommandProdChkStkTyp, mProdChkStkTypDelete,
                controlSession, "TAG_API_COMMAND_PROD_CHK_TYP_DELETE"
            ) {
                finish()
                dismissProgress()
            }
        }
    }

    /**
     * Sends the prepared rename with no delete list. On success the new name is also written into
     * the retrieved group, so the next edit dialog and the toolbar show it without a new retrieve.
     */
    private fun updateProdChkStkTyp() {
        progress {
            ProdChkTypCommon.command(
                this, getCmdGrp1ProdChkStkTyp(), getCmdGrp3ProdChkStkTyp(),
                mCommandProdChkStkTyp, null,
                controlSession, "TAG_API_COMMAND_PROD_CHK_TYP_UPDATE"
            ) {
                // Reads the first command entry, which is the only one
                // onProdChkStkDialogRightClick adds.
                val prodChkStkTypName = mCommandProdChkStkTyp?.getOrNull(0)?.prodChkStkTypName
                mCmdGrp3ProdChkStkTypRetrieve?.mProdChkStkTyp?.prodChkStkTypName =
                    prodChkStkTypName
                setToolbarTitle(prodChkStkTypName)
                dismissProgress()
            }
        }
    }

    /**
     * Reads the extras written by newInstance; each returns null when the extra is absent.
     */
    private fun getProdChkStkTypId(): Int? {
        return intent?.getIntOrNull(EXT_PROD_CHK_STK_TYP_ID)
    }

    private fun getCmdGrp1ProdChkStkTyp(): CmdGrp1Model.Response? {
        return intent?.getParcelableOrNull(EXT_CMD_GRP_1_PROD_CHK_STK_TYP)
    }

    private fun getCmdGrp3ProdChkStkTyp(): CmdGrp3Model.Response? {
        return intent?.getParcelableOrNull(EXT_CMD_GRP_3_PROD_CHK_STK_TYP)
    }
}
