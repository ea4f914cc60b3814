/*
 * Models a lookup whose Request reuses BaseRequestFilter unchanged and whose Response is one paged
 * row with a code, an id and a name. Response moves between Android components as a Parcelable.
 * The parent writes its fields first, then depCode, depId and depName follow in an order that the
 * Parcel constructor reads back exactly.
 */
package brivitia.masterapi.employee

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class MDepPersonDepIdModel {
    class Request : BaseRequestFilter()

    class Response : BasePagingModel {
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Dep_Code")
        var depCode: String? = null

        @SerializedName("Dep_Id")
        var depId: Int? = null

        @SerializedName("Dep_Name")
        var depName: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            depCode = parcel.readString()
            // Parcel stores no field names, so a shifted or reordered read here would misalign
            // every later field; readValue keeps a null depId as null.
            depId = parcel.readValue(Int::class.java.classLoader) as? Int
            depName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(depCode)
            parcel.writeValue(depId)
            parcel.writeString(depName)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
