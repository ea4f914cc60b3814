/*
 * Defines a lookup keyed by Prod_Grp_* fields: Request carries only the filter from
 * BaseRequestFilterOnly, and Response is one paged row that Gson fills and that travels as a
 * Parcelable. The three strings start as empty strings, but a Parcel round trip of a null value
 * can still leave them null.
 */
package brivitia.masterapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupMasterProdGrpIdModel {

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

        @SerializedName("Prod_Grp_Code")
        var prodGrpCode: String? = ""

        @SerializedName("Prod_Grp_Name")
        var prodGrpName: String? = ""

        @SerializedName("Prod_Grp_Name_CN")
        var prodGrpNameCN: String? = ""

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: Int? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            prodGrpCode = parcel.readString()
            // The Parcel order is code, id, name, name CN, which differs from the declaration
            // order. writeToParcel must keep the same order as these reads, or values land in the
            // wrong properties.
            prodGrpId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodGrpName = parcel.readString()
            prodGrpNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(prodGrpCode)
            parcel.writeValue(prodGrpId)
            parcel.writeString(prodGrpName)
            parcel.writeString(prodGrpNameCN)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
