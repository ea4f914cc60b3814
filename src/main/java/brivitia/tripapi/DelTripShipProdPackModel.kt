/*
 * Builds one request that pairs the full trip with up to three nested id lists: ships, products
 * and pack types to remove. The reply comes back as the trip after removal, the Xsys_Id rows to
 * delete for pack types and product packs, and the refreshed pack lookup. The reply's trip uses
 * the same type as CmdGrp3Model.Response's trip, so code that reads the retrieved trip can read
 * this one as well. The request's trip carries many more fields than CommandModel's save trip,
 * including the audit and _XShow columns.
 */
package brivitia.tripapi

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

/**
 * X_402101_DelTripShipProdPack: removes ships, product packs or pack types from a trip and answers
 * with the rows to delete, the trip as it now stands and the refreshed pack lookup.
 */
class DelTripShipProdPackModel {
    /**
     * Extends BaseCmdGrp3, so whatever that base carries goes with the trip and the three delete
     * requests.
     */
    class Request : BaseCmdGrp3() {
        /**
         * The whole trip is sent along with the delete, not just its id.
         */
        @SerializedName("TTrip")
        var tTrip: TTrip? = null

        /**
         * Each delete request is its own optional object, so one call can fill any of the three.
         */
        @SerializedName("DelTTripShip_Request")
        var delTTripShipRequest: DelTTripShipRequest? = null

        @SerializedName("DelTTripShipProdPack_Request")
        var delTTripShipProdPackRequest: DelTTripShipProdPackRequest? = null

        @SerializedName("DelTTripShipPackTyp_Request")
        var delTTripShipPackTypRequest: DelTTripShipPackTypRequest? = null

        /**
         * The trip as the app holds it, filled from the retrieved trip by matching JSON names, so
         * the answer's trip keeps its vehicle, driver, route and date.
         */
        data class TTrip(
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
            @SerializedName("C_Usr_Id_XShow") var cUsrIdXShow: String? = null,
            @SerializedName("C_Usr_Name") var cUsrName: String? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,
            @SerializedName("Cfm_Usr_Id_XShow") var cfmUsrIdXShow: String? = null,
            @SerializedName("Cfm_Usr_Name") var cfmUsrName: String? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("Driver_Id") var driverId: Int? = null,
            @SerializedName("Driver_Mobile") var driverMobile: String? = null,
            @SerializedName("Driver_Id_XShow") var driverIdXShow: String? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("L_Usr_Id_XShow") var lUsrIdXShow: String? = null,
            @SerializedName("L_Usr_Name") var lUsrName: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("Ship_Route_Id_XShow") var shipRouteIdXShow: String? = null,
            @SerializedName("TTripPackTyp") var tTripPackTyp: ArrayList<CmdGrp3Model.Response.TTripPackTyp>? = null,
            @SerializedName("TTripProdPack") var tTripProdPack: ArrayList<CmdGrp3Model.Response.TTripProdPack>? = null,
            @SerializedName("TTripShip") var tTripShip: ArrayList<CmdGrp3Model.Response.TTrip.TTripShip>? = null,
            @SerializedName("Trip_Date") var tripDate: String? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Trip_No") var tripNo: String? = null,
            @SerializedName("Vehicle_Id") var vehicleId: Int? = null,
            @SerializedName("Vehicle_Id_XShow") var vehicleIdXShow: String? = null,
            @SerializedName("Vehicle_License_No") var vehicleLicenseNo: String? = null,
            @SerializedName("Vehicle_Typ_Idx") var vehicleTypIdx: Int? = null,
            @SerializedName("Vehicle_Typ_Idx_XShow") var vehicleTypIdxXShow: String? = null
        )

        /**
         * Ship_Id goes out as a JSON array of ints inside this wrapper object, not as a bare array
         * on the request.
         */
        class DelTTripShipRequest {
            @SerializedName("Ship_Id")
            var shipId: IntArray? = null
        }

        /**
         * Product packs are named by Prod_Id; IntArray serializes as a plain number array.
         */
        class DelTTripShipProdPackRequest {
            @SerializedName("Prod_Id")
            var prodId: IntArray? = null
        }

        /**
         * Pack types are named by Pack_Typ_Id, in the same wrapper-and-array form as the other two
         * requests.
         */
        class DelTTripShipPackTypRequest {
            @SerializedName("Pack_Typ_Id")
            var packTypId: IntArray? = null
        }
    }

    /**
     * No ship delete list is mapped here; only pack type and product pack rows come back for
     * deletion.
     */
    class Response {
        /**
         * The same type as the retrieved trip, so it brings back the trip's ships, pack types and
         * product packs after the removal.
         */
        @SerializedName("TTrip")
        var tTrip: CmdGrp3Model.Response.TTrip? = null

        @SerializedName("TTripPackTyp_Delete")
        var tTripPackTypDelete: ArrayList<XsysRow>? = null

        @SerializedName("TTripProdPack_Delete")
        var tTripProdPackDelete: ArrayList<XsysRow>? = null

        /**
         * Rows from the pack lookup call, returned here so the lookup need not be fetched again
         * after a delete.
         */
        @SerializedName("VLookupShipProdPack_Response")
        var vLookupShipProdPackResponse: ArrayList<LookupVLookupShipProdPackModel.VLookupShipProdPackResponse>? = null

        /**
         * One row shape serves both delete lists, since each holds only Xsys_Id.
         */
        data class XsysRow(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )
    }
}
