package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {

    class Response : BaseCmdGrp() {
        @SerializedName("TShipPackTypProd")
        private var tShipPackTypProd: TShipPackTypProd? = null

        @SerializedName("TShipProdLot")
        private var tShipProdLot: TShipProdLot? = null

        /**
         * Every parameter has a default, so the JVM class gets a no-argument constructor that Gson
         * can call. Any JSON key that is absent then stays null.
         */
        data class TShipPackTypProd(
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

            @SerializedName("Prod_Id")
            var prodId: Int? = null,

            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,

            @SerializedName("Prod_Id_XShow")
            var prodIdXShow: String? = null,

            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null,

            @SerializedName("Prod_Lot_Id_XShow")
            var prodLotIdXShow: String? = null,

            @SerializedName("Prod_Name")
            var prodName: String? = null,

            @SerializedName("Ship_Id")
            var shipId: Int? = null,

            @SerializedName("Ship_Pack_Det_Item")
            var shipPackDetItem: Int? = null,

            @SerializedName("Ship_Pack_Item")
            var shipPackItem: Int? = null,

            @SerializedName("Ship_Qty")
            var shipQty: Double? = null,

            @SerializedName("TShipPackTypProd")
            var tShipPackTypProd: String? = null,

            @SerializedName("Uom_Id")
            var uomId: Int? = null,

            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null,

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {
            // Reads the fields in the same order writeToParcel writes them.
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

            // 0 because no field holds a file descriptor.
            override fun describeContents(): Int {
                return 0
            }

            // Field order here is the wire format. Adding, removing or reordering a field means
            // changing the Parcel constructor in step, or every later field is read into the wrong
            // slot.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                // writeValue is used for the nullable numbers because it writes a type tag, so a
                // null Int or Double comes back as null rather than 0.
                dest.writeValue(assortId)
                // writeString accepts null and readString gives it back as null, so nullable
                // strings need no tag.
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
                    override fun createFromParcel(source: Parcel): TShipPackTypProd {
                        return TShipPackTypProd(source)
                    }

                    // Slots start as null. The framework fills them one by one with
                    // createFromParcel.
                    override fun newArray(size: Int): Array<TShipPackTypProd?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Unlike TShipPackTypProd, this type is not Parcelable. It can only be passed around in
         * memory, not in a Bundle or Intent.
         */
        class TShipProd {
            @SerializedName("Assort_Id")
            var assortId: Int? = null

            @SerializedName("Assort_Id_XShow")
            var assortIdXShow: String? = null

            @SerializedName("Assort_Qty")
            var assortQty: Double? = null

            @SerializedName("Item_No")
            var itemNo: Double? = null

            @SerializedName("L_Date")
            var lDate: String? = null

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null

            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null

            @SerializedName("Lot_Typ_Idx_XShow")
            var lotTypIdxXShow: String? = null

            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null

            @SerializedName("Prod_Id")
            var prodId: Int? = null

            @SerializedName("Prod_Id_XShow")
            var prodIdXShow: String? = null

            @SerializedName("Prod_Name")
            var prodName: String? = null

            @SerializedName("Ship_Id")
            var shipId: Int? = null

            @SerializedName("Ship_Item")
            var shipItem: Int? = null

            @SerializedName("Ship_Qty")
            var shipQty: Double? = null

            @SerializedName("Ship_Ref_Id")
            var shipRefId: Int? = null

            @SerializedName("Ship_Ref_Item")
            var shipRefItem: Int? = null

            @SerializedName("TShipProd")
            var tShipProd: String? = null

            /**
             * Gson fills this nested list from a JSON array. It stays null, not empty, when the
             * key is missing.
             */
            @SerializedName("TShipProdLot")
            var tShipProdLot: List<TShipProdLot>? = null

            @SerializedName("Uom_Id")
            var uomId: Int? = null

            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        }
    }
}
