/*
 * Holds the payloads for a lookup call that returns a vehicle type index. The request adds no
 * fields to LookupTTripRequest and leaves all parcelling to it. The response is filled by Gson
 * from the JSON keys "Vehicle_Typ_Idx" and "Vehicle_Typ_Idx_XShow". Both of its fields can also be
 * passed through a Parcel, with reading and writing in a fixed, matching order.
 */
package brivitia.tripapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class LookupTTripVehicleTypIdxModel {

    class Request : LookupTTripRequest {
        constructor()

        /**
         * Reading is left entirely to the parent, and writeToParcel only calls super, so both
         * directions stay matched.
         */
        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Response(
        @SerializedName( "Vehicle_Typ_Idx")
        var vehicleTypIdx: Int? = null,
        @SerializedName( "Vehicle_Typ_Idx_XShow")
        var vehicleTypIdxXShow: String? = null
    ) : Parcelable {
        /**
         * Fields are read in the order writeToParcel writes them, the index and then the string.
         * Reordering one side without the other would mix up the values. The `as? Int` cast gives
         * null for a missing or non-Int value.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeValue is used instead of writeInt so that a null index survives the round trip.
            parcel.writeValue(vehicleTypIdx)
            parcel.writeString(vehicleTypIdxXShow)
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
