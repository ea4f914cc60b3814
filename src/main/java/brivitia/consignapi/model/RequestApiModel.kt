/*
 * Builds request objects for the consignment API's listing, detail, command, lookup and
 * sale-calculation calls from the screen's filter, paging and selected lookup responses. Response
 * objects are copied into request types through a Gson JSON round trip, so only fields whose JSON
 * names match carry over. Each lookup selection's id (and for the calculation call, its display
 * fields) is then written over the copied sale header. The listing and lookup builders also
 * advance the shared `Paging` object, so calling them changes caller state as well as building a
 * request.
 */
package brivitia.consignapi.model

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import brivitia.authenticationapi.BaseRequestApi
import brivitia.common.model.FilterModel
import brivitia.common.paging.Paging
import brivitia.common.utility.gsonCreate
import brivitia.consignapi.dao.CmdGrp3Dao
import brivitia.consignapi.dao.CommandDao
import brivitia.consignapi.dao.ConsCusIdDao
import brivitia.consignapi.dao.ConsDepIdDao
import brivitia.consignapi.dao.ConsPromoIdDao
import brivitia.consignapi.dao.ConsPromoOnTopIdDao
import brivitia.consignapi.dao.ListingCfmTypDao
import brivitia.consignapi.dao.ListingDao
import brivitia.consignapi.dao.SalePersonIdDao
import brivitia.consignapi.dao.WhIdDao
import brivitia.consignapi.dao.X308101CalConsSaleDao

class RequestApiModel : BaseRequestApi() {

    /**
     * Lazily created shared instance: the first `newInstance` call creates and stores it, later
     * calls return that same object until `clearModel` sets it back to null.
     */
    companion object {
        private var model: RequestApiModel? = null
        fun newInstance(): RequestApiModel {
            if (model == null) {
                model = RequestApiModel()
            }
            return model as RequestApiModel
        }
    }

    val TAG_API_LOOKUP_SALE_PERSON_ID = "TAG_API_LOOKUP_SALE_PERSON_ID"
    val TAG_API_LOOKUP_CONS_CUS_ID = "TAG_API_LOOKUP_CONS_CUS_ID"
    val TAG_API_LOOKUP_CONS_DEP_ID = "TAG_API_LOOKUP_CONS_DEP_ID"
    val TAG_API_LOOKUP_WH_ID = "TAG_API_LOOKUP_WH_ID"
    val TAG_API_LOOKUP_CONS_PROMO_ID = "TAG_API_LOOKUP_CONS_PROMO_ID"
    val TAG_API_LOOKUP_CONS_PROMO_ON_TOP_ID = "TAG_API_LOOKUP_CONS_PROMO_ON_TOP_ID"
    val TAG_API_LOOKUP_CONS_GP_BAR_ID = "TAG_API_LOOKUP_CONS_GP_BAR_ID"
    val TAG_API_LISTING = "TAG_API_LISTING"
    val TAG_STATUS = "TAG_STATUS"
    val TAG_PERIOD_TYPE = "TAG_PERIOD_TYPE"
    val TAG_DATE_RANGE = "TAG_DATE_RANGE"

    fun clearModel() {
        model = null
    }

    /**
     * Filter items are read by tag. Each `TAG_STATUS` item adds only its first value, so several
     * status items accumulate. `TAG_PERIOD_TYPE` and `TAG_DATE_RANGE` both set the from/to dates
     * from values 0 and 1, and whichever item comes last in the list wins.
     */
    fun getListingRequest(filter: FilterModel?, paging: Paging?, msg: String?,
                          isScrollLoad: Boolean?, isError:Boolean?): ListingDao.Request {
        val request = ListingDao.Request()
        var fromConsSaleDate: String? = null
        var toConsSaleDate: String? = null
        var status:ArrayList<String> = arrayListOf()
        filter?.items?.let {
            for (item in it) {
                when (item.tag) {
                    // With a missing or empty value list nothing is added to the status
                    // list.
                    TAG_STATUS -> item.values?.firstOrNull()?.let { status.add(it) }
                    TAG_PERIOD_TYPE -> {
                        fromConsSaleDate = item.values?.firstOrNull()
                        toConsSaleDate = item.values?.getOrNull(1)
                    }
                    TAG_DATE_RANGE -> {
                        fromConsSaleDate = item.values?.firstOrNull()
                        toConsSaleDate = item.values?.getOrNull(1)
                    }
                }
            }
        }
        request.listingFilter = ListingDao.Request.ListingFilter()
        request.listingFilter?.fromConsSaleDate = fromConsSaleDate
        request.listingFilter?.toConsSaleDate = toConsSaleDate
        request.listingFilter?.cfmTyp = status
        // An explicit `isScrollLoad` overwrites the flag stored on `paging`, and that stored flag
        // then picks the branch below.
        if (isScrollLoad != null && paging != null) {
            paging.isScrollLoad = isScrollLoad
        }
        val pagingIsScrollLoad = paging?.isScrollLoad ?: false

        if (pagingIsScrollLoad){
            // Growth happens only when `isError` is exactly false (null does not count) and the
            // last page is not reached. For example, a page size of 20 becomes 40, and the request
            // asks for rows up to 40.
            if (isError == false) {
                if (paging?.isLastPage == false) {
                    paging.currentPageSize += 20
                }
            }
        } else {
            // A fresh, non-scroll load clears the last-page flag but leaves `currentPageSize` as
            // it was.
            paging?.isLastPage = false
        }
        // Search and paging are written only if the request's `filter` already exists; otherwise
        // they are silently dropped.
        request.filter?.search = msg
        request.filter?.pagingTo = paging?.currentPageSize
        return request
    }

    /**
     * With a null or unconvertible `cmdGrp3`, Gson yields null (or throws), and an empty request
     * is used instead. `viewMode` and `controlSessionRequest` are set after the copy, so they
     * always reflect the arguments rather than the JSON.
     */
    fun getCmdGrp3Request(cmdGrp3: CmdGrp3Dao.Response? = null, status: String? = null) : CmdGrp3Dao.Request {
        var request:CmdGrp3Dao.Request?
        val json = gsonCreate().toJson(cmdGrp3)
        request = try {
            gsonCreate().fromJson(json, CmdGrp3Dao.Request::class.java)
        } catch (e:Exception) {
            null
        }
        if (request == null) {request = CmdGrp3Dao.Request()}
        request.viewMode = getViewMode(status)
        request.controlSessionRequest = cmdGrp3?.controlSessionRequest
        return request
    }

    /**
     * `from` and `to` are only stored if the default request carries a filter object.
     */
    fun getlookupListingCfmTypRequest(from : Int, to : Int, search: String): ListingCfmTypDao.Request{
        var request = ListingCfmTypDao.Request()
        request.filter?.pagingFrom = from
        request.filter?.pagingTo = to
        request.filter?.search = search
        return request
    }

    fun getCommandRequest(cmdGrp3 : CmdGrp3Dao.Response?,
                          salePersonId : SalePersonIdDao.Response?,
                          consCusId : ConsCusIdDao.Response?,
                          consDepId : ConsDepIdDao.Response?,
                          whId : WhIdDao.Response?,
                          consPromoId : ConsPromoIdDao.Response?,
                          consPromoOnTopId : ConsPromoOnTopIdDao.Response?,
                          list : ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>?,
                          tConsSaleProdDelete: ArrayList<CommandDao.Request.TConsSaleProdDelete>?,
                          cfmTyp: String?
    ): CommandDao.Request {
        // The top-level fields are copied from the response first. `tConsSale` is then replaced by
        // a new one-element list, discarding whatever the copy put there.
        var request : CommandDao.Request?
        val json = gsonCreate().toJson(cmdGrp3)
        request = try {
            gsonCreate().fromJson(json, CommandDao.Request::class.java)
        } catch (e:Exception) {
            null
        }
        if (request == null) {request = CommandDao.Request()}
        request.tConsSale = ArrayList()
        request.tConsSale?.let {
            val saleJson = gsonCreate().toJson(cmdGrp3?.tConsSale)
            // If conversion fails, or `cmdGrp3.tConsSale` is null, a null element is added.
            // `firstOrNull()` then returns null, and every header assignment and the product copy
            // below are skipped.
            it.add(try {
                gsonCreate().fromJson(saleJson, CommandDao.Request.TConsSale::class.java)
            } catch (e:Exception) {
                null
            })
        }
        // Each lookup argument overwrites its id field, and a null lookup clears that field rather
        // than keeping the copied value.
        request.tConsSale?.firstOrNull()?.cfmTyp = cfmTyp
        request.tConsSale?.firstOrNull()?.salePersonId =  salePersonId?.personId
        request.tConsSale?.firstOrNull()?.consCusId =  consCusId?.cusId
        request.tConsSale?.firstOrNull()?.depId =  consDepId?.depId
        request.tConsSale?.firstOrNull()?.whId =   whId?.whId
        request.tConsSale?.firstOrNull()?.consPromoId =  consPromoId?.consPromoId
        request.tConsSale?.firstOrNull()?.consPromoOnTopId =  consPromoOnTopId?.consPromoOnTopId
        request.tConsSale?.firstOrNull()?.let {
            val prodJson = gsonCreate().toJson(list)
            // The product list is converted element by element into the command's product type
            // through a `TypeToken`. A conversion failure leaves the header with no products.
            it.tConsSaleProd = try {
                val gson = GsonBuilder().create()
                val listType = object : TypeToken<ArrayList<CommandDao.Request.TConsSale.TConsSaleProd>>() {}.type
                gson.fromJson(prodJson, listType)
            } catch (e:Exception){
                null
            }
        }
        // Rows to delete are passed through as given, without conversion.
        request.tConsSaleProdDelete = tConsSaleProdDelete
        return request
    }

    /**
     * Every lookup uses the `SalePersonIdDao.Request` shape and returns it as a JSON string. Only
     * the lookup ids, paging and search fields differ between calls.
     */
    fun getLookupRequest(cmdGrp3 : CmdGrp3Dao.Response? = null,
                         salePersonId : SalePersonIdDao.Response? = null,
                         consCusId : ConsCusIdDao.Response? = null,
                         consDepId : ConsDepIdDao.Response? = null,
                         whId : WhIdDao.Response? = null,
                         consPromoId : ConsPromoIdDao.Response? = null,
                         consPromoOnTopId : ConsPromoOnTopIdDao.Response? = null,
                         search:String? = null,
                         barcode:String? = null,
                         isScrollLoad: Boolean? = null,
                         paging: Paging? = null,
                         isError:Boolean? = null): String{
        val request = SalePersonIdDao.Request()
        // The paging flow is the same as in `getListingRequest`: a scroll load without error grows
        // the page size by 20, and any other load resets the last-page flag.
        if (isScrollLoad != null && paging != null) {
            paging.isScrollLoad = isScrollLoad
        }
        val pagingIsScrollLoad = paging?.isScrollLoad ?: false
        if (pagingIsScrollLoad){
            if (isError == false) {
                if (paging?.isLastPage == false) {
                    paging.currentPageSize += 20
                }
            }
        } else {
            paging?.isLastPage = false
        }
        // A null `cmdGrp3` or failed conversion leaves `tConsSale` null, so the six id assignments
        // below have no effect.
        request.tConsSale = run {
            val json = gsonCreate().toJson(cmdGrp3?.tConsSale)
            return@run try {
                gsonCreate().fromJson(json, SalePersonIdDao.Request.TConsSale::class.java)
            }catch (e:Exception){
                null
            }
        }

        request.tConsSale?.salePersonId =  salePersonId?.personId
        request.tConsSale?.consCusId =  consCusId?.cusId
        request.tConsSale?.consDepId =  consDepId?.depId
        request.tConsSale?.whId =   whId?.whId
        request.tConsSale?.consPromoId =  consPromoId?.consPromoId
        request.tConsSale?.consPromoOnTopId =  consPromoOnTopId?.consPromoOnTopId

        // The filter comes from a separate, freshly built request and replaces this request's
        // filter. If that default filter is null, the request is sent without paging, search or
        // barcode.
        val filter =SalePersonIdDao.Request().filter
        filter?.pagingTo = paging?.currentPageSize
        filter?.search = search
        filter?.barcode = barcode
        request.filter = filter

        return gsonCreate().toJson(request)
    }


    fun getX308101CalConsSaleRequest(cmdGrp3 : CmdGrp3Dao.Response?,
                                     salePersonId : SalePersonIdDao.Response?,
                                     consCusId : ConsCusIdDao.Response?,
                                     consDepId : ConsDepIdDao.Response?,
                                     whId : WhIdDao.Response?,
                                     consPromoId : ConsPromoIdDao.Response?,
                                     consPromoOnTopId : ConsPromoOnTopIdDao.Response?,
                                     list: ArrayList<CmdGrp3Dao.Response.TConsSale.TConsSaleProd>?,
                                     barcode: String? = null,
                                     qty: Double? = null): X308101CalConsSaleDao.Request {
        // The whole `cmdGrp3` is copied into the nested `CmdGrp3`. On failure it stays null and
        // all the assignments below are skipped.
        val request = X308101CalConsSaleDao.Request()
        val tConsSaleJson = gsonCreate().toJson(cmdGrp3)
        request.cmdGrp3 = try {
            gsonCreate().fromJson(tConsSaleJson, X308101CalConsSaleDao.Request.CmdGrp3::class.java)
        }catch (e:Exception){
            null
        }

        // Besides each id, the display id and name fields are copied from the selected lookups, so
        // the calculation request carries what the screen shows.
        request.cmdGrp3?.tConsSale?.salePersonId = salePersonId?.personId
        request.cmdGrp3?.tConsSale?.salePersonIdXShow = salePersonId?.personIdXShow
        request.cmdGrp3?.tConsSale?.salePersonName = salePersonId?.personName
        request.cmdGrp3?.tConsSale?.consCusId = consCusId?.cusId
        request.cmdGrp3?.tConsSale?.consCusIdXShow = consCusId?.cusIdXShow
        request.cmdGrp3?.tConsSale?.consCusName = consCusId?.cusName
        request.cmdGrp3?.tConsSale?.depId = consDepId?.depId
        request.cmdGrp3?.tConsSale?.consDepIdXShow = consDepId?.depIdXShow
        request.cmdGrp3?.tConsSale?.consDepName = consDepId?.depName
        request.cmdGrp3?.tConsSale?.whId = whId?.whId
        request.cmdGrp3?.tConsSale?.whIdXShow = whId?.whIdXShow
        request.cmdGrp3?.tConsSale?.consPromoId = consPromoId?.consPromoId
        request.cmdGrp3?.tConsSale?.consPromoIdXShow = consPromoId?.consPromoIdXShow
        request.cmdGrp3?.tConsSale?.consPromoOnTopId = consPromoOnTopId?.consPromoOnTopId
        request.cmdGrp3?.tConsSale?.consPromoOnTopIdXShow = consPromoOnTopId?.consPromoOnTopIdXShow
        // Products are moved under the sale header, and the top-level product list from the copy
        // is cleared, so the products are sent in one place only.
        request.cmdGrp3?.tConsSale?.tConsSaleProd = list
        request.cmdGrp3?.tConsSaleProd = null

        // A scan request is attached only when a non-empty barcode and a quantity are both given.
        // Otherwise `scanBarcodeRequest` is left as constructed.
        if (!barcode.isNullOrEmpty() && qty != null){
            request.scanBarcodeRequest = X308101CalConsSaleDao.Request.ScanBarcodeRequest()
            request.scanBarcodeRequest?.prodBarcode = barcode
            request.scanBarcodeRequest?.qty = qty
        }

        return request
    }
}
