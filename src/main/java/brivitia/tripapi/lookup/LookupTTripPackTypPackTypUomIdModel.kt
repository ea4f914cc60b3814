/*
 * Defines the unit lookup for pack types. The request is a LookupTTripRequest subtype whose parcel
 * read and write both go straight to the parent, and each paged row returns a Pack_Typ_Uom_Id with
 * its display text.
 */
package brivitia.tripapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTTripPackTypPackTypUomIdModel {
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
         * The CREATOR builds Request through the parcel constructor, so the parent reads the same
         * fields its writeToParcel wrote.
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
        @SerializedName("Pack_Typ_Uom_Id")
        var packTypUomId: Int? = null,
        @SerializedName("Pack_Typ_Uom_Id_XShow")
        var packTypUomIdXShow: String? = null
    ) : BasePagingModel(), Parcelable
}
