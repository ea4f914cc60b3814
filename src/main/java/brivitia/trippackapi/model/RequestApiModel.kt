/*
 * Builds the trip pack request objects from data the caller already holds: a loaded CmdGrp3
 * response, listing filters with paging, a barcode, a trip plan number, or a range and search
 * text. Copies between response and request types go through Gson, serialising one object and
 * parsing the JSON as the other, so fields carry over only where JSON names match. A failed or
 * null parse falls back to a new empty request or a null part. Listing requests also change the
 * caller's Paging object in place.
 */
package brivitia.trippackapi.model

import brivitia.authenticationapi.BaseRequestApi
import brivitia.common.api.BaseRequestFilter
import brivitia.common.model.BaseCmdGrp1
import brivitia.common.model.ControlSessionModel
import com.google.gson.reflect.TypeToken
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.utility.gsonCreate
import brivitia.trippackapi.dao.CmdGrp3Dao
import brivitia.trippackapi.dao.CommandDao
import brivitia.trippackapi.dao.ListingCfmTypDao
import brivitia.trippackapi.dao.ListingDao
import brivitia.trippackapi.dao.LookupTTripPackPackTypPackTypIdDao
import brivitia.trippackapi.dao.X496101VLookupOnhandAllTripPackDao

class RequestApiModel : BaseRequestApi() {

    /**
     * newInstance creates the shared instance on first call and returns it afterwards; after
     * clearModel the next call builds a fresh one.
     */
    companion object {
        private var model: RequestApiModel? = null
        fun newInstance(): RequestApiModel {
            if (model == null) model = RequestApiModel()
            return model!!
        }
    }

    val TAG_API_LISTING = "TAG_API_LISTING"
    val TAG_API_PRINT_BOTTOM_SHEET = "TAG_API_PRINT_BOTTOM_SHEET"
    /**
     * getListingRequest matches these tags against each filter item's tag to find the date range
     * and status values.
     */
    val TAG_STATUS = "TAG_STATUS"
    val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
    val TAG_DATE_RANGE = "TAG_DATE_RANGE"

    fun clearModel() {
        model = null
    }

    fun getCmdGrp3Request(cmdGrp3: CmdGrp3Dao.Response? = null, status: String? = null): CmdGrp3Dao.Request {
        // Gson writes a null response as JSON null, which parses back to null, so a missing
        // response also ends in the empty Request below.
        var json = gsonCreate().toJson(cmdGrp3)
        var requestObj = try {
            gsonCreate().fromJson(json, CmdGrp3Dao.Request::class.java)
        } catch (e: Exception) {
            null
        }
        if (requestObj == null) {
            requestObj = CmdGrp3Dao.Request()
        }
        // These two are set after the copy, so they replace whatever the round trip produced.
        requestObj.viewMode = getViewMode(status)
        requestObj.controlSessionRequest = cmdGrp3?.controlSessionRequest
        return requestObj
    }

    fun getCommandRequest(
        cmdGrp3: CmdGrp3Dao.Response? = null,
        tTripPackPackTypDelete: ArrayList<CommandDao.Request.TTripPackPackTypDelete?>?,
        tTripPackPackTypDetDelete: ArrayList<CommandDao.Request.TTripPackPackTypDetDelete?>?,
        tTripPackByTripDelete: ArrayList<CommandDao.Request.TTripPackByTripDelete?>?,
        cfmTyp: String?
    ): CommandDao.Request {
        // Each part is copied into the request type through a JSON round trip
        var json = gsonCreate().toJson(cmdGrp3)
        var requestObj = try {
            gsonCreate().fromJson(json, CommandDao.Request::class.java)
        } catch (e: Exception) {
            null
        }
        if (requestObj == null) {
            requestObj = CommandDao.Request()
        }

        // The TypeToken makes Gson build ControlSessionModel items rather than untyped maps; a
        // failure here leaves only this part null.
        json = gsonCreate().toJson(cmdGrp3?.controlSessionRequest)
        requestObj.controlSessionRequest = try {
            gsonCreate().fromJson<ArrayList<ControlSessionModel>>(json, object : TypeToken<ArrayList<ControlSessionModel>>() {}.type)
        } catch (e: Exception) {
            null
        }

        json = gsonCreate().toJson(cmdGrp3?.xMDepObj)
        requestObj.xMDepObj = try {
            gsonCreate().fromJson(json, BaseCmdGrp1.XMDepObj::class.java)
        } catch (e: Exception) {
            null
        }

        json = gsonCreate().toJson(cmdGrp3?.xMDepVar)
        requestObj.xMDepVar = try {
            gsonCreate().fromJson(json, BaseCmdGrp1.XMDepVar::class.java)
        } catch (e: Exception) {
            null
        }

        json = gsonCreate().toJson(cmdGrp3?.xMLevelObj)
        requestObj.xMLevelObj = try {
            gsonCreate().fromJson(json, BaseCmdGrp1.XMLevelObj::class.java)
        } catch (e: Exception) {
            null
        }

        json = gsonCreate().toJson(cmdGrp3?.xMSysVar)
        requestObj.xMSysVar = try {
            gsonCreate().fromJson(json, BaseCmdGrp1.XMSysVar::class.java)
        } catch (e: Exception) {
            null
        }

        json = gsonCreate().toJson(cmdGrp3?.xMVar)
        requestObj.xMVar = try {
            gsonCreate().fromJson(json, BaseCmdGrp1.XMVar::class.java)
        } catch (e: Exception) {
            null
        }

        json = gsonCreate().toJson(cmdGrp3?.tTripPack)
        var tTripPack = try {
            gsonCreate().fromJson(json, CommandDao.Request.TTripPack::class.java)
        } catch (e: Exception) {
            null
        }
        // cfmTyp is set only when conversion produced an object; the list still gets one entry,
        // which is null if tTripPack was missing.
        tTripPack?.cfmTyp = cfmTyp
        requestObj.tTripPack = arrayListOf()
        requestObj.tTripPack?.add(tTripPack)

        requestObj.tTripPackPackTypDelete = tTripPackPackTypDelete
        requestObj.tTripPackPackTypDetDelete = tTripPackPackTypDetDelete
        requestObj.tTripPackByTripDelete = tTripPackByTripDelete

        return requestObj
    }

    fun getListingRequest(
        filter: FilterModel?,
        paging: Paging?,
        msg: String?,
        isScrollLoad: Boolean?,
        isError: Boolean?
    ): ListingDao.Request {
        val requestObj = ListingDao.Request()
        requestObj.listingFilter = ListingDao.Request.ListingFilter()
        var fromDate: String? = null
        var toDate: String? = null
        val status: ArrayList<String> = arrayListOf()
        // Each date item overwrites fromDate and toDate, so the last one wins; each status item
        // adds its first value.
        filter?.items?.forEach {
            when (it.tag) {
                TAG_PERIOD_TYPE, TAG_DATE_RANGE -> {
                    // A values list with one entry leaves toDate null.
                    fromDate = it.values?.firstOrNull()
                    toDate = it.values?.getOrNull(1)
                }
                TAG_STATUS -> {
                    status.add(it.values?.firstOrNull().toString())
                }
            }
        }
        requestObj.listingFilter?.fromTripPackDate = fromDate
        requestObj.listingFilter?.toTripPackDate = toDate
        requestObj.listingFilter?.cfmTyp = status
        // A null isScrollLoad keeps the flag already on paging.
        if (isScrollLoad != null) paging?.isScrollLoad = isScrollLoad
        if (paging != null && paging.isScrollLoad) {
            // Only a successful scroll load before the last page widens the window:
            // currentPageSize 20 becomes 40 and pagingTo is sent as 40. After an error the same
            // size is requested again.
            if (isError == false && paging.isLastPage.not()) {
                paging.currentPageSize += 20
            }
        } else {
            // A non-scroll load keeps the page size and clears isLastPage so later scroll loads
            // can grow it again.
            paging?.isLastPage = false
        }
        // The ?. skips both assignments when the base request leaves filter null; pagingTo is null
        // when paging is null.
        requestObj.filter?.search = msg
        requestObj.filter?.pagingTo = paging?.currentPageSize
        return requestObj
    }

    fun getLookupTTripPackPackTypPackTypIdRequest(
        barcode: String?
    ): LookupTTripPackPackTypPackTypIdDao.Request {
        val requestObj = LookupTTripPackPackTypPackTypIdDao.Request()
        requestObj.filter = BaseRequestFilter.Filter()
        requestObj.filter?.barcode = barcode
        return requestObj
    }

    fun getX496101VLookupOnhandAllTripPackRequest(
        cmdGrp3: CmdGrp3Dao.Response?,
        tripPlanNo: String?
    ): X496101VLookupOnhandAllTripPackDao.Request {
        val requestObj = X496101VLookupOnhandAllTripPackDao.Request()
        requestObj.vLookupOnhandAllTripPackRequest =
            X496101VLookupOnhandAllTripPackDao.Request.VLookupOnhandAllTripPackRequest()
        // isuDepId stays null when cmdGrp3 or its tTripPack is null.
        requestObj.vLookupOnhandAllTripPackRequest?.isuDepId = cmdGrp3?.tTripPack?.isuDepId
        requestObj.vLookupOnhandAllTripPackRequest?.tripPlanNo = tripPlanNo
        return requestObj
    }

    fun getlookupListingCfmTypRequest(
        from: Int,
        to: Int,
        search: String
    ): ListingCfmTypDao.Request {
        val requestObj = ListingCfmTypDao.Request()
        // If the base request leaves filter null, the range and search are dropped without error.
        requestObj.filter?.pagingFrom = from
        requestObj.filter?.pagingTo = to
        requestObj.filter?.search = search
        return requestObj
    }

}
