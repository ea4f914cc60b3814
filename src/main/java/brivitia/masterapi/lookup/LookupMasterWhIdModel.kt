/*
 * Defines a lookup whose Request carries only the filter from BaseRequestFilterOnly and whose
 * Response is one paged row with code, id, name and name CN mapped from Wh_* JSON keys. Response
 * is Parcelable: writeToParcel lets BasePagingModel write first and then appends four values,
 * which the Parcel constructor reads after super(parcel) in the same order.
 */
package brivitia.masterapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupMasterWhIdModel {

    class Request : BaseRequestFilterOnly()

    class Response : BasePagingModel {

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Wh_Code")
        var whCode: String? = null

        @SerializedName("Wh_Id")
        var whId: Int? = null

        @SerializedName("Wh_Name")
        var whName: String? = null

        @SerializedName("Wh_Name_CN")
        var whNameCN: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            whCode = parcel.readString()
            // readValue matches the writeValue of whId, so null stays null, and the as? cast gives
            // null rather than an exception if another type was written.
            whId = parcel.readValue(Int::class.java.classLoader) as? Int
            whName = parcel.readString()
            whNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(whCode)
            parcel.writeValue(whId)
            parcel.writeString(whName)
            parcel.writeString(whNameCN)
        }

        override fun describeContents(): Int {
            return 0
        }

    }
}
