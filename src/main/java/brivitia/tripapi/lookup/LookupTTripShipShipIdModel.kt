/*
 * Defines the ship lookup. The request is a bare LookupTTripRequest subtype whose parcel handling
 * all goes to the parent. Each paged row gives a ship contact's name and address, plus a
 * Track_Ref_Id with its display text.
 */
package brivitia.tripapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTTripShipShipIdModel {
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
         * Returning Request here, not the parent type, keeps the subtype when the request is
         * rebuilt from a Parcel.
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
        @SerializedName("Contact_Ship_Addr")
        var contactShipAddr: String? = null,
        @SerializedName("Contact_Ship_Name")
        var contactShipName: String? = null,
        @SerializedName("Track_Ref_Id")
        var trackRefId: Int? = null,
        @SerializedName("Track_Ref_Id_XShow")
        var trackRefIdXShow: String? = null
    ) : BasePagingModel(), Parcelable
}
