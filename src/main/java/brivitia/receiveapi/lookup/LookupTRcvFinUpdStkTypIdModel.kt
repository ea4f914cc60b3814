/*
 * Models a lookup of stock-update types. The empty Request reuses the shared lookup request, and
 * each Response row is filled by Gson from the named JSON keys or rebuilt from a Parcel. The
 * superclass parcels its paging fields first, then the four own fields follow in the order code,
 * id, name, CN name, and reading and writing must keep that order.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvFinUpdStkTypIdModel {
    class Request: LookupTRcvBase.Request() {}

    class Response : BasePagingModel {

        @SerializedName("Fin_Upd_Stk_Typ_Code")
        var finUpdStkTypCode: String? = ""
        /**
         * Starts as null, unlike the empty-string text fields, so an id absent from the JSON stays
         * null.
         */
        @SerializedName("Fin_Upd_Stk_Typ_Id")
        var finUpdStkTypId: Int? = null
        @SerializedName("Fin_Upd_Stk_Typ_Name")
        var finUpdStkTypName: String? = ""
        @SerializedName("Fin_Upd_Stk_Typ_Name_CN")
        var finUpdStkTypNameCN: String? = ""

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            finUpdStkTypCode = parcel.readString()
            finUpdStkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            finUpdStkTypName = parcel.readString()
            finUpdStkTypNameCN = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(finUpdStkTypCode)
            parcel.writeValue(finUpdStkTypId)
            parcel.writeString(finUpdStkTypName)
            parcel.writeString(finUpdStkTypNameCN)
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
