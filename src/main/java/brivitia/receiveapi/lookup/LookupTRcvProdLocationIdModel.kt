/*
 * Defines the location lookup pair: Request adds nothing to LookupTRcvBase.Request, and Response
 * is one location row that Gson fills from the @SerializedName keys and that Android can copy
 * through a Parcel. The Parcel constructor, reached through CREATOR, must read values in the same
 * order that writeToParcel writes them.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

class LookupTRcvProdLocationIdModel {
    class Request : LookupTRcvBase.Request() {
    }

    class Response : BasePagingModel {
        /**
         * Named CREATOR so Kotlin emits the static CREATOR field that Android looks up when it
         * rebuilds a Response from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Location_Id")
        public var locationId: Int? = null

        @SerializedName("Location_Name")
        public var locationName: String? = ""

        @SerializedName("Location_Name_CN")
        public var locationNameCN: String? = ""

        @SerializedName("Location_Code")
        public var locationCode: String? = ""

        @SerializedName("Stk_Qty")
        public var stkQty: Double? = null

        constructor()

        constructor(parcel: Parcel) : super(parcel) {
            locationCode = parcel.readString()
            // writeValue and readValue keep a null id as null, which writeInt and readInt could
            // not do.
            locationId =
                parcel.readValue(Int::class.java.classLoader) as? Int
            locationName = parcel.readString()
            locationNameCN = parcel.readString()
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(locationCode)
            parcel.writeValue(locationId)
            parcel.writeString(locationName)
            parcel.writeString(locationNameCN)
            parcel.writeValue(stkQty)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
