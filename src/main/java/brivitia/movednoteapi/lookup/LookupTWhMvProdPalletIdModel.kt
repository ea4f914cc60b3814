/*
 * Models the lookup of pallets that hold a product line, each row carrying the pallet's location
 * and warehouse. Request holds nothing beyond LookupTWhMvRequest. Response is populated by Gson
 * via SerializedName and, as a Parcelable, writes its thirteen properties in one order that the
 * parcel constructor reads back. CREATOR is the entry point Android uses for that read.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel
/**
 * Request and response of the TWhMvProdPalletId lookup; both are Parcelable so they can travel in an
 * Intent or a saved Bundle.
 */
class LookupTWhMvProdPalletIdModel {
    /**
     * Adds no fields of its own, so all parcelling is done by LookupTWhMvRequest.
     */
    class Request : LookupTWhMvRequest {
        /**
         * Hands the whole parcel to the parent constructor, which reads what LookupTWhMvRequest
         * wrote.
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
         * The CREATOR name is required for Android to find it as a static field on Request.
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
     * One pallet row for a product line, with the location it stands in.
     */
    data class Response(
        @SerializedName("Pallet_Id")
        var palletId: Int? = null,

        @SerializedName("Pallet_Code")
        var palletCode: String? = null,

        @SerializedName("Pallet_Name")
        var palletName: String? = null,

        @SerializedName("Location_Id")
        var locationId: Int? = null,

        @SerializedName("Location_Code")
        var locationCode: String? = null,

        @SerializedName("Location_Name")
        var locationName: String? = null,

        @SerializedName("Location_Name_CN")
        var locationNameCN: String? = null,

        @SerializedName("Wh_Id")
        var whId: Int? = null,

        @SerializedName("Wh_Code")
        var whCode: String? = null,

        @SerializedName("Wh_Name")
        var whName: String? = null,

        @SerializedName("Wh_Name_CN")
        var whNameCN: String? = null,

        @SerializedName("Multi_Uom_Flag")
        var multiUomFlag: String? = null,

        @SerializedName("Pallet_Prod_Count")
        var palletProdCount: Double? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * The sequence is Int, two Strings, Int, three Strings, Int, four Strings, Double, the
         * same one writeToParcel uses. Keep the two lists aligned; inserting palletName in only
         * one would put every later read one slot off.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double
        )

        /**
         * writeValue tags each Int and Double, so whId = null and palletProdCount = 3.0 both
         * round-trip exactly. writeString accepts null directly.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(palletId)
            parcel.writeString(palletCode)
            parcel.writeString(palletName)
            parcel.writeValue(locationId)
            parcel.writeString(locationCode)
            parcel.writeString(locationName)
            parcel.writeString(locationNameCN)
            parcel.writeValue(whId)
            parcel.writeString(whCode)
            parcel.writeString(whName)
            parcel.writeString(whNameCN)
            parcel.writeString(multiUomFlag)
            parcel.writeValue(palletProdCount)
        }

        /**
         * Returns 0 because there is no file descriptor inside.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android rebuilds Response rows through this, for example from a saved Bundle.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * Yields size null slots; for example, size 1 gives [null].
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
