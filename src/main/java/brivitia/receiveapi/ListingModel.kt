/*
 * Describes the receive listing call: the request carries paging plus an optional date and status
 * filter, and the response holds one page of summary rows. The response parcels its list by
 * position, while each row parcels as a JSON string.
 */
package brivitia.receiveapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel
import brivitia.common.utility.gsonCreate

class ListingModel {
    class Request : BaseRequestFilter() {
        /**
         * Stays null unless the caller sets one; the inherited BaseRequestFilter fields travel
         * alongside it.
         */
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * A null field is no filter. From_/To_ bound the receive date; Cfm_Typ lists the statuses
         * to show.
         */
        class ListingFilter {
            @SerializedName("Cfm_Typ")
            var cfmTyp: List<String>? = null

            @SerializedName("From_Rcv_Date")
            var fromRcvDate: String? = null

            @SerializedName("To_Rcv_Date")
            var toRcvDate: String? = null
        }
    }

    /**
     * Because its only parameter has a default, Kotlin also emits a no-argument constructor, which
     * Gson can use; a missing usp_TRcv key leaves the list null.
     */
    data class Response(
        @SerializedName("usp_TRcv")
        var uspTRcv: ArrayList<UspTRcv>? = null
    ) : Parcelable {
        /**
         * Reads exactly the one list that writeToParcel writes; a list parcelled as null comes
         * back as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspTRcv.CREATOR)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspTRcv)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * One row of the receive listing. isLoading (from BasePagingModel) marks the
         * placeholder row. A row travels through a Parcel as its JSON text.
         */
        class UspTRcv : BasePagingModel(), Parcelable {
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null

            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null

            @SerializedName("Rcv_Date")
            var rcvDate: String? = null

            @SerializedName("Rcv_Id")
            var rcvId: Int? = null

            @SerializedName("Rcv_No")
            var rcvNo: String? = null

            @SerializedName("Rcv_Ord_Ref_No")
            var rcvOrdRefNo: String? = null

            /**
             * Gson also walks superclass fields, so the BasePagingModel fields it maps are carried
             * in the same string as the ones declared here.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspTRcv> {
                override fun createFromParcel(parcel: Parcel): UspTRcv {
                    // A null parse result becomes a blank row rather than null.
                    return gsonCreate().fromJson(parcel.readString(), UspTRcv::class.java) ?: UspTRcv()
                }

                override fun newArray(size: Int): Array<UspTRcv?> {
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
