/*
 * Holds a pallet lookup row that pairs a pallet with its location, mapped from JSON by Gson and
 * parcelled for Android. Its parcel order differs from the other lookups here: location id and CN
 * name come before pallet code and id. The Parcel constructor mirrors writeToParcel exactly.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvPalletPalletIdModel {
    class Request: LookupTRcvBase.Request() {}

    class Response : BasePagingModel {

        @SerializedName("Location_Id")
        var locationId: Int? = null
        @SerializedName("Location_Name_CN")
        var locationNameCN: String? = ""
        @SerializedName("Pallet_Code")
        var palletCode: String? = ""
        @SerializedName("Pallet_Id")
        var palletId: Int? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            // Both Int ids go through readValue, so either may be null. Reading them in any order
            // other than the one writeToParcel used would shift every later field.
            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationNameCN = parcel.readString()
            palletCode = parcel.readString()
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(locationId)
            parcel.writeString(locationNameCN)
            parcel.writeString(palletCode)
            parcel.writeValue(palletId)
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
