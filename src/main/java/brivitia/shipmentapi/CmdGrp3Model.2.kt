package brivitia.shipmentapi

import com.google.gson.annotations.SerializedName
import java.util.ArrayList
import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {
    class Response : BaseCmdGrp() {
        @SerializedName("TShip") private var tShip: TShip? = null
        /**
         * Every property is nullable because Gson fills this class by reflection without running
         * the constructor, since there is no no-argument constructor. Keys missing from the JSON
         * therefore stay null rather than taking Kotlin defaults.
         */
        data class TShip(
            @SerializedName("C_Date")
            var cDate: String?,
            @SerializedName("C_Obj_Id")
            var cObjId: Int?,
            @SerializedName("C_Usr_Id")
            var cUsrId: Int?,
            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow: String?,
            @SerializedName("C_Usr_Name")
            var cUsrName: String?,
            @SerializedName("Cfm_Typ")
            var cfmTyp: String?,
            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int?,
            @SerializedName("Cfm_Usr_Id_XShow")
            var cfmUsrIdXShow: String?,
            @SerializedName("Cfm_Usr_Name")
            var cfmUsrName: String?,
            @SerializedName("Com_Id")
            var comId: Int?,
            @SerializedName("Contact_Id")
            var contactId: Int?,
            @SerializedName("Contact_Id_XShow")
            var contactIdXShow: String?,
            @SerializedName("Contact_Name")
            var contactName: String?,
            @SerializedName("Contact_Ship_Addr")
            var contactShipAddr: String?,
            @SerializedName("Contact_Ship_Addr_Item")
            var contactShipAddrItem: Int?,
            @SerializedName("Contact_Ship_Name")
            var contactShipName: String?,
            @SerializedName("Contact_Ship_Name_Item")
            var contactShipNameItem: Int?,
            @SerializedName("Dep_Id")
            var depId: Int?,
            @SerializedName("First_Cfm_Date")
            var firstCfmDate: String?,
            @SerializedName("L_Date")
            var lDate: String?,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int?,
            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String?,
            @SerializedName("L_Usr_Name")
            var lUsrName: String?,
            @SerializedName("Manual_Flag")
            var manualFlag: String?,
            @SerializedName("Pack_Run_Flag")
            var packRunFlag: String?,
            @SerializedName("Ship_Date")
            var shipDate: String?,
            @SerializedName("Ship_Id")
            var shipId: Int?,
            @SerializedName("Ship_No")
            var shipNo: String?,
            @SerializedName("Ship_Ref_Id")
            var shipRefId: Int?,
            @SerializedName("Ship_Ref_Id_XShow")
            var shipRefIdXShow: String?,
            @SerializedName("Ship_Ref_Typ_Idx")
            var shipRefTypIdx: Int?,
            @SerializedName("Ship_Ref_Typ_Idx_XShow")
            val shipRefTypIdxXShow: String?,
            @SerializedName("TShip")
            val tShip: String?,
            @SerializedName("TShipDet")
            val tShipDet: ArrayList<TShipDet>?,
            @SerializedName("TShipPackTyp")
            val tShipPackTyp: ArrayList<TShipPackTyp>?,
            @SerializedName("TShipProd")
            val tShipProd: List<TShipProd>?,
            @SerializedName("TShipProdPack")
            val tShipProdPack: ArrayList<TShipProdPack>?,
            @SerializedName("Trip_Flag")
            val tripFlag: String?,
            @SerializedName("Vehicle_Gross_Wgt")
            val vehicleGrossWgt: Double?,
            @SerializedName("Vehicle_Vlm")
            val vehicleVlm: Double?
        ) {
            // Overrides the data-class equals so the two Double fields compare boxed. Every field
            // is compared, so a field added to the constructor must be added here and in hashCode,
            // or equal objects may hash differently.
            override fun equals(other: Any?): Boolean {
                return if (this === other) true
                else if (other !is TShip) false
                else {
                    // The list fields compare element by element in order, so two TShip values are
                    // equal only if their element types' own equals agree for each position.
                    cDate == other.cDate
                            &&
                            cObjId == other.cObjId
                            &&
                            cUsrId == other.cUsrId
                            &&
                            cUsrIdXShow == other.cUsrIdXShow
                            &&
                            cUsrName == other.cUsrName
                            &&
                            cfmTyp == other.cfmTyp
                            &&
                            cfmUsrId == other.cfmUsrId
                            &&
                            cfmUsrIdXShow == other.cfmUsrIdXShow
                            &&
                            cfmUsrName == other.cfmUsrName
                            &&
                            comId == other.comId
                            &&
                            contactId == other.contactId
                            &&
                            contactIdXShow == other.contactIdXShow
                            &&
                            contactName == other.contactName
                            &&
                            contactShipAddr == other.contactShipAddr
                            &&
                            contactShipAddrItem == other.contactShipAddrItem
                            &&
                            contactShipName == other.contactShipName
                            &&
                            contactShipNameItem == other.contactShipNameItem
                            &&
                            depId == other.depId
                            &&
                            firstCfmDate == other.firstCfmDate
                            &&
                            lDate == other.lDate
                            &&
                            lUsrId == other.lUsrId
                            &&
                            lUsrIdXShow == other.lUsrIdXShow
                            &&
                            lUsrName == other.lUsrName
                            &&
                            manualFlag == other.manualFlag
                            &&
                            packRunFlag == other.packRunFlag
                            &&
                            shipDate == other.shipDate
                            &&
                            shipId == other.shipId
                            &&
                            shipNo == other.shipNo
                            &&
                            shipRefId == other.shipRefId
                            &&
                            shipRefIdXShow == other.shipRefIdXShow
                            &&
                            shipRefTypIdx == other.shipRefTypIdx
                            &&
                            shipRefTypIdxXShow == other.shipRefTypIdxXShow
                            &&
                            tShip == other.tShip
                            &&
                            tShipDet == other.tShipDet
                            &&
                            tShipPackTyp == other.tShipPackTyp
                            &&
                            tShipProd == other.tShipProd
                            &&
                            tShipProdPack == other.tShipProdPack
                            &&
                            tripFlag == other.tripFlag
                            &&
                            // Boxed comparison, as Double.equals
                            (vehicleGrossWgt as Any?) == (other.vehicleGrossWgt as Any?)
                            &&
                            (vehicleVlm as Any?) == (other.vehicleVlm as Any?)
                }
            }
            // Must stay consistent with equals: every field compared there is folded in here in
            // the same order, and a null field adds 0. Because Double.hashCode matches
            // Double.equals, two NaN weights hash alike, as equals requires. The running value
            // wraps on Int overflow, which is harmless for hashing. With cDate hashing to 1 and
            // cObjId to 2, the value after cObjId is 1 * 31 + 2 = 33.
            override fun hashCode(): Int {
                var result = cDate?.hashCode() ?: 0
                result = result * 31 + (cObjId?.hashCode() ?: 0)
                result = result * 31 + (cUsrId?.hashCode() ?: 0)
                result = result * 31 + (cUsrIdXShow?.hashCode() ?: 0)
                result = result * 31 + (cUsrName?.hashCode() ?: 0)
                result = result * 31 + (cfmTyp?.hashCode() ?: 0)
                result = result * 31 + (cfmUsrId?.hashCode() ?: 0)
                result = result * 31 + (cfmUsrIdXShow?.hashCode() ?: 0)
                result = result * 31 + (cfmUsrName?.hashCode() ?: 0)
                result = result * 31 + (comId?.hashCode() ?: 0)
                result = result * 31 + (contactId?.hashCode() ?: 0)
                result = result * 31 + (contactIdXShow?.hashCode() ?: 0)
                result = result * 31 + (contactName?.hashCode() ?: 0)
                result = result * 31 + (contactShipAddr?.hashCode() ?: 0)
                result = result * 31 + (contactShipAddrItem?.hashCode() ?: 0)
                result = result * 31 + (contactShipName?.hashCode() ?: 0)
                result = result * 31 + (contactShipNameItem?.hashCode() ?: 0)
                result = result * 31 + (depId?.hashCode() ?: 0)
                result = result * 31 + (firstCfmDate?.hashCode() ?: 0)
                result = result * 31 + (lDate?.hashCode() ?: 0)
                result = result * 31 + (lUsrId?.hashCode() ?: 0)
                result = result * 31 + (lUsrIdXShow?.hashCode() ?: 0)
                result = result * 31 + (lUsrName?.hashCode() ?: 0)
                result = result * 31 + (manualFlag?.hashCode() ?: 0)
                result = result * 31 + (packRunFlag?.hashCode() ?: 0)
                result = result * 31 + (shipDate?.hashCode() ?: 0)
                result = result * 31 + (shipId?.hashCode() ?: 0)
                result = result * 31 + (shipNo?.hashCode() ?: 0)
                result = result * 31 + (shipRefId?.hashCode() ?: 0)
                result = result * 31 + (shipRefIdXShow?.hashCode() ?: 0)
                result = result * 31 + (shipRefTypIdx?.hashCode() ?: 0)
                result = result * 31 + (shipRefTypIdxXShow?.hashCode() ?: 0)
                result = result * 31 + (tShip?.hashCode() ?: 0)
                result = result * 31 + (tShipDet?.hashCode() ?: 0)
                result = result * 31 + (tShipPackTyp?.hashCode() ?: 0)
                result = result * 31 + (tShipProd?.hashCode() ?: 0)
                result = result * 31 + (tShipProdPack?.hashCode() ?: 0)
                result = result * 31 + (tripFlag?.hashCode() ?: 0)
                result = result * 31 + (vehicleGrossWgt?.hashCode() ?: 0)
                result = result * 31 + (vehicleVlm?.hashCode() ?: 0)
                return result
            }
        }
        /**
         * At this level "TShipDet" maps to a single object, while inside TShip the same key is a
         * list. If the payload sends an array here, Gson fails to parse the whole response instead
         * of leaving the field null.
         */
        @SerializedName("TShipDet") private var tShipDet: TShipDet? = null


        /**
         * Single object here but a list inside TShip. The JSON shape must match.
         */
        @SerializedName("TShipPackTyp") private var tShipPackTyp: TShipPackTyp? = null


        /**
         * Single object here, while TShip.tShipProd is a List of the same type.
         */
        @SerializedName("TShipProd") private var tShipProd: TShipProd? = null


        /**
         * Single object here, while TShip.tShipProdPack is a list. An array at this key fails
         * parsing.
         */
        @SerializedName("TShipProdPack") private var tShipProdPack: TShipProdPack? = null
    }
}
