/*
 * Lets the user search for a customer's tax-invoice billing details and pick one, handing the
 * chosen record back to the caller as result extras. initial runs onPost, which builds a request
 * from the optional shop id, the search text and the paging size, then calls the shop-master API.
 * On success the shared mCusTaxInv list is cleared and refilled from the response, and the adapter
 * is refreshed. Scroll loads ask for 20 more rows than the last request rather than for a separate
 * page. Tapping a row sets RESULT_OK with that row's fields and finishes.
 */
package brivitia.pos.invoice.lookup

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.getIntOrNull
import brivitia.common.utility.putInt
import brivitia.pos.invoice.lookup.adapter.CustomerTaxInvoiceAdapter
import brivitia.posapi.shopmaster.CusTaxInvModel
import brivitia.posapi.shopmaster.ShopMasterApi

private const val EXT_SHOP_ID = "EXT_SHOP_ID"
private const val TAG_API_CUS_TAX_INV = "TAG_API_CUS_TAX_INV"

class CustomerTaxInvoiceActivity : BaseLookupActivity() {

    companion object {
        fun newInstance(context: Context, shopId: Int? = null): Intent {
            val intent = Intent()
            intent.setClass(context, CustomerTaxInvoiceActivity::class.java)
            putInt(intent, EXT_SHOP_ID, shopId)
            return intent
        }

        /**
         * Keys of the extras placed on the result Intent when a row is tapped; callers read the
         * selected customer back with these.
         */
        const val EXT_CUS_BILL_ADDRESS = "EXT_CUS_BILL_ADDRESS"
        const val EXT_CUS_BILL_NAME = "EXT_CUS_BILL_NAME"
        const val EXT_CUS_BILL_TAX_NO = "EXT_CUS_BILL_TAX_NO"
        const val EXT_CUS_BRANCH_COD = "EXT_CUS_BRANCH_COD"
        const val EXT_TEL = "EXT_TEL"
        const val EXT_BUSINESS_TYP_IDX = "EXT_BUSINESS_TYP_IDX"
    }

    /**
     * Read from the launching Intent on every access, and null when the activity has no intent.
     */
    private val shopId: Int?
        get() {
            return intent?.let { getIntOrNull(it, EXT_SHOP_ID) }
        }
    /**
     * Shared backing list: onPost replaces its contents, the adapter getter builds on it and
     * notifyAdapter points the adapter back at it.
     */
    private var mCusTaxInv = arrayListOf<CusTaxInvModel.Response.CusTaxInvResponse>()

    /**
     * A null isScrollLoad, as in the call from initial, keeps whatever paging mode is already set.
     */
    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        val request = CusTaxInvModel.Request()
        request.cusTaxInvRequest?.shopId = shopId
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }
        if (paging.isScrollLoad) {
            // PAGINATION LOAD
            if (isError == false && !paging.isLastPage) {
                // For example, 20 becomes 40, so the server returns up to 40 rows. The size is not
                // grown after an error, so a retry asks for the same amount.
                paging.currentPageSize += 20
            }
        } else {
            // NORMAL LOAD
            paging.isLastPage = false
            setSwipeRefresh(true)
        }
        request.filter?.search = getSearchText()
        request.filter?.pagingTo = paging.currentPageSize

        val api = ShopMasterApi()
        api.cusTaxInv(this, request, object : ApiAlertActivityListener<CusTaxInvModel.Response>(this, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, responseBody: CusTaxInvModel.Response?, oResponseBase: BaseResponseAlert?, oResponseTag: BaseCmdGrp3?) {
                mCusTaxInv.clear()
                responseBody?.cusTaxInvResponse?.toCollection(mCusTaxInv)
                // Asking for 40 and receiving 35 marks the last page. Receiving exactly 40 leaves
                // it open, so one more scroll load is tried.
                paging.isLastPage = paging.currentPageSize > mCusTaxInv.size // COMPARE ITEM LOAD IN LIST WITH LIMIT SERVER
                // Cleared so that the next call without an isScrollLoad value performs a normal
                // load.
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    /**
     * Builds a fresh adapter on every access, wrapping mCusTaxInv and wiring the row-click
     * handler.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = CustomerTaxInvoiceAdapter(mCusTaxInv)
        adapter.setOnItemClickListener { _, data ->
            val mIntent = Intent()
            mIntent.putExtra(EXT_CUS_BILL_ADDRESS, data?.cusBillAddr)
            mIntent.putExtra(EXT_CUS_BILL_NAME, data?.cusBillName)
            mIntent.putExtra(EXT_CUS_BILL_TAX_NO, data?.cusBillTaxNo)
            mIntent.putExtra(EXT_CUS_BRANCH_COD, data?.cusBranchCode)
            mIntent.putExtra(EXT_TEL, data?.tel)
            mIntent.putExtra(EXT_BUSINESS_TYP_IDX, data?.businessTypIdx)
            // If the tapped row is null, every extra is put as null.
            setResult(android.app.Activity.RESULT_OK, mIntent)
            finish()
        }
        return adapter
    }

    override fun showHideViewEmpty(): Boolean {
        // Tells the base screen whether to show the empty view.
        return mCusTaxInv.isNullOrEmpty()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        if (adapter is CustomerTaxInvoiceAdapter) {
            adapter.data = mCusTaxInv
        }
    }

    override fun initial() {
        super.initial()

        // The first load runs only after the base class setup has finished.
        onPost()
    }

    override val toolbarTitle: String get() {
        return getString(brivitia.master.R.string.find_customers)
    }

    override val tagApi: String get() {
        return TAG_API_CUS_TAX_INV
    }

}
