/*
 * Describes a brand lookup call: Request takes only the filter from BaseRequestFilterOnly, and
 * Response is one paged row that Gson maps from Brand_* JSON keys. Response is also Parcelable. It
 * writes the BasePagingModel fields first and its four own fields after, in the same sequence the
 * Parcel constructor reads them.
 */
package brivitia.masterapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupMasterBrandIdModel {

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

        @SerializedName("Brand_Code")
        var brandCode: String? = null

        @SerializedName("Brand_Id")
        var brandId: Int? = null

        @SerializedName("Brand_Name")
        var brandName: String? = null

        @SerializedName("Brand_Name_CN")
        var brandNameCN: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            brandCode = parcel.readString()
            // brandId uses readValue rather than readInt so a missing id stays null, and the as?
            // cast yields null instead of a crash if the stored value is not an Int.
            brandId = parcel.readValue(Int::class.java.classLoader) as? Int
            brandName = parcel.readString()
            brandNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(brandCode)
            parcel.writeValue(brandId)
            parcel.writeString(brandName)
            parcel.writeString(brandNameCN)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
