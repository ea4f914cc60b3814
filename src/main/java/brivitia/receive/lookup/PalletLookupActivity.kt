/*
 * Shows a paged, searchable list of pallets for the current receive and lets the user toggle each
 * pallet in or out of the basket kept in ReceiveSingleton, through ReceiveLogic. initial caches
 * the CmdGrp1 response from the intent and calls onPost. onPost builds the lookup request by
 * round-tripping that response and the current receive through Gson JSON, updates the paging state
 * and calls ReceiveApi. The success callback replaces the list and refreshes the adapter. The
 * footer button shows the basket count and closes the screen with RESULT_OK, and the loaded list
 * survives instance-state saves.
 */
package brivitia.receive.lookup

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
import brivitia.receive.R
import brivitia.receive.lookup.adapter.PalletLookupAdapter
import brivitia.receive.singleton.ReceiveLogic
import brivitia.receive.singleton.ReceiveSingleton
import brivitia.receiveapi.CmdGrp1Model
import brivitia.receiveapi.CmdGrp3Model
import brivitia.receiveapi.ReceiveApi
import brivitia.receiveapi.lookup.LookupTRcvBase
import brivitia.receiveapi.lookup.LookupTRcvPalletPalletIdModel

private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"

private const val SS_LOOKUP_T_RCV_PALLET_PALLET_ID = "SS_LOOKUP_T_RCV_PALLET_PALLET_ID"

private const val EXT_OBJ_ID = "EXT_OBJ_ID"

private const val TAG_API_LOOKUP_T_RCV_PALLET_PALLET_ID = "TAG_API_LOOKUP_T_RCV_PALLET_PALLET_ID"

class PalletLookupActivity : BaseLookupActivity() {

    companion object {

        /**
         * Both extras may be null; the activity reads them back through cmdGrp1 and objId.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            objId: Int? = null
        ): Intent =
            Intent().apply {
                setClass(context, PalletLookupActivity::class.java)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putInt(EXT_OBJ_ID, objId)
            }

    }

    /**
     * Points an existing adapter at the current list, which matters after onRestoreInstanceState
     * swaps in a new ArrayList.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? PalletLookupAdapter)?.run {
            data = mLookupTRcvPalletPalletId
        }
    }

    /**
     * Each read builds a new adapter bound to the current list, so a later list swap must be
     * pushed through notifyAdapter.
     */
    override val adapter: RecyclerView.Adapter<*>
        get() = PalletLookupAdapter(
            mLookupTRcvPalletPalletId, this
        ).apply {
            setOnItemClickListener { _, item ->

                // Clicking a pallet that is already in the basket removes it, otherwise it is added
                if (ReceiveSingleton.getInstance()
                        ?.currentPageData
                        ?.rcvProd
                        ?.any { it?.tRcvProd?.palletId == item?.palletId } == true
                ) {

                    // The check above compares every rcvProd palletId with the clicked item's. A
                    // null anywhere in the singleton chain makes the result false, so the pallet
                    // is added.
                    ReceiveLogic().deletePalletRcv(item?.palletId)

                    setInformationFooter()

                    setOrNotifyAdapter()

                    return@setOnItemClickListener
                }

                // The new pallet carries only the id and the code, which is shown as
                // palletIdXShow.
                ReceiveLogic().addOrPalletRcv(
                    CmdGrp3Model.Response.TRcvPallet().apply {
                        palletId = item?.palletId
                        palletIdXShow = item?.palletCode
                    }, this@PalletLookupActivity
                )

                setInformationFooter()

                setOrNotifyAdapter()
            }
        }

    override val tagApi: String
        get() = TAG_API_LOOKUP_T_RCV_PALLET_PALLET_ID

    override val toolbarTitle: String
        get() = getString(R.string.add_pallet)

    /**
     * Cached once in initial; the cmdGrp1 getter below re-reads the intent on every access.
     */
    private var mCmdGrp1: CmdGrp1Model.Response? = null

    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private var mLookupTRcvPalletPalletId: ArrayList<LookupTRcvPalletPalletIdModel.Response> =
        ArrayList()

    override fun getViewFooter(layoutInflater: LayoutInflater): View? =
        layoutInflater.inflate(
            R.layout.layout_button_select_item_footer,
            findViewById<ConstraintLayout>(R.id.constraint_RootFooterLayout)
        )

    override fun initial() {
        super.initial()

        mCmdGrp1 = cmdGrp1

        onPost(null, null)
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        // Fields of mCmdGrp1 whose JSON names match Request are copied. If parsing fails or yields
        // null, a default Request is used. The tRcv set here is overwritten further down.
        val request: LookupTRcvPalletPalletIdModel.Request =
            (gsonCreate().toJson(mCmdGrp1)
                .runCatching {
                    return@runCatching gsonCreate().fromJson(
                        this,
                        LookupTRcvPalletPalletIdModel.Request::class.java
                    )
                }
                .getOrNull()
                ?: LookupTRcvPalletPalletIdModel.Request())
                .apply {
                    tRcv = gsonCreate().toJson(
                        ReceiveSingleton.getInstance()
                            ?.currentPageData
                            ?.receive
                    )
                        .runCatching {
                            return@runCatching gsonCreate().fromJson(
                                this,
                                LookupTRcvBase.Request.TRcv::class.java
                            )
                        }
                        .getOrNull()
                }

        // A null isScrollLoad keeps the previous paging mode.
        if (isScrollLoad != null) {
            paging.isScrollLoad = isScrollLoad
        }

        paging.apply {

            if (this.isScrollLoad) {

                if (isError == false && !isLastPage) {

                    // The whole list is refetched up to the new size rather than appended, for
                    // example 20 to 40 rows. A failed or final page leaves the size unchanged.
                    currentPageSize += 20
                }
            } else {

                // A fresh load clears isLastPage and shows the refresh spinner but keeps the
                // current page size.
                isLastPage = false

                setSwipeRefresh(true)
            }
        }

        // Replaces the tRcv built from the whole receive with one parsed from receive.tRcv alone.
        // It becomes null if that conversion fails.
        request.tRcv =
            gsonCreate().toJson(
                ReceiveSingleton.getInstance()
                    ?.currentPageData
                    ?.receive
                    ?.tRcv
            )
                .runCatching {
                    return@runCatching gsonCreate().fromJson(
                        this,
                        LookupTRcvBase.Request.TRcv::class.java
                    )
                }
                .getOrNull()

        // Search text and page size are sent only when the request already has a filter.
        request.filter?.apply {
            search = searchText
            pagingTo = paging.currentPageSize
        }

        ReceiveApi(
            objId = objId
        )
            .lookupTRcvPalletPalletId(
                this, request,
                object : ApiAlertActivityListener<Array<LookupTRcvPalletPalletIdModel.Response>>(
                    this@PalletLookupActivity, tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: Array<LookupTRcvPalletPalletIdModel.Response>?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        // Each response replaces the list entirely, matching the grow-and-refetch
                        // paging above.
                        mLookupTRcvPalletPalletId.clear()
                        data?.toCollection(mLookupTRcvPalletPalletId)

                        // A short result marks the end, for example 40 requested and 33 returned
                        // gives true, while exactly 40 does not.
                        paging.isLastPage =
                            paging.currentPageSize > mLookupTRcvPalletPalletId.size

                        // Resetting here makes the next onPost without an argument a fresh load
                        // unless scrolling sets the flag again.
                        paging.isScrollLoad = false

                        setOrNotifyAdapter()
                    }
                }
            )
    }

    override fun onResume() {
        super.onResume()

        // Set on each resume, so the listener is replaced rather than added twice.
        findViewById<XButton>(R.id.button_footer).setOnXClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }

        setInformationFooter()
    }

    private fun setInformationFooter() {
        // The count comes from ReceiveLogic, so it reflects basket changes made by the item
        // clicks.
        val palletRcvCount = ReceiveLogic().getProductOnBasketPallet()
        findViewById<XButton>(R.id.button_footer).text =
            "${getString(R.string.select)} $palletRcvCount ${getString(R.string.list)} "
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(
            SS_LOOKUP_T_RCV_PALLET_PALLET_ID,
            mLookupTRcvPalletPalletId
        )
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {

        // The list is restored before super runs, and it falls back to an empty list when nothing
        // was saved.
        mLookupTRcvPalletPalletId = when {
            savedInstanceState?.get(SS_LOOKUP_T_RCV_PALLET_PALLET_ID) != null -> savedInstanceState.getParcelableArrayList(
                SS_LOOKUP_T_RCV_PALLET_PALLET_ID
            )
            else -> null
        } ?: ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * The list is never null, so this is an isEmpty check.
     */
    override fun showHideViewEmpty(): Boolean = mLookupTRcvPalletPalletId.isNullOrEmpty()

}
