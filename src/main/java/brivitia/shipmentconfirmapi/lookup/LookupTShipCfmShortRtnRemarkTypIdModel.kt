/*
 * Defines the return remark type lookup: Request adds nothing to the shared base, and Response is
 * one remark type row with a code, an id, display text and two names, filled by Gson from the
 * annotated keys. A Response crosses Android component boundaries as a Parcel. writeToParcel
 * stores the BasePagingModel part and then the five own fields, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package brivitia.shipmentconfirmapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTShipCfmShortRtnRemarkTypIdModel() {
    class Request(): LookupTShipCfmModelBase.Request()

    class Response : BasePagingModel {
        // Field
        @SerializedName("Rtn_Remark_Typ_Code")
        var rtnRemarkTypCode: String? = null

        @SerializedName("Rtn_Remark_Typ_Id")
        var rtnRemarkTypId: Int? = null

        @SerializedName("Rtn_Remark_Typ_Id_XShow")
        var rtnRemarkTypIdXShow: String? = null

        @SerializedName("Rtn_Remark_Typ_Name")
        var rtnRemarkTypName: String? = null

        @SerializedName("Rtn_Remark_Typ_Name_CN")
        var rtnRemarkTypNameCN: String? = null
        // End Field

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            rtnRemarkTypCode = parcel.readString()
            // The id is the only numeric field here. It goes through readValue so that a null id
            // is still null after a write and read round trip.
            rtnRemarkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            rtnRemarkTypIdXShow = parcel.readString()
            rtnRemarkTypName = parcel.readString()
            rtnRemarkTypNameCN = parcel.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(rtnRemarkTypCode)
            parcel.writeValue(rtnRemarkTypId)
            parcel.writeString(rtnRemarkTypIdXShow)
            parcel.writeString(rtnRemarkTypName)
            parcel.writeString(rtnRemarkTypNameCN)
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
