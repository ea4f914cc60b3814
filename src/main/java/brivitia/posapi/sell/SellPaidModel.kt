/*
 * Holds one payment line of a sale under Gson keys, and is Parcelable so it can pass between
 * Android components.
 */
package brivitia.posapi.sell

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SellPaidModel(
    @SerializedName("PaidAmount")
    var paidAmount: Double? = 0.0,
    @SerializedName("PaidTypeName")
    var paidTypeName: String? = "",
    @SerializedName("PaidTypeId")
    var paidTypeId: Int = 0,
    @SerializedName("PaidId")
    var paidId: Int = 0
):Parcelable{
    /**
     * Reads the amount, name, type id, then id in the order writeToParcel writes them; changing
     * one side alone shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nullable amount goes through writeValue so a null survives, while the non-null ids
        // use plain writeInt.
        parcel.writeValue(paidAmount)
        parcel.writeString(paidTypeName)
        parcel.writeInt(paidTypeId)
        parcel.writeInt(paidId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SellPaidModel> {
        override fun createFromParcel(parcel: Parcel): SellPaidModel {
            return SellPaidModel(parcel)
        }

        override fun newArray(size: Int): Array<SellPaidModel?> {
            return arrayOfNulls(size)
        }
    }
}
