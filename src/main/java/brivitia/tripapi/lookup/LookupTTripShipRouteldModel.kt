/*
 * Defines the ship route lookup. The request reuses the LookupTTripRequest parcel layout with
 * nothing added, and each paged row returns a Ship_Route_Id and its display text.
 */
package brivitia.tripapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTTripShipRouteldModel {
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
         * Android finds this by the name CREATOR; newArray only sizes a null-filled array, and
         * createFromParcel gives each element its own Request.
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
        @SerializedName("Ship_Route_Id")
        var shipRouteId: Int? = null,
        @SerializedName("Ship_Route_Id_XShow")
        var shipRouteIdXShow: String? = null
    ) : BasePagingModel(), Parcelable
}
