package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp

// Response model for shipment data: the TShip record with its detail and pack type holders.
class CmdGrp3Model {
    /**
     * Each top-level key maps onto one holder, and any key absent from the body stays null.
     */
    class Response : BaseCmdGrp() {
        @SerializedName("TShip") private var tShip: TShip? = null
        @SerializedName("TShipDet") private var tShipDet: TShipDet? = null
        @SerializedName("TShipPackTyp") private var tShipPackTyp: TShipPackTyp? = null
        @SerializedName("TShipPackTypProd") private var tShipPackTypProd: TShipPackTypProd? = null
        @SerializedName("TShipProd") private var tShipProd: TShipProd? = null
        @SerializedName("TShipProdPack") private var tShipProdPack: TShipProdPack? = null

        class TShip {
            @SerializedName("C_Date") var cDate: String? = null
            @SerializedName("C_Obj_Id") var cObjId: Int? = null
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null
            @SerializedName("C_Usr_Id_XShow") var cUsrIdXShow: String? = null
            @SerializedName("C_Usr_Name") var cUsrName: String? = null
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null
            @SerializedName("Cfm_Usr_Id_XShow") var cfmUsrIdXShow: String? = null
            @SerializedName("Cfm_Usr_Name") var cfmUsrName: String? = null
            @SerializedName("Com_Id") var comId: Int? = null
            @SerializedName("Contact_Id") var contactId: Int? = null
            @SerializedName("Contact_Id_XShow") var contactIdXShow: String? = null
            @SerializedName("Contact_Name") var contactName: String? = null
            @SerializedName("Contact_Ship_Addr") var contactShipAddr: String? = null
            @SerializedName("Contact_Ship_Addr_Item") var contactShipAddrItem: Int? = null
            @SerializedName("Contact_Ship_Name") var contactShipName: String? = null
            @SerializedName("Contact_Ship_Name_Item") var contactShipNameItem: Int? = null
            @SerializedName("Dep_Id") var depId: Int? = null
            @SerializedName("First_Cfm_Date") var firstCfmDate: String? = null
            @SerializedName("L_Date") var lDate: String? = null
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null
            @SerializedName("L_Usr_Id_XShow") var lUsrIdXShow: String? = null
            @SerializedName("L_Usr_Name") var lUsrName: String? = null
            @SerializedName("Manual_Flag") var manualFlag: String? = null
            @SerializedName("Pack_Run_Flag") var packRunFlag: String? = null
            @SerializedName("Ship_Date") var shipDate: String? = null
            @SerializedName("Ship_Id") var shipId: Int? = null
            @SerializedName("Ship_No") var shipNo: String? = null
            @SerializedName("Ship_Ref_Id") var shipRefId: Int? = null
            @SerializedName("Ship_Ref_Id_XShow") var shipRefIdXShow: String? = null
            @SerializedName("Ship_Ref_Typ_Idx") var shipRefTypIdx: Int? = null
            @SerializedName("Ship_Ref_Typ_Idx_XShow") var shipRefTypIdxXShow: String? = null
            /**
             * The "TShip" key also appears inside the record, here holding a string, apart from
             * the TShip object the Response holds.
             */
            @SerializedName("TShip") var tShip: String? = null
            /**
             * The lists are nullable because Gson leaves a member null when its key is missing
             * from the JSON. Callers must check for null before iterating.
             */
            @SerializedName("TShipDet") var tShipDet: ArrayList<TShipDet>? = null
            @SerializedName("TShipPackTyp") var tShipPackTyp: ArrayList<TShipPackTyp>? = null
            @SerializedName("TShipProd") var tShipProd: List<TShipProd>? = null
            @SerializedName("TShipProdPack") var tShipProdPack: ArrayList<TShipProdPack>? = null
            @SerializedName("Trip_Flag") var tripFlag: String? = null
            @SerializedName("Vehicle_Gross_Wgt") var vehicleGrossWgt: Double? = null
            @SerializedName("Vehicle_Vlm") var vehicleVlm: Double? = null


            /**
             * Nested lists print through their elements' toString. TShipDet is a data class and
             * lists its fields, while TShipPackTyp is a plain class and prints only its class name
             * and hash code.
             */
            override fun toString(): String {
                return "TShip(cDate=$cDate, cObjId=$cObjId, cUsrId=$cUsrId, cUsrIdXShow=$cUsrIdXShow, cUsrName=$cUsrName, cfmTyp=$cfmTyp, cfmUsrId=$cfmUsrId, cfmUsrIdXShow=$cfmUsrIdXShow, cfmUsrName=$cfmUsrName, comId=$comId, contactId=$contactId, contactIdXShow=$contactIdXShow, contactName=$contactName, contactShipAddr=$contactShipAddr, contactShipAddrItem=$contactShipAddrItem, contactShipName=$contactShipName, contactShipNameItem=$contactShipNameItem, depId=$depId, firstCfmDate=$firstCfmDate, lDate=$lDate, lUsrId=$lUsrId, lUsrIdXShow=$lUsrIdXShow, lUsrName=$lUsrName, manualFlag=$manualFlag, packRunFlag=$packRunFlag, shipDate=$shipDate, shipId=$shipId, shipNo=$shipNo, shipRefId=$shipRefId, shipRefIdXShow=$shipRefIdXShow, shipRefTypIdx=$shipRefTypIdx, shipRefTypIdxXShow=$shipRefTypIdxXShow, tShip=$tShip, tShipDet=$tShipDet, tShipPackTyp=$tShipPackTyp, tShipProd=$tShipProd, tShipProdPack=$tShipProdPack, tripFlag=$tripFlag, vehicleGrossWgt=$vehicleGrossWgt, vehicleVlm=$vehicleVlm)"
            }

            data class TShipDet(
                @SerializedName("Item_No") var itemNo : Double? = null,
                @SerializedName("L_Date") var lDate : String? = null,
                @SerializedName("L_Usr_Id") var lUsrId : Int? = null,
                @SerializedName("Ship_Det_Item") var shipDetItem : Int? = null,
                @SerializedName("Ship_Id") var shipId : Int? = null,

                @SerializedName("Ship_Ref_Id") var shipRefId : Int? = null,
                @SerializedName("Ship_Ref_Id_XShow") var shipRefIdXShow : String? = null,

                @SerializedName("TShipDet") var tShipDet : String? = null,
                @SerializedName("Xsys_Id") var xsysId : Int? = null
            ) : Parcelable {
                // Values are read in the same order writeToParcel writes them.
                constructor(parcel: Parcel) : this(
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int
                )

                /**
                 * The order of these writes is the parcel format. The Parcel constructor reads in
                 * this exact order, so a field added, removed or moved must change in both places.
                 * Otherwise every later value is read from the wrong slot.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    // writeValue is used for the boxed numbers because it writes a type tag before
                    // the value, so a null Int or Double comes back as null rather than 0.
                    // writeInt or writeDouble could not carry null.
                    parcel.writeValue(itemNo)
                    parcel.writeString(lDate)
                    parcel.writeValue(lUsrId)
                    parcel.writeValue(shipDetItem)
                    parcel.writeValue(shipId)
                    parcel.writeValue(shipRefId)
                    parcel.writeString(shipRefIdXShow)
                    parcel.writeString(tShipDet)
                    parcel.writeValue(xsysId)
                }

                /**
                 * Zero because no field holds a file descriptor.
                 */
                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * Android looks up a static field named CREATOR to rebuild the object, and naming
                 * the companion this way provides it. Without it, a TShipDet cannot be read back
                 * from a Parcel.
                 */
                companion object CREATOR : Parcelable.Creator<TShipDet> {
                    override fun createFromParcel(parcel: Parcel): TShipDet {
                        return TShipDet(parcel)
                    }

                    /**
                     * This returns empty slots only, and createFromParcel supplies each element.
                     */
                    override fun newArray(size: Int): Array<TShipDet?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            /**
             * Unlike TShipDet, this is neither Parcelable nor a data class, so it cannot go into a
             * Parcel as is, and equals compares identity, not field values.
             */
            class TShipPackTyp(
                @SerializedName("Item_No") var itemNo : Double? = null,
                @SerializedName("L_Date") var lDate : String? = null,
                @SerializedName("L_Usr_Id") var lUsrId : Int? = null,
                @SerializedName("Manual_Flag") var manualFlag : String? = null,
                @SerializedName("Pack_Typ_Barcode") var packTypBarcode : String? = null,
                @SerializedName("Pack_Typ_Id") var packTypId : Int? = null,
                @SerializedName("Pack_Typ_Id_XShow") var packTypIdXShow : String? = null,
                @SerializedName("Pack_Typ_Qty") var packTypQty : Double? = null,
                @SerializedName("Pack_Typ_Uom_Id") var packTypUomId : Int? = null,
                @SerializedName("Pack_Typ_Uom_Id_XShow") var packTypUomIdXShow : String? = null,
                @SerializedName("Ship_Id") var shipId : Int? = null,
                @SerializedName("Ship_Pack_Item") var shipPackItem : Int? = null,
                @SerializedName("TShipPackTyp") var tShipPackTyp : String? = null,
                @SerializedName("TShipPackTypProd") var tShipPackTypProd: ArrayList<TShipPackTypProd>? = null,
                @SerializedName("Xsys_Id") var xsysId : Int? = null
            )
        }
    }
}
