/*
 * Defines the Gson shapes for a shipment confirm listing call: a Request whose filter goes out
 * under "ListingFilter" next to whatever BaseRequestFilter adds, and a Parcelable Response holding
 * the rows under "usp_TShipCfm". The Response parcels its list with writeTypedList and rebuilds it
 * with createTypedArrayList and the row CREATOR. Each row's own writeToParcel and createFromParcel
 * therefore decide its bytes, and the two must stay in step.
 */
package brivitia.shipmentconfirmapi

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
         * A null field is no filter. From_/To_ bound the confirm date; Cfm_Typ lists the statuses
         * to show.
         */
        class ListingFilter {
            @SerializedName("Cfm_Typ")
            var cfmTyp: List<String>? = null

            @SerializedName("From_Ship_Cfm_Date")
            var fromShipCfmDate: String? = null

            @SerializedName("To_Ship_Cfm_Date")
            var toShipCfmDate: String? = null
        }
    }

    data class Response(
        @SerializedName("usp_TShipCfm")
        var uspTShipCfm: ArrayList<UspTShipCfm>? = null
    ) : Parcelable {
        /**
         * Reads the list written by writeToParcel through UspTShipCfm.CREATOR; a list written as
         * null comes back as null, not as an empty list.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspTShipCfm.CREATOR)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList stores the size and then each row through the row's own
            // writeToParcel.
            parcel.writeTypedList(uspTShipCfm)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * One row of the shipment confirm listing. isLoading (from BasePagingModel) marks the
         * placeholder row. A row travels through a Parcel as its JSON text.
         */
        class UspTShipCfm : BasePagingModel(), Parcelable {
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null

            @SerializedName("Ship_Cfm_Date")
            var shipCfmDate: String? = null

            @SerializedName("Ship_Cfm_Id")
            var shipCfmId: Int? = null

            @SerializedName("Ship_Cfm_No")
            var shipCfmNo: String? = null

            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Gson writes every field it serializes, so a field added to the row travels
                // without touching this method or createFromParcel.
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspTShipCfm> {
                override fun createFromParcel(parcel: Parcel): UspTShipCfm {
                    // Gson returns null when the string read back is null, and the row then falls
                    // back to a new one with all fields null instead of failing.
                    return gsonCreate().fromJson(parcel.readString(), UspTShipCfm::class.java) ?: UspTShipCfm()
                }

                override fun newArray(size: Int): Array<UspTShipCfm?> {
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
