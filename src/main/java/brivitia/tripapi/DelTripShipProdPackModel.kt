package brivitia.tripapi

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.tripapi.lookup.LookupVLookupShipProdPackModel

/**
 * X_402101_DelTripShipProdPack: removes ships, product packs or pack types from a trip and answers
 * with the rows to delete, the trip as it now stands and the refreshed pack lookup.
 */
class DelTripShipProdPackModel {
    class Request : BaseCmdGrp3() {
        @SerializedName("TTrip")
        var tTrip: TTrip? = null

        @SerializedName("DelTTripShip_Request")
        var delTTripShipRequest: DelTTripShipRequest? = null

        @SerializedName("DelTTripShipProdPack_Request")
        var delTTripShipProdPackRequest: DelTTripShipProdPackRequest? = null

        @SerializedName("DelTTripShipPackTyp_Request")
        var delTTripShipPackTypRequest: DelTTripShipPackTypRequest? = null

        /**
         * Filled from the retrieved trip by matching JSON names.
         */
        data class TTrip(
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("TTripPackTyp") var tTripPackTyp: ArrayList<CmdGrp3Model.Response.TTripPackTyp>? = null,
            @SerializedName("TTripProdPack") var tTripProdPack: ArrayList<CmdGrp3Model.Response.TTripProdPack>? = null,
            @SerializedName("TTripShip") var tTripShip: ArrayList<CmdGrp3Model.Response.TTrip.TTripShip>? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null
        )

        class DelTTripShipRequest {
            @SerializedName("Ship_Id")
            var shipId: IntArray? = null
        }

        class DelTTripShipProdPackRequest {
            @SerializedName("Prod_Id")
            var prodId: IntArray? = null
        }

        class DelTTripShipPackTypRequest {
            @SerializedName("Pack_Typ_Id")
            var packTypId: IntArray? = null
        }
    }

    class Response {
        @SerializedName("TTrip")
        var tTrip: CmdGrp3Model.Response.TTrip? = null

        @SerializedName("TTripPackTyp_Delete")
        var tTripPackTypDelete: ArrayList<XsysRow>? = null

        @SerializedName("TTripProdPack_Delete")
        var tTripProdPackDelete: ArrayList<XsysRow>? = null

        @SerializedName("VLookupShipProdPack_Response")
        var vLookupShipProdPackResponse: ArrayList<LookupVLookupShipProdPackModel.VLookupShipProdPackResponse>? = null

        data class XsysRow(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )
    }
}
