/*
 * Describes a paged location lookup whose Response is filled by Gson from JSON and can be carried
 * in a Parcel. The Parcel constructor reads the five fields back in exactly the order that
 * writeToParcel writes them.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTIsuProdLocationIdModel {

    class Request : LookupTIsuBase.Request()

    data class Response(

        @SerializedName("Location_Code")
        var locationCode: String? = null,

        @SerializedName("Location_Id")
        var locationId: Int? = null,

        @SerializedName("Location_Name")
        var locationName: String? = null,

        @SerializedName("Location_Name_CN")
        var locationNameCN: String? = null,

        @SerializedName("Stk_Qty")
        var stkQty: Double? = null

    ) : BasePagingModel(), Parcelable {


        /**
         * Reads in the order of the primary constructor's parameters, which is also the order
         * writeToParcel uses, so all three must change together.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double) {
        }

        /**
         * Each nullable number goes through writeValue so that a null is kept, and strings go
         * through writeString, which also accepts null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(locationCode)
            parcel.writeValue(locationId)
            parcel.writeString(locationName)
            parcel.writeString(locationNameCN)
            parcel.writeValue(stkQty)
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
