/*
 * Carries the issue listing call in both directions: a Request whose optional date and status
 * filter Gson writes under the server's key names, and a Response holding the returned rows. The
 * Response parcels its row list as a typed list, and each row parcels itself as one JSON string
 * made by gsonCreate, so a row survives a parcel round trip exactly as far as Gson can write and
 * read it.
 */
package brivitia.issueapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel
import brivitia.common.utility.gsonCreate

class ListingModel {
    class Request : BaseRequestFilter() {
        /**
         * The filter is nested as its own object under this key. When it is left null, no filter
         * object is built.
         */
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * A null field is no filter. From_/To_ bound the issue date; Cfm_Typ lists the statuses
         * to show.
         */
        class ListingFilter {
            @SerializedName("Cfm_Typ")
            var cfmTyp: List<String>? = null

            @SerializedName("From_Isu_Date")
            var fromIsuDate: String? = null

            @SerializedName("To_Isu_Date")
            var toIsuDate: String? = null
        }
    }

    /**
     * uspTIsu stays null when the JSON has no "usp_TIsu" key. Callers must treat null apart from
     * an empty list.
     */
    data class Response(
        @SerializedName("usp_TIsu")
        var uspTIsu: ArrayList<UspTIsu>? = null
    ) : Parcelable {
        /**
         * createTypedArrayList reads the count and then each row through UspTIsu.CREATOR, pairing
         * with writeTypedList below. A null list is written with a -1 count and reads back as
         * null.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspTIsu.CREATOR)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspTIsu)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * One row of the issue listing. isLoading (from BasePagingModel) marks the
         * placeholder row. A row travels through a Parcel as its JSON text.
         */
        class UspTIsu : BasePagingModel(), Parcelable {
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null

            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null

            @SerializedName("Isu_Date")
            var isuDate: String? = null

            @SerializedName("Isu_Id")
            var isuId: Int? = null

            @SerializedName("Isu_No")
            var isuNo: String? = null

            @SerializedName("Isu_Ord_Ref_No")
            var isuOrdRefNo: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The whole row goes out as a single string, base-class fields included. Any field
                // Gson does not serialize is lost on the way back.
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspTIsu> {
                override fun createFromParcel(parcel: Parcel): UspTIsu {
                    // fromJson gives null for a null or empty string. An empty row is used then,
                    // so the rebuilt list never holds a null.
                    return gsonCreate().fromJson(parcel.readString(), UspTIsu::class.java) ?: UspTIsu()
                }

                override fun newArray(size: Int): Array<UspTIsu?> {
                    return arrayOfNulls(size)
                }
            }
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
