/*
 * Describes a device and app build with ten nullable values, mapped to fixed JSON keys by
 * SerializedName and made Parcelable so Android can pass it between components. Parcel data is
 * positional, so the constructor and writeToParcel must list fields in the same order.
 */
package brivitia.common.preferences

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class InformationDevicePreferences(
    @SerializedName("Ip")
    var ip: String? = "",
    @SerializedName("MacAddress")
    var macAddress: String? = "",
    @SerializedName("DeviceId")
    var deviceId: String? = "",
    @SerializedName("Brand")
    var brand: String? = "",
    @SerializedName("Product")
    var product: String? = "",
    @SerializedName("DeviceName")
    var deviceName: String? = "",
    @SerializedName("OsVersion")
    var osVersion: String? = "",
    @SerializedName("AppVersion")
    var appVersion: String? = "",
    @SerializedName("VersionCode")
    var versionCode: Int? = null,
    @SerializedName("APPLICATION_ID")
    var applicationId: String? = "",
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them; reordering either side shifts
     * later fields into the wrong properties.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ip)
        parcel.writeString(macAddress)
        parcel.writeString(deviceId)
        parcel.writeString(brand)
        parcel.writeString(product)
        parcel.writeString(deviceName)
        parcel.writeString(osVersion)
        parcel.writeString(appVersion)
        parcel.writeValue(versionCode)
        parcel.writeString(applicationId)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable contract looks
         * up by that exact name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<InformationDevicePreferences> =
            object : Parcelable.Creator<InformationDevicePreferences> {
                override fun createFromParcel(parcel: Parcel): InformationDevicePreferences {
                    return InformationDevicePreferences(parcel)
                }

                override fun newArray(size: Int): Array<InformationDevicePreferences?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
