/*
 * Carries the reference-document lookup across a Parcel. The request leaves all parcelling to
 * LookupTWhMvRequest. Each response row is filled by Gson from the named JSON keys, writes its
 * eleven fields and rebuilds itself from them in the same order. Each CREATOR companion is what
 * Android uses to recreate the concrete class when a request or a list of rows is read back from
 * an Intent or Bundle.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel
/**
 * Request and response of the TWhMvWhMvOrdRefId lookup; both are Parcelable so they can travel in an
 * Intent or a saved Bundle.
 */
class LookupTWhMvWhMvOrdRefIdModel {
    /**
     * Adds no fields of its own, so all parcelling is done by LookupTWhMvRequest.
     */
    class Request : LookupTWhMvRequest {
        /**
         * Reads nothing itself, so the parent's read and write must stay a matched pair.
         */
        constructor(parcel: Parcel) : super(parcel)

        constructor() : super()

        override fun describeContents(): Int {
            return 0
        }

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

    /**
     * One reference document row; trackRefId and trackRefNo become the reference id and number.
     */
    data class Response(
        @SerializedName("Track_Ref_Id")
        var trackRefId: Int? = null,

        @SerializedName("Track_Ref_No")
        var trackRefNo: String? = null,

        @SerializedName("Track_Ref_Date")
        var trackRefDate: String? = null,

        @SerializedName("Wh_Mv_Ord_Ref_Typ_Idx")
        var whMvOrdRefTypIdx: Int? = null,

        @SerializedName("Wh_Mv_Ord_Ref_Typ_Idx_XShow")
        var whMvOrdRefTypIdxXShow: String? = null,

        @SerializedName("Pallet_Typ_Idx")
        var palletTypIdx: Int? = null,

        @SerializedName("From_Wh_Id")
        var fromWhId: Int? = null,

        @SerializedName("From_Wh_Id_XShow")
        var fromWhIdXShow: String? = null,

        @SerializedName("To_Wh_Id")
        var toWhId: Int? = null,

        @SerializedName("To_Wh_Id_XShow")
        var toWhIdXShow: String? = null,

        @SerializedName("Head_Remark")
        var headRemark: String? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * Mirrors writeToParcel slot by slot: five Ints go through readValue so that null
         * survives, and six strings go through readString. The types alternate, so the order here
         * and in writeToParcel must change together. A missed slot would hand a String to the as?
         * Int cast, which quietly gives null, and every later field would shift.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Each XShow string travels beside its id, so both the numeric value and its display text
         * come back after a round trip. trackRefDate stays a String exactly as Gson read it, with
         * no date parsing.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(trackRefId)
            parcel.writeString(trackRefNo)
            parcel.writeString(trackRefDate)
            parcel.writeValue(whMvOrdRefTypIdx)
            parcel.writeString(whMvOrdRefTypIdxXShow)
            parcel.writeValue(palletTypIdx)
            parcel.writeValue(fromWhId)
            parcel.writeString(fromWhIdXShow)
            parcel.writeValue(toWhId)
            parcel.writeString(toWhIdXShow)
            parcel.writeString(headRemark)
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
