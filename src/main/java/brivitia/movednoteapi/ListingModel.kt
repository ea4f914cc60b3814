/*
 * Defines the filter body sent for the listing call and the response shape Gson decodes it into,
 * with Gson mapping each field through its SerializedName key. Request extends BaseRequestFilter
 * and nests a ListingFilter object under the "ListingFilter" key. Response holds the rows under
 * "usp_TWhMv", and each row is a UspTWhMv that extends BasePagingModel. Both Response and its rows
 * are Parcelable, and each Parcel constructor reads values in the same order writeToParcel writes
 * them, so the two must be changed together.
 */
package brivitia.movednoteapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel
/**
 * Holds no state of its own; it only groups the Request and Response types.
 */
class ListingModel {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * A null value means no filter on that key; From/To give a range and Cfm_Typ a set.
         */
        class ListingFilter {
            @SerializedName("Cfm_Typ")
            var cfmTyp: List<String>? = null

            @SerializedName("Wh_Mv_Id")
            var whMvId: Int? = null

            @SerializedName("From_Wh_Mv_Date")
            var fromWhMvDate: String? = null

            @SerializedName("To_Wh_Mv_Date")
            var toWhMvDate: String? = null

            @SerializedName("From_Wh_Mv_No")
            var fromWhMvNo: String? = null

            @SerializedName("To_Wh_Mv_No")
            var toWhMvNo: String? = null
        }
    }

    /**
     * The default null lets Gson and callers build a Response with no rows.
     */
    data class Response(
        @SerializedName("usp_TWhMv")
        var uspTWhMv: ArrayList<UspTWhMv>? = null
    ) : Parcelable {
        /**
         * Reads back the list written by writeTypedList. A null list is written as a null marker,
         * and createTypedArrayList returns null for it, so a null uspTWhMv stays null after a
         * round trip.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspTWhMv.CREATOR)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspTWhMv)
        }

        /**
         * Returns 0 because neither type writes file descriptors into the parcel.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds a Parcelable's creator through the static CREATOR field, which this named
         * companion object supplies.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        data class UspTWhMv(
            @SerializedName("Wh_Mv_Id")
            var whMvId: Int? = null,

            @SerializedName("Wh_Mv_No")
            var whMvNo: String? = null,

            @SerializedName("Wh_Mv_Date")
            var whMvDate: String? = null,

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,

            @SerializedName("Cfm_Typ_Name")
            var cfmTypName: String? = null,

            @SerializedName("From_Wh_Id")
            var fromWhId: Int? = null,

            @SerializedName("From_Wh_Id_XShow")
            var fromWhIdXShow: String? = null,

            @SerializedName("To_Wh_Id")
            var toWhId: Int? = null,

            @SerializedName("To_Wh_Id_XShow")
            var toWhIdXShow: String? = null,

            @SerializedName("Pallet_Typ_Idx")
            var palletTypIdx: Int? = null,

            @SerializedName("Pallet_Typ_Idx_XShow")
            var palletTypIdxXShow: String? = null,

            @SerializedName("Wh_Mv_Ord_Ref_Id_XShow")
            var whMvOrdRefIdXShow: String? = null,

            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,

            @SerializedName("C_Usr_Name")
            var cUsrName: String? = null
        ) : BasePagingModel(), Parcelable {
            /**
             * Reads fourteen values in the exact order of writeToParcel. Reading them in any other
             * order would place values in the wrong fields. For example, a null whMvId is written
             * by writeValue as a null marker, and it reads back as null, which the as? Int cast
             * keeps.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            )

            /**
             * Int? fields use writeValue instead of writeInt, since writeInt has no way to carry
             * null.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(whMvId)
                parcel.writeString(whMvNo)
                parcel.writeString(whMvDate)
                parcel.writeString(cfmTyp)
                parcel.writeString(cfmTypName)
                parcel.writeValue(fromWhId)
                parcel.writeString(fromWhIdXShow)
                parcel.writeValue(toWhId)
                parcel.writeString(toWhIdXShow)
                parcel.writeValue(palletTypIdx)
                parcel.writeString(palletTypIdxXShow)
                parcel.writeString(whMvOrdRefIdXShow)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrName)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspTWhMv> {
                override fun createFromParcel(parcel: Parcel): UspTWhMv {
                    return UspTWhMv(parcel)
                }

                /**
                 * Returns an array of size nulls for the framework to fill.
                 */
                override fun newArray(size: Int): Array<UspTWhMv?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
