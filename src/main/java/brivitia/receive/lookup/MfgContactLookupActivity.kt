/*
 * Lets the user pick a manufacturer contact for a received product and hands the choice back to
 * the caller. newInstance packs the starting extras. initial copies the command group from the
 * intent and triggers onPost, which builds a lookup request from that group, the shared receive
 * page data and the product, then calls the API. Each successful response replaces the cached
 * list, updates paging and refreshes the adapter, whose item click returns the contact's id, code
 * and name with RESULT_OK. The list is kept across recreation through the saved instance state.
 */
package brivitia.receive.lookup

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
import brivitia.receive.R
import brivitia.receive.lookup.adapter.ProdMfgContactLookupAdapter
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvProdMfgContactIdModel

class MfgContactLookupActivity : BaseLookupActivity() {

    /**
     * The preselected contact id, read from the same extra key that the result uses for the chosen
     * id; it is null when the extra is absent and is passed to the adapter.
     */
    private val assortId: Int?
        get() {
            return intent?.getIntOrNull(EXT_CONTACT_ID)
        }

    private val cmdGrp1: CmdGrp1Model.Response?
        get() {
            return intent?.getParcelableExtra("EXT_CMD_GRP_1")
        }

    private val objId: Int?
        get() {
            return intent?.getIntOrNull("EXT_OBJ_ID")
        }

    private val productData: CmdGrp3Model.Response.TRcvProd?
        get() {
            return intent.getParcelableExtra(EXT_PROD_DATA)
        }

    override val adapter: RecyclerView.Adapter<*>
        get() {
            // A fresh adapter is built on each read and bound to the current list; later refreshes
            // go through notifyAdapter instead.
            val contactAdapter =
                ProdMfgContactLookupAdapter(mLookupTRcvProdMfgContactId, assortId)
            contactAdapter.setOnItemClickListener { _, data ->
                val intent = Intent()
                // data is nullable, so each extra may be written as null; the caller reads them
                // back by these same keys.
                intent.putExtra(EXT_CONTACT_ID, data?.contactId)
                intent.putExtra(EXT_CONTACT_CODE, data?.contactCode)
                intent.putExtra(EXT_CONTACT_NAME, data?.contactName)

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            return contactAdapter
        }

    override val resCreateNewButton: Int?
        get() {
            return R.drawable.create
        }

    override val tagApi: String
        get() {
            return "TAG_API_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID"
        }

    override val toolbarTitle: String
        get() {
            return getString(R.string.add_manufacturer)
        }

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    private var mLookupTRcvProdMfgContactId = arrayListOf<LookupTRcvProdMfgContactIdModel.Response>()

    override fun initial() {
        super.initial()

        // Cached once here so that onPost can reuse it on refreshes and scroll loads.
        mCmdGrp1 = cmdGrp1

        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? ProdMfgContactLookupAdapter)?.let {
            // Reuses the existing adapter, pointing it at the current list and the preselected id.
            it.data = mLookupTRcvProdMfgContactId
            it.contactId = assortId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Copies each field of the command group whose JSON name matches the request type. A null
        // group serializes to "null", which parses back to null, so the request falls back to an
        // empty Request, as it also does on any parse failure.
        val cmdGrp1Json = gsonCreate().toJson(mCmdGrp1)
        val body = try {
            gsonCreate().fromJson(cmdGrp1Json, LookupTRcvProdMfgContactIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTRcvProdMfgContactIdModel.Request()

        val receiveJson = gsonCreate()
            .toJson(
                ReceiveSingleton.getInstance()
                    ?.currentPageData?.receive
            )
        body.tRcv =
            try {
                gsonCreate().fromJson(receiveJson, LookupTRcvBase.Request.TRcv::class.java)
            } catch (e: Exception) {
                null
            }

        // A null argument leaves the previous loading mode in place.
        isScrollLoad?.let {
            paging.isScrollLoad = it
        }
        if (paging.isScrollLoad) {
            // The page only grows when isError is explicitly false and more rows may exist. For
            // example, a size of 20 becomes 40, and the request then asks for every row up to 40.
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            // A full reload clears the last-page flag so that scrolling can grow the page again,
            // and it shows the refresh spinner.
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        val tRcvJson = gsonCreate()
            .toJson(
                ReceiveSingleton.getInstance()
                    ?.currentPageData?.receive
                    ?.tRcv
            )
        body.tRcv =
            try {
                gsonCreate().fromJson(tRcvJson, LookupTRcvBase.Request.TRcv::class.java)
            } catch (e: Exception) {
                null
            }

        // With no product, productJson is null and Gson returns null, which leaves tRcvProd unset.
        val productJson = productData
            ?.let {
                gsonCreate().toJson(it)
            }
        body.tRcvProd =
            try {
                gsonCreate().fromJson(productJson, LookupTRcvBase.Request.TRcvProd::class.java)
            } catch (e: Exception) {
                null
            }

        // Both filter values are skipped when the request has no filter.
        body.filter?.search = searchText
        body.filter?.pagingTo = paging.currentPageSize

        val api = ReceiveApi(objId = objId)
        api.lookupTRcvProdMfgContactId(this, body, object : ApiAlertActivityListener<Array<LookupTRcvProdMfgContactIdModel.Response>>(this, tagApi) {
            override fun alertSuccess(
                oResponse: ServiceResponse,
                data: Array<LookupTRcvProdMfgContactIdModel.Response>?,
                responseAlert: BaseResponseAlert?,
                cmdGrp3: BaseCmdGrp3?
            ) {
                // The response holds every row up to pagingTo, so it replaces the list rather than
                // being appended.
                mLookupTRcvProdMfgContactId.clear()
                data?.toCollection(mLookupTRcvProdMfgContactId)
                // Fewer rows than requested means the end was reached; for example, 40 requested
                // and 33 returned marks the last page.
                paging.isLastPage =
                    paging.currentPageSize > mLookupTRcvProdMfgContactId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // A missing or null entry falls back to an empty list; the list is restored before the
        // base class restores its own state.
        mLookupTRcvProdMfgContactId =
            if (savedInstanceState?.get("SS_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID") != null) {
                savedInstanceState.getParcelableArrayList("SS_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID")
            } else {
                null
            } ?: arrayListOf()

        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same key that onRestoreInstanceState reads.
        outState.putParcelableArrayList("SS_LOOKUP_T_RCV_PROD_MFG_CONTACT_ID", mLookupTRcvProdMfgContactId)
    }

    override fun showHideViewEmpty(): Boolean {
        // True when no contacts are loaded, which tells the base class to show the empty view.
        return mLookupTRcvProdMfgContactId.isNullOrEmpty()
    }

    companion object {

        const val EXT_CONTACT_ID = "EXT_CONTACT_ID"
        const val EXT_PROD_DATA = "EXT_PROD_DATA"

        const val EXT_CONTACT_CODE = "EXT_CONTACT_CODE"
        const val EXT_CONTACT_NAME = "EXT_CONTACT_NAME"

        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            contactId: Int? = null,
            objId: Int? = null,
            data: CmdGrp3Model.Response.TRcvProd?
        ): Intent {
            val intent = Intent()
            intent.setClass(context, MfgContactLookupActivity::class.java)
            // The preselected id goes under the same key the result uses for the chosen id; objId
            // is stored with putInt so that getIntOrNull can read it back.
            intent.putExtra(EXT_CONTACT_ID, contactId)
            intent.putExtra("EXT_CMD_GRP_1", cmdGrp1Model)
            intent.putInt("EXT_OBJ_ID", objId)
            intent.putExtra(EXT_PROD_DATA, data)
            return intent
        }
    }
}
