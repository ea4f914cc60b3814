/*
 * Turns typed request models into JSON and posts them to fixed endpoints under this module's part
 * of the API, with one public method per endpoint. The lookup and pallet URLs are built once, when
 * the instance is constructed, from baseUrlAPI and moduleId. Every method takes the same path: it
 * serializes the request with a fresh Gson, parses the text into a JSONObject, wraps the caller's
 * listener in a core listener made for that endpoint, and passes everything to the shared
 * ApiHandler post call. Lookup methods type their listener for an array of response rows, while
 * the command, listing and pallet calls expect a single response object. Exceptions raised while
 * preparing or starting a request go to the caller's listener instead of being thrown.
 */
package brivitia.movednoteapi

import android.content.Context

import org.json.JSONException
import org.json.JSONObject

import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.utility.gsonCreate
import brivitia.movednoteapi.lookup.LookupListingCfmTypModel
import brivitia.movednoteapi.lookup.LookupTWhMvFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvFromWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvPalletTypIdxModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdFromLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdLotProdLotIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdPalletIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdProdIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvProdUomIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToLocationIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvToWhIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefIdModel
import brivitia.movednoteapi.lookup.LookupTWhMvWhMvOrdRefTypIdxModel

/**
 * Fixes the module id to Module.MOVED_NOTE.id and passes the optional pointId and objId, both null
 * by default, to BaseApi unchanged; nothing in this class reads them directly.
 */
class MovedNoteApi(pointId: Int? = null, objId: Int? = null) : BaseApi(moduleId = Module.MOVED_NOTE.id, objId = objId, pointId = pointId) {

    /**
     * Shared prefix for most endpoints below. Each initializer that follows reads it, so it must
     * stay declared above them, and its value is fixed when the instance is built. For a moduleId
     * of 7 it is baseUrlAPI followed by "7/Lookup/".
     */
    private val baseLookupUrl = "${baseUrlAPI}${moduleId}/Lookup/"

    /**
     * Each lookup URL appends a table segment and a column segment to the prefix; with the
     * moduleId of 7 above, this one ends in "7/Lookup/TWhMv/From_Wh_Id". Nothing here checks the
     * spelling of the segments, so a typo only shows up as a failed request.
     */
    private val lookupTWhMvFromWhIdUrl = "${baseLookupUrl}TWhMv/From_Wh_Id"
    private val lookupTWhMvToWhIdUrl = "${baseLookupUrl}TWhMv/To_Wh_Id"
    private val lookupTWhMvProdUomIdUrl = "${baseLookupUrl}TWhMvProd/Uom_Id"
    private val lookupTWhMvProdToLocationIdUrl = "${baseLookupUrl}TWhMvProd/To_Location_Id"
    private val lookupTWhMvProdFromLocationIdUrl = "${baseLookupUrl}TWhMvProd/From_Location_Id"
    private val lookupTWhMvProdLotProdLotIdUrl = "${baseLookupUrl}TWhMvProdLot/Prod_Lot_Id"
    private val lookupTWhMvWhMvOrdRefIdUrl = "${baseLookupUrl}TWhMv/Wh_Mv_Ord_Ref_Id"
    private val lookupTWhMvWhMvOrdRefTypIdxUrl = "${baseLookupUrl}TWhMv/Wh_Mv_Ord_Ref_Typ_Idx"
    private val lookupTWhMvPalletTypIdxUrl = "${baseLookupUrl}TWhMv/Pallet_Typ_Idx"

    private val lookupTWhMvProdProdIdUrl = "${baseLookupUrl}TWhMvProd/Prod_Id"
    /**
     * Several tables share column names such as To_Location_Id and Pallet_Id; the table segment
     * alone tells these URLs apart, so it must match the method that reads the field.
     */
    private val lookupTWhMvPalletToLocationIdUrl = "${baseLookupUrl}TWhMvPallet/To_Location_Id"

    /**
     * Unlike its neighbours, this URL does not use baseLookupUrl but sits under a "Lookup_Listing"
     * segment, so a change to the lookup prefix will not reach it.
     */
    private val lookupListingCfmTypUrl = "${baseUrlAPI}${moduleId}/Lookup_Listing/Cfm_Typ"
    private val lookupTWhMvPalletPalletIdUrl = "${baseLookupUrl}TWhMvPallet/Pallet_Id"
    private val lookupTWhMvProdPalletIdUrl = "${baseLookupUrl}TWhMvProd/Pallet_Id"
    /**
     * Posts to a path directly under the module, not under a lookup segment, and its method
     * expects a single response object rather than an array.
     */
    private val prodPalletUrl = "${baseUrlAPI}${moduleId}/X_47101_ProdPallet"

    /**
     * These three TWhMv lookups use the same prefix as the others; their place in the list does
     * not matter, because each one reads only baseLookupUrl.
     */
    private val lookupTWhMvToLocationIdUrl = "${baseLookupUrl}TWhMv/To_Location_Id"
    private val lookupTWhMvFromLocationIdUrl = "${baseLookupUrl}TWhMv/From_Location_Id"
    private val lookupTWhMvPalletIdUrl = "${baseLookupUrl}TWhMv/Pallet_Id"

    /**
     * Posts a CmdGrp1Model request to cmdGrp1Url and delivers a single CmdGrp1Model.Response
     * through the listener. showLoading and delayMS are nullable, with defaults of false and 0,
     * and go to post as given, so a caller that passes null hands null on.
     */
    fun cmdGrp1(
        context: Context,
        request: CmdGrp1Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp1Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // The outer try catches any Exception thrown by serialization, ApiHandler.instance or post
        // and reports it at once through listener.onFailure, with the URL and a null second
        // argument; Errors are not caught, and an exception thrown by onFailure itself still
        // reaches the caller.
        try {
            val url = cmdGrp1Url
            // A new Gson is built on every call, and whatever configuration gsonCreate applies
            // decides the JSON body sent by every method in this class.
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            // Only JSONException is absorbed here. If the Gson output cannot be parsed as a JSON
            // object, for example when the request serializes to an array, post receives a null
            // body instead of the call failing.
            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            // The caller's typed listener is never given to post directly; ApiHandler only sees
            // this wrapper.
            val coreListener = CmdGrp1CoreListener(listener)
            // ApiHandler.instance(context) is looked up on each call, and the same context is
            // passed to post again as a separate argument.
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            // Uses the field cmdGrp1Url because the local url is declared inside the try and is
            // out of scope here; both hold the same string.
            listener.onFailure(cmdGrp1Url, null, e)
        }
    }

    /**
     * Same steps as cmdGrp1, but for CmdGrp3Model, posting to cmdGrp3Url. No helper is shared
     * between the methods, so a change to the common steps must be repeated in every one of them.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = cmdGrp3Url
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = CmdGrp3CoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            // Each catch names its own URL field, so copying a method to add an endpoint means
            // changing the URL in the catch as well as at the top.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Posts a CommandModel request to commandUrl and expects one CommandModel.Response; the
     * serialization and failure steps match cmdGrp1.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = commandUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            // The wrapper type must match the model: CommandCoreListener is built for
            // OnApiAlertHandlerListener<CommandModel.Response>, and using another endpoint's
            // wrapper would not type-check.
            val coreListener = CommandCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Posts a ListingModel request to listingUrl. Although it returns listing data, its listener
     * takes a single ListingModel.Response and not an array, unlike the lookup methods.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = listingUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = ListingCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * Posts to the Lookup_Listing Cfm_Typ endpoint. The listener is typed for
     * Array<LookupListingCfmTypModel.Response>, so results arrive as an array of rows.
     */
    fun lookupListingCfmTyp(
        context: Context,
        request: LookupListingCfmTypModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupListingCfmTypUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupListingCfmTypCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            // Reports lookupListingCfmTypUrl, the one endpoint outside the Lookup prefix, which
            // tells apart failures of the two cfm-type paths in logs.
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv From_Location_Id values; with moduleId 7 the request goes to
     * "<baseUrlAPI>7/Lookup/TWhMv/From_Location_Id" and the listener receives an array of rows.
     */
    fun lookupTWhMvFromLocationId(
        context: Context,
        request: LookupTWhMvFromLocationIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvFromLocationIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvFromLocationIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            // A fresh core listener is created for every call, so concurrent lookups do not share
            // wrapper state here.
            val coreListener = LookupTWhMvFromLocationIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvFromLocationIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv From_Wh_Id values, posting the serialized request to lookupTWhMvFromWhIdUrl
     * and delivering an array of LookupTWhMvFromWhIdModel.Response rows.
     */
    fun lookupTWhMvFromWhId(
        context: Context,
        request: LookupTWhMvFromWhIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvFromWhIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvFromWhIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                // A null here still leads to a post with no body rather than a failure callback;
                // only exceptions outside this inner try reach onFailure.
                null
            }

            val coreListener = LookupTWhMvFromWhIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvFromWhIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv Pallet_Id values. There are separate methods for the Pallet_Id column of
     * TWhMv, TWhMvPallet and TWhMvProd, each with its own model and URL.
     */
    fun lookupTWhMvPalletId(
        context: Context,
        request: LookupTWhMvPalletIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvPalletIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvPalletIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvPalletIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvPalletIdUrl, null, e)
        }
    }

    /**
     * Looks up Pallet_Id on the TWhMvPallet table through lookupTWhMvPalletPalletIdUrl; the
     * doubled "Pallet" in the name comes from joining the table segment and the column segment.
     */
    fun lookupTWhMvPalletPalletId(
        context: Context,
        request: LookupTWhMvPalletPalletIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvPalletPalletIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvPalletPalletIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvPalletPalletIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvPalletPalletIdUrl, null, e)
        }
    }

    /**
     * Looks up To_Location_Id for TWhMvPallet; its TWhMv and TWhMvProd counterparts post to
     * different table segments and take different models.
     */
    fun lookupTWhMvPalletToLocationId(
        context: Context,
        request: LookupTWhMvPalletToLocationIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvPalletToLocationIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvPalletToLocationIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvPalletToLocationIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvPalletToLocationIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv Pallet_Typ_Idx values, returning an array of
     * LookupTWhMvPalletTypIdxModel.Response rows through the wrapped listener.
     */
    fun lookupTWhMvPalletTypIdx(
        context: Context,
        request: LookupTWhMvPalletTypIdxModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvPalletTypIdxModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvPalletTypIdxUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvPalletTypIdxCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvPalletTypIdxUrl, null, e)
        }
    }

    /**
     * Looks up From_Location_Id for TWhMvProd; with moduleId 7 the URL ends in
     * "7/Lookup/TWhMvProd/From_Location_Id".
     */
    fun lookupTWhMvProdFromLocationId(
        context: Context,
        request: LookupTWhMvProdFromLocationIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvProdFromLocationIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvProdFromLocationIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvProdFromLocationIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvProdFromLocationIdUrl, null, e)
        }
    }

    /**
     * Looks up Prod_Lot_Id on TWhMvProdLot, the only endpoint in this class that uses that table
     * segment.
     */
    fun lookupTWhMvProdLotProdLotId(
        context: Context,
        request: LookupTWhMvProdLotProdLotIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvProdLotProdLotIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvProdLotProdLotIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvProdLotProdLotIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvProdLotProdLotIdUrl, null, e)
        }
    }

    /**
     * Looks up Pallet_Id for TWhMvProd rows through lookupTWhMvProdPalletIdUrl and delivers an
     * array of LookupTWhMvProdPalletIdModel.Response.
     */
    fun lookupTWhMvProdPalletId(
        context: Context,
        request: LookupTWhMvProdPalletIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvProdPalletIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvProdPalletIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvProdPalletIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvProdPalletIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMvProd Prod_Id values; as in every method here, a failure while starting the
     * call is reported with this method's own URL field.
     */
    fun lookupTWhMvProdProdId(
        context: Context,
        request: LookupTWhMvProdProdIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvProdProdIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvProdProdIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvProdProdIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvProdProdIdUrl, null, e)
        }
    }

    /**
     * Looks up To_Location_Id for TWhMvProd, posting to lookupTWhMvProdToLocationIdUrl and
     * returning an array of rows.
     */
    fun lookupTWhMvProdToLocationId(
        context: Context,
        request: LookupTWhMvProdToLocationIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvProdToLocationIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvProdToLocationIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvProdToLocationIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvProdToLocationIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMvProd Uom_Id values, serializing LookupTWhMvProdUomIdModel.Request with the
     * same fresh Gson setup as the other methods.
     */
    fun lookupTWhMvProdUomId(
        context: Context,
        request: LookupTWhMvProdUomIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvProdUomIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvProdUomIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvProdUomIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvProdUomIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv To_Location_Id values; the request model and response array come from
     * LookupTWhMvToLocationIdModel.
     */
    fun lookupTWhMvToLocationId(
        context: Context,
        request: LookupTWhMvToLocationIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvToLocationIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvToLocationIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvToLocationIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvToLocationIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv To_Wh_Id values, the counterpart of lookupTWhMvFromWhId, posting to its own
     * To_Wh_Id URL.
     */
    fun lookupTWhMvToWhId(
        context: Context,
        request: LookupTWhMvToWhIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvToWhIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvToWhIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvToWhIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvToWhIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv Wh_Mv_Ord_Ref_Id values through lookupTWhMvWhMvOrdRefIdUrl and returns an
     * array of rows.
     */
    fun lookupTWhMvWhMvOrdRefId(
        context: Context,
        request: LookupTWhMvWhMvOrdRefIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvWhMvOrdRefIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvWhMvOrdRefIdUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvWhMvOrdRefIdCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvWhMvOrdRefIdUrl, null, e)
        }
    }

    /**
     * Looks up TWhMv Wh_Mv_Ord_Ref_Typ_Idx values; it differs from lookupTWhMvWhMvOrdRefId only in
     * its URL, models and wrapper type.
     */
    fun lookupTWhMvWhMvOrdRefTypIdx(
        context: Context,
        request: LookupTWhMvWhMvOrdRefTypIdxModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTWhMvWhMvOrdRefTypIdxModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = lookupTWhMvWhMvOrdRefTypIdxUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = LookupTWhMvWhMvOrdRefTypIdxCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            listener.onFailure(lookupTWhMvWhMvOrdRefTypIdxUrl, null, e)
        }
    }

    /**
     * Posts a ProdPalletModel request to prodPalletUrl and delivers one ProdPalletModel.Response,
     * not an array, even though the endpoint sits beside the lookups.
     */
    fun prodPallet(
        context: Context,
        request: ProdPalletModel.Request,
        listener: OnApiAlertHandlerListener<ProdPalletModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val url = prodPalletUrl
            val gson = gsonCreate()
            val jsonString = gson.toJson(request)

            val jsonObj: JSONObject? = try {
                JSONObject(jsonString)
            } catch (e: JSONException) {
                null
            }

            val coreListener = ProdPalletCoreListener(listener)
            ApiHandler.instance(context).post(url, jsonObj, coreListener, context, "", showLoading, delayMS)

        } catch (e: java.lang.Exception) {
            // Reports failures with prodPalletUrl, the one module-level path in this class that is
            // neither a lookup nor a listing.
            listener.onFailure(prodPalletUrl, null, e)
        }
    }

}
