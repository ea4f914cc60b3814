/*
 * Shows a searchable, paged list of pallets from the issue API, where tapping a row adds that
 * pallet to the current issue data or removes it. newInstance packs the CmdGrp1 response and an
 * optional object id into the intent. initial reads the CmdGrp1 back and calls onPost. onPost
 * builds the lookup request from that CmdGrp1 and the issue held in IssueSingleton, then replaces
 * the list when the call succeeds. Each toggle refreshes the footer count and the adapter, and the
 * footer button closes the screen with RESULT_OK.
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
import brivitia.common.widget.XButton
import brivitia.issue.R
import brivitia.issue.datalayer.IssueLogic
import brivitia.issue.datalayer.IssueSingleton
import brivitia.issue.lookup.adapter.PalletLookupAdapter
import brivitia.issueapi.CmdGrp1Model
import brivitia.issueapi.CmdGrp3Model
import brivitia.issueapi.IssueApi
import brivitia.issueapi.lookup.LookupTIsuBase
import brivitia.issueapi.lookup.LookupTIsuPalletPalletIdModel

class PalletLookupActivity : BaseLookupActivity() {
    companion object {
        /**
         * Both extras are read back later by getCmdGrp1 and getObjId; objId is stored with the
         * common putInt helper so that getIntOrNull can read it.
         */
        fun newInstance(context: Context, cmdGrp1Model: CmdGrp1Model.Response? = null, objId: Int? = null): Intent {
            val intent = Intent()
            intent.setClass(context, PalletLookupActivity::class.java)
            intent.putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
            intent.putInt(EXT_OBJ_ID, objId)
            return intent
        }
    }

    /**
     * Passed to ApiAlertActivityListener in onPost as the tag of the lookup call.
     */
    override val tagApi: String get() = TAG_API_LOOKUP_T_RCV_PALLET_PALLET_ID
    override val toolbarTitle: String get() = getString(R.string.add_pallet)
    override fun getViewFooter(layoutInflater: LayoutInflater): View {
        return layoutInflater.inflate(R.layout.layout_button_select_item_footer, findViewById<ConstraintLayout>(R.id.constraint_RootFooterLayout))
    }

    private var mCmdGrp1: CmdGrp1Model.Response? = null
    /**
     * Backs the adapter; every successful lookup clears and refills it, and it is saved and
     * restored with the instance state.
     */
    private var mLookupTIsuPalletPalletId: ArrayList<LookupTIsuPalletPalletIdModel.Response> = arrayListOf()

    private fun getCmdGrp1(): CmdGrp1Model.Response? {
        return intent?.getParcelableExtra(EXT_CMD_GRP_1)
    }

    private fun getObjId(): Int? {
        return intent?.getIntOrNull(EXT_OBJ_ID)
    }

    /**
     * mCmdGrp1 must be assigned before onPost, because onPost serializes it into the request.
     */
    override fun initial() {
        super.initial()
        mCmdGrp1 = getCmdGrp1()
        onPost()
    }

    /**
     * Label reads as "select N list", with N taken from IssueLogic; it is recomputed after every
     * toggle and on each resume.
     */
    private fun setInformationFooter() {
        val productOnBasketPallet = IssueLogic().getProductOnBasketPallet()
        findViewById<XButton>(R.id.button_footer).text = "${getString(R.string.select)} $productOnBasketPallet ${getString(R.string.list)} "
    }

    /**
     * Each read of this getter builds a new PalletLookupAdapter over the current list and attaches
     * the toggle click listener.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        val adapter = PalletLookupAdapter(mLookupTIsuPalletPalletId, this)
        // Clicking a pallet toggles it: remove it if already selected, otherwise add it
        adapter.setOnItemClickListener { _, item ->
            if (IssueSingleton.instance?.currentPageData?.isuProd?.firstOrNull { it.tIsuProd?.palletId == item?.palletId } != null) {
                IssueLogic().deletePalletIsu(item?.palletId)
                setInformationFooter()
                setOrNotifyAdapter()
            } else {
                val logic: IssueLogic = IssueLogic()
                // The new issue pallet takes its id and display code from the clicked lookup row.
                val pallet = CmdGrp3Model.Response.TIsuPallet()
                pallet.palletId = item?.palletId
                pallet.palletIdXShow = item?.palletCode
                logic.addOrPalletIsu(pallet,this)
                setInformationFooter()
                setOrNotifyAdapter()
            }

        }
        return adapter
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        // Swaps in the list reference; the caller is expected to refresh the view.
        if (adapter is PalletLookupAdapter) adapter.data = mLookupTIsuPalletPalletId
    }

    override fun showHideViewEmpty(): Boolean {
        return mLookupTIsuPalletPalletId.isNullOrEmpty()
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // CmdGrp1 is copied onto the request by a Gson round trip, so only fields with matching
        // names carry over; a parse failure or a null result falls back to an empty Request.
        val jsonCmdGrp1 = gsonCreate().toJson(mCmdGrp1)

        val cmdGrp1: LookupTIsuPalletPalletIdModel.Request = try {
            gsonCreate().fromJson(jsonCmdGrp1, LookupTIsuPalletPalletIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTIsuPalletPalletIdModel.Request()

        var jsonTIsu = gsonCreate().toJson(IssueSingleton.instance?.currentPageData?.issue)
        cmdGrp1.tIsu = try {
            gsonCreate().fromJson(jsonTIsu, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }

        // An explicit isScrollLoad replaces the stored flag. On a scroll load, pagingTo grows by
        // 20 (for example 20 to 40) only when isError is exactly false and the last page has not
        // been reached. A fresh load clears isLastPage and shows the refresh spinner.
        if (isScrollLoad != null) paging.isScrollLoad = isScrollLoad
        if (paging.isScrollLoad) {
            if (isError == false && !paging.isLastPage) {
                paging.currentPageSize += 20
            }
        } else {
            paging.isLastPage = false
            setSwipeRefresh(true)
        }

        // tIsu is mapped from the nested issue.tIsu by the same round trip; a failed parse leaves
        // it null.
        jsonTIsu = gsonCreate().toJson(IssueSingleton.instance?.currentPageData?.issue?.tIsu)
        cmdGrp1.tIsu = try {
            gsonCreate().fromJson(jsonTIsu, LookupTIsuBase.Request.TIsu::class.java)
        } catch (e: Exception) {
            null
        }

        // When filter is null, neither the search text nor the paging bound is sent.
        cmdGrp1.filter?.search = searchText
        cmdGrp1.filter?.pagingTo = paging.currentPageSize
        IssueApi(objId = getObjId()).lookupTIsuPalletPalletId(this@PalletLookupActivity, cmdGrp1, object : ApiAlertActivityListener<Array<LookupTIsuPalletPalletIdModel.Response>>(this@PalletLookupActivity, tagApi) {
            override fun alertSuccess(oResponse: ServiceResponse, data: Array<LookupTIsuPalletPalletIdModel.Response>?, responseAlert: BaseResponseAlert?, cmdGrp3: BaseCmdGrp3?) {
                mLookupTIsuPalletPalletId.clear()
                mLookupTIsuPalletPalletId.addAll(data.orEmpty())
                // pagingTo asks for all rows up to the bound, so a short reply marks the end: a
                // bound of 40 with 35 rows sets isLastPage, while 40 rows leaves it false.
                paging.isLastPage = paging.currentPageSize > mLookupTIsuPalletPalletId.size
                paging.isScrollLoad = false
                setOrNotifyAdapter()
            }
        })
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(SS_LOOKUP_T_RCV_PALLET_PALLET_ID, mLookupTIsuPalletPalletId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when no saved list is present.
        mLookupTIsuPalletPalletId = if (savedInstanceState != null && savedInstanceState[SS_LOOKUP_T_RCV_PALLET_PALLET_ID] != null) {
            savedInstanceState.getParcelableArrayList(SS_LOOKUP_T_RCV_PALLET_PALLET_ID)?:arrayListOf()
        } else {
            arrayListOf()
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // The result carries no data; selections have already been written through IssueLogic when
        // each row was clicked.
        findViewById<XButton>(R.id.button_footer).setOnXClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
        setInformationFooter()
    }
}

private const val TAG_API_LOOKUP_T_RCV_PALLET_PALLET_ID = "TAG_API_LOOKUP_T_RCV_PALLET_PALLET_ID"
private const val SS_LOOKUP_T_RCV_PALLET_PALLET_ID = "SS_LOOKUP_T_RCV_PALLET_PALLET_ID"
private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
private const val EXT_OBJ_ID = "EXT_OBJ_ID"
