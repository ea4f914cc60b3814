/*
 * Shows a pageable list of bills for a shop and lets the user open one or delete one. initial()
 * calls onPost, which queries bills through ShopInvoiceApi, refills mQueryBill in place and
 * refreshes the adapter. Clicking a row records its id and number and runs queryShopInvBill, whose
 * success returns them to the caller with the control session and finishes the activity. Removing
 * a row records its id, asks for confirmation, and the dialog's right button runs deleteBill,
 * which reloads the list. Retries after lost connections or session alerts are routed by tag
 * strings declared at the bottom of the file.
 */
package brivitia.pos.sell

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
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.AlertCaseListener
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.common.utility.onAlertCase
import brivitia.common.utility.showLoadingProgress
import brivitia.common.utility.dismissLoadingProgress
import brivitia.common.utility.toDateFormat
import brivitia.common.utility.toStringFormat
import brivitia.pos.R
import brivitia.pos.adapter.HoldBillRecyclerAdapter
import brivitia.posapi.sell.QueryBillModel
import brivitia.posapi.shopinvoice.ShopInvoiceApi
import brivitia.shopmasterapi.shop.MPsShopPosModel

class HoldBillActivity : BaseLookupActivity(), AlertDialog2.Listener.OnButtonClick {
    companion object {
        const val EXT_CONTROL_SESSION = "EXT_CONTROL_SESSION"
        const val EXT_SHOP_INV_ID = "EXT_SHOP_INV_ID"
        const val EXT_SHOP_INV_NO = "EXT_SHOP_INV_NO"
        /**
         * Builds the launch Intent; shopInvId is read back by getShopInvId for the adapter, and
         * objId by getObjId for every API call.
         */
        fun newInstance(context: Context, mpsShopPos: MPsShopPosModel.Response?, shopInvId: Int? = null, objId: Int? = null): Intent{
            return Intent().apply {
                setClass(context, HoldBillActivity::class.java)
                putExtra(EXT_SHOP_INV_ID, shopInvId)
                putExtra(EXT_MPS_SHOP_POS, mpsShopPos)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

    /**
     * Set on row click and read by queryShopInvBill, which returns it to the caller as
     * EXT_SHOP_INV_ID.
     */
    private var shopInvId_Select: Int? = null
    private var shopInvNo_Select: String? = null
    /**
     * Backing list shared with the adapter; alertSuccess clears and refills this same instance
     * rather than replacing it.
     */
    private var mQueryBill = ArrayList<QueryBillModel.Response.QueryBillResponse>()
    /**
     * Holds the row chosen for removal between the remove click and the confirm click, since the
     * dialog callback carries only a tag.
     */
    private var mShopInvIdDelete: Int? = null

    override val toolbarTitle: String get() = getString(R.string.bill_hold)
    override val tagApi: String get() = TAG_API_SHOP_INV_QUERY_BILL
    override val showSearch: Boolean get() = false
    /**
     * Each read builds a new adapter over the current mQueryBill; row clicks and removals feed the
     * selection and delete flows.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return HoldBillRecyclerAdapter(mQueryBill, getShopInvId()).apply {
            setOnItemClickListener { _, data ->
                shopInvId_Select = data.shopInvId
                shopInvNo_Select = data.shopInvNo
                queryShopInvBill()
            }
            setOnItemRemoveListener { _, data ->
                mShopInvIdDelete = data.shopInvId
                AlertDialog2.Builder(
                    message = getString(R.string.question_delete_hold_sell_bill),
                    buttonRightText = getString(R.string.confirm)
                ).show(supportFragmentManager, TAG_DIALOG_DELETE_BILL)
            }
        }
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        when(adapter){
            is HoldBillRecyclerAdapter -> {
                // Re-points the adapter at mQueryBill because onRestoreInstanceState assigns a new
                // list, which an existing adapter would not otherwise see.
                adapter.data = mQueryBill
                adapter.shopInvId = getShopInvId()
            }
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = QueryBillModel.Request().apply {
            // Uses the shopId of the first shop entry; it stays null when the list is empty or
            // missing.
            queryBillRequest?.shopId = getMPSShopResponse()?.mPsShopPosResponse?.firstOrNull()?.shopId
        }
        // A null argument keeps the previous scroll-load flag.
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                // Grows the window by 20 rows: with currentPageSize 20 a scroll load asks for
                // pagingTo 40.
                paging.currentPageSize = paging.currentPageSize + 20
            }
        } else {
            // A fresh load clears the last-page flag but keeps the current window size.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = searchText
        request.filter?.pagingTo = paging.currentPageSize
        ShopInvoiceApi(getObjId()).queryBill(this, request, object : ApiAlertActivityListener<QueryBillModel.Response>(this, tagApi){
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: QueryBillModel.Response?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // Each response holds every row from the start up to pagingTo, so the list is
                // cleared rather than appended.
                mQueryBill.clear()
                data?.queryBillResponse?.toCollection(mQueryBill)
                mQueryBill.forEach {
                    // Rewrites each date in place into display form, so the list saved in
                    // onSaveInstanceState already holds the display format.
                    it.shopInvDate = it.shopInvDate.toDateFormat("yyyy-MM-dd'T'HH:mm:ss").toStringFormat("dd/MM/yyyy HH:mm:ss")
                }
                // A short page marks the end: asking for 40 and receiving 35 rows makes isLastPage
                // true, which stops later scroll loads from growing the window.
                paging.isLastPage = paging.currentPageSize > mQueryBill.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }


    /**
     * Only the delete confirmation dialog is handled here; deleteBill then uses the id stored in
     * mShopInvIdDelete.
     */
    override fun onAlertDialog2ButtonRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onAlertDialog2ButtonRightClick(v, tag, dialog)
        when(tag) {
            TAG_DIALOG_DELETE_BILL -> deleteBill()
        }
    }

    /**
     * Retries the call that lost its connection, using the tag passed to that call.
     */
    override fun onApiAlertDialogConnectionLostRightClick(v: View?, tag: String?, dialog: Dialog?) {
        super.onApiAlertDialogConnectionLostRightClick(v, tag, dialog)
        when(tag){
            TAG_API_QUERY_SHOP_INV_BILL -> {
                queryShopInvBill()
            }
            TAG_API_SHOP_INV_DELETE_BILL -> {
                deleteBill()
            }
        }
    }

    override fun onApiAlertDialogAlertConfirmRightClick(v: View?, tag: String?, dialog: Dialog?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
        super.onApiAlertDialogAlertConfirmRightClick(v, tag, dialog, responseAlert, cmdGrp3)
        when(tag) {
            TAG_API_QUERY_SHOP_INV_BILL -> {
                onAlertCase(responseAlert, object : AlertCaseListener {
                    override fun onSession() {
                        super.onSession()
                        // Takes the control session from the alert and repeats the bill query with
                        // it; the same session is later returned to the caller.
                        controlSession = cmdGrp3?.controlSessionRequest
                        queryShopInvBill()
                    }
                })
            }
        }
    }

    override fun initial() {
        super.initial()
        // Loads the first page once the base setup is done.
        onPost()
    }

    private fun queryShopInvBill(){
        // On success returns the selected bill id, number and control session as RESULT_OK and
        // closes the activity.
        CommonSell(this).queryShopInvBillHoldBill(
            shopInvId = shopInvId_Select,
            controlSession = controlSession,
            tag = TAG_API_QUERY_SHOP_INV_BILL,
            onNext = {
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(EXT_SHOP_INV_ID, shopInvId_Select)
                    putExtra(EXT_SHOP_INV_NO, shopInvNo_Select)
                    putExtra(EXT_CONTROL_SESSION, controlSession)
                })
                finish()
            }
        )
    }

    private fun deleteBill(){
        // The progress shown here is dismissed inside the success callback, after the reload has
        // been started.
        showLoadingProgress(supportFragmentManager)
        CommonSell(this).deleteBill(
            getObjId(),
            mShopInvIdDelete,
            TAG_API_SHOP_INV_DELETE_BILL,
        ){
            AlertIntervalDialog.Builder(
                message = getString(R.string.delete_hold_sell_bill_success),
            ).setImageTop(R.drawable.success)
                .show(supportFragmentManager)
            // Reloads the list so the deleted bill disappears.
            onPost()
            dismissLoadingProgress(supportFragmentManager)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Fields are filled before super runs, so the restored list and selections are already in
        // place during the base restore.
        mQueryBill = savedInstanceState?.getParcelableArrayList(SS_QUERY_BILL) ?: ArrayList()
        mShopInvIdDelete = savedInstanceState?.getIntOrNull(SS_SHOP_INV_ID_DELETE)
        shopInvId_Select = savedInstanceState?.getIntOrNull(SS_SHOP_INV_ID_SELECT)
        shopInvNo_Select = savedInstanceState?.getString(SS_SHOP_INV_NO_SELECT)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_QUERY_BILL, mQueryBill)
        outState.putInt(SS_SHOP_INV_ID_DELETE, mShopInvIdDelete)
        outState.putInt(SS_SHOP_INV_ID_SELECT, shopInvId_Select)
        outState.putString(SS_SHOP_INV_NO_SELECT, shopInvNo_Select)
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }

    private fun getShopInvId(): Int? {
        return intent?.getIntOrNull(EXT_SHOP_INV_ID)
    }

    private fun getMPSShopResponse(): MPsShopPosModel.Response? {
        return intent?.getParcelableExtra(EXT_MPS_SHOP_POS)
    }

    /**
     * Shows the empty view when the last response returned no rows.
     */
    override fun showHideViewEmpty() = mQueryBill.isEmpty()

}

/**
 * Tags must stay distinct, because the dialog and API callbacks choose their action by matching
 * these strings.
 */
private const val TAG_DIALOG_DELETE_BILL = "TAG_DIALOG_DELETE_BILL"

private const val TAG_API_QUERY_SHOP_INV_BILL = "TAG_API_QUERY_SHOP_INV_BILL"
private const val TAG_API_SHOP_INV_DELETE_BILL = "TAG_API_SHOP_INV_DELETE_BILL"
private const val TAG_API_SHOP_INV_QUERY_BILL = "TAG_API_SHOP_INV_QUERY_BILL"

/**
 * Keys under which onSaveInstanceState stores the list and the selection fields.
 */
private const val SS_QUERY_BILL = "SS_QUERY_BILL"
private const val SS_SHOP_INV_ID_DELETE = "SS_SHOP_INV_ID_DELETE"
private const val SS_SHOP_INV_ID_SELECT = "SS_SHOP_INV_ID_SELECT"
private const val SS_SHOP_INV_NO_SELECT = "SS_SHOP_INV_NO_SELECT"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"
private const val EXT_MPS_SHOP_POS = "EXT_MPS_SHOP_POS"
