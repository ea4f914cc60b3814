/*
 * Request and Response types for a warehouse lookup. Response is a data class, so equals,
 * hashCode, toString and copy cover exactly the six constructor properties that Gson fills from
 * the @SerializedName keys. The parcel constructor reads those six in the same order writeToParcel
 * writes them, with whId going through readValue/writeValue so that null survives.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvWhIdModel {

    class Request : LookupTRcvBase.Request()

    data class Response(
        @SerializedName("Multi_Uom_Flag")
        var multiUomFlag: String? = null,
        @SerializedName("Wh_Barcode")
        var whBarcode: String? = null,
        @SerializedName("Wh_Code")
        var whCode: String? = null,
        @SerializedName("Wh_Id")
        var whId: Int? = null,
        @SerializedName("Wh_Name")
        var whName: String? = null,
        @SerializedName("Wh_Name_CN")
        var whNameCN: String? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * The arguments follow the primary constructor's order, and the cast to Int? lets a
         * written null for whId come back as null.
         */
        constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString()
        )

        override fun describeContents() = 0

        /**
         * with(dest) makes dest the receiver, so each bare write call goes to the parcel.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(multiUomFlag)
            writeString(whBarcode)
            writeString(whCode)
            writeValue(whId)
            writeString(whName)
            writeString(whNameCN)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response = Response(source)
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }
    }
}
