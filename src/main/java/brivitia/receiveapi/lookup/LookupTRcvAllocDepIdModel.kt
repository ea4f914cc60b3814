/*
 * Defines the request and paged response shapes for a department lookup. Gson fills a Response
 * from the named JSON keys through the no-argument constructor. The Parcel constructor and
 * writeToParcel carry the same three fields after the base paging fields, in one fixed order that
 * both sides must share.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvAllocDepIdModel {
    class Request: LookupTRcvBase.Request() {}

    class Response : BasePagingModel {

        @SerializedName("Dep_Code")
        var depCode: String? = ""
        @SerializedName("Dep_Id")
        var depId: Int? = 0
        @SerializedName("Dep_Name")
        var depName: String? = ""

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            depCode = parcel.readString()
            // Read with readValue and a safe cast, so a null written by writeValue comes back as
            // null; a value that is not an Int also becomes null.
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
