/*
 * Wraps TripApi calls for the trip screens. Each helper builds a request, sends it with a listener
 * tagged by the caller's tagApi, and hands only the response data to onNext. onNext is called only
 * from alertSuccess, so nothing reaches the caller on other outcomes. The companion helpers need
 * no instance, while vehicleTypeIdx is an instance member. The fragment overload of command fills
 * its request by copying fields from an earlier group-1 response and a group-3 retrieve through a
 * Gson round trip.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.ApiAlertFragmentListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.model.ControlSessionModel
import brivitia.common.utility.gsonCreate
import brivitia.common.widget.status.Status
import brivitia.tripapi.CmdGrp1Model
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.CommandModel
import brivitia.tripapi.TripApi
import brivitia.tripapi.lookup.LookupTTripVehicleTypIdxModel

class TripCommon {

    companion object {

        /**
         * Sends an empty group-1 request bound to the activity. tagApi lets the activity's alert
         * callbacks tell this call apart from its others. onNext can receive null when the
         * response carries no data.
         */
        fun cmdGrp1(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: (result: CmdGrp1Model.Response?) -> Unit
        ) {
            val req = CmdGrp1Model.Request()
            val api = TripApi()

            api.cmdGrp1(
                activity,
                req,
                object : ApiAlertActivityListener<CmdGrp1Model.Response>(
                    activity, tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: CmdGrp1Model.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        onNext(data)
                    }
                }
            )
        }

        /**
         * Same pattern as cmdGrp1, with an empty group-3 request. The result is passed on
         * unchanged and may be null.
         */
        fun cmdGrp3(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: (result: CmdGrp3Model.Response?) -> Unit
        ) {
            val req = CmdGrp3Model.Request()

            val api = TripApi()

            api.cmdGrp3(
                activity,
                req,
                object : ApiAlertActivityListener<CmdGrp3Model.Response>(
                    activity, tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: CmdGrp3Model.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        onNext(data)
                    }
                }
            )
        }

        /**
         * Sends a blank command request with no fields copied in. Compare the fragment overload
         * below, which fills the request from earlier responses.
         */
        fun command(
            activity: AppCompatActivity,
            tagApi: String,
            onNext: (result: CommandModel.Response?) -> Unit
        ) {
            val req = CommandModel.Request()
            val api = TripApi()

            api.command(
                activity,
                req,
                object : ApiAlertActivityListener<CommandModel.Response>(
                    activity, tagApi
                ) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: CommandModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        onNext(data)
                    }
                }
            )
        }

        /**
         * Builds the command from earlier screens' data: the group-1 response supplies the request
         * body, the retrieve supplies the trip, and statusType sets the trip's cfmTyp. Delete
         * lists are cleared before sending.
         */
        fun command(
            fragment: Fragment,
            statusType: Status.Type?,
            response: CmdGrp1Model.Response?,
            cmgGrp3Retrieve: CmdGrp3Model.Response?,
            controlSession: ArrayList<ControlSessionModel>?,
            tagApi: String,
            onNext: (result: CommandModel.Response?) -> Unit
        ) {
            // JSON round trip: the group-1 response is serialised and read back as a
            // CommandModel.Request, so fields with matching JSON names carry over. A thrown parse
            // or a null result falls back to a new blank request.
            val responseJson = gsonCreate().toJson(response)
            val req = try {
                gsonCreate().fromJson(
                    responseJson,
                    CommandModel.Request::class.java
                )
            } catch (ignored: Exception) {
                null
            } ?: CommandModel.Request()
            // A null controlSession becomes an empty list, so this field is never null in the
            // request.
            req.controlSessionRequest = controlSession ?: arrayListOf()

            // Same round trip for the retrieved trip, with a blank TTrip used when the copy fails
            // or yields null.
            val oTTrip = cmgGrp3Retrieve?.tTrip
            val oTTripJson = gsonCreate().toJson(oTTrip)
            val reqTTrip = try {
                gsonCreate().fromJson(
                    oTTripJson,
                    CommandModel.Request.TTrip::class.java
                )
            } catch (ignored: Exception) {
                null
            } ?: CommandModel.Request.TTrip()
            // A null statusType leaves cfmTyp null.
            reqTTrip.cfmTyp = statusType?.no

            // The trip is sent as a one-element list.
            req.tTrip = arrayListOf()
            req.tTrip?.add(reqTTrip)

            // The delete lists are nulled, so this command carries no deletions whatever the copy
            // filled in.
            req.tTripShipDelete = null
            req.tTripPackTypDelete = null
            req.tTripProdPackDelete = null

            val api = TripApi()

            // context!! throws if the fragment is not attached, so call this only while it is.
            api.command(
                fragment.context!!,
                req,
                object : ApiAlertFragmentListener<CommandModel.Response>(fragment, tagApi) {
                    override fun alertSuccess(
                        oResponse: ServiceResponse,
                        data: CommandModel.Response?,
                        responseAlert: BaseResponseAlert?,
                        cmdGrp3: BaseCmdGrp3?
                    ) {
                        onNext(data)
                    }
                }
            )
        }
    }

    /**
     * The returned array is copied into a new ArrayList. onNext therefore always gets a non-null
     * list, which is empty when the response had no data.
     */
    fun vehicleTypeIdx(
        activity: AppCompatActivity,
        tagApi: String,
        onNext: (result: ArrayList<LookupTTripVehicleTypIdxModel.Response>) -> Unit
    ) {
        val req = LookupTTripVehicleTypIdxModel.Request()
        val api = TripApi()

        api.lookupTTripVehicleTypIdx(
            activity,
            req,
            object : ApiAlertActivityListener<Array<LookupTTripVehicleTypIdxModel.Response>>(
                activity, tagApi
            ) {
                override fun alertSuccess(
                    oResponse: ServiceResponse,
                    data: Array<LookupTTripVehicleTypIdxModel.Response>?,
                    responseAlert: BaseResponseAlert?,
                    cmdGrp3: BaseCmdGrp3?
                ) {
                    val result = arrayListOf<LookupTTripVehicleTypIdxModel.Response>()
                    data?.toCollection(result)

                    onNext(result)
                }
            }
        )
    }
}
