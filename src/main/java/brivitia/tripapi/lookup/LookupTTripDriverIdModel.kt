/*
 * Defines the driver lookup: a Parcelable request that reuses the LookupTTripRequest layout
 * unchanged, and paged rows holding a driver's id, display text, name and mobile. The request's
 * parcel constructor passes the whole read to the parent, so writes and reads stay in step.
 */
package brivitia.tripapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTTripDriverIdModel {
    /**
     * Adds no fields, so its parcel layout is the parent's.
     */
    class Request : LookupTTripRequest {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds this object by the name CREATOR. It builds the nested Request, not the
         * parent, so the subtype survives a parcel round trip.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Parcelize
    data class Response(
        @SerializedName("Driver_Id")
        var driverId: Int? = null,
        @SerializedName("Driver_Id_XShow")
        var driverIdXShow: String? = null,
        @SerializedName("Driver_Name")
        var driverName: String? = null,
        @SerializedName("Driver_Mobile")
        var driverMobile: String? = null
    ) : BasePagingModel(), Parcelable
}
