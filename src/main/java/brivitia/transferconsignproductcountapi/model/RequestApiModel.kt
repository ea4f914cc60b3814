/*
 * Builds the request objects and JSON sent to the transfer-consign product count API from data the
 * screen already holds. Most builders serialize a response object with Gson and parse the JSON
 * back into the matching request type, so fields with the same JSON names carry over before
 * selected lookup values are written on top. The listing and lookup builders also advance a shared
 * Paging object in step with scroll loading. One instance is shared through newInstance until
 * clearModel drops it.
 */
package brivitia.transferconsignproductcountapi.model

import brivitia.authenticationapi.BaseRequestApi
import com.google.gson.reflect.TypeToken
import brivitia.common.model.BaseCmdGrp1
import brivitia.common.model.ControlSessionModel
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.utility.gsonCreate
import brivitia.transferconsignproductcountapi.dao.CmdGrp3Dao
import brivitia.transferconsignproductcountapi.dao.CommandDao
import brivitia.transferconsignproductcountapi.dao.ConsTrnfTypIdxDao
import brivitia.transferconsignproductcountapi.dao.FromConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ListingCfmTypDao
import brivitia.transferconsignproductcountapi.dao.ListingDao
import brivitia.transferconsignproductcountapi.dao.ToConsCusIdDao
import brivitia.transferconsignproductcountapi.dao.ToConsGpBarIdDao
import brivitia.transferconsignproductcountapi.dao.ToDepIdDao

class RequestApiModel : BaseRequestApi() {

    /**
     * Each tag's value is its own name; getListingRequest matches filter items against TAG_STATUS,
     * TAG_PERIOD_TYPE and TAG_DATE_RANGE, so changing these strings changes which filter items are
     * read.
     */
    val TAG_API_LOOKUP_FROM_WH_ID = "TAG_API_LOOKUP_FROM_WH_ID"
    val TAG_API_LOOKUP_FROM_CONS_GP_BAR_ID = "TAG_API_LOOKUP_FROM_CONS_GP_BAR_ID"
    val TAG_API_LOOKUP_TO_CONS_GP_BAR_ID = "TAG_API_LOOKUP_TO_CONS_GP_BAR_ID"
    val TAG_API_LOOKUP_TO_CONS_CUS_ID = "TAG_API_LOOKUP_TO_CONS_CUS_ID"
    val TAG_API_LOOKUP_TO_DEP_ID = "TAG_API_LOOKUP_TO_DEP_ID"
    val TAG_API_LOOKUP_TO_WH_ID = "TAG_API_LOOKUP_TO_WH_ID"
    val TAG_API_PROD_ID = "TAG_API_PROD_ID"
    val TAG_API_LISTING = "TAG_API_LISTING"
    val TAG_API_PRINT_BOTTOM_SHEET = "TAG_API_PRINT_BOTTOM_SHEET"
    val TAG_STATUS = "TAG_STATUS"
    val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
    val TAG_DATE_RANGE = "TAG_DATE_RANGE"

    companion object {

        /**
         * Shared by every caller of newInstance, so state set on the model is seen by all of them
         * until clearModel runs.
         */
        private var model: RequestApiModel? = null

        /**
         * Creates the instance lazily on first call and returns the same one afterwards; the
         * check-then-create is not synchronized.
         */
        fun newInstance(): RequestApiModel {
            if (model == null) {
                model = RequestApiModel()
            }
            return model as RequestApiModel
        }
    }

    /**
     * Resets the companion's shared reference, so the next newInstance call builds a fresh model;
     * instances already handed out keep working.
     */
    fun clearModel() {
        model = null
    }

    fun getCmdGrp3Request(
        cmdGrp3: CmdGrp3Dao.Response? = null,
        status: String? = null
    ): CmdGrp3Dao.Request {
        // The JSON round trip copies every field whose JSON name matches in CmdGrp3Dao.Request; a
        // parse failure yields null and falls back to an empty Request, so the caller always gets
        // a non-null object.
        return (gsonCreate().toJson(cmdGrp3).let {
            try {
                gsonCreate().fromJson(it, CmdGrp3Dao.Request::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: CmdGrp3Dao.Request())
            .apply {
                // viewMode comes from the inherited getViewMode and controlSessionRequest is
                // assigned by reference, after the copy, so both override whatever the round trip
                // produced.
                viewMode = getViewMode(status)
                controlSessionRequest = cmdGrp3?.controlSessionRequest
            }
    }

    fun getCommandRequest(
        cmdGrp3: CmdGrp3Dao.Response?,
        consTrnfTypIdx: ConsTrnfTypIdxDao.Response?,
        fromConsGpBarId: FromConsGpBarIdDao.Response?,
        toConsGpBarId: ToConsGpBarIdDao.Response?,
        toConsCusId: ToConsCusIdDao.Response?,
        toDepId: ToDepIdDao.Response?,
        prodId: ArrayList<CmdGrp3Dao.Response.TConsTrnfOrdCountProd?>?,
        tTrnfOrdCountProdDelete: ArrayList<CommandDao.Request.TConsTrnfOrdCountProdDelete>?,
        cfmTyp: String? = null
    ): CommandDao.Request {
        // Starts from a Gson copy of the whole cmdGrp3 response, or an empty Request if parsing
        // throws; the steps below then rebuild the nested parts in their request types.
        return (gsonCreate().toJson(cmdGrp3).let {
            try {
                gsonCreate().fromJson(it, CommandDao.Request::class.java)
            } catch (e: Exception) {
                null
            }
        } ?: CommandDao.Request()).apply {

            // update with input model.
            this.controlSessionRequest = cmdGrp3?.controlSessionRequest.let {
                // let is used without ?., so a null source is serialized as JSON null and Gson
                // parses that back to null; the TypeToken keeps the element type for the generic
                // list.
                gsonCreate().toJson(it)
                    .let {
                        try {
                            gsonCreate().fromJson<ArrayList<ControlSessionModel>>(it, object : TypeToken<ArrayList<ControlSessionModel>>() {}.type)
                        } catch (e: Exception) {
                            null
                        }
                    }
            }

            // Each session object is converted separately so it gets the request-side class rather
            // than staying a response type; any conversion error leaves the field null.
            this.xMDepObj = cmdGrp3?.xMDepObj.let {
                gsonCreate().toJson(it)
                    .let {
                        try {
                            gsonCreate().fromJson(it, BaseCmdGrp1.XMDepObj::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
            }
            this.xMLevelObj = cmdGrp3?.xMLevelObj.let {
                gsonCreate().toJson(it)
                    .let {
                        try {
                            gsonCreate().fromJson(it, BaseCmdGrp1.XMLevelObj::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
            }
            this.xMSysVar = cmdGrp3?.xMSysVar.let {
                gsonCreate().toJson(it)
                    .let {
                        try {
                            gsonCreate().fromJson(it, BaseCmdGrp1.XMSysVar::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
            }
            this.xMVar = cmdGrp3?.xMVar.let {
                gsonCreate().toJson(it)
                    .let {
                        try {
                            gsonCreate().fromJson(it, BaseCmdGrp1.XMVar::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
            }

            // The order header is copied, then overwritten with the ids chosen in the lookups;
            // cfmTyp takes the argument when given, else keeps the header's current value.
            cmdGrp3?.tConsTrnfOrdCount.let {
                gsonCreate().toJson(it)
                    .let {
                        try {
                            gsonCreate().fromJson(it, CommandDao.Request.TConsTrnfOrdCount::class.java)
                        } catch (e: Exception) {
                            null
                        }
                    }
            }
                ?.also {
                    it.consTrnfTypIdx = consTrnfTypIdx?.consTrnfTypIdx
                    it.fromConsGpBarId = fromConsGpBarId?.consGpBarId
                    it.toConsGpBarId = toConsGpBarId?.consGpBarId
                    it.toConsCusId = toConsCusId?.cusId
                    it.toDepId = toDepId?.depId
                    it.cfmTyp = cfmTyp ?: cmdGrp3?.tConsTrnfOrdCount?.cfmTyp
                }
                .let {
                    // The header list is replaced with exactly one entry, the converted header,
                    // even if that conversion gave null.
                    this.tConsTrnfOrdCount = ArrayList()
                    this.tConsTrnfOrdCount?.add(it)
                }

            // The product list of the first header is emptied before refilling, so products
            // carried over by the initial round trip do not stay beside the converted ones.
            this.tConsTrnfOrdCount?.firstOrNull()?.also { it.tConsTrnfOrdCountProd = ArrayList() }
            // Products are appended in prodId order, each converted through JSON into the request
            // product type; if there is no header, the adds do nothing.
            prodId?.forEach {
                gsonCreate().toJson(it)
                    .let {
                        try {
                            gsonCreate().fromJson(
                                it,
                                CommandDao.Request.TConsTrnfOrdCount.TConsTrnfOrdCountProd::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    .let {
                        this.tConsTrnfOrdCount?.firstOrNull()?.tConsTrnfOrdCountProd?.add(
                            it
                        )
                    }
            }
            // The delete list is passed through as is, without conversion.
            this.tConsTrnfOrdCountProdDelete = tTrnfOrdCountProdDelete
        }
    }

    fun getListingRequest(
        filter: FilterModel?,
        paging: Paging?,
        msg: String?,
        isScrollLoad: Boolean?,
        isError: Boolean?
    ): ListingDao.Request {
        return ListingDao.Request()
            .also { it.listingFilter = ListingDao.Request.ListingFilter() }
            .also {
                var fromDate: String? = null
                var toDate: String? = null
                val status = mutableListOf<String>()

                // For period or date range items, the first value is the from date and the second
                // the to date; a later matching item overwrites an earlier one. Each status item
                // adds its first value, so several statuses become a list of cfmTyp values.
                filter?.items?.forEach {
                    when (it.tag) {
                        TAG_PERIOD_TYPE, TAG_DATE_RANGE -> {
                            fromDate = it.values?.firstOrNull()
                            toDate = it.values?.getOrNull(1)
                        }
                        TAG_STATUS -> {
                            status.add(it.values?.firstOrNull().toString())
                        }
                    }
                }

                it.listingFilter?.fromConsTrnfOrdCountDate = fromDate
                it.listingFilter?.toConsTrnfOrdCountDate = toDate
                it.listingFilter?.cfmTyp = status
            }
            .also {
                // if isScrollLoad
                // paging will check scroll loading.
                isScrollLoad?.let { isScrollLoad -> paging?.isScrollLoad = isScrollLoad }

                // checking scroll loading. & update response to paging.
                if (paging?.isScrollLoad == true) {
                    // Only a successful scroll load that has not reached the last page grows the
                    // window, e.g. currentPageSize 20 becomes 40 and pagingTo is sent as 40.
                    if (isError == false && !paging.isLastPage) {
                        paging.currentPageSize += 20
                    }
                } else {
                    // A non-scroll request clears isLastPage so later scroll loads can grow the
                    // window again.
                    paging?.isLastPage = false
                }
            }
            .also { it.filter?.search = msg }
            .also { it.filter?.pagingTo = paging?.currentPageSize }
    }

    fun getLookupRequest(
        cmdGrp3: CmdGrp3Dao.Response? = null,
        consTrnfTypIdx: ConsTrnfTypIdxDao.Response? = null,
        fromConsGpBarId: FromConsGpBarIdDao.Response? = null,
        toConsGpBarId: ToConsGpBarIdDao.Response? = null,
        toConsCusId: ToConsCusIdDao.Response? = null,
        toDepId: ToDepIdDao.Response? = null,
        search: String? = null,
        barcode: String? = null,
        isScrollLoad: Boolean? = null,
        paging: Paging? = null,
        isError: Boolean? = null
    ): String {
        // Builds a FromConsGpBarIdDao.Request and returns it serialized as JSON; paging is updated
        // in the same way as in getListingRequest.
        return FromConsGpBarIdDao.Request().also { response ->
            // if isScrollLoad
            // paging will check scroll loading.
            isScrollLoad?.let { isScrollLoad -> paging?.isScrollLoad = isScrollLoad }

            // checking scroll loading. & update response to paging.
            if (paging?.isScrollLoad == true) {
                if (isError == false && !paging.isLastPage) {
                    paging.currentPageSize += 20
                }
            } else {
                paging?.isLastPage = false
            }

            // copy data to request.
            gsonCreate().toJson(cmdGrp3?.tConsTrnfOrdCount)
                .let {
                    try {
                        // The header is copied into the request type and assigned to the request
                        // before the lookup ids are applied; if conversion fails the request
                        // header stays null and no ids are set.
                        gsonCreate().fromJson(it, FromConsGpBarIdDao.Request.TConsTrnfOrdCount::class.java)
                    } catch (e: Exception) {
                        null
                    }
                }.also { response.tConsTrnfOrdCount = it }?.also {
                    it.consTrnfTypIdx = consTrnfTypIdx?.consTrnfTypIdx
                    it.fromConsGpBarId = fromConsGpBarId?.consGpBarId
                    it.toConsGpBarId = toConsGpBarId?.consGpBarId
                    it.toConsCusId = toConsCusId?.cusId
                    it.toDepId = toDepId?.depId
                }
            // The filter is taken from a new Request's default, so earlier filter values are
            // dropped; pagingTo, search and barcode are set only when that default filter exists.
            response.filter = FromConsGpBarIdDao.Request().filter
                ?.also { it.pagingTo = paging?.currentPageSize }
                ?.also { it.search = search }
                ?.also { it.barcode = barcode }
        }.let { gsonCreate().toJson(it) }
    }

    /**
     * Sets the paging window and search text directly from the arguments on the default filter,
     * without touching any shared Paging state.
     */
    fun getlookupListingCfmTypRequest(from: Int, to: Int, search: String): ListingCfmTypDao.Request {
        return ListingCfmTypDao.Request()
            .also { it.filter?.pagingFrom = from }
            .also { it.filter?.pagingTo = to }
            .also { it.filter?.search = search }
    }
}
