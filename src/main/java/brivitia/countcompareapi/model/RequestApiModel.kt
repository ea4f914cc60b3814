/*
 * Builds the request objects for the count-compare API calls: listing, command-group,
 * count-reference lookup, command submission and all-count lookup. Several builders copy a
 * CmdGrp3Dao.Response into another request type by serialising it to JSON with gsonCreate and
 * parsing it back, and fall back to an empty request when parsing throws or yields null.
 * getListingRequest changes the Paging it is given, so page-size state carries over between calls.
 * One instance is shared through newInstance until clearModel drops it.
 */
package brivitia.countcompareapi.model

import brivitia.authenticationapi.BaseRequestApi
import brivitia.common.api.BaseRequestFilter
import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.app.XApp
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.utility.gsonCreate
import brivitia.countcompareapi.dao.CmdGrp3Dao
import brivitia.countcompareapi.dao.CommandDao
import brivitia.countcompareapi.dao.ListingCfmTypDao
import brivitia.countcompareapi.dao.ListingDao
import brivitia.countcompareapi.dao.LookupTCountCountRefIdDao
import brivitia.countcompareapi.dao.X12101VLookupAllCountDao

class RequestApiModel : BaseRequestApi() {

    @get:JvmName("TAG_STATUSValue") val TAG_STATUS = "TAG_STATUS"
    private val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
    private val TAG_DATE_RANGE = "TAG_DATE_RANGE"

    @get:JvmName("TAG_API_LISTINGValue") val TAG_API_LISTING = "TAG_API_LISTING"
    @get:JvmName("TAG_API_LOOK_UP_DOCUMENTValue") val TAG_API_LOOK_UP_DOCUMENT = "TAG_API_LOOK_UP_DOCUMENT"
    @get:JvmName("TAG_API_LOOK_UP_ALL_DOCUMENTValue") val TAG_API_LOOK_UP_ALL_DOCUMENT = "TAG_API_LOOK_UP_ALL_DOCUMENT"
    @get:JvmName("TAG_API_PRINT_BOTTOM_SHEETValue") val TAG_API_PRINT_BOTTOM_SHEET = "TAG_API_PRINT_BOTTOM_SHEET"

    fun getTAG_API_LISTING() = TAG_API_LISTING

    fun getTAG_API_LOOK_UP_ALL_DOCUMENT() = TAG_API_LOOK_UP_ALL_DOCUMENT

    fun getTAG_API_LOOK_UP_DOCUMENT() = TAG_API_LOOK_UP_DOCUMENT

    fun getTAG_API_PRINT_BOTTOM_SHEET() = TAG_API_PRINT_BOTTOM_SHEET

    fun getTAG_DATE_RANGE() = TAG_DATE_RANGE

    fun getTAG_PERIOD_TYPE() = TAG_PERIOD_TYPE

    fun getTAG_STATUS() = TAG_STATUS

    /**
     * The paging and search values are written through safe calls, so they are dropped if the new
     * request has no filter.
     */
    fun getlookupListingCfmTypRequest(from: Int, to: Int, search: String): ListingCfmTypDao.Request {
        val request = ListingCfmTypDao.Request()
        request.filter?.pagingFrom = from
        request.filter?.pagingTo = to
        request.filter?.search = search
        return request
    }

    fun getCmdGrpRequest(cmdGrp3: CmdGrp3Dao.Response? = null, status: String? = null): CmdGrp3Dao.Request {
        val request = CmdGrp3Dao.Request()
        request.viewMode = getViewMode(status)
        request.controlSessionRequest = cmdGrp3?.controlSessionRequest
        return request
    }

    /**
     * The JSON round trip copies every field whose name matches in both types; a null cmdGrp3
     * serialises to "null", which parses back to null and so falls through to a fresh Request.
     */
    fun getLookupTCountCountRefIdModelRequest(barcode: String? = null, cmdGrp3: CmdGrp3Dao.Response? = null): LookupTCountCountRefIdDao.Request {
        val cmdGrp3Json = gsonCreate().toJson(cmdGrp3)
        val request = try {
            gsonCreate().fromJson(cmdGrp3Json, LookupTCountCountRefIdDao.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: LookupTCountCountRefIdDao.Request()
        request.filter?.barcode = barcode
        // Clears the reference id and type copied from cmdGrp3, so they are not sent with the
        // barcode lookup.
        request.tCount?.countRefId = null
        request.tCount?.countRefTypIdx = null

        return request
    }

    fun getCommandRequest(cmdGrp3: CmdGrp3Dao.Response? = null, lookupTCountCountRefIdModel: LookupTCountCountRefIdDao.Response?, mTCountDet: ArrayList<CmdGrp3Dao.Response.TCount.TCountDet?>? = null, tCountDetDelete: ArrayList<CommandDao.Request.TCountDetDelete>? = null, status: String ): CommandDao.Request {
        val cmdGrp3Json = gsonCreate().toJson(cmdGrp3)
        val request =  try {
            gsonCreate().fromJson(cmdGrp3Json, CommandDao.Request::class.java)
        } catch (e: Exception) {
            null
        } ?: CommandDao.Request()
        // Empties tCount before the converted entry is added, so the request ends up holding at
        // most one tCount.
        if (request.tCount.isNullOrEmpty()) {
            request.tCount = ArrayList()
        } else
            request.tCount?.clear()

        // If the conversion fails, nothing is added and the firstOrNull assignments below have no
        // effect.
        (
            try {
                // Converts cmdGrp3.tCount into the command's TCount type by the same JSON round
                // trip; a null tCount parses to null, and then nothing is added.
                gsonCreate().fromJson(
                    gsonCreate().toJson(
                        cmdGrp3?.tCount
                    )
                    ,CommandDao.Request.TCount::class.java)
            } catch (e: Exception) {
                null
            })?.let { request.tCount?.add(it) }

        // Each of these writes goes to the single first entry, and together they stamp the status,
        // the device's MAC address and the looked-up reference onto it.
        request.tCount?.firstOrNull()?.cfmTyp = status
        request.tCount?.firstOrNull()?.handheldName  = XApp.instance?.userInfo?.macAddress
        request.tCount?.firstOrNull()?.countRefId = lookupTCountCountRefIdModel?.countRefId
        request.tCount?.firstOrNull()?.countRefTypIdx = lookupTCountCountRefIdModel?.countRefTypIdx

        // Details are rebuilt only from mTCountDet, and none are kept from the copied tCount.
        if (request.tCount?.firstOrNull()?.tCountDet.isNullOrEmpty()) {
            request.tCount?.firstOrNull()?.tCountDet = ArrayList()
        } else
            request.tCount?.firstOrNull()?.tCountDet?.clear()

        mTCountDet?.forEach {
            val newItem = CommandDao.Request.TCount.TCountDet()
            newItem.barcodeTypIdx = it?.barcodeTypIdx
            newItem.fromLocationBarcode = it?.fromLocationBarcode
            newItem.palletBarcode = it?.palletBarcode
            newItem.itemBarcode = it?.itemBarcode

            // Detail with the highest count item number so far
            val lastItem =
                request.tCount?.firstOrNull()?.tCountDet?.maxByOrNull { det -> det?.countItem ?: 0 }

            // Numbers each new detail one above the highest countItem so far, counting a null as
            // 0: with an empty list the first gets 1, then 2, 3 and so on; itemNo holds the same
            // number as a Double.
            newItem.itemNo = ((lastItem?.countItem ?: 0) + 1).toDouble()
            newItem.countItem = ((lastItem?.countItem ?: 0) + 1)
            newItem.countId = it?.countId
            newItem.itemQty = it?.itemQty
            newItem.xsysId = it?.xsysId
            request.tCount?.firstOrNull()?.tCountDet?.add(
                newItem
            )
        }
        request.tCountDetDelete = tCountDetDelete

        return request
    }

    fun getListingRequest(filter: FilterModel?, paging: Paging?, msg: String?, isScrollLoad: Boolean?, isError: Boolean?): ListingDao.Request {
        val request = ListingDao.Request()
        request.listingFilter = ListingDao.Request.ListingFilter()
        val statusList = mutableListOf<String>()
        var fromDate: String? = null
        var toDate: String? = null
        // A period-type or date-range item supplies fromDate from its first value and toDate from
        // its second; if several such items appear, the last one wins.
        filter?.items?.forEach {
            when (it.tag) {
                TAG_PERIOD_TYPE,
                TAG_DATE_RANGE -> {
                    fromDate = it.values?.firstOrNull()
                    toDate = it.values?.getOrNull(1)
                }
                TAG_STATUS -> statusList.add(it.values?.firstOrNull().toString())
            }
        }

        request.listingFilter?.fromCountDate = fromDate
        request.listingFilter?.toCountDate = toDate
        request.listingFilter?.cfmTyp = statusList

        // A non-null isScrollLoad replaces the stored flag before it is tested.
        if (isScrollLoad != null)
            paging?.isScrollLoad = isScrollLoad

        // On a scroll load with isError exactly false and more pages left, the window grows by 20,
        // for example from 20 to 40. A non-scroll load keeps the size but clears isLastPage.
        if (paging?.isScrollLoad == true) {
            if ( isError == false && paging.isLastPage.not() )
                paging.currentPageSize += 20
        } else
            paging?.isLastPage = false

        request.filter?.search = msg
        // pagingTo takes the possibly enlarged page size, so each scroll asks for all rows up to
        // the new end.
        request.filter?.pagingTo = paging?.currentPageSize

        return request
    }

    fun getX12101VLookupAllCountModelRequest(lookupTCountCountRefIdModel: LookupTCountCountRefIdDao.Response?): X12101VLookupAllCountDao.Request {
        val countRefId = arrayListOf<Int>()
        // A missing response or reference id is sent as -1, inside a one-element list.
        countRefId.add(lookupTCountCountRefIdModel?.countRefId ?: -1)

        val request = X12101VLookupAllCountDao.Request()
        request.vLookupAllCountRequest = X12101VLookupAllCountDao.Request.VLookupAllCountRequest()
        request.vLookupAllCountRequest?.trackRefId = countRefId
        request.vLookupAllCountRequest?.trackOrdRefTypIdx = lookupTCountCountRefIdModel?.countRefTypIdx ?: -1

        return request
    }

    /**
     * Only drops the shared reference; the next newInstance builds a new model, while callers
     * still holding the old one keep using it.
     */
    fun clearModel() {
        model = null
    }

    companion object {
        private var model: RequestApiModel? = null
        /**
         * Creates the shared instance on first call and returns the same one afterwards.
         */
        fun newInstance(): RequestApiModel {
            if (model == null) {
                model = RequestApiModel()
            }
            return model as RequestApiModel
        }
    }
}
