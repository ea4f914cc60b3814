/*
 * Builds the request payloads for the transfer product count API from earlier responses, lookup
 * selections, filters and paging state. Most builders copy a response into a request type by
 * serializing it with gsonCreate and parsing the JSON back as the target class. A parse that
 * throws falls back to a default object or to null, and the fields the user picked are then
 * written over the copy. getListingRequest and getLookupRequest also change the Paging object they
 * receive, adding 20 to its page size on a scroll load, so that state carries over between calls
 * that share one Paging. Callers get the model through newInstance, which caches one instance in
 * the companion until clearModel drops it.
 */
package brivitia.transferproductcountapi.model

import brivitia.authenticationapi.BaseRequestApi
import com.google.gson.reflect.TypeToken
import brivitia.common.model.BaseCmdGrp1
import brivitia.common.model.ControlSessionModel
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.utility.gsonCreate
import brivitia.transferproductcountapi.dao.CmdGrp3Dao
import brivitia.transferproductcountapi.dao.CommandDao
import brivitia.transferproductcountapi.dao.FromWhIdDao
import brivitia.transferproductcountapi.dao.ListingCfmTypDao
import brivitia.transferproductcountapi.dao.ListingDao
import brivitia.transferproductcountapi.dao.ToDepIdDao
import brivitia.transferproductcountapi.dao.ToWhIdDao

class RequestApiModel : BaseRequestApi() {

    /**
     * Dropping the cached instance makes the next newInstance call build a new RequestApiModel.
     */
    fun clearModel() {
        model = null
    }


    /**
     * getListingRequest compares these against FilterModel item tags, and it reads only the
     * status, period type and date range tags.
     */
    val TAG_API_LOOKUP_FROM_WH_ID = "TAG_API_LOOKUP_FROM_WH_ID"
    val TAG_API_LOOKUP_TO_DEP_ID = "TAG_API_LOOKUP_TO_DEP_ID"
    val TAG_API_LOOKUP_TO_WH_ID = "TAG_API_LOOKUP_TO_WH_ID"
    val TAG_API_PROD_ID = "TAG_API_PROD_ID"
    val TAG_API_LISTING = "TAG_API_LISTING"
    val TAG_API_PRINT_BOTTOM_SHEET = "TAG_API_PRINT_BOTTOM_SHEET"
    val TAG_STATUS = "TAG_STATUS"
    val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
    val TAG_DATE_RANGE = "TAG_DATE_RANGE"


    /**
     * Fields whose names match in both types carry over through the JSON round trip. A null
     * response, or a parse that throws, yields a default Request. viewMode comes from status
     * through the inherited getViewMode. The control session list is assigned by reference and is
     * not re-parsed.
     */
    fun getCmdGrp3Request(cmdGrp3: CmdGrp3Dao.Response? = null, status: String? = null): CmdGrp3Dao.Request{

        val j = gsonCreate().toJson(cmdGrp3)
        val parsed = try {gsonCreate().fromJson(j, CmdGrp3Dao.Request::class.java)}catch (e: Exception){ null }
        val r = parsed ?: CmdGrp3Dao.Request()
        r.viewMode = getViewMode(status)
        r.controlSessionRequest = cmdGrp3?.controlSessionRequest
        return r
    }




    fun getCommandRequest(
            cmdGrp3: CmdGrp3Dao.Response?,
            fromWhId: FromWhIdDao.Response?,
            toDepId: ToDepIdDao.Response?,
            toWhId: ToWhIdDao.Response?,
            prodId: ArrayList<CmdGrp3Dao.Response.TTrnfOrdCountProd?>?,
            tTrnfOrdCountProdDelete: ArrayList<CommandDao.Request.TTrnfOrdCountProdDelete>?,
            cfmTyp: String? = null
    ): CommandDao.Request {
        // The whole response is copied first. Each nested object below is then copied again into
        // its request-side type, and becomes null if that parse throws.
        val j = gsonCreate().toJson(cmdGrp3)
        val parsed = try {gsonCreate().fromJson(j, CommandDao.Request::class.java)}catch (e: Exception){ null }
        val r = parsed ?: CommandDao.Request()

        val c = cmdGrp3?.controlSessionRequest
        val jc = gsonCreate().toJson(c)
        // The TypeToken keeps the element type, so the list holds ControlSessionModel objects and
        // not Gson's generic maps.
        val dc = try {gsonCreate().fromJson<ArrayList<ControlSessionModel>>(jc, object : TypeToken<ArrayList<ControlSessionModel>>() {}.type)}catch (e: Exception){ null }
        r?.controlSessionRequest = dc

        val xmDepObj = cmdGrp3?.xMDepObj
        val jxmDepObj = gsonCreate().toJson(xmDepObj)
        val dxmDepObj = try {gsonCreate().fromJson(jxmDepObj, BaseCmdGrp1.XMDepObj::class.java)}catch (e: Exception){ null }
        r?.xMDepObj = dxmDepObj

        val xmLevelObj = cmdGrp3?.xMLevelObj
        val jxmLevelObj = gsonCreate().toJson(xmLevelObj)
        val dxmLevelObj = try {gsonCreate().fromJson(jxmLevelObj, BaseCmdGrp1.XMLevelObj::class.java)}catch (e: Exception){ null }
        r?.xMLevelObj = dxmLevelObj

        val xmSysVar = cmdGrp3?.xMSysVar
        val jxmSysVar = gsonCreate().toJson(xmSysVar)
        val dxmSysVar = try {gsonCreate().fromJson(jxmSysVar, BaseCmdGrp1.XMSysVar::class.java)}catch (e: Exception){ null }
        r?.xMSysVar = dxmSysVar

        val xmVar = cmdGrp3?.xMVar
        val jxmVar = gsonCreate().toJson(xmVar)
        val dxmVar = try {gsonCreate().fromJson(jxmVar, BaseCmdGrp1.XMVar::class.java)}catch (e: Exception){ null }
        r?.xMVar = dxmVar

        val f = cmdGrp3?.tTrnfOrdCount
        val jf = gsonCreate().toJson(f)
        // If the response has no tTrnfOrdCount, the JSON is "null" and df is null. The id
        // assignments are then skipped, and the list below holds one null entry.
        val df = try {gsonCreate().fromJson(jf, CommandDao.Request.TTrnfOrdCount::class.java)}catch (e: Exception){ null }
        df?.fromWhId = fromWhId?.whId
        df?.toDepId = toDepId?.depId
        df?.toWhId = toWhId?.whId
        // An explicit cfmTyp argument wins; otherwise the response's own value is kept.
        df?.cfmTyp = if(cfmTyp!=null) cfmTyp else cmdGrp3?.tTrnfOrdCount?.cfmTyp
        r?.tTrnfOrdCount = ArrayList()
        r?.tTrnfOrdCount?.add(df)

        // Products attach to the first header entry. When that entry is null, firstOrNull returns
        // null and every product line is dropped.
        r?.tTrnfOrdCount?.firstOrNull()?.tTrnfOrdCountProd = ArrayList()
        prodId?.forEach {
            val j = gsonCreate().toJson(it)
            val d = try {gsonCreate().fromJson(j, CommandDao.Request.TTrnfOrdCount.TTrnfOrdCountProd::class.java)}catch (e: Exception){ null }
            // Each product is converted on its own. A failed parse adds null, so the list length
            // still equals the size of prodId.
            r?.tTrnfOrdCount?.firstOrNull()?.tTrnfOrdCountProd?.add(d ?: null)
        }

        r?.tTrnfOrdCountProdDelete = tTrnfOrdCountProdDelete

        return r
    }

    fun getListingRequest(
            filter: FilterModel? ,
            paging: Paging?,
            msg: String?,
            isScrollLoad: Boolean?,
            isError: Boolean?
    ): ListingDao.Request {
        val r = ListingDao.Request()

        r.listingFilter = ListingDao.Request.ListingFilter()
        var cfmTyp = arrayListOf<String>()
        var fromTrnfOrdCountDate: String? = null
        var toTrnfOrdCountDate: String? = null
        // Period type and date range items both set the two dates from values[0] and values[1], so
        // a later item overrides an earlier one.
        filter?.items?.forEach {
            when(it.tag){
                TAG_PERIOD_TYPE, TAG_DATE_RANGE -> {
                    fromTrnfOrdCountDate = it.values?.firstOrNull()
                    toTrnfOrdCountDate = it.values?.getOrNull(1)
                }
                // A status item without values adds the text "null", because toString is called on
                // a null first value.
                TAG_STATUS -> cfmTyp?.add(it.values?.firstOrNull().toString())
                else -> {}
            }
        }
        r.listingFilter?.fromTrnfOrdCountDate = fromTrnfOrdCountDate
        r.listingFilter?.toTrnfOrdCountDate = toTrnfOrdCountDate
        r.listingFilter?.cfmTyp = cfmTyp

        // A non-null isScrollLoad replaces the stored flag. On a scroll load with isError false
        // and isLastPage false, the page size grows by 20, for example from 20 to 40, and is sent
        // as pagingTo. On a fresh load, isLastPage is reset instead.
        if(isScrollLoad!=null && paging!=null)paging?.isScrollLoad = isScrollLoad
        if(paging?.isScrollLoad == true){
            if(isError==false && paging?.isLastPage==false){
                paging?.currentPageSize = paging?.currentPageSize?.plus(20)!!
            }
        }else{
            paging?.isLastPage = false
        }


        // Search and pagingTo are set only if ListingDao.Request created a default filter.
        r.filter?.search = msg
        r.filter?.pagingTo = paging?.currentPageSize

        return r
    }

    /**
     * The request is returned as a JSON string, not as an object. The header copied from cmdGrp3
     * gets the selected warehouse and department ids.
     */
    fun getLookupRequest(
            cmdGrp3: CmdGrp3Dao.Response? = null,
            fromWhId: FromWhIdDao.Response? = null,
            toDepId: ToDepIdDao.Response? = null,
            toWhId: ToWhIdDao.Response? = null,
            search: String? = null,
            barcode: String? = null,
            isScrollLoad: Boolean? = null,
            paging: Paging? = null,
            isError: Boolean? = null
    ): String {
        val lookupRequest = FromWhIdDao.Request()
        if(isScrollLoad!=null && paging!=null)paging?.isScrollLoad = isScrollLoad
        if(paging?.isScrollLoad == true){
            if(isError==false && paging?.isLastPage==false){
                paging?.currentPageSize = paging?.currentPageSize?.plus(20)!!
            }
        }else{
            paging?.isLastPage = false
        }

        val f = cmdGrp3?.tTrnfOrdCount
        val jf = gsonCreate().toJson(f)
        val df = try {gsonCreate().fromJson(jf, FromWhIdDao.Request.TTrnfOrdCount::class.java)}catch (e: Exception){ null }
        lookupRequest.tTrnfOrdCount = df
        lookupRequest.tTrnfOrdCount?.fromWhId = fromWhId?.whId
        lookupRequest.tTrnfOrdCount?.toDepId = toDepId?.depId
        lookupRequest.tTrnfOrdCount?.toWhId = toWhId?.whId

        // The filter is taken from a second default FromWhIdDao.Request and then placed on
        // lookupRequest.
        val filter = FromWhIdDao.Request().filter
        filter?.pagingTo = paging?.currentPageSize
        filter?.search = search
        filter?.barcode = barcode
        lookupRequest.filter = filter

        return gsonCreate().toJson(lookupRequest)
    }

    /**
     * The paging window and search text are copied as given, and only when the default filter
     * exists.
     */
    fun getlookupListingCfmTypRequest(from: Int, to: Int, search: String): ListingCfmTypDao.Request{
        val r = ListingCfmTypDao.Request()
        r.filter?.pagingFrom = from
        r.filter?.pagingTo = to
        r.filter?.search = search
        return r
    }


    companion object {
        private var model: RequestApiModel? = null

        /**
         * The instance is created on first call, and later calls return that same cached model
         * until clearModel runs.
         */
        fun newInstance(): RequestApiModel {
            if(model == null)model =
                    RequestApiModel()
            return model as RequestApiModel
        }

    }
}
