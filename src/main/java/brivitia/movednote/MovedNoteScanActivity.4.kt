package brivitia.movednote

import brivitia.common.activity.BaseActivity
import brivitia.common.api.dialog.ApiDialog
import brivitia.common.dialog.AlertDialog2
import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.MovedNoteApi
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvRequest
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel

// The lookup requests build a query from the current page and the scanned data, then send it
// through the API. Models are copied field by field through a JSON round trip; a model that
// cannot be read back falls back to an empty one.
class MovedNoteScanActivity : BaseActivity(), ApiDialog.OnApiAlertListener, AlertDialog2.Listener.OnButtonClick, AlertIntervalDialog.Listener.OnDialogDismiss {

    private var mBarcode: String? = null
    var mData: Data? = Data()

    /**
     * Looks up the product for mBarcode, using the page's first tWhMv row and first tWhMvProd row
     * together with the scanned locations and pallet. The result goes to onNext.
     */
    private fun lookupTWhMvProdProdId(onNext: (T: LookupTWhMvProdProdIdModel.Response?) -> Unit) {
        val mPage = getPage()
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        // Copies fields of cmdGrp1 by JSON name into the request. A null cmdGrp1 or a parse
        // failure gives a default Request.
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvProdProdIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvProdProdIdModel.Request()
        // Only the first row is used. With no rows, Gson writes "null", reads it back as null, and
        // the empty TWhMv fallback applies.
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mTWhMvProdJson = gsonCreate().toJson(mPage?.cmdGrp3?.tWhMvProd?.firstOrNull())
        val mLookupTWhMvProd = try {
            gsonCreate().fromJson(
                mTWhMvProdJson,
                LookupTWhMvRequest.TWhMvProd::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMvProd()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        mLookupRequest.tWhMvProd = mLookupTWhMvProd
        // Scanned values take precedence over the page row. A null field in mData, or a null
        // mData, clears the page value.
        mLookupRequest.tWhMvProd?.fromLocationId = mData?.fromLocationId
        mLookupRequest.tWhMvProd?.toLocationId = mData?.toLocationId
        mLookupRequest.tWhMvProd?.palletId = mData?.palletId
        // The lot section is always sent empty here.
        mLookupRequest.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        // These assignments replace any same-named sections copied from cmdGrp1. If the round trip
        // above failed, mTemp is null and all four become null rather than empty objects.
        mRequest.tWhMv = mTemp?.tWhMv
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        // When the request has no filter, paging and barcode are silently not sent.
        val mFilter = mRequest.filter
        // Paging window 0 to 1. The response is a single object rather than a list.
        mFilter?.pagingFrom = 0
        mFilter?.pagingTo = 1
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvProdProdId(
                this,
                mRequest,
                LookupTWhMvProdProdIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_PROD_PROD_ID"
                )
            )
    }

    /**
     * Same request as the product lookup, except that the destination location is left for the
     * server to resolve.
     */
    private fun lookupTWhMvProdToLocationId(onNext: (T: LookupTWhMvProdToLocationIdModel.Response?) -> Unit) {
        val mPage = getPage()
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvProdToLocationIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvProdToLocationIdModel.Request()
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mTWhMvProdJson = gsonCreate().toJson(mPage?.cmdGrp3?.tWhMvProd?.firstOrNull())
        val mLookupTWhMvProd = try {
            gsonCreate().fromJson(
                mTWhMvProdJson,
                LookupTWhMvRequest.TWhMvProd::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMvProd()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        mLookupRequest.tWhMvProd = mLookupTWhMvProd
        mLookupRequest.tWhMvProd?.fromLocationId = mData?.fromLocationId
        mLookupRequest.tWhMvProd?.toLocationId = mData?.toLocationId
        mLookupRequest.tWhMvProd?.palletId = mData?.palletId
        mLookupRequest.tWhMvProdLot = LookupTWhMvRequest.TWhMvProdLot()
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        mRequest.tWhMv = mTemp?.tWhMv
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        // This lookup resolves the destination location, so the toLocationId copied from mData is
        // cleared again before sending, unlike in the product lookup.
        mRequest.tWhMvProd?.toLocationId = null
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        val mFilter = mRequest.filter
        mFilter?.pagingFrom = 0
        mFilter?.pagingTo = 1
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvProdToLocationId(
                this,
                mRequest,
                LookupTWhMvProdToLocationIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_TO_LOCATION_ID"
                )
            )
    }

    /**
     * Builds the request from the page's first tWhMv row only, so the product, pallet and lot
     * sections come from whatever the round trip yields.
     */
    private fun lookupTWhMvToWhId(onNext: (T: LookupTWhMvToWhIdModel.Response?) -> Unit) {
        val mPage = getPage()
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvToWhIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvToWhIdModel.Request()
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        mRequest.tWhMv = mTemp?.tWhMv
        // The destination warehouse is what this lookup returns, so toWhId is sent empty whatever
        // the page row held.
        mRequest.tWhMv?.toWhId = null
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        val mFilter = mRequest.filter
        mFilter?.pagingFrom = 0
        mFilter?.pagingTo = 1
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvToWhId(
                this,
                mRequest,
                LookupTWhMvToWhIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_TO_WH_ID"
                )
            )
    }

    /**
     * Like lookupTWhMvToWhId, but the order reference is looked up and all matches are returned.
     */
    private fun lookupTWhMvWhMvOrdRefId(onNext: (T: Array<LookupTWhMvWhMvOrdRefIdModel.Response>?) -> Unit) {
        val mPage = getPage()
        val mCmdGrp1Json = gsonCreate().toJson(mPage?.cmdGrp1)
        val mRequest = try {
            gsonCreate().fromJson(
                mCmdGrp1Json,
                LookupTWhMvWhMvOrdRefIdModel.Request::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvWhMvOrdRefIdModel.Request()
        val mTWhMvJson = gsonCreate().toJson(mPage?.cmdGrp3Retrieve?.tWhMv?.firstOrNull())
        val mLookupTWhMv = try {
            gsonCreate().fromJson(
                mTWhMvJson,
                LookupTWhMvRequest.TWhMv::class.java
            )
        } catch (e: Exception) {
            null
        } ?: LookupTWhMvRequest.TWhMv()
        val mLookupRequest = LookupTWhMvRequest()
        mLookupRequest.tWhMv = mLookupTWhMv
        val mLookupRequestJson = gsonCreate().toJson(mLookupRequest)
        val mTemp = try {
            gsonCreate().fromJson(
                mLookupRequestJson,
                LookupTWhMvRequest::class.java
            )
        } catch (e: Exception) {
            null
        }
        mRequest.tWhMv = mTemp?.tWhMv
        // Both order reference fields are cleared together so neither the id nor its type index
        // from the page narrows the lookup.
        mRequest.tWhMv?.whMvOrdRefId = null
        mRequest.tWhMv?.whMvOrdRefTypIdx = null
        mRequest.tWhMvPallet = mTemp?.tWhMvPallet
        mRequest.tWhMvProd = mTemp?.tWhMvProd
        mRequest.tWhMvProdLot = mTemp?.tWhMvProdLot
        // No paging window is set here because this lookup returns an array of candidates.
        val mFilter = mRequest.filter
        mFilter?.barcode = mBarcode
        MovedNoteApi()
            .lookupTWhMvWhMvOrdRefId(
                this,
                mRequest,
                LookupTWhMvWhMvOrdRefIdHandler(
                    this,
                    onNext,
                    this,
                    "TAG_API_LOOKUP_T_WH_MV_ORD_REF_ID"
                )
            )
    }

}
