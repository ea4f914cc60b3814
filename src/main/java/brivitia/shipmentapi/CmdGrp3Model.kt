package brivitia.shipmentapi

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

/**
 * Holds no state and only groups the request and response types of this command.
 */
class CmdGrp3Model {

    @Keep
    class Request: BaseCmdGrp3(){

    }

    // JSON result.
    @Keep
    data class Response (
        @SerializedName("TShip")
        var tShip: TShip? = null,

        @SerializedName("TShipDet")
        var tShipDet: TShipDet? = null,

        @SerializedName("TShipPackTyp")
        var tShipPackTyp: TShipPackTyp? = null,

        @SerializedName("TShipPackTypProd")
        var tShipPackTypProd: TShipPackTypProd? = null,

        @SerializedName("TShipProd")
        var tShipProd: TShipProd? = null,

        @SerializedName("TShipProdLot")
        var tShipProdLot: TShipProdLot? = null,

        @SerializedName("TShipProdPack")
        var tShipProdPack: TShipProdPack? = null

    ) : BaseCmdGrp()
    {
        /**
         * Every field is nullable and defaults to null, so a key missing from the JSON leaves null
         * instead of failing the parse. Because every parameter has a default, Kotlin also emits a
         * no-argument constructor for Gson to call. The SerializedName strings must match the
         * server keys exactly, but the property names can be renamed freely. Dates stay as raw
         * strings and are not parsed here. "TShipDet", "TShipPackTyp", "TShipProd" and
         * "TShipProdPack" are lists at this level but single objects on Response, so the same key
         * is read in two shapes.
         */
        @Keep
        data class TShip (
            @SerializedName("C_Date")
            var cDate: String? = null,

            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,

            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,

            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow: String? = null,

            @SerializedName("C_Usr_Name")
            var cUsrName: String? = null,

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,

            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null,

            @SerializedName("Cfm_Usr_Id_XShow")
            var cfmUsrIdXShow: String? = null,

            @SerializedName("Cfm_Usr_Name")
            var cfmUsrName: String? = null,

            @SerializedName("Com_Id")
            var comId: Int? = null,

            @SerializedName("Contact_Id")
            var contactId: Int? = null,

            @SerializedName("Contact_Id_XShow")
            var contactIdXShow: String? = null,

            @SerializedName("Contact_Name")
            var contactName: String? = null,

            @SerializedName("Contact_Ship_Addr")
            var contactShipAddr: String? = null,

            @SerializedName("Contact_Ship_Addr_Item")
            var contactShipAddrItem: Int? = null,

            @SerializedName("Contact_Ship_Name")
            var contactShipName: String? = null,

            @SerializedName("Contact_Ship_Name_Item")
            var contactShipNameItem: Int? = null,

            @SerializedName("Dep_Id")
            var depId: Int? = null,

            @SerializedName("First_Cfm_Date")
            var firstCfmDate: String? = null,

            @SerializedName("L_Date")
            var lDate: String? = null,

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,

            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String? = null,

            @SerializedName("L_Usr_Name")
            var lUsrName: String? = null,

            @SerializedName("Manual_Flag")
            var manualFlag: String? = null,

            @SerializedName("Pack_Run_Flag")
            var packRunFlag: String? = null,

            @SerializedName("Ship_Date")
            var shipDate: String? = null,

            @SerializedName("Ship_Id")
            var shipId: Int? = null,

            @SerializedName("Ship_No")
            var shipNo: String? = null,

            @SerializedName("Ship_Ref_Id")
            var shipRefId: Int? = null,

            @SerializedName("Ship_Ref_Id_XShow")
            var shipRefIdXShow: String? = null,

            @SerializedName("Ship_Ref_Typ_Idx")
            var shipRefTypIdx: Int? = null,

            @SerializedName("Ship_Ref_Typ_Idx_XShow")
            var shipRefTypIdxXShow: String? = null,

            @SerializedName("TShip")
            var tShip: String? = null,

            @SerializedName("TShipDet")
            var tShipDet: ArrayList<TShipDet>? = null,

            @SerializedName("TShipPackTyp")
            var tShipPackTyp: ArrayList<TShipPackTyp>? = null,

            @SerializedName("TShipProd")
            var tShipProd: List<TShipProd>? = null,

            @SerializedName("TShipProdPack")
            var tShipProdPack: ArrayList<TShipProdPack>? = null,

            @SerializedName("Trip_Flag")
            var tripFlag: String? = null,

            @SerializedName("Vehicle_Gross_Wgt")
            var vehicleGrossWgt: Double? = null,

            @SerializedName("Vehicle_Vlm")
            var vehicleVlm: Double? = null

        )

    }

}
