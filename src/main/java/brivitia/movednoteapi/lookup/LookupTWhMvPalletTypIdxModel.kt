/*
 * Parcelable request and response types for the pallet-type lookup, written by hand rather than
 * with @Parcelize. Each type has a Parcel constructor and a matching writeToParcel. A CREATOR
 * companion rebuilds the object through that constructor.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel
/**
 * Request and response of the TWhMvPalletTypIdx lookup; both are Parcelable so they can travel in an
 * Intent or a saved Bundle.
 */
class LookupTWhMvPalletTypIdxModel {
    class Request : LookupTWhMvRequest {
        /**
         * Reading is left entirely to LookupTWhMvRequest, which must read exactly what its
         * writeToParcel writes.
         */
        constructor(parcel: Parcel) : super(parcel)

        constructor() : super()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        /**
         * Android finds this companion by the name CREATOR when unparcelling; createFromParcel
         * goes through the Parcel constructor above.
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

    /**
     * One moved-note type: the id is the dropdown key, the XShow text its label.
     */
    data class Response(
        @SerializedName("Pallet_Typ_Idx")
        var palletTypIdx: Int? = null,

        @SerializedName("Pallet_Typ_Idx_XShow")
        var palletTypIdxXShow: String? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * Reads must follow the write order in writeToParcel: the nullable Int first via
         * readValue, then the string. readValue returns null when a null was written, and the cast
         * then gives null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        )

        /**
         * writeValue is used instead of writeInt so a null id survives the round trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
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
