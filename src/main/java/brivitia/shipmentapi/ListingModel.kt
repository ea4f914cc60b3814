/*
 * Request and response shapes for the shipment listing call, with each field mapped to its JSON
 * name through Gson's SerializedName. The request adds an optional ListingFilter to the base
 * request filter. The response holds the listing rows and can travel through a Parcel. The list is
 * written as a typed list, and each row is written as a single JSON string that UspTShip.CREATOR
 * parses back with Gson.
 */
package brivitia.shipmentapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel
import brivitia.common.utility.gsonCreate

class ListingModel {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        /**
         * A null field is no filter. From_/To_ bound the ship date; Cfm_Typ lists the statuses
         * to show.
         */
        class ListingFilter {
            @SerializedName("Cfm_Typ")
            var cfmTyp: List<String>? = null

            @SerializedName("From_Ship_Date")
            var fromShipDate: String? = null

            @SerializedName("To_Ship_Date")
            var toShipDate: String? = null
        }
    }

    data class Response(
        @SerializedName("usp_TShip")
        var uspTShip: ArrayList<UspTShip>? = null
    ) : Parcelable {
        /**
         * Reads back what writeToParcel wrote. createTypedArrayList hands each element to
         * UspTShip.CREATOR, so the two must stay paired.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspTShip.CREATOR)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspTShip)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * One row of the shipment listing. isLoading (from BasePagingModel) marks the
         * placeholder row. A row travels through a Parcel as its JSON text.
         */
        class UspTShip : BasePagingModel(), Parcelable {
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null

            @SerializedName("Ship_Date")
            var shipDate: String? = null

            @SerializedName("Ship_Id")
            var shipId: Int? = null

            @SerializedName("Ship_No")
            var shipNo: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The whole row, including any inherited fields Gson serializes, goes out as one
                // string. createFromParcel must read exactly one string back.
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR so that Android's Parcelable machinery finds it as the class's static
             * creator field.
             */
            companion object CREATOR : Parcelable.Creator<UspTShip> {
                override fun createFromParcel(parcel: Parcel): UspTShip {
                    // When the parcel holds a null string, Gson returns null, so an empty row is
                    // used and this never returns null.
                    return gsonCreate().fromJson(parcel.readString(), UspTShip::class.java) ?: UspTShip()
                }

                override fun newArray(size: Int): Array<UspTShip?> {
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
