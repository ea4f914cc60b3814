/*
 * Sends product-master requests to a remote API. Each public method serializes its typed request
 * with gsonCreate, turns the JSON text into a JSONObject and posts it through the ApiHandler
 * instance for the given Context, together with a wrapper object built around the caller's
 * listener. Endpoint URLs are fixed per instance: they are concatenated once, at construction,
 * from the inherited baseUrlAPI and, for most lookup and X_118101 paths, the moduleId passed up as
 * Module.PRODUCT.id. The methods share no mutable state and need no call order. An exception
 * thrown while a request is built or handed over goes to listener.onFailure instead of reaching
 * the caller.
 */
package brivitia.masterapi.product

import android.content.Context
import org.json.JSONException
import org.json.JSONObject
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.utility.gsonCreate
import brivitia.masterapi.Module
import brivitia.masterapi.lookup.LookupProdChkStkTypIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterBrandIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdChkStkTypIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdGrpIdModel
import brivitia.masterapi.lookupfilter.LookupFilterMasterProdTypIdModel

/**
 * Api -Class:use for submit data to api
 * **/
public class ProductApi(pointId: Int? = null, objId : Int? = null)
    : BaseApi(moduleId = Module.PRODUCT.id, objId, pointId) {
    /**
     * The constructor passes objId before pointId to BaseApi, the reverse of its own parameter
     * order, and both default to null. Property initializers run after the BaseApi constructor has
     * finished, so baseUrlAPI and moduleId are already set here. Plain concatenation inserts no
     * separator, so any slash needed before "ProductMaster/Prod_Name" must already end baseUrlAPI.
     */
    private val prodNameUrl: String =  baseUrlAPI+"ProductMaster/Prod_Name"
    private val prodBarcodeUrl: String =  baseUrlAPI+"ProductMaster/Prod_Barcode"
    private val prodGroupUrl: String =  baseUrlAPI+"ProductMaster/ShopProdGrp"
    private val shopProdPriceUrl: String =  baseUrlAPI+"ProductMaster/shopProdPrice"
    /**
     * The moduleId is spliced in as a path segment. With a moduleId of 7 and a baseUrlAPI of "B/",
     * this yields "B/7/Lookup/MProdPack/Uom_Id". The four ProductMaster paths above carry no
     * moduleId, so they stay the same whatever module the base class holds.
     */
    private val lookupMProdPackUomIdUrl: String =  baseUrlAPI+"${moduleId}/Lookup/MProdPack/Uom_Id"
    private val lookUpMProductProdGrpIdUrl: String =  baseUrlAPI+"${moduleId}/Lookup/MProduct/Prod_Grp_Id"
    private val createProdLotUrl: String =  baseUrlAPI+"ProductMaster/CreateProdLot"
    private val globalProdBarcodeUrl: String =  baseUrlAPI+"ProductMaster/Global_ProdBarcode"
    /**
     * The four Lookup_Filter paths differ only in their last segment, the column name, and each
     * pairs with one request model imported from the lookupfilter package.
     */
    private val lookupFilterProdTypeUrl: String =  baseUrlAPI+"${moduleId}/Lookup_Filter/Prod_Typ_Id"
    private val lookupFilterProdGroupUrl: String =  baseUrlAPI+"${moduleId}/Lookup_Filter/Prod_Grp_Id"
    private val lookupFilterBrandUrl: String =  baseUrlAPI+"${moduleId}/Lookup_Filter/Brand_Id"
    private val lookupFilterProdChkStkTypIdUrl: String =  baseUrlAPI+"${moduleId}/Lookup_Filter/Prod_Chk_Stk_Typ_Id"
    /**
     * Unlike the Lookup_Filter paths above, the column name here is part of a single segment after
     * the moduleId, with no Lookup or Lookup_Filter folder between them.
     */
    private val lookupProdChkStkTypIdUrl: String =  baseUrlAPI+"${moduleId}/Lookup_Prod_Chk_Stk_Typ_Id"

    /**
     * The X_118101 prefix is shared by the four property endpoints and the barcode update below;
     * only the verb and table part after it differ, so these five URLs must be changed together if
     * the prefix ever moves.
     */
    private val getMMBProdPropertyUrl: String =  baseUrlAPI+"${moduleId}/X_118101_GetMMBProdProperty"
    private val insMMBProdPropertyUrl: String =  baseUrlAPI+"${moduleId}/X_118101_InsMMBProdProperty"
    private val delMMBProdPropertyUrl: String =  baseUrlAPI+"${moduleId}/X_118101_DelMMBProdProperty"
    private val updMMBProdPropertyUrl: String =  baseUrlAPI+"${moduleId}/X_118101_UpdMMBProdProperty"
    private val updMProdBarcodeUrl: String =  baseUrlAPI+"${moduleId}/X_118101_UpdMProdBarcode"

    /**
     * ProdNameApi-use for submit query data
     * **/
    public fun prodName(context: Context, request: ProdNameListingModel.Request,
                        listener: OnApiAlertHandlerListener<Array<ProdNameListingModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        // The outer try covers serialization, ApiHandler.instance and the post call itself. An
        // exception from any of them lands in the catch below, while a JSONException from the
        // inner try never reaches it. Errors that ApiHandler reports later go to the wrapper
        // object, not to this catch.
        try{
            val url = prodNameUrl
            // The request travels as request object, then JSON string, then JSONObject; post is
            // given only the JSONObject, never the typed request.
            val requestJson = gsonCreate().toJson(request)
            // A JSONException here is swallowed and postData becomes null. post is still called
            // with that null body rather than reporting a failure, so a request whose JSON text is
            // not an object (for example a top-level array) goes out without a body.
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // ProdNameCallback wraps the listener, whose type expects an array of
            // ProdNameListingModel.Response. showLoading and delayMS are forwarded as received,
            // including null. The method returns right after the hand-off and yields no value.
            ApiHandler.instance(context).post(url,postData,ProdNameCallback(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            // The field is used because the local url is out of scope in the catch block. params
            // is passed as null, so onFailure handlers must cope without one on this path.
            listener.onFailure(url = prodNameUrl, params = null, err)
        }
    }

    /**
     * prodBarcode-use for submit query item by barcode
     * **/
    public fun prodBarcode(context: Context, request: ProdBarcodeModel.Request, listener: OnApiAlertHandlerListener<ProdBarcodeModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = prodBarcodeUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // The listener here is typed for a single ProdBarcodeModel.Response, not an array, so
            // its wrapper must match that shape. The other steps follow prodName exactly.
            ApiHandler.instance(context).post(url,postData,ProdBarcodeCallback(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = prodBarcodeUrl, params = null, err)
        }
    }


    /**
     * prodGroup-use for loading product group items
     * **/
    public fun prodGroup(context: Context, request:  ShopProdGrpModel.Request, listener: OnApiAlertHandlerListener<Array<ShopProdGrpModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = prodGroupUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // Same steps as prodName, aimed at the ShopProdGrp path and its array-typed listener.
            ApiHandler.instance(context).post(url,postData,ProdGroupCallback(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = prodGroupUrl, params = null, err)
        }
    }


    /**
     * shopProdPrice-use for loading shop product price
     * **/
    public fun shopProdPrice(context: Context, request: ShopProdPriceModel.Request, listener: OnApiAlertHandlerListener<ShopProdPriceModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = shopProdPriceUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // shopProdPrice answers through a single ShopProdPriceModel.Response, unlike the group
            // listing above, which takes an array.
            ApiHandler.instance(context).post(url,postData,ShopProdPriceCallback(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = shopProdPriceUrl, params = null, err)
        }
    }

    /**
     * lookupMProdPackUomId-use for loading Uom_Id lookup
     * **/
    public fun lookupMProdPackUomId(context: Context, request: LookupMProdPackUomIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookupMProdPackUomIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = lookupMProdPackUomIdUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // The URL for this lookup includes moduleId, so the request goes to the PRODUCT
            // module's Lookup path for the Uom_Id column of MProdPack.
            ApiHandler.instance(context).post(url,postData,LookupMProdPackUomIdCallback(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = lookupMProdPackUomIdUrl, params = null, err)
        }
    }


    /**
     * lookUpMProductProdGrpId-use for loading Prod_Grp_Id lookup
     * **/
    public fun lookUpMProductProdGrpId(context: Context, request: LookUpMProductProdGrpIdModel.Request, listener: OnApiAlertHandlerListener<Array<LookUpMProductProdGrpIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = lookUpMProductProdGrpIdUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // Each method pairs its listener with exactly one wrapper class; handing this listener
            // to another wrapper would mismatch the generic response type it was declared with.
            ApiHandler.instance(context).post(url,postData,ProductApiLookUpMProductProdGrpIdListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = lookUpMProductProdGrpIdUrl, params = null, err)
        }
    }

    /**
     * createProdLot-use for create batch
     * **/
    public fun createProdLot(context: Context, request: CreateProdLotModel.Request, listener: OnApiAlertHandlerListener<CreateProdLotModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = createProdLotUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // createProdLot posts to a ProductMaster path without moduleId and expects a single
            // CreateProdLotModel.Response back through its listener.
            ApiHandler.instance(context).post(url,postData,ProductApiCreateProdLotListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = createProdLotUrl, params = null, err)
        }
    }


    /**
     * globalProdBarcode-use for submit query item by barcode
     * **/
    public fun globalProdBarcode(context: Context, request: GlobalProdBarcodeModel.Request,
                                 listener: OnApiAlertHandlerListener<Array<GlobalProdBarcodeModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = globalProdBarcodeUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // Compared with prodBarcode, this uses the Global_ProdBarcode path and an array-typed
            // listener, so one barcode query can yield several GlobalProdBarcodeModel.Response
            // entries.
            ApiHandler.instance(context).post(url,postData,ProductApiGlobalProdBarcodeListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = globalProdBarcodeUrl, params = null, err)
        }
    }



    /**
     * lookupFilterProdType-use for load product type by filter
     * **/
    public fun lookupFilterProdType(context: Context, request: LookupFilterMasterProdTypIdModel.Request,
                                    listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdTypIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = lookupFilterProdTypeUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // The request type comes from the lookupfilter package; the listener receives an array
            // of product-type entries through ProductApiLookupFilterProdTypeListener.
            ApiHandler.instance(context).post(url,postData,ProductApiLookupFilterProdTypeListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = lookupFilterProdTypeUrl, params = null, err)
        }
    }


    /**
     * lookupFilterProdGroup-use for load product group by filter
     * **/
    public fun lookupFilterProdGroup(context: Context, request: LookupFilterMasterProdGrpIdModel.Request,
                                     listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdGrpIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = lookupFilterProdGroupUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // Same steps as lookupFilterProdType, on the Prod_Grp_Id filter path. This differs
            // from lookUpMProductProdGrpId, which calls the plain Lookup path with its own models.
            ApiHandler.instance(context).post(url,postData,ProductApiLookupFilterProdGroupListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = lookupFilterProdGroupUrl, params = null, err)
        }
    }


    /**
     * lookupFilterBrand-use for load product brand by filter
     * **/
    public fun lookupFilterBrand(context: Context, request: LookupFilterMasterBrandIdModel.Request,
                                 listener: OnApiAlertHandlerListener<Array<LookupFilterMasterBrandIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = lookupFilterBrandUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // The brand filter follows the same steps, with LookupFilterMasterBrandIdModel types
            // for both request and response.
            ApiHandler.instance(context).post(url,postData,ProductApiLookupFilterBrandListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = lookupFilterBrandUrl, params = null, err)
        }
    }


    /**
     * lookupFilterProdChkStkTypId-use for load product check-stock type id by filter
     * **/
    public fun lookupFilterProdChkStkTypId(context: Context, request: LookupFilterMasterProdChkStkTypIdModel.Request,
                                 listener: OnApiAlertHandlerListener<Array<LookupFilterMasterProdChkStkTypIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = lookupFilterProdChkStkTypIdUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // This filtered check-stock lookup uses LookupFilterMasterProdChkStkTypIdModel;
            // lookupProdChkStkTypId below calls a different path with a different model pair.
            ApiHandler.instance(context).post(url,postData,ProductApiLookupFilterProdChkStkTypIdListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = lookupFilterProdChkStkTypIdUrl, params = null, err)
        }
    }


    /**
     * cmdGrp1-use for submit request to the command group 1 url
     * **/
    public fun cmdGrp1(context: Context, request: CmdGrp1Model.Request,
                       listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            // cmdGrp1Url is not one of the URL fields built in this class; its value, and whether
            // it contains moduleId, is set outside it. The failure path below reports that same
            // field.
            val url = cmdGrp1Url
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            ApiHandler.instance(context).post(url,postData,ProductApiCmdGrp1Listener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = cmdGrp1Url, params = null, err)
        }
    }


    /**
     * command-use for submit request to the command url
     * **/
    public fun command(context: Context, request: CommandModel.Request,
                       listener: OnApiAlertHandlerListener<CommandModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            // commandUrl, like cmdGrp1Url, comes from outside this class's own fields; the request
            // and response shapes are CommandModel's.
            val url = commandUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            ApiHandler.instance(context).post(url,postData,ProductApiCommandListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = commandUrl, params = null, err)
        }
    }

    /**
     * cmdGrp3-use for submit request to the command group 3 url
     * **/
    public fun cmdGrp3(context: Context, request: CmdGrp3Model.Request,
                       listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            // cmdGrp3 differs from cmdGrp1 only in its URL field, its model types and its wrapper
            // class; the steps are the same.
            val url = cmdGrp3Url
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            ApiHandler.instance(context).post(url,postData,ProductApiCmdGrp3Listener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = cmdGrp3Url, params = null, err)
        }
    }

    /**
     * lookupProdChkStkTypId-use for loading product check-stock type id lookup
     * **/
    public fun lookupProdChkStkTypId(context: Context, request: LookupProdChkStkTypIdModel.Request,
                       listener: OnApiAlertHandlerListener<Array<LookupProdChkStkTypIdModel.Response>>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = lookupProdChkStkTypIdUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // The model pair comes from the lookup package rather than lookupfilter, matching the
            // single-segment URL built for lookupProdChkStkTypIdUrl.
            ApiHandler.instance(context).post(url,postData,LookupProdChkStkTypIdCallback(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = lookupProdChkStkTypIdUrl, params = null, err)
        }
    }

    /**
     * getMMBProdProperty-use for load data
     * **/
    public fun getMMBProdProperty(context: Context, request: GetMMBProdPropertyModel.Request,
                                 listener: OnApiAlertHandlerListener<GetMMBProdPropertyModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = getMMBProdPropertyUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // Reads properties through the X_118101 get path; the listener receives a single
            // GetMMBProdPropertyModel.Response, not an array.
            ApiHandler.instance(context).post(url,postData,ProductApiGetMMBProdPropertyListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = getMMBProdPropertyUrl, params = null, err)
        }
    }


    /**
     * insMMBProdProperty-use for insert property
     * **/
    public fun insMMBProdProperty(context: Context, request: InsMMBProdPropertyModel.Request,
                                  listener: OnApiAlertHandlerListener<InsMMBProdPropertyModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = insMMBProdPropertyUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // The insert, delete and update property calls share one pattern: one request model,
            // one single-object response and one wrapper per verb.
            ApiHandler.instance(context).post(url,postData,ProductApiInsMMBProdPropertyListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = insMMBProdPropertyUrl, params = null, err)
        }
    }


    /**
     * delMMBProdProperty-use for delete property
     * **/
    public fun delMMBProdProperty(context: Context, request: DelMMBProdPropertyModel.Request,
                                 listener: OnApiAlertHandlerListener<DelMMBProdPropertyModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = delMMBProdPropertyUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // Deletion uses its own DelMMBProdPropertyModel types; nothing here checks the request
            // before it is posted.
            ApiHandler.instance(context).post(url,postData,ProductApiDelMMBProdPropertyListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = delMMBProdPropertyUrl, params = null, err)
        }
    }


    /**
     * updMMBProdProperty-use for update property
     * **/
    public fun updMMBProdProperty(context: Context, request: UpdMMBProdPropertyModel.Request,
                                  listener: OnApiAlertHandlerListener<UpdMMBProdPropertyModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = updMMBProdPropertyUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // The update wraps its listener in UpdMMBProdPropertyCallback, while the insert and
            // delete calls above use ProductApi-prefixed listener classes.
            ApiHandler.instance(context).post(url,postData,UpdMMBProdPropertyCallback(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = updMMBProdPropertyUrl, params = null, err)
        }
    }


    /**
     * updMProdBarcode-use for update product barcode
     * **/
    public fun updMProdBarcode(context: Context, request: UpdMProdBarcodeModel.Request,
                                  listener: OnApiAlertHandlerListener<UpdMProdBarcodeModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            val url = updMProdBarcodeUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            // Sends the barcode change through the X_118101 UpdMProdBarcode path, which includes
            // moduleId, unlike the ProductMaster barcode queries above.
            ApiHandler.instance(context).post(url,postData,UpdMProdBarcodeListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            listener.onFailure(url = updMProdBarcodeUrl, params = null, err)
        }
    }


    /**
     * listing-use for submit query item
     * **/
    public fun listing(context: Context, request: ListingModel.Request,
                       listener: OnApiAlertHandlerListener<ListingModel.Response>, showLoading: Boolean? = false, delayMS: Long? = 0){
        try{
            // listingUrl is not among the fields built in this class, so the listing request goes
            // wherever that inherited or outer value points.
            val url = listingUrl
            val requestJson = gsonCreate().toJson(request)
            val postData = try { JSONObject(requestJson) }
            catch (err: JSONException) { null }

            ApiHandler.instance(context).post(url,postData,ProductApiListingListener(listener), context, "", showLoading = showLoading, delayMS = delayMS)
        }
        catch (err: Exception) {
            // Failure reports the listingUrl field because url is scoped to the try block; params
            // stays null as in every other method.
            listener.onFailure(url = listingUrl, params = null, err)
        }
    }


}
