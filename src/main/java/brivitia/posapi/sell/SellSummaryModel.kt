/*
 * Holds one sale line item that Gson maps to and from JSON using the keys in @SerializedName, and
 * that can be passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in the same order and with matching types. CREATOR hands that
 * constructor to the framework when it rebuilds the object.
 */
package brivitia.posapi.sell

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SellSummaryModel(
    @SerializedName("Id")
    var Id: Int = 0,
    @SerializedName("Xsys_Id")
    var xSys_Id: Int = 0,
    @SerializedName("ProductId")
    var productId: Int = 0,
    @SerializedName("Amount")
    var amount: Double? = 0.0,
    @SerializedName("Barcode")
    var barcode: String? = "",
    @SerializedName("Discount")
    var discount: Double? = 0.0,
    @SerializedName("ItemNo")
    var itemNo: Int? = 0,
    @SerializedName("ProductName")
    var productName: String? = "",
    @SerializedName("Quantity")
    var quantity: Double? = 0.0,
    @SerializedName("UnitPrice")
    var unitPrice: Double? = 0.0,
    @SerializedName("DiscountPercent")
    var discountPercent: Double? = 0.0,
    @SerializedName("Remark")
    var remark: String? = ""
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Non-null Ints use readInt.
     * Nullable fields use readValue, so a null written by writeValue comes back as null, and as?
     * gives null rather than throwing if the type differs.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString()
    )

    /**
     * writeValue stores a type tag with each nullable number, which lets null survive the round
     * trip. Any change in order here must be made in the Parcel constructor too.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(Id)
        parcel.writeInt(xSys_Id)
        parcel.writeInt(productId)
        parcel.writeValue(amount)
        parcel.writeString(barcode)
        parcel.writeValue(discount)
        parcel.writeValue(itemNo)
        parcel.writeString(productName)
        parcel.writeValue(quantity)
        parcel.writeValue(unitPrice)
        parcel.writeValue(discountPercent)
        parcel.writeString(remark)
    }

    /**
     * Zero means the parcelled contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SellSummaryModel> {
        override fun createFromParcel(parcel: Parcel): SellSummaryModel {
            return SellSummaryModel(parcel)
        }

        /**
         * Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<SellSummaryModel?> {
            return arrayOfNulls(size)
        }
    }
}
