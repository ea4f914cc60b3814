/*
 * Wraps the GetCompany and UpdateCompany endpoints as POST calls through the shared ApiHandler,
 * with the module, object and point ids handed to BaseApi. Both methods follow one path: build the
 * JSON body, post it, and in onSuccess parse the response's Data object three ways, as the typed
 * model, as a BaseCmdGrp3 and, from its Alert array, as alert beans. Failures and other status
 * codes are forwarded unchanged. An exception thrown while starting a call reaches
 * listener.onFailure with null params.
 */
package brivitia.register.company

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
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate
import brivitia.registerapi.Module

/**
 * Declared with pointId first, but BaseApi receives objId before pointId; both default to null.
 */
class CompanyApi(
    pointId: Int? = null,
    objId :Int? = null
) : BaseApi(Module.COMPANY.id, objId, pointId) {

    /**
     * Both URLs are built from baseUrlAPI once, when the instance is created.
     */
    private val updateCompanyUrl = "${baseUrlAPI}Company/UpdateCompany"
    private val getCompanyUrl = "${baseUrlAPI}Company/GetCompany"

    fun getCompany(
        context: Context, listener: OnApiAlertHandlerListener<GetCompanyModel.Response>,
        showLoading: Boolean? = false, delayMS: Long? = 0
    ) {

        try {

            // getCompany sends an empty JSON object as the body; showLoading and delayMS pass
            // straight through to the handler.
            ApiHandler.instance(context).post(
                getCompanyUrl,
                JSONObject(),
                object : BaseOnApiHandlerCoreListener{
                    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                        listener.onFailure(url,params,e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url,params,e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                        // Two nested catches: the outer one covers Data that is not a JSON object
                        // or has no Alert key, and the inner one covers Alert text that Gson
                        // cannot read as an AlertBean array; either way alerts becomes null.
                        val alerts = try {
                            val alertStr =
                                JSONObject(obj?.get("Data").toString()).get("Alert").toString()
                           try {
                                gsonCreate().fromJson(alertStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }

                        } catch (e: Exception) {
                            null
                        }

                        // Each of the three parses fails to null on its own, so a listener can get
                        // a null model alongside a usable alert list.
                        listener.onSuccess(
                            oResponse, obj?.get("Data").toString().let {
                                try {
                                    // When obj is null, the safe call gives null and toString
                                    // turns it into the text "null", which Gson reads as a null
                                    // model.
                                    gsonCreate().fromJson(
                                        it,
                                        GetCompanyModel.Response::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            },
                            BaseResponseAlert().apply {
                                // Never leaves alerts null: no parsed array gives an empty list,
                                // and an array of two beans gives a list of two.
                                this.alerts =  ArrayList((alerts?.asList()?: ArrayList<BaseResponseAlert.AlertBean>()))
                            },
                            obj?.get("Data").toString().let {
                                try {
                                    gsonCreate().fromJson(
                                        it,
                                        BaseCmdGrp3::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        )
                    }

                },context,"",showLoading,delayMS)

        } catch (e: Exception) {
            // Catches exceptions thrown directly by the instance lookup or post, reporting them
            // with null params.
            listener.onFailure(getCompanyUrl,null, e)
        }
    }

    /**
     * Same flow as getCompany, except the body is the serialized request and Data is parsed as
     * UpdateCompanyModel.Response.
     */
    fun updateCompany(
        context: Context,request: UpdateCompanyModel.Request,
        listener: OnApiAlertHandlerListener<UpdateCompanyModel.Response>,
        showLoading: Boolean? = false, delayMS: Long? = 0
    ) {

        try {

            ApiHandler.instance(context).post(
                updateCompanyUrl,
                  try {
        // Gson turns the request into JSON text and JSONObject parses that; a JSONException here
        // sends a null body instead of stopping the call.
        JSONObject(gsonCreate().toJson(request))
    } catch (e: JSONException) {
        null
    },
                object : BaseOnApiHandlerCoreListener{
                    override fun onFailure(url: String, params: JSONObject?, e: java.lang.Exception) {
                        listener.onFailure(url,params,e)
                    }

                    override fun onOtherCode(url: String, params: JSONObject?, e: VolleyError) {
                        listener.onOtherCode(url,params,e)
                    }

                    override fun onSuccess(oResponse: ServiceResponse, obj: JSONObject?) {
                        // Same alert extraction as in getCompany: any failure along the way leaves
                        // alerts null, which becomes an empty list below.
                        val alerts = try {
                            val alertStr =
                                JSONObject(obj?.get("Data").toString()).get("Alert").toString()
                           try {
                                gsonCreate().fromJson(alertStr, Array<BaseResponseAlert.AlertBean>::class.java)
                            } catch (e: Exception) {
                                null
                            }

                        } catch (e: Exception) {
                            null
                        }

                        listener.onSuccess(
                            oResponse, obj?.get("Data").toString().let {
                                try {
                                    gsonCreate().fromJson(
                                        it,
                                        UpdateCompanyModel.Response::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            },
                            BaseResponseAlert().apply {
                                this.alerts =  ArrayList((alerts?.asList()?: ArrayList<BaseResponseAlert.AlertBean>()))
                            },
                            obj?.get("Data").toString().let {
                                try {
                                    gsonCreate().fromJson(
                                        it,
                                        BaseCmdGrp3::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            }
                        )
                    }

                },context,"",showLoading,delayMS)

        } catch (e: Exception) {
            // Reports failures thrown while starting the call with the update URL and null params,
            // not the request body.
            listener.onFailure(updateCompanyUrl,null, e)
        }
    }

}
