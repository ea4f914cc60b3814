/*
 * Defines the request and response types for one lookup call, both Parcelable so they can travel
 * in Bundles and Intents. The response is also filled from JSON through its SerializedName keys,
 * and it is parcelled as two fields in a fixed order.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTWhMvWhMvOrdRefTypIdxModel {
    class Request : LookupTWhMvRequest {
        constructor(parcel: Parcel) : super(parcel)

        constructor() : super()

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Adds nothing beyond what LookupTWhMvRequest writes, just as the Parcel constructor
         * leaves all reading to the superclass.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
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
        @SerializedName("Wh_Mv_Ord_Ref_Typ_Idx") var whMvOrdRefTypIdx: Int? = null,
        @SerializedName("Wh_Mv_Ord_Ref_Typ_Idx_XShow") var whMvOrdRefTypIdxXShow: String? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * Reads in the same order writeToParcel writes: the nullable Int first through readValue,
         * which keeps a null index as null, then the display string; swapping either side would
         * misread both fields.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        )

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes only the two declared properties, so no state held by BasePagingModel goes into
         * the parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(whMvOrdRefTypIdx)
            parcel.writeString(whMvOrdRefTypIdxXShow)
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
