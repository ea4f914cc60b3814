/*
 * Holds a Bluetooth device's address, name and id, read from JSON by Gson under the given field
 * names and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must use the same field order: address, deviceName, id.
 */
package brivitia.commonprinterapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class BluetoothModel(
    @SerializedName("address")
    var address: String? = "",
    @SerializedName("deviceName")
    var deviceName: String? = "",
    @SerializedName("id")
    var id: Int? = 0
) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes; a value that is not an Int becomes null
     * through as?.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(address)
        parcel.writeString(deviceName)
        // writeValue is used instead of writeInt so that a null id can be written.
        parcel.writeValue(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android locates the parcel factory through this companion named CREATOR.
     */
    companion object CREATOR : Parcelable.Creator<BluetoothModel> {
        override fun createFromParcel(parcel: Parcel): BluetoothModel {
            return BluetoothModel(parcel)
        }

        override fun newArray(size: Int): Array<BluetoothModel?> {
            return arrayOfNulls(size)
        }
    }

}
