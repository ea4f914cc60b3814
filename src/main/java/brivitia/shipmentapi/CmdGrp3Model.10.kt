package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp

class CmdGrp3Model {
    class Response : BaseCmdGrp() {
        /**
         * Holds a single TShipPackTypProd under this key, while TShipPackTyp maps the same key to
         * a list of them.
         */
        @SerializedName("TShipPackTypProd")
        private var tShipPackTypProd: TShipPackTyp.TShipPackTypProd? = null

        class TShipPackTyp {
            @SerializedName("Item_No")
            private var itemNo: Double? = null

            @SerializedName("L_Date")
            private var lDate: String? = null

            @SerializedName("L_Usr_Id")
            private var lUsrId: Int? = null

            @SerializedName("Ship_Id")
            private var shipId: Int? = null

            @SerializedName("Ship_Pack_Item")
            private var shipPackItem: Int? = null

            @SerializedName("TShipPackTypProd")
            private var tShipPackTypProd: List<TShipPackTypProd>? = null

            @SerializedName("Xsys_Id")
            private var xsysId: Int? = null

            /**
             * Every parameter has a default, so Kotlin also generates a no-argument constructor
             * that Gson can use, and keys missing from the JSON stay null.
             */
            data class TShipPackTypProd (
                @SerializedName("Assort_Id")
                var assortId: Int?= null,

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
                // Reads fields in exactly the order writeToParcel writes them. Adding, removing or
                // reordering a property means changing both lists together, or values land in the
                // wrong fields or a cast fails at run time.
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

                // Returns 0 because no field holds a file descriptor.
                override fun describeContents() = 0

                override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                    // writeValue is used for the boxed Int and Double fields so a null survives
                    // the round trip; writeInt or writeDouble would need a non-null value.
                    writeValue(assortId)
                    writeString(assortIdXShow)
                    writeValue(assortQty)
                    writeValue(itemNo)
                    writeString(lDate)
                    writeValue(lUsrId)
                    writeValue(prodId)
                    writeString(prodBarcode)
                    writeString(prodIdXShow)
                    writeValue(prodLotId)
                    writeString(prodLotIdXShow)
                    writeString(prodName)
                    writeValue(shipId)
                    writeValue(shipPackDetItem)
                    writeValue(shipPackItem)
                    writeValue(shipQty)
                    writeString(tShipPackTypProd)
                    writeValue(uomId)
                    writeString(uomIdXShow)
                    writeValue(xsysId)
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
