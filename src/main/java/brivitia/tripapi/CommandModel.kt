/*
 * Holds the Gson shapes for saving a trip. The Request carries the trip as a list, plus three
 * lists of Xsys_Id rows to delete, and the Response returns the saved trip's id and number. The
 * Request's TTrip uses CmdGrp3Model.Response's own ship, pack type and product pack row types, so
 * rows read by the retrieve call go back out in the same JSON shape. Field names reach the wire
 * only through their SerializedName keys, so renaming a property is safe but changing a key is
 * not.
 */
package brivitia.tripapi

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.model.BaseCommand

class CommandModel {
    /**
     * Built from the CmdGrp1 response by a JSON round trip; the trip goes out as a one-element
     * list with its ships, pack types and product packs, plus the rows to delete.
     */
    class Request : BaseCommand() {
        /**
         * The trip is sent under the key TTrip as an ArrayList, not as a single object.
         */
        @SerializedName("TTrip")
        var tTrip: ArrayList<TTrip>? = null

        /**
         * Each of the three delete lists carries only Xsys_Id values, one entry per existing row
         * to remove from its child table.
         */
        @SerializedName("TTripShip_Delete")
        var tTripShipDelete: ArrayList<TTripShipDelete>? = null

        @SerializedName("TTripPackTyp_Delete")
        var tTripPackTypDelete: ArrayList<TTripPackTypDelete>? = null

        @SerializedName("TTripProdPack_Delete")
        var tTripProdPackDelete: ArrayList<TTripProdPackDelete>? = null

        /**
         * Filled from CmdGrp3Model.Response.TTrip by matching JSON names.
         */
        data class TTrip(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("Driver_Id") var driverId: Int? = null,
            @SerializedName("Driver_Mobile") var driverMobile: String? = null,
            @SerializedName("Driver_Name") var driverName: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("TTripPackTyp") var tTripPackTyp: ArrayList<CmdGrp3Model.Response.TTripPackTyp>? = null,
            @SerializedName("TTripProdPack") var tTripProdPack: ArrayList<CmdGrp3Model.Response.TTripProdPack>? = null,
            @SerializedName("TTripShip") var tTripShip: ArrayList<CmdGrp3Model.Response.TTrip.TTripShip>? = null,
            @SerializedName("Trip_Date") var tripDate: String? = null,
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Trip_No") var tripNo: String? = null,
            @SerializedName("Vehicle_Id") var vehicleId: Int? = null,
            @SerializedName("Vehicle_License_No") var vehicleLicenseNo: String? = null,
            @SerializedName("Vehicle_Typ_Idx") var vehicleTypIdx: Int? = null
        )

        /**
         * Unlike TTrip, the three delete row types are Parcelable, so a pending delete list can be
         * kept in a Parcel or Bundle.
         */
        @Parcelize
        data class TTripShipDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable

        @Parcelize
        data class TTripPackTypDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable

        @Parcelize
        data class TTripProdPackDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable
    }

    class Response {
        /**
         * The reply also arrives as a list under TTrip; the saved trip's id and number are read
         * from its elements.
         */
        @SerializedName("TTrip")
        var tTrip: ArrayList<TTrip>? = null

        /**
         * Only Trip_Id and Trip_No are mapped; Gson skips any other keys the reply holds.
         */
        data class TTrip(
            @SerializedName("Trip_Id") var tripId: Int? = null,
            @SerializedName("Trip_No") var tripNo: String? = null
        )
    }
}
