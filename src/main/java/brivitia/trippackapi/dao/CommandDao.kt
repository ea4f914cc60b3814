/*
 * Shapes the save call for a trip pack. The request sends the pack header, with its basket and
 * by-trip lists, plus three lists of Xsys_Id rows to delete, one per child table. The reply
 * returns the saved pack's id and number. The header reuses CmdGrp3Dao's row types, so rows read
 * by the retrieve call go back in the same JSON form.
 */
package brivitia.trippackapi.dao

import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

class CommandDao {
    /**
     * Built from the CmdGrp3 response by a JSON round trip; the trip pack goes out as a
     * one-element list with the rows to delete.
     */
    class Request : BaseCommand() {
        /**
         * All four lists are typed to allow null elements.
         */
        @SerializedName("TTripPack")
        var tTripPack: ArrayList<TTripPack?>? = null

        @SerializedName("TTripPackByTrip_Delete")
        var tTripPackByTripDelete: ArrayList<TTripPackByTripDelete?>? = null

        @SerializedName("TTripPackPackTyp_Delete")
        var tTripPackPackTypDelete: ArrayList<TTripPackPackTypDelete?>? = null

        @SerializedName("TTripPackPackTypDet_Delete")
        var tTripPackPackTypDetDelete: ArrayList<TTripPackPackTypDetDelete?>? = null

        /**
         * Filled from CmdGrp3Dao.Response.TTripPack by matching JSON names.
         */
        data class TTripPack(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Isu_Dep_Id") var isuDepId: Int? = null,
            @SerializedName("Platform_Day_Close_Id") var platformDayCloseId: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("TTripPackByTrip") var tTripPackByTrip: ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackByTrip?>? = null,
            @SerializedName("TTripPackPackTyp") var tTripPackPackTyp: ArrayList<CmdGrp3Dao.Response.TTripPack.TTripPackPackTyp>? = null,
            @SerializedName("Trip_Pack_Date") var tripPackDate: String? = null,
            @SerializedName("Trip_Pack_Id") var tripPackId: Int? = null,
            @SerializedName("Trip_Pack_No") var tripPackNo: String? = null,
            @SerializedName("Trip_Plan_Id") var tripPlanId: Int? = null
        )

        /**
         * Each delete row holds only the Xsys_Id of an existing by-trip row; the two types after
         * it do the same for baskets and basket lines.
         */
        data class TTripPackByTripDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )

        data class TTripPackPackTypDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )

        data class TTripPackPackTypDetDelete(
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        )
    }

    /**
     * The reply lists saved packs by Trip_Pack_Id and Trip_Pack_No; Gson skips any other keys.
     */
    class Response {
        @SerializedName("TTripPack")
        var tTripPack: ArrayList<TTripPack>? = null

        data class TTripPack(
            @SerializedName("Trip_Pack_Id") var tripPackId: Int? = null,
            @SerializedName("Trip_Pack_No") var tripPackNo: String? = null
        )
    }
}
