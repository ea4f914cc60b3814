package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {
    class Response : BaseCmdGrp() {

        @SerializedName("TShipProdPack")
        private var tShipProdPack : TShipProdPack? = null

        class TShip {

            @SerializedName("L_Date")
            private var lDate: String? = null

            @SerializedName("L_Usr_Id")
            private var lUsrId: Int? = null

            @SerializedName("Ship_Id")
            private var shipId: Int? = null

            /**
             * Pack lines belonging to this shipment. Null when the JSON has no such array.
             */
            @SerializedName("TShipProdPack")
            private var tShipProdPack: ArrayList<TShipProdPack>? = null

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

                // 0 because no file descriptors are written.
                override fun describeContents() = 0

                // The write order here must match the read order in the Parcel constructor
                // exactly, field for field (18 values). Adding, removing or reordering a property
                // means changing both places, or values shift into the wrong fields or the read
                // fails.
                override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                    // writeValue is used for the nullable Int and Double fields because it writes
                    // a type tag, so a null comes back as null rather than 0.
                    writeValue(assortId)
                    writeString(assortIdXShow)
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
                    writeValue(xsysId)
                }

                // Two lines with the same product, lot, assortment, unit and barcode get equal
                // keys, so this works as a map key for grouping. Quantities, item number and ship
                // id are not part of the key. Null fields are equal to each other.
                data class KeyTShipPackTypProd(
                        val prodId : Int?,
                        val prodLotId : Int?,
                        val assortId : Int?,
                        val uomId : Int?,
                        val prodBarcode : String?
                )

                fun toKeyTShipPackTypProd() = KeyTShipPackTypProd(prodId,prodLotId,assortId,uomId,prodBarcode)

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<TShipProdPack> = object : Parcelable.Creator<TShipProdPack> {
                        override fun createFromParcel(source: Parcel): TShipProdPack = TShipProdPack(source)
                        // Slots stay null until the caller fills them.
                        override fun newArray(size: Int): Array<TShipProdPack?> = arrayOfNulls(size)
                    }
                }
            }


        }
    }


}
