/*
 * Wraps shipment-confirmation endpoints in methods that turn a request model into JSON with Gson,
 * post it through ApiHandler, and hand the reply to an OnApiAlertHandlerListener. Most URLs are
 * string fields built once, when the object is created, from baseUrlAPI and moduleId. The two
 * GenQr methods instead read the app-wide base URL from XApp on each call. On success, the reply's
 * Data member is read three separate ways: as the method's own response type, as an alert list
 * under Data.Alert, and as a BaseCmdGrp3. Each of these reads fails on its own, giving null or an
 * empty list. Failures and other codes are passed to the listener unchanged.
 */
package brivitia.shipmentconfirmapi

import android.content.Context
import com.android.volley.VolleyError
import org.json.JSONException
import org.json.JSONObject
import brivitia.common.api.ApiHandler
import brivitia.common.api.BaseApi
import brivitia.common.api.BaseOnApiHandlerCoreListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.OnApiAlertHandlerListener
import brivitia.common.api.ServiceResponse
import brivitia.common.app.XApp
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.shipmentconfirmapi.lookup.LookupShipRefIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShipIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortLotProdLotIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortProdIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortRtnRemarkTypIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortShipRefIdModel
import brivitia.shipmentconfirmapi.lookup.LookupTShipCfmShortUomIdModel
import brivitia.shipmentconfirmapi.lookuplisting.LookupListingCfmTypModel

/**
 * The optional pointId and objId are only handed to BaseApi, together with the shipment-confirm
 * module id. No method in this class reads them. BaseApi receives objId before pointId, which is
 * the reverse of the order in this constructor.
 */
class ShipmentConfirmApi(pointId: Int? = null, objId: Int? = null) :
    BaseApi(Module.SHIPMENT_CONFIRM.id, objId, pointId) {

    /**
     * Built once at construction by plain concatenation, so later changes to baseUrlAPI or
     * moduleId do not reach this field. Any separator before the module id has to come from
     * baseUrlAPI itself. For example, a base of B/ and a module id of 7 give
     * B/7/Lookup/TShipCfm/Ship_Id.
     */
    private val lookupTShipCfmShipIdUrl: String =
        baseUrlAPI + moduleId + "/Lookup/TShipCfm/Ship_Id"

    /**
     * Unlike the TShipCfm and TShipCfmShort lookups, this path has no Lookup/ table segment. The
     * module id is followed directly by /Lookup_Ship_Ref_Id.
     */
    private val lookupShipRefIdUrl: String =
        baseUrlAPI + moduleId + "/Lookup_Ship_Ref_Id"

    /**
     * Shares the /Lookup/TShipCfmShort/ prefix with the next three fields. Only the trailing
     * column name differs.
     */
    private val lookupTShipCfmShortProdIdUrl: String =
        baseUrlAPI + moduleId + "/Lookup/TShipCfmShort/Prod_Id"

    private val lookupTShipCfmShortUomIdUrl: String =
        baseUrlAPI + moduleId + "/Lookup/TShipCfmShort/Uom_Id"

    private val lookupTShipCfmShortShipRefIdUrl: String =
        baseUrlAPI + moduleId + "/Lookup/TShipCfmShort/Ship_Ref_Id"

    /**
     * Read only by lookupTShipCfmShortRtnRemarkTypId. Its value is fixed by the same one-time
     * concatenation as the fields above.
     */
    private val lookupTShipCfmShortRtnRemarkTypIdUrl: String =
        baseUrlAPI + moduleId + "/Lookup/TShipCfmShort/Rtn_Remark_Typ_Id"

    /**
     * Uses the TShipCfmShortLot table segment rather than TShipCfmShort, so it targets a different
     * lookup table than the four fields before it.
     */
    private val lookupTShipCfmShortLotProdLotIdUrl: String =
        baseUrlAPI + moduleId + "/Lookup/TShipCfmShortLot/Prod_Lot_Id"

    /**
     * The only field here that leaves out moduleId. The image-group path is joined straight onto
     * baseUrlAPI with no leading slash, so it does not change with the module passed to BaseApi.
     */
    private val getImageGroupUrl: String =
        baseUrlAPI + "ImageMaster/Get_MPictureGrp"

    /**
     * A Lookup_Listing path rather than a Lookup one. Its reply is read as an array by
     * lookupListingCfmTyp.
     */
    private val lookupListingCfmTypUrl: String =
        baseUrlAPI + moduleId + "/Lookup_Listing/Cfm_Typ"


    /**
     * Posts a CmdGrp3Model.Request to cmdGrp3Url and reports the outcome through listener. Every
     * other method in this class repeats this same serialize, post and triple-parse sequence,
     * changing only the URL and the response type. showLoading and delayMS are nullable and are
     * handed straight to ApiHandler.post, so an explicit null reaches it unchanged.
     */
    fun cmdGrp3(
        context: Context,
        request: CmdGrp3Model.Request,
        listener: OnApiAlertHandlerListener<CmdGrp3Model.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // The try covers reading the URL, serializing the request and making the post call. An
        // exception raised while these run is reported as onFailure with cmdGrp3Url and null
        // params, rather than reaching the caller.
        try {
            val strUrl: String = cmdGrp3Url
            // Gson first writes the request model as JSON text. That text is then parsed again
            // into org.json form, because ApiHandler.post takes a JSONObject.
            val strParams: String = gsonCreate().toJson(request)
            // A JSONException here does not stop the call: oParams becomes null and the post still
            // goes out with null params. Serialized text that is not a JSON object, such as an
            // array or a bare value, would take this path.
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    // Passed on as is, so the listener sees the url and params that ApiHandler
                    // reports, not values rebuilt in this method.
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    // The VolleyError is handed through untouched; nothing in this class reads its
                    // contents.
                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    // json may be null. In that case json?.get gives null, and Kotlin's toString
                    // on a nullable value turns it into the text null, which Gson then reads as a
                    // null result. JSONObject.get throws when the Data key is absent, and that
                    // line is outside every try in this callback.
                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Any Gson failure, such as a type mismatch, becomes a null
                                // response. The listener then gets oResponse together with a null
                                // second argument, and must treat that null as Data that was
                                // missing or could not be read.
                                gsonCreate().fromJson(
                                    strData,
                                    CmdGrp3Model.Response::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                // Data {Alert: [one entry]} gives a list of one AlertBean. Data
                                // with no Alert key makes get throw. Alert set to JSON null
                                // becomes the text null, Gson returns null, and asList then fails.
                                // Data that is an array cannot build a JSONObject. Each of the
                                // last three cases ends in the catch.
                                alerts = try {
                                    // Gson's array is copied into an ArrayList, so the listener
                                    // gets a growable list rather than the fixed-size view that
                                    // asList returns.
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    // The failure value is an empty list, not null, so a listener
                                    // can loop over alerts without checking for null.
                                    ArrayList()
                                }
                            },
                            try {
                                // The same Data text is parsed a third time, as BaseCmdGrp3,
                                // independently of the typed parse above. One of the two can
                                // succeed while the other yields null.
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Reached only for exceptions raised while this method itself runs. params is reported
            // as null even if oParams had already been built.
            listener.onFailure(cmdGrp3Url, null, e)
        }
    }

    /**
     * Same flow as cmdGrp3, but posts to commandUrl and reads Data as CommandModel.Response. The
     * listener receives oResponse, the typed result, the alert holder and the BaseCmdGrp3 view, in
     * that order.
     */
    fun command(
        context: Context,
        request: CommandModel.Request,
        listener: OnApiAlertHandlerListener<CommandModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // commandUrl is read inside the try, so an exception while reading it still reaches
        // onFailure. This differs from the GenQr methods, which build their URL before entering
        // the try.
        try {
            val strUrl: String = commandUrl
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Data is turned into text once here and reused by the typed parse and the
                        // BaseCmdGrp3 parse. The alert parse reads Data from json a second time.
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Data is expected to be a JSON object here. An array or a plain
                                // string in Data makes Gson throw, and the listener gets null in
                                // place of CommandModel.Response.
                                gsonCreate().fromJson(
                                    strData,
                                    CommandModel.Response::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Reports the failure under commandUrl itself, which is the same value strUrl held
            // inside the try.
            listener.onFailure(commandUrl, null, e)
        }
    }

    /**
     * Posts a QR generation request. Unlike the module methods, its address comes from the
     * app-wide XApp info at call time, not from a field fixed at construction, and it contains no
     * module id.
     */
    fun generateQr(
        context: Context,
        request: GenerateQrModel.Request,
        listener: OnApiAlertHandlerListener<GenerateQrModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // The ?. operators mean a missing XApp instance or info does not throw. The template
        // inserts the text null instead, giving nullGenQr/generate. This line runs before the try,
        // so anything it throws goes to the caller rather than the listener.
        val strUrl =
            "${XApp.instance?.info?.baseUrlAPI}GenQr/generate"

        // From here the flow matches cmdGrp3: serialize the request, parse it again into a
        // JSONObject, post it, and read Data three ways.
        try {
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // When json is null, the text null makes this result null and the
                                // BaseCmdGrp3 read below null too. The alert list comes back
                                // empty, because JSONObject cannot be built from that text.
                                gsonCreate().fromJson(
                                    strData,
                                    GenerateQrModel.Response::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Uses the locally built strUrl, so the reported url is exactly the address that was
            // tried, including the case where it starts with null.
            listener.onFailure(strUrl, null, e)
        }
    }

    /**
     * Fetches a picture group from the ImageMaster endpoint. Its address has no module id, so the
     * result does not depend on the module given to BaseApi.
     */
    fun getImageGroup(
        context: Context,
        request: PictureGrpModel.Request,
        listener: OnApiAlertHandlerListener<PictureGrpModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {

            val strUrl: String = getImageGroupUrl
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            // Posts to the image endpoint with whatever oParams turned out to be, including null
            // when the serialized request could not be read back as a JSON object.
            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // PictureGrpModel.Response is read as a single object. A Data
                                // array in the reply would give null here, while the other two
                                // reads run independently.
                                gsonCreate().fromJson(
                                    strData,
                                    PictureGrpModel.Response::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // this.getImageGroupUrl names the same field that strUrl copied. The qualifier does
            // not change the value that is reported.
            listener.onFailure(this.getImageGroupUrl, null, e)
        }

    }

    /**
     * The second method on the GenQr route. It shares generateQr's base-URL lookup and builds its
     * URL before the try, but posts to InquiryTransBillPayment instead of generate.
     */
    fun inquiryTransBillPayment(
        context: Context,
        request: InquiryTransBillPaymentModel.Request,
        listener: OnApiAlertHandlerListener<InquiryTransBillPaymentModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // XApp.instance is read again on every call, so a base URL changed after this object was
        // built is used here. The field-based methods keep the address from construction time.
        val strUrl =
            "${XApp.instance?.info?.baseUrlAPI}GenQr/InquiryTransBillPayment"

        // Only serialization and the post call are guarded here. A failure while building strUrl
        // above is not turned into a listener callback.
        try {
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // InquiryTransBillPaymentModel.Response is filled only when Data
                                // is an object Gson can map. Otherwise the listener gets null
                                // here, along with whatever alerts and BaseCmdGrp3 data could be
                                // read.
                                gsonCreate().fromJson(
                                    strData,
                                    InquiryTransBillPaymentModel.Response::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // The failure report carries strUrl, so the listener sees the same GenQr address that
            // the post would have used.
            listener.onFailure(strUrl, null, e)
        }
    }

    
    /**
     * Posts a ListingModel.Request to listingUrl. The result is read as one ListingModel.Response
     * object, not as an array, unlike the lookup methods that follow.
     */
    fun listing(
        context: Context,
        request: ListingModel.Request,
        listener: OnApiAlertHandlerListener<ListingModel.Response>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        // listingUrl is read inside the try, so every failure before the post, including a
        // serialization error, reaches onFailure with that URL.
        try {
            val strUrl: String = listingUrl
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // Data is expected to be an object in this method. That makes it one of
                        // the cases where the alert list and the BaseCmdGrp3 view can both be
                        // filled alongside the typed result.
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    ListingModel.Response::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // params is null in this report, because the request's JSON form is not carried into
            // the catch.
            listener.onFailure(listingUrl, null, e)
        }
    }

    /**
     * The first of the array-returning methods. Data is read straight into
     * Array<LookupListingCfmTypModel.Response>, and the listener's type parameter must be that
     * same array type for the call to compile.
     */
    fun lookupListingCfmTyp(
        context: Context,
        request: LookupListingCfmTypModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupListingCfmTypModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupListingCfmTypUrl
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        // If json is null, this holds the text null. If Data is missing, the get
                        // call throws before any of the three reads begin.
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Data [{...},{...}] gives an array of two elements, and an empty
                                // [] gives an empty array rather than null. Only text that Gson
                                // cannot read as an array, or the text null, gives null.
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupListingCfmTypModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                // When Data is an array, building a JSONObject from it throws. For
                                // these lookups the alert list therefore stays empty unless Data
                                // arrives as an object that contains Alert.
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                // Gson cannot read an array into BaseCmdGrp3, so when Data is an
                                // array this third argument is null. It is filled only when Data
                                // is an object.
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            listener.onFailure(lookupListingCfmTypUrl, null, e)
        }
    }

    /**
     * Looks up shipment reference ids through the Lookup_Ship_Ref_Id path. If Data is an object
     * instead of an array, the roles swap: the typed array is null, while the alerts and
     * BaseCmdGrp3 may be filled.
     */
    fun lookupShipRefId(
        context: Context,
        request: LookupShipRefIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupShipRefIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupShipRefIdUrl
            // Gson writes the LookupShipRefIdModel.Request as JSON text. That text becomes the
            // request body only if it parses back into a JSONObject.
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Gson yields a Java array, not a list, so the listener indexes
                                // the result directly and cannot grow it.
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupShipRefIdModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Reported under lookupShipRefIdUrl. This field is distinct from
            // lookupTShipCfmShortShipRefIdUrl, which reaches a different path.
            listener.onFailure(lookupShipRefIdUrl, null, e)
        }
    }

    /**
     * Ship id lookup on the TShipCfm table path. As with the other lookups, the listener may
     * receive oResponse with a null array when Data cannot be read as one.
     */
    fun lookupTShipCfmShipId(
        context: Context,
        request: LookupTShipCfmShipIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShipCfmShipIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupTShipCfmShipIdUrl
            // The request model is the only input that changes between calls. The address is the
            // field fixed when the object was built.
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Per successful call, gsonCreate is called four times here: once
                                // to serialize the request and once for each of the three reads of
                                // Data.
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupTShipCfmShipIdModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Exceptions thrown from inside the listener's own onSuccess are not caught by this
            // handler, because the callback body has no try around the listener call.
            listener.onFailure(lookupTShipCfmShipIdUrl, null, e)
        }
    }

    /**
     * Product lot lookup under the TShipCfmShortLot path, the only lookup here that uses that
     * table segment. The array handling is the same as in the other lookups.
     */
    fun lookupTShipCfmShortLotProdLotId(
        context: Context,
        request: LookupTShipCfmShortLotProdLotIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShipCfmShortLotProdLotIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupTShipCfmShortLotProdLotIdUrl
            // A JSONException while reparsing this request leaves oParams null. The lookup is then
            // still posted, without parameters.
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Lot rows come back as an array. A single object in Data cannot
                                // be read into
                                // Array<LookupTShipCfmShortLotProdLotIdModel.Response>, so it
                                // yields null.
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupTShipCfmShortLotProdLotIdModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Reported under lookupTShipCfmShortLotProdLotIdUrl with null params, whatever state
            // the request had reached before the failure.
            listener.onFailure(lookupTShipCfmShortLotProdLotIdUrl, null, e)
        }
    }

    /**
     * Product lookup on the TShipCfmShort path. It follows the same request and reply handling as
     * lookupTShipCfmShortUomId and the other TShipCfmShort methods.
     */
    fun lookupTShipCfmShortProdId(
        context: Context,
        request: LookupTShipCfmShortProdIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShipCfmShortProdIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupTShipCfmShortProdIdUrl
            // The product lookup request is serialized on every call. Nothing from a previous call
            // is reused.
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // An empty product list arrives as an empty array, so a listener
                                // can tell "no matches" (empty) apart from "could not read"
                                // (null).
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupTShipCfmShortProdIdModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Reports failures under lookupTShipCfmShortProdIdUrl, the same field that supplied
            // strUrl.
            listener.onFailure(lookupTShipCfmShortProdIdUrl, null, e)
        }
    }

    /**
     * Fetches return remark types for the TShipCfmShort path. The reply is an array of
     * LookupTShipCfmShortRtnRemarkTypIdModel.Response, and alerts are usually empty because Data
     * is an array.
     */
    fun lookupTShipCfmShortRtnRemarkTypId(
        context: Context,
        request: LookupTShipCfmShortRtnRemarkTypIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShipCfmShortRtnRemarkTypIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupTShipCfmShortRtnRemarkTypIdUrl
            // The remark-type request goes through the same Gson-then-JSONObject conversion, so
            // its body has the same null-on-failure behavior.
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Each element is mapped by Gson to one remark-type response. An
                                // element whose shape does not fit makes the whole array read fail
                                // to null.
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupTShipCfmShortRtnRemarkTypIdModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Reported under lookupTShipCfmShortRtnRemarkTypIdUrl. The listener receives null
            // params here, as in every method of this class.
            listener.onFailure(lookupTShipCfmShortRtnRemarkTypIdUrl, null, e)
        }
    }

    /**
     * Reference id lookup on the TShipCfmShort table path. It is a separate endpoint and model
     * from lookupShipRefId, although the names are similar.
     */
    fun lookupTShipCfmShortShipRefId(
        context: Context,
        request: LookupTShipCfmShortShipRefIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShipCfmShortShipRefIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupTShipCfmShortShipRefIdUrl
            // The request is serialized with gsonCreate, the same helper used for every read of
            // the reply.
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // For Data [] the listener receives an empty array. For Data {...}
                                // the typed result is null, while BaseCmdGrp3 may still be filled.
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupTShipCfmShortShipRefIdModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // Uses the field, not strUrl. Both hold lookupTShipCfmShortShipRefIdUrl, so the
            // reported address is unchanged.
            listener.onFailure(lookupTShipCfmShortShipRefIdUrl, null, e)
        }
    }

    /**
     * Unit-of-measure lookup on the TShipCfmShort path. The flow is the same as in the other
     * TShipCfmShort lookups: array result, usually empty alerts, and a usually null BaseCmdGrp3.
     */
    fun lookupTShipCfmShortUomId(
        context: Context,
        request: LookupTShipCfmShortUomIdModel.Request,
        listener: OnApiAlertHandlerListener<Array<LookupTShipCfmShortUomIdModel.Response>>,
        showLoading: Boolean? = false,
        delayMS: Long? = 0
    ) {
        try {
            val strUrl: String =
                lookupTShipCfmShortUomIdUrl
            // Any exception from serializing the request is caught by the outer try and reported
            // as onFailure. A JSONException from the reparse alone only sets oParams to null.
            val strParams: String = gsonCreate().toJson(request)
            val oParams: JSONObject? = try {
                JSONObject(strParams)
            } catch (ignore: JSONException) {
                null
            }

            ApiHandler.instance(context).post(
                strUrl,
                oParams,
                object : BaseOnApiHandlerCoreListener {
                    override fun onFailure(url: String, params: JSONObject?, e: Exception) {
                        listener.onFailure(url, params, e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url, params, e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, json: JSONObject?) {
                        val strData: String = json?.get("Data").toString()
                        listener.onSuccess(
                            oResponse,
                            try {
                                // Gson reads Data as
                                // Array<LookupTShipCfmShortUomIdModel.Response>. A failure becomes
                                // null, not an empty array.
                                gsonCreate().fromJson(
                                    strData,
                                    Array<LookupTShipCfmShortUomIdModel.Response>::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            },
                            BaseResponseAlert().apply {
                                alerts = try {
                                    ArrayList(
                                        gsonCreate().fromJson(
                                            JSONObject(
                                                json?.get("Data").toString()
                                            ).get("Alert").toString(),
                                            Array<BaseResponseAlert.AlertBean>::class.java
                                        ).asList()
                                    )
                                } catch (ignore: Exception) {
                                    ArrayList()
                                }
                            },
                            try {
                                gsonCreate().fromJson(
                                    strData,
                                    BaseCmdGrp3::class.java
                                )
                            } catch (ignore: Exception) {
                                null
                            }
                        )
                    }

                },
                context,
                "",
                showLoading, delayMS
            )
        } catch (e: Exception) {
            // The final catch in the class. Like the others, it reports the endpoint field and
            // null params to onFailure.
            listener.onFailure(lookupTShipCfmShortUomIdUrl, null, e)
        }
    }

}
