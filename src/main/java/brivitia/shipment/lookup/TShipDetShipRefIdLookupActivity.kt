/*
 * Shows a pageable lookup list of shipment reference numbers and hands the tapped row back to the
 * caller as a Parcelable result. onPost builds the request from the shipment singleton's command
 * group and fills in either a barcode from the launch intent or the search text. On scroll loads
 * it grows the page size by 20, and on success it replaces the list and refreshes the adapter. The
 * same list field feeds the adapter, the empty-view check and the saved state, and
 * onRestoreInstanceState puts it back before the base class restores its own state.
 */
package brivitia.shipment.lookup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.lookup.BaseLookupActivity
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.shipment.R
import brivitia.shipment.datalayer.ShipmentSingleton
import brivitia.shipment.lookup.adapter.TShipDetShipRefIdLookupAdapter
import brivitia.shipmentapi.ShipmentApi
import brivitia.shipmentapi.lookup.LookupTShipDetShipRefIdModel

/**
 * Bundle key under which the result list is saved and restored.
 */
private const val SS_LOOKUP_T_SHIP_DET_SHIP_REF_ID = "SS_LOOKUP_T_SHIP_DET_SHIP_REF_ID"

private const val TAG_API_LOOKUP_T_SHIP_DET_SHIP_REF_ID = "TAG_API_LOOKUP_T_SHIP_DET_SHIP_REF_ID"

class TShipDetShipRefIdLookupActivity : BaseLookupActivity() {
    /**
     * Backing list of results: it is swapped out on restore, and it is cleared and refilled on
     * each successful response.
     */
    private var mTShipDetShipRefId = ArrayList<LookupTShipDetShipRefIdModel.Response>()

    //region Override base method

    override val toolbarTitle: String
        get() {
        return getString(R.string.reference_document_no)
    }

    override val adapter: RecyclerView.Adapter<*>
        get() {
        // Each read of this property builds a new adapter around the current list.
        return TShipDetShipRefIdLookupAdapter(mTShipDetShipRefId).apply {
            // Tapping a row returns it under EXT_DOCUMENT_DATA with RESULT_OK and closes the
            // lookup.
            setOnItemClickListener { view, obj ->
                setResult(Activity.RESULT_OK, Intent().putExtra(EXT_DOCUMENT_DATA, obj as Parcelable))

                finish()

                return@setOnItemClickListener
            }
        }
    }

    override val tagApi: String
        get() {
        return TAG_API_LOOKUP_T_SHIP_DET_SHIP_REF_ID
    }

    override fun initial() {
        super.initial()

        onPost()
    }

    override fun notifyAdapter(adapter: RecyclerView.Adapter<*>) {
        (adapter as? TShipDetShipRefIdLookupAdapter)?.setData(mTShipDetShipRefId)

    }

    override fun onPost(isScrollLoad: Boolean?, isError: Boolean?) {
        // Build the request from the current shipment command group; fall back to an empty request
        val cmdGrpJson = gsonCreate().toJson(ShipmentSingleton.getInstance()
            ?.currentData?.cmdGrp)
        // The command group is round-tripped through JSON so that its matching fields land on a
        // lookup request; if parsing throws or yields null, a default Request is used.
        val trackRefNoFilter = try {
            gsonCreate().fromJson(cmdGrpJson, LookupTShipDetShipRefIdModel.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTShipDetShipRefIdModel.Request()

        // With a document number from the intent, the lookup goes by barcode with a fixed page of
        // 50; otherwise it uses the free-text search and the current paging size.
        if(!getSearchDocumentNo().isNullOrEmpty()){
            trackRefNoFilter.filter?.barcode = getSearchDocumentNo()
            trackRefNoFilter.filter?.pagingTo = 50
        } else{
            trackRefNoFilter.filter?.search = searchText
            trackRefNoFilter.filter?.pagingTo = paging.getCurrentPageSize()
        }

        // Barcode is assigned from the intent in both branches, so for text search it carries the
        // intent's null or empty value.
        trackRefNoFilter.filter?.barcode = getSearchDocumentNo()

        // setting paging
        isScrollLoad?.let { paging.setScrollLoad(it) }
        if(paging.isScrollLoad()){

            // Only a scroll load after a successful response, not yet at the last page, widens the
            // window: for example, 20 grows to 40.
            if(isError == false){
                if(!paging.isLastPage()){
                    paging.setCurrentPageSize(paging.getCurrentPageSize() + 20)
                    // pagingTo follows the new size only for text search, so a barcode lookup
                    // keeps requesting 50.
                    if (getSearchDocumentNo().isNullOrEmpty()) {
                        trackRefNoFilter.filter?.pagingTo = paging.getCurrentPageSize()
                    }
                }
            }
        } else {
            // A fresh load clears the last-page flag and shows the refresh indicator.
            paging.setLastPage(false)
            setSwipeRefresh(true)
        }

        ShipmentApi()
            .lookupTShipDetShipRefId(this, trackRefNoFilter, object : ApiAlertActivityListener<Array<LookupTShipDetShipRefIdModel.Response>>(this, tagApi){
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTShipDetShipRefIdModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    // Each request asks for everything up to pagingTo, so the list is replaced
                    // rather than appended.
                    mTShipDetShipRefId.clear()

                    data?.toCollection(mTShipDetShipRefId)

                    // Fewer rows than the page size means the end is reached: for example, asking
                    // for 40 and getting 33 marks the last page.
                    paging.setLastPage(paging.getCurrentPageSize() > mTShipDetShipRefId.size)
                    paging.setScrollLoad(false)

                    setOrNotifyAdapter()
                }
            })
    }

    override fun showHideViewEmpty(): Boolean {
        // The empty view is shown exactly when no rows are held.
        return mTShipDetShipRefId.isEmpty()
    }
    //endregion

    companion object {
        private const val EXT_DOCUMENT_NO = "EXT_DOCUMENT_NO"
        const val EXT_DOCUMENT_DATA = "EXT_DOCUMENT_DATA"

        /**
         * A null documentNo makes the lookup use text search instead of a barcode.
         */
        fun newInstance(
            context: Context, documentNo: String? = null
        ): Intent {
            val intent = Intent()

            intent.setClass(context, TShipDetShipRefIdLookupActivity::class.java)
            intent.putExtra(EXT_DOCUMENT_NO, documentNo)

            return intent
        }
    }

    private fun getSearchDocumentNo(): String?{
        return intent?.getStringExtra(EXT_DOCUMENT_NO)
    }

    //region Override State Attribute Life Cycle

    /**
     * Restores the lookup data, then goes to the super class (at the end of the function)
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // restore the data variables
        if (savedInstanceState != null) {
            // The list is read only when the key is present; otherwise execution falls through to
            // a fresh empty list.
            val data = savedInstanceState[SS_LOOKUP_T_SHIP_DET_SHIP_REF_ID]?.let {
                savedInstanceState.getParcelableArrayList<LookupTShipDetShipRefIdModel.Response>(SS_LOOKUP_T_SHIP_DET_SHIP_REF_ID)
            }
            if (data != null) {
                mTShipDetShipRefId = data
                super.onRestoreInstanceState(savedInstanceState)
                return
            }
        }

        // With no saved list, the lookup starts empty.
        mTShipDetShipRefId = ArrayList()

        super.onRestoreInstanceState(savedInstanceState)
    }

    /**
     * Goes to the super class, then saves the lookup data
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Save the user's current activity state (eg. list of data)
        outState.putParcelableArrayList(SS_LOOKUP_T_SHIP_DET_SHIP_REF_ID, mTShipDetShipRefId)
    }
    //endregion
}
