/*
 * Describes one row of a location lookup result and how it moves between Gson JSON and Android
 * parcels. The Parcel constructor reads exactly what writeToParcel writes: superclass fields
 * first, then code, id, name and CN name in that sequence. Adding a field means adding it at the
 * same position on both sides.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvPalletLocationIdModel {
    class Request : LookupTRcvBase.Request() {}

    class Response : BasePagingModel {
        @SerializedName("Location_Code")
        var locationCode: String? = ""

        @SerializedName("Location_Id")
        var locationId: Int? = null

        @SerializedName("Location_Name")
        var locationName: String? = ""

        @SerializedName("Location_Name_CN")
        var locationNameCN: String? = ""

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            locationCode = parcel.readString()
            // For example, a row with locationId 12 is written as a boxed Integer and read back as
            // 12. A null id round-trips as null, which writeInt could not carry.
            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationName = parcel.readString()
            locationNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(locationCode)
            parcel.writeValue(locationId)
            parcel.writeString(locationName)
            parcel.writeString(locationNameCN)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
