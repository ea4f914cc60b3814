/*
 * Defines a lookup whose Response fields map to Prod_Typ_* JSON keys and whose Request carries
 * only the filter from BaseRequestFilterOnly. Each Response is a paged row that Android can pass
 * around as a Parcelable. The strings default to empty, yet a null written to the Parcel comes
 * back as null, so readers should still check them.
 */
package brivitia.masterapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupMasterProdTypIdModel {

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

        @SerializedName("Prod_Typ_Code")
        var prodTypCode: String? = ""

        @SerializedName("Prod_Typ_Name")
        var prodTypName: String? = ""

        @SerializedName("Prod_Typ_Name_CN")
        var prodTypNameCN: String? = ""

        @SerializedName("Prod_Typ_Id")
        var prodTypId: Int? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            prodTypCode = parcel.readString()
            // The id is read second to mirror writeToParcel, where writeValue records null
            // explicitly so that a missing prodTypId comes back as null rather than a number.
            prodTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodTypName = parcel.readString()
            prodTypNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(prodTypCode)
            parcel.writeValue(prodTypId)
            parcel.writeString(prodTypName)
            parcel.writeString(prodTypNameCN)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
