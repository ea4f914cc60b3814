/*
 * Declares the request and response models for one command group, with @SerializedName telling
 * Gson which JSON key maps to each Kotlin property. Response holds seven optional parts, and TShip
 * holds header fields plus lists of detail, pack-type, product and product-pack lines, each line
 * being a nested data class. Every property is nullable with a null default, so a key missing from
 * the JSON stays null, and the all-default constructors also give each class a no-argument
 * constructor for reflection-based creation. TShipDet, TShipPackTypProd and TShipProdPack
 * implement Parcelable, each writing its properties in a fixed order and reading them back in that
 * same order. TShip and TShipPackTypProd replace the generated equality with hand-written
 * versions, and two line types can be reduced to a five-field key that matches lines on product,
 * lot, assortment, unit and barcode.
 */
package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3
import brivitia.shipmentapi.CmdGrp3Model.Response.TShip.TShipDet
import brivitia.shipmentapi.CmdGrp3Model.Response.TShip.TShipPackTyp
import brivitia.shipmentapi.CmdGrp3Model.Response.TShip.TShipPackTyp.TShipPackTypProd
import brivitia.shipmentapi.CmdGrp3Model.Response.TShip.TShipProd
import brivitia.shipmentapi.CmdGrp3Model.Response.TShip.TShipProd.TShipProdLot
import brivitia.shipmentapi.CmdGrp3Model.Response.TShip.TShipProdPack

/**
 * Serves only as a namespace: the outer class has no state, and its nested types are used as
 * CmdGrp3Model.Request and CmdGrp3Model.Response.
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

        ) {
            // Two TShip objects are equal only when all 40 properties match. Nested lists compare
            // element by element through each element's own equals, so the order of lines inside a
            // list matters.
            override fun equals(other: Any?): Boolean {
                // A same-reference check returns true at once, and null or any non-TShip returns
                // false before any property is read; the smart cast from the is check lets the
                // last branch read other's properties.
                return if (this === other) true
                else if (other !is TShip) false
                else {
                    // The chain runs in declaration order and stops at the first mismatch;
                    // nullable == counts two nulls as equal and a null against a value as unequal.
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
            // Folds every property into one Int, in the same order equals compares them,
            // multiplying by 31 before each addition; a null adds 0 and overflow wraps silently.
            // Example: cDate null and cObjId 5 give 0*31+5 = 5, and a null cUsrId then gives
            // 5*31+0 = 155. Double.hashCode works on the bits of the value, which keeps it in step
            // with the boxed Double comparison in equals: NaN matches NaN, while 0.0 and -0.0
            // differ.
            override fun hashCode(): Int {
                // The seed is cDate's hash rather than a constant, so a TShip with every property
                // null hashes to 0.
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
                // A list's hash combines its elements' hashes in order, so the same lines in
                // another order usually hash differently, and the cost grows with the number of
                // lines.
                result = result * 31 + (tShipDet?.hashCode() ?: 0)
                result = result * 31 + (tShipPackTyp?.hashCode() ?: 0)
                result = result * 31 + (tShipProd?.hashCode() ?: 0)
                result = result * 31 + (tShipProdPack?.hashCode() ?: 0)
                result = result * 31 + (tripFlag?.hashCode() ?: 0)
                result = result * 31 + (vehicleGrossWgt?.hashCode() ?: 0)
                result = result * 31 + (vehicleVlm?.hashCode() ?: 0)
                return result
            }

            /**
             * Nested lists print through their elements' toString. TShipDet and TShipPackTyp are
             * data classes and list their fields.
             */
            override fun toString(): String {
                // Built from string templates in constructor order; a null property prints as the
                // text null, and TShipProd and TShipProdPack elements also list their own fields.
                return "TShip(cDate=$cDate, cObjId=$cObjId, cUsrId=$cUsrId, cUsrIdXShow=$cUsrIdXShow, cUsrName=$cUsrName, cfmTyp=$cfmTyp, cfmUsrId=$cfmUsrId, cfmUsrIdXShow=$cfmUsrIdXShow, cfmUsrName=$cfmUsrName, comId=$comId, contactId=$contactId, contactIdXShow=$contactIdXShow, contactName=$contactName, contactShipAddr=$contactShipAddr, contactShipAddrItem=$contactShipAddrItem, contactShipName=$contactShipName, contactShipNameItem=$contactShipNameItem, depId=$depId, firstCfmDate=$firstCfmDate, lDate=$lDate, lUsrId=$lUsrId, lUsrIdXShow=$lUsrIdXShow, lUsrName=$lUsrName, manualFlag=$manualFlag, packRunFlag=$packRunFlag, shipDate=$shipDate, shipId=$shipId, shipNo=$shipNo, shipRefId=$shipRefId, shipRefIdXShow=$shipRefIdXShow, shipRefTypIdx=$shipRefTypIdx, shipRefTypIdxXShow=$shipRefTypIdxXShow, tShip=$tShip, tShipDet=$tShipDet, tShipPackTyp=$tShipPackTyp, tShipProd=$tShipProd, tShipProdPack=$tShipProdPack, tripFlag=$tripFlag, vehicleGrossWgt=$vehicleGrossWgt, vehicleVlm=$vehicleVlm)"
            }

            // Detail line of a TShip, parcelable. It keeps the generated data-class equals,
            // hashCode and toString; only the Parcelable members are written by hand.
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
                 * Writes nine values in constructor order. writeValue stores a type tag before
                 * each boxed Int or Double, so a null property goes in as a null entry and reads
                 * back as null; writeString accepts null the same way.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    // itemNo is read back with as? Double, so a value of any other type at this
                    // slot becomes null instead of throwing.
                    parcel.writeValue(itemNo)
                    parcel.writeString(lDate)
                    parcel.writeValue(lUsrId)
                    parcel.writeValue(shipDetItem)
                    parcel.writeValue(shipId)
                    parcel.writeValue(shipRefId)
                    parcel.writeString(shipRefIdXShow)
                    parcel.writeString(tShipDet)
                    // xsysId is last on both sides. A new property must be added at the matching
                    // position here and in the Parcel constructor, because reads are positional
                    // and a shift puts every later value into the wrong property.
                    parcel.writeValue(xsysId)
                }

                /**
                 * 0 means the parcel carries no file descriptors, and none of the nine properties
                 * is one.
                 */
                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * Naming the companion object CREATOR gives TShipDet a static CREATOR field, which
                 * is where Android looks for the factory when it unparcels this type.
                 */
                companion object CREATOR : Parcelable.Creator<TShipDet> {
                    override fun createFromParcel(parcel: Parcel): TShipDet {
                        // Delegates to the secondary constructor, which reads the values from the
                        // parcel's current position.
                        return TShipDet(parcel)
                    }

                    /**
                     * Returns an array of nulls of the requested size for Parcel to fill when it
                     * reads TShipDet arrays; a size of 0 gives an empty array.
                     */
                    override fun newArray(size: Int): Array<TShipDet?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            // Pack-type line of a TShip, with its product rows nested as TShipPackTypProd. It is
            // not Parcelable and uses the generated equals, hashCode and toString, which take in
            // the whole tShipPackTypProd list.
            data class TShipPackTyp(
                @SerializedName(value = "Item_No")
                var itemNo: Double? = null,

                 @SerializedName(value = "L_Date")
                 var lDate: String? = null,

                 @SerializedName(value = "L_Usr_Id")
                 var lUsrId: Int? = null,

                 @SerializedName(value = "Manual_Flag")
                 var manualFlag: String? = null,

                 @SerializedName(value = "Pack_Typ_Barcode")
                 var packTypBarcode: String? = null,

                 @SerializedName(value = "Pack_Typ_Id")
                 var packTypId: Int? = null,

                 @SerializedName(value = "Pack_Typ_Id_XShow")
                 var packTypIdXShow: String? = null,

                 @SerializedName(value = "Pack_Typ_Qty")
                 var packTypQty: Double? = null,

                 @SerializedName(value = "Pack_Typ_Uom_Id")
                 var packTypUomId: Int? = null,

                 @SerializedName(value = "Pack_Typ_Uom_Id_XShow")
                 var packTypUomIdXShow: String? = null,

                 @SerializedName(value = "Ship_Id")
                 var shipId: Int? = null,

                 @SerializedName(value = "Ship_Pack_Item")
                 var shipPackItem: Int? = null,

                 @SerializedName(value = "TShipPackTyp")
                 var tShipPackTyp: String? = null,

                 @SerializedName(value = "TShipPackTypProd")
                 var tShipPackTypProd: ArrayList<TShipPackTypProd>? = null,

                 @SerializedName(value = "Xsys_Id")
                 var xsysId: Int? = null
            ) {
                // Product row inside a pack-type line. It is parcelable and has hand-written
                // equals and hashCode over all twenty properties, while toString stays generated.
                data class TShipPackTypProd(
                    @SerializedName(value = "Assort_Id")
                    var assortId: Int? = null,

                    @SerializedName(value = "Assort_Id_XShow")
                    var assortIdXShow: String? = null,

                    @SerializedName(value = "Assort_Qty")
                    var assortQty: Double? = null,

                    @SerializedName(value = "Item_No")
                    var itemNo: Double? = null,

                    @SerializedName(value = "L_Date")
                    var lDate: String? = null,

                    @SerializedName(value = "L_Usr_Id")
                    var lUsrId: Int? = null,

                    @SerializedName(value = "Prod_Id")
                    var prodId: Int? = null,

                    @SerializedName(value = "Prod_Barcode")
                    var prodBarcode: String? = null,

                    @SerializedName(value = "Prod_Id_XShow")
                    var prodIdXShow: String? = null,

                    @SerializedName(value = "Prod_Lot_Id")
                    var prodLotId: Int? = null,

                    @SerializedName(value = "Prod_Lot_Id_XShow")
                    var prodLotIdXShow: String? = null,

                    @SerializedName(value = "Prod_Name")
                    var prodName: String? = null,

                    @SerializedName(value = "Ship_Id")
                    var shipId: Int? = null,

                    @SerializedName(value = "Ship_Pack_Det_Item")
                    var shipPackDetItem: Int? = null,

                    @SerializedName(value = "Ship_Pack_Item")
                    var shipPackItem: Int? = null,

                    @SerializedName(value = "Ship_Qty")
                    var shipQty: Double? = null,

                    @SerializedName(value = "TShipPackTypProd")
                    var tShipPackTypProd: String? = null,

                    @SerializedName(value = "Uom_Id")
                    var uomId: Int? = null,

                    @SerializedName(value = "Uom_Id_XShow")
                    var uomIdXShow: String? = null,

                    @SerializedName(value = "Xsys_Id")
                    var xsysId: Int? = null

                ) : Parcelable {
                    // Doubles are compared with equals(), not with IEEE 754 ==
                    override fun equals(other: Any?): Boolean {
                        // A same-reference check returns true at once, and null or a different
                        // class returns false before any property is read.
                        if (this === other) return true
                        if (other !is TShipPackTypProd) return false

                        // Properties are checked in declaration order and the first mismatch
                        // returns false; two nulls count as equal.
                        if (assortId != other.assortId) return false
                        if (assortIdXShow != other.assortIdXShow) return false
                        // Casting only the left operand to Any? is enough to make != call equals.
                        // Example: 0.0 and -0.0 count as different here, and NaN counts as equal
                        // to NaN, matching Double.hashCode below.
                        if ((assortQty as Any?) != other.assortQty) return false
                        if ((itemNo as Any?) != other.itemNo) return false
                        if (lDate != other.lDate) return false
                        if (lUsrId != other.lUsrId) return false
                        if (prodId != other.prodId) return false
                        if (prodBarcode != other.prodBarcode) return false
                        if (prodIdXShow != other.prodIdXShow) return false
                        if (prodLotId != other.prodLotId) return false
                        if (prodLotIdXShow != other.prodLotIdXShow) return false
                        if (prodName != other.prodName) return false
                        if (shipId != other.shipId) return false
                        if (shipPackDetItem != other.shipPackDetItem) return false
                        if (shipPackItem != other.shipPackItem) return false
                        if ((shipQty as Any?) != other.shipQty) return false
                        if (tShipPackTypProd != other.tShipPackTypProd) return false
                        if (uomId != other.uomId) return false
                        if (uomIdXShow != other.uomIdXShow) return false
                        if (xsysId != other.xsysId) return false

                        // Reached only when all twenty properties matched.
                        return true
                    }

                    // Uses the same 31-multiplier fold as TShip, over the properties in the order
                    // equals checks them. An Int? adds its own value, since an Int's hash is the
                    // value itself, or 0 for null. Example: assortId 2, assortIdXShow null and
                    // assortQty null give 2, then 62, then 1922 before itemNo is added.
                    override fun hashCode(): Int {
                        // The seed is assortId itself, so a null assortId starts the fold at 0.
                        var result = assortId ?: 0
                        result = 31 * result + (assortIdXShow?.hashCode() ?: 0)
                        result = 31 * result + (assortQty?.hashCode() ?: 0)
                        result = 31 * result + (itemNo?.hashCode() ?: 0)
                        result = 31 * result + (lDate?.hashCode() ?: 0)
                        result = 31 * result + (lUsrId ?: 0)
                        result = 31 * result + (prodId ?: 0)
                        result = 31 * result + (prodBarcode?.hashCode() ?: 0)
                        result = 31 * result + (prodIdXShow?.hashCode() ?: 0)
                        result = 31 * result + (prodLotId ?: 0)
                        result = 31 * result + (prodLotIdXShow?.hashCode() ?: 0)
                        result = 31 * result + (prodName?.hashCode() ?: 0)
                        result = 31 * result + (shipId ?: 0)
                        result = 31 * result + (shipPackDetItem ?: 0)
                        result = 31 * result + (shipPackItem ?: 0)
                        result = 31 * result + (shipQty?.hashCode() ?: 0)
                        result = 31 * result + (tShipPackTypProd?.hashCode() ?: 0)
                        result = 31 * result + (uomId ?: 0)
                        result = 31 * result + (uomIdXShow?.hashCode() ?: 0)
                        // Overflow past Int.MAX_VALUE wraps around without error; only agreement
                        // with equals matters for a hash.
                        result = 31 * result + (xsysId ?: 0)
                        return result
                    }

                    // Holds just the five identity properties of a product row, so its generated
                    // equals and hashCode treat two rows as the same item whatever their
                    // quantities, dates or display texts. Example: rows with prodId 7, prodLotId
                    // 3, assortId null, uomId 1 and the same barcode give equal keys even when one
                    // has shipQty 5.0 and the other 2.0, so the key can group rows in a map.
                    data class KeyTShipPackTypProd(
                        val prodId: Int?,
                        val prodLotId: Int?,
                        val assortId: Int?,
                        val uomId: Int?,
                        val prodBarcode: String?,
                    )

                    // Key of a product line: product, lot, assortment, unit and barcode
                    fun toKeyTShipPackTypProd(): KeyTShipPackTypProd = KeyTShipPackTypProd(
                        prodId, prodLotId, assortId, uomId, prodBarcode
                    )

                    // Reads the twenty values in exactly the order writeToParcel writes them. The
                    // casts use as rather than as?, so a value of the wrong type at a slot throws
                    // ClassCastException, while a written null reads back as null.
                    constructor(source: Parcel) : this(
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readString(),
                        source.readValue(Double::class.java.classLoader) as Double?,
                        source.readValue(Double::class.java.classLoader) as Double?,
                        source.readString(),
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readString(),
                        source.readString(),
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readString(),
                        source.readString(),
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readValue(Double::class.java.classLoader) as Double?,
                        source.readString(),
                        source.readValue(Int::class.java.classLoader) as Int?,
                        source.readString(),
                        source.readValue(Int::class.java.classLoader) as Int?
                    )

                    // Nothing written is a file descriptor, so the content flags are 0.
                    override fun describeContents() = 0

                    // Writes the properties in declaration order: Int and Double go through
                    // writeValue, which tags the type and keeps null, and Strings go through
                    // writeString. A new property must be added at the same position here and in
                    // the Parcel constructor.
                    override fun writeToParcel(dest: Parcel, flags: Int) {
                        dest.writeValue(assortId)
                        dest.writeString(assortIdXShow)
                        // assortQty and itemNo are two Doubles in a row and are read back in the
                        // same two slots, so swapping them on one side only would silently
                        // exchange their values.
                        dest.writeValue(assortQty)
                        dest.writeValue(itemNo)
                        dest.writeString(lDate)
                        dest.writeValue(lUsrId)
                        dest.writeValue(prodId)
                        dest.writeString(prodBarcode)
                        dest.writeString(prodIdXShow)
                        dest.writeValue(prodLotId)
                        dest.writeString(prodLotIdXShow)
                        dest.writeString(prodName)
                        dest.writeValue(shipId)
                        dest.writeValue(shipPackDetItem)
                        dest.writeValue(shipPackItem)
                        dest.writeValue(shipQty)
                        dest.writeString(tShipPackTypProd)
                        dest.writeValue(uomId)
                        dest.writeString(uomIdXShow)
                        dest.writeValue(xsysId)
                    }

                    // @JvmField makes CREATOR a plain static field on TShipPackTypProd, the form
                    // Android's Parcel looks up.
                    companion object {
                        @JvmField
                        val CREATOR: Parcelable.Creator<TShipPackTypProd> = object : Parcelable.Creator<TShipPackTypProd> {
                            // Delegates to the Parcel constructor above.
                            override fun createFromParcel(source: Parcel): TShipPackTypProd = TShipPackTypProd(source)
                            // Returns an array of nulls of the requested length, filled later by
                            // the Parcel reading code.
                            override fun newArray(size: Int): Array<TShipPackTypProd?> = arrayOfNulls(size)
                        }
                    }
                }
            }

            // Product line of a TShip, with its lot breakdown nested as TShipProdLot. It is a
            // plain data class with generated equals, hashCode and toString over all properties,
            // including the lot list, and it is not Parcelable.
            data class TShipProd(
                @SerializedName("Assort_Id")
                var assortId: Int? = null,

                @SerializedName("Assort_Id_XShow")
                var assortIdXShow: String? = null,

                @SerializedName("Assort_Qty")
                var assortQty: Double? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("L_Date")
                var lDate: String? = null,

                @SerializedName("L_Usr_Id")
                var lUsrId: Int? = null,

                @SerializedName("Lot_Typ_Idx")
                var lotTypIdx: Int? = null,

                @SerializedName("Lot_Typ_Idx_XShow")
                var lotTypIdxXShow: String? = null,

                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,

                @SerializedName("Prod_Id")
                var prodId: Int? = null,

                @SerializedName("Prod_Id_XShow")
                var prodIdXShow: String? = null,

                @SerializedName("Prod_Name")
                var prodName: String? = null,

                @SerializedName("Ship_Id")
                var shipId: Int? = null,

                @SerializedName("Ship_Item")
                var shipItem: Int? = null,

                @SerializedName("Ship_Qty")
                var shipQty: Double? = null,

                @SerializedName("Ship_Ref_Id")
                var shipRefId: Int? = null,

                @SerializedName("Ship_Ref_Item")
                var shipRefItem: Int? = null,

                @SerializedName("TShipProd")
                var tShipProd: String? = null,

                @SerializedName("TShipProdLot")
                var tShipProdLot: List<TShipProdLot>? = null,

                @SerializedName("Uom_Id")
                var uomId: Int? = null,

                @SerializedName("Uom_Id_XShow")
                var uomIdXShow: String? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) {
                // One lot entry of a product line. All eleven properties are nullable with null
                // defaults, so Gson leaves any absent key as null.
                data class TShipProdLot (
                    @SerializedName("Item_No")           var itemNo          : Double? = null,
                    @SerializedName("L_Date")            var lDate           : String? = null,
                    @SerializedName("L_Usr_Id")          var lUsrId          : Int?    = null,
                    @SerializedName("Prod_Barcode")      var prodBarcode     : String? = null,
                    @SerializedName("Prod_Lot_Id")       var prodLotId       : Int?    = null,
                    @SerializedName("Prod_Lot_Id_XShow") var prodLotIdXShow  : String? = null,
                    @SerializedName("Ship_Id")           var shipId          : Int?    = null,
                    @SerializedName("Ship_Item")         var shipItem        : Int?    = null,
                    @SerializedName("Ship_Qty")          var shipQty         : Double? = null,
                    @SerializedName("TShipProdLot")      var tShipProdLot    : String? = null,
                    @SerializedName("Xsys_Id")           var xsysId          : Int?    = null
                )
            }

            // Product-pack line of a TShip. Unlike TShipPackTypProd, it keeps the generated
            // data-class equals and hashCode, and its Parcel code covers eighteen properties in
            // declaration order.
            data class TShipProdPack(

                    @SerializedName("Assort_Id")
                    var assortId: Int? = null,

                    @SerializedName("Assort_Id_XShow")
                    var assortIdXShow: String? = null,

                    @SerializedName("Item_No")
                    var itemNo: Double? = null,

                    @SerializedName("L_Date")
                    var lDate: String? = null,

                    @SerializedName("L_Usr_Id")
                    var lUsrId: Int? = null,

                    @SerializedName("Prod_Barcode")
                    var prodBarcode: String? = null,

                    @SerializedName("Prod_Id")
                    var prodId: Int? = null,

                    @SerializedName("Prod_Id_XShow")
                    var prodIdXShow: String? = null,

                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null,

                    @SerializedName("Prod_Lot_Id_XShow")
                    var prodLotIdXShow: String? = null,

                    @SerializedName("Prod_Name")
                    var prodName: String? = null,

                    @SerializedName("Prod_Pack_Qty")
                    var prodPackQty: Double? = null,

                    @SerializedName("Ship_Id")
                    var shipId: Int? = null,

                    @SerializedName("Ship_Prod_Pack_Item")
                    var shipProdPackItem: Int? = null,

                    @SerializedName("TShipProdPack")
                    var tShipProdPack: String? = null,

                    @SerializedName("Uom_Id")
                    var uomId: Int? = null,

                    @SerializedName("Uom_Id_XShow")
                    var uomIdXShow: String? = null,

                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null
                ) : Parcelable {
                    // Reads the fields in the same order writeToParcel writes them
                    constructor(source: Parcel) : this(
                            source.readValue(Int::class.java.classLoader) as Int?,
                            source.readString(),
                            source.readValue(Double::class.java.classLoader) as Double?,
                            source.readString(),
                            source.readValue(Int::class.java.classLoader) as Int?,
                            source.readString(),
                            source.readValue(Int::class.java.classLoader) as Int?,
                            source.readString(),
                            source.readValue(Int::class.java.classLoader) as Int?,
                            source.readString(),
                            source.readString(),
                            source.readValue(Double::class.java.classLoader) as Double?,
                            source.readValue(Int::class.java.classLoader) as Int?,
                            source.readValue(Int::class.java.classLoader) as Int?,
                            source.readString(),
                            source.readValue(Int::class.java.classLoader) as Int?,
                            source.readString(),
                            source.readValue(Int::class.java.classLoader) as Int?
                    )

                // 0, because nothing written here is a file descriptor.
                override fun describeContents() = 0

                // with(dest) lets each write call reach dest without a prefix, and the expression
                // body returns the Unit of the last call. The order is positional and matches the
                // Parcel constructor, which reads Int, String, Double, String and so on in the
                // same sequence.
                override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                    writeValue(assortId)
                    writeString(assortIdXShow)
                    // This type has no assortQty, so the third slot holds itemNo here, whereas in
                    // TShipPackTypProd the third slot holds assortQty.
                    writeValue(itemNo)
                    writeString(lDate)
                    writeValue(lUsrId)
                    writeString(prodBarcode)
                    writeValue(prodId)
                    writeString(prodIdXShow)
                    writeValue(prodLotId)
                    writeString(prodLotIdXShow)
                    writeString(prodName)
                    writeValue(prodPackQty)
                    writeValue(shipId)
                    writeValue(shipProdPackItem)
                    writeString(tShipProdPack)
                    writeValue(uomId)
                    writeString(uomIdXShow)
                    // This is the last value; a new property must be added at matching positions
                    // here and in the Parcel constructor.
                    writeValue(xsysId)
                }

                // A second class named KeyTShipPackTypProd, separate from the one inside
                // TShipPackTypProd though with the same five properties. Its generated equals
                // accepts only its own class, so a key from a TShipProdPack never equals a key
                // from a TShipPackTypProd, even when all five values match.
                data class KeyTShipPackTypProd(
                        val prodId : Int?,
                        val prodLotId : Int?,
                        val assortId : Int?,
                        val uomId : Int?,
                        val prodBarcode : String?
                )

                // Builds the key from product, lot, assortment, unit and barcode and leaves out
                // quantities, item numbers and display texts; two packs of the same item with
                // different prodPackQty give equal keys.
                fun toKeyTShipPackTypProd() = KeyTShipPackTypProd(prodId,prodLotId,assortId,uomId,prodBarcode)

                // @JvmField exposes CREATOR as a static field on TShipProdPack for Parcel's
                // lookup.
                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<TShipProdPack> = object : Parcelable.Creator<TShipProdPack> {
                        // Reads a new instance from the parcel's current position through the
                        // Parcel constructor.
                        override fun createFromParcel(source: Parcel): TShipProdPack = TShipProdPack(source)
                        // Returns a null-filled array of the given size.
                        override fun newArray(size: Int): Array<TShipProdPack?> = arrayOfNulls(size)
                    }
                }
            }

        }
    }
}
