/*
 * Shows a list of reference documents for a warehouse move and hands the one the user taps back to
 * the caller. newInstance packs a command group, a request template, a barcode and ids into the
 * launch intent, and the private getters read them back. onPost builds a lookup request from the
 * command group and the template, raises the requested row count on scroll loads and calls
 * MovedNoteApi. On success it replaces the list and refreshes the adapter. A tap finishes with
 * RESULT_OK, and the list is kept across recreation through saved state.
 */
package brivitia.movednote.lookup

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
import brivitia.movednote.R
import brivitia.movednote.lookup.adapter.TWhMvWhMvOrdRefIdLookupAdapter
import brivitia.movednoteapi.CmdGrp1Model
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

class TWhMvWhMvOrdRefIdLookupActivity : BaseLookupActivity() {

    /**
     * Holds the rows from the last successful lookup, or the rows restored from saved state. Every
     * success replaces its contents.
     */
    private var mLookupTWhMvWhMvOrdRefId: ArrayList<LookupTWhMvWhMvOrdRefIdModel.Response> =
        arrayListOf()

    /**
     * These getters read the launch intent on every access, so they reflect what newInstance
     * stored.
     */
    private val cmdGrp1: CmdGrp1Model.Response?
        get() = intent?.getParcelableExtra(EXT_CMD_GRP_1)

    private val trackRefId: Int?
        get() = intent?.getIntOrNull(EXT_TRACK_REF_ID)

    private val barcode: String?
        get() = intent?.getStringExtra(EXT_BARCODE)

    private val objId: Int?
        get() = intent?.getIntOrNull(EXT_OBJ_ID)

    private val extraTWhMv: LookupTWhMvWhMvOrdRefIdModel.Request?
        get() = intent?.getParcelableExtra(EXT_T_WH_MV)

    override val tagApi: String
        get() = TAG_API_T_WH_MV_WH_MV_ORD_REF_ID_LOOKUP

    override val toolbarTitle: String
        get() = getString(R.string.reference_document)

    /**
     * Each read builds a new adapter over the current list. A tap returns the row's track ref id,
     * track ref number and whole model with RESULT_OK, then closes the screen.
     */
    override val adapter: RecyclerView.Adapter<*> get() {
        return TWhMvWhMvOrdRefIdLookupAdapter(mLookupTWhMvWhMvOrdRefId, trackRefId).apply {
            setOnItemClickListener { view, dataSetItem ->
                Intent().apply {
                    putInt(EXT_TRACK_REF_ID, dataSetItem?.trackRefId)
                    putExtra(EXT_TRACK_REF_NO, dataSetItem?.trackRefNo)
                    putExtra(EXT_ORD_REF_ID_MODEL, dataSetItem)
                    setResult(Activity.RESULT_OK, this)
                }
                finish()
            }
        }
    }

    /**
     * The empty view applies only while no rows are held.
     */
    override fun showHideViewEmpty(): Boolean {
        return mLookupTWhMvWhMvOrdRefId.isEmpty()
    }

    /**
     * Requests the first rows as soon as the base setup has run.
     */
    override fun initial() {
        super.initial()
        onPost()
    }

    /**
     * Points an existing adapter at the current list and track id instead of building a new one.
     * Adapters of any other type are left alone.
     */
    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TWhMvWhMvOrdRefIdLookupAdapter)?.apply {
            data = mLookupTWhMvWhMvOrdRefId
            trackRefId = this@TWhMvWhMvOrdRefIdLookupActivity.trackRefId
        }
    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {

        // Copy the matching fields of the command group into a new lookup request
        val dataBPMWorkflow = gsonCreate()
            .toJson(cmdGrp1)
            .run {
                // If the command group is null, Gson yields null for the "null" JSON. If parsing
                // throws, the exception is swallowed. Either way a blank request is used.
                try {
                    gsonCreate().fromJson(this, LookupTWhMvWhMvOrdRefIdModel.Request::class.java)
                } catch (e: Exception) {
                    null
                }
            }
            ?: LookupTWhMvWhMvOrdRefIdModel.Request()

        dataBPMWorkflow.apply {
            tWhMv = extraTWhMv?.tWhMv
            // The reference id is cleared on the copied move, so the request does not carry one.
            tWhMv?.whMvOrdRefId = null
            tWhMvPallet = extraTWhMv?.tWhMvPallet
            tWhMvProd = extraTWhMv?.tWhMvProd
            tWhMvProdLot = extraTWhMv?.tWhMvProdLot
            // A null flag keeps the scroll mode from the previous call.
            isScrollLoad?.let {
                paging.isScrollLoad = it
            }

            // With a page size of 20, a scroll load with no error that is not on the last page
            // raises it to 40. A non-scroll call keeps the size, reopens paging and shows the
            // refresh indicator.
            if (paging.isScrollLoad) {
                if (isError == false && !paging.isLastPage) {
                    paging.currentPageSize = paging.currentPageSize.plus(20)
                }
            } else {
                paging.isLastPage = false
                setSwipeRefresh(true)
            }

            // When filter is null, no search text, row limit or barcode is sent.
            filter?.apply {

                search = searchText

                // The list is replaced on each success, so this is the running total of rows
                // wanted, not a single page.
                pagingTo = paging.currentPageSize

                barcode = this@TWhMvWhMvOrdRefIdLookupActivity.barcode
            }
        }

        MovedNoteApi(objId = objId)
            .lookupTWhMvWhMvOrdRefId(this, dataBPMWorkflow, object :
                ApiAlertActivityListener<Array<LookupTWhMvWhMvOrdRefIdModel.Response>>(
                    this, tagApi
                ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    oData: Array<LookupTWhMvWhMvOrdRefIdModel.Response>?,
                    oResponseAlert: BaseResponseAlert?,
                    oCmdGrp3: BaseCmdGrp3?
                ) {
                    // Rows are replaced, not appended, because each request already covers every
                    // row up to the current size.
                    mLookupTWhMvWhMvOrdRefId.clear()
                    oData?.apply {
                        toCollection(mLookupTWhMvWhMvOrdRefId)
                    }
                    // Fewer rows than requested marks the last page. If 40 are asked for and 33
                    // arrive, isLastPage becomes true. If exactly 40 arrive, paging stays open.
                    paging.isLastPage = paging.currentPageSize > mLookupTWhMvWhMvOrdRefId.size
                    paging.isScrollLoad = false

                    setOrNotifyAdapter()
                }

            })
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Falls back to an empty list when nothing was saved under the key or the stored list is
        // null. The list is set before the base class restores its own state.
        mLookupTWhMvWhMvOrdRefId = if (savedInstanceState?.get(
                SS_LOOKUP_T_WH_MV_WH_MV_ORD_REF_ID
            ) != null
        ) {
            savedInstanceState.getParcelableArrayList(
                SS_LOOKUP_T_WH_MV_WH_MV_ORD_REF_ID
            )
        } else {
            arrayListOf()
        } ?: arrayListOf()
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(oOutState: Bundle) {
        super.onSaveInstanceState(oOutState)
        // Stores the rows under the same key that onRestoreInstanceState reads.
        oOutState.putParcelableArrayList(
            SS_LOOKUP_T_WH_MV_WH_MV_ORD_REF_ID,
            mLookupTWhMvWhMvOrdRefId
        )
    }

    /**
     * The public keys name the result extras a caller reads. The private keys serve the launch
     * intent, the API tag and saved state.
     */
    companion object {
        const val EXT_ORD_REF_ID_MODEL = "EXT_ORD_REF_ID_MODEL"
        const val EXT_TRACK_REF_NO = "EXT_TRACK_REF_NO"
        const val EXT_TRACK_REF_ID = "EXT_TRACK_REF_ID"

        private const val TAG_API_T_WH_MV_WH_MV_ORD_REF_ID_LOOKUP =
            "TAG_API_T_WH_MV_WH_MV_ORD_REF_ID_LOOKUP"
        private const val EXT_CMD_GRP_1 = "EXT_CMD_GRP_1"
        private const val EXT_T_WH_MV = "EXT_T_WH_MV"
        private const val EXT_BARCODE = "EXT_BARCODE"
        private const val EXT_OBJ_ID = "EXT_OBJ_ID"
        private const val SS_LOOKUP_T_WH_MV_WH_MV_ORD_REF_ID =
            "SS_LOOKUP_T_WH_MV_WH_MV_ORD_REF_ID"

        /**
         * Builds the launch intent. Every argument is optional, and each one ends up under the key
         * its getter reads.
         */
        fun newInstance(
            context: Context,
            cmdGrp1Model: CmdGrp1Model.Response? = null,
            tWhMv: LookupTWhMvWhMvOrdRefIdModel.Request? = null,
            trackRefId: Int? = null,
            barcode: String? = null,
            objId: Int? = null
        ): Intent {
            return Intent().apply {
                setClass(context, TWhMvWhMvOrdRefIdLookupActivity::class.java)
                putExtra(EXT_TRACK_REF_ID, trackRefId)
                putExtra(EXT_CMD_GRP_1, cmdGrp1Model)
                putExtra(EXT_T_WH_MV, tWhMv)
                putExtra(EXT_BARCODE, barcode)
                putInt(EXT_OBJ_ID, objId)
            }
        }
    }

}
