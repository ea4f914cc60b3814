package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {
    /**
     * Fields missing from the JSON stay null. Callers must check before use.
     */
    class Response : BaseCmdGrp() {
        @SerializedName(value = "TShipPackTyp")
        var tShipPackTyp: TShipPackTyp? = null

        @SerializedName(value = "TShipPackTypProd")
        var tShipPackTypProd: TShipPackTypProd? = null

        class TShip {
            @SerializedName(value = "L_Date")
            var lDate: String? = null

             @SerializedName(value = "L_Usr_Id")
             var lUsrId: Int? = null

             @SerializedName(value = "Manual_Flag")
             var manualFlag: String? = null

         	@SerializedName(value = "Ship_Id")
            var shipId: Int? = null

            @SerializedName(value = "TShipPackTyp")
            var tShipPackTyp: ArrayList<TShipPackTyp>? = null

            /**
             * One pack type of a shipment, holding its product lines in tShipPackTypProd. Only the
             * product lines are Parcelable; this class is not.
             */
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
                // A product line inside one pack type. Gson fills it from JSON by the
                // @SerializedName keys. Every field is nullable with a null default, so a missing
                // key stays null rather than failing. It is also Parcelable, so it can be passed
                // between Android components.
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
                    // Reads the fields positionally, in the constructor's declaration order, which
                    // is also the order writeToParcel writes them: assortId first, xsysId
                    // twentieth. A Parcel holds no field names, so adding, removing or reordering
                    // a field here without the same change in writeToParcel shifts every later
                    // value into the wrong slot, or fails on the cast.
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

                    // Zero declares that no file descriptors are written into the parcel.
                    override fun describeContents() = 0

                    // Numeric fields go through writeValue rather than writeInt or writeDouble so
                    // a null survives the round trip. A null String is likewise read back as null.
                    override fun writeToParcel(dest: Parcel, flags: Int) {
                        dest.writeValue(assortId)
                        dest.writeString(assortIdXShow)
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

                    companion object {
                        @JvmField
                        val CREATOR: Parcelable.Creator<TShipPackTypProd> = object : Parcelable.Creator<TShipPackTypProd> {
                            override fun createFromParcel(source: Parcel): TShipPackTypProd = TShipPackTypProd(source)
                            // Slots start as null and are filled by the caller.
                            override fun newArray(size: Int): Array<TShipPackTypProd?> = arrayOfNulls(size)
                        }
                    }
                }
            }
        }
    }
}
