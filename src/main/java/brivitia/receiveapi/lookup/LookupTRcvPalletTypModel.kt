/*
 * Models a pallet-type lookup row with just an index and its display text, serialized by Gson and
 * carried in parcels after the base paging fields.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvPalletTypModel {
    class Request : LookupTRcvBase.Request() {}

    class Response : BasePagingModel {

        @SerializedName("Pallet_Typ_Idx")
        var palletTypIdx: Int? = null
        /**
         * Defaults to null, not an empty string like the text fields in the sibling lookups, so an
         * absent key leaves it null.
         */
        @SerializedName("Pallet_Typ_Idx_XShow")
        var palletTypIdxXShow: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            palletTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            palletTypIdxXShow = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            // Written before the string so that it lines up with the Parcel constructor, which
            // reads the index first.
            parcel.writeValue(palletTypIdx)
            parcel.writeString(palletTypIdxXShow)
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
