/*
 * Describes the JSON request and response for a shipment reference lookup, with Gson's
 * SerializedName mapping each property to its wire key. Request carries four optional filter
 * groups on top of BaseRequestFilter. Response adds shipment reference fields to a paging base and
 * can be passed between Android components as a Parcel. Its Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, after the base class's own data.
 */
package brivitia.shipmentapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupTShipDetShipRefIdModel {

    /**
     * All four groups default to null, so a caller sets only the groups and fields it filters on.
     */
    data class Request(
            @SerializedName("TShip") var tShip: TShip? = null,
            @SerializedName("TShipPackTypProd") var tShipPackTypProd: TShipPackTypProd? = null,
            @SerializedName("TShipProd") var tShipProd: TShipProd? = null,
            @SerializedName("TShipProdPack") var tShipProdPack: TShipProdPack? = null
    ) : BaseRequestFilter() {

        data class TShip(
                @SerializedName("Contact_Id") var contactId: Int? = null,
                @SerializedName("Ship_Id") var shipId: Int? = null,
                @SerializedName("Ship_Ref_Id") var shipRefId: Int? = null,
                @SerializedName("Ship_Ref_Typ_Idx") var shipRefTypIdx: Int? = null
        )

        data class TShipPackTypProd(
                @SerializedName("Prod_Id") var prodId: Int? = null,
                @SerializedName("Uom_Id") var uomId: Int? = null
        )

        data class TShipProd(
                @SerializedName("Prod_Id") var prodId: Int? = null,
                @SerializedName("Ship_Ref_Id") var shipRefId: Int? = null,
                @SerializedName("Ship_Ref_Item") var shipRefItem: Int? = null,
                @SerializedName("TShipProd_XCount") var tShipProdXCount: String? = null,
                @SerializedName("Uom_Id") var uomId: Int? = null
        )

        data class TShipProdPack(
                @SerializedName("Prod_Id") var prodId: Int? = null
        )
    }

    class Response : BasePagingModel, Parcelable {
        @SerializedName("Contact_Id") var contactId: Int? = null
        @SerializedName("Head_Remark") var headRemark: String? = null
        @SerializedName("Ship_Ref_Id") var shipRefId: Int? = null
        @SerializedName("Ship_Ref_Typ_Idx") var shipRefTypIdx: Int? = null
        @SerializedName("Track_Ref_Date") var trackRefDate: String? = null
        @SerializedName("Track_Ref_No") var trackRefNo: String? = null

        constructor() : super()

        /**
         * super(parcel) reads the base class's data first. Each read here must match the write
         * order in writeToParcel, or values land in the wrong fields. readValue returns null when
         * null was written, so as? Int keeps nullable ids null.
         */
        constructor(parcel: Parcel) : super(parcel) {
            contactId = parcel.readValue(Int::class.java.classLoader) as? Int
            headRemark = parcel.readString()
            shipRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            trackRefDate = parcel.readString()
            trackRefNo = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // This call must stay first to mirror the super(parcel) call in the Parcel
            // constructor.
            super.writeToParcel(parcel, flags)
            parcel.writeValue(contactId)
            parcel.writeString(headRemark)
            parcel.writeValue(shipRefId)
            parcel.writeValue(shipRefTypIdx)
            parcel.writeString(trackRefDate)
            parcel.writeString(trackRefNo)
        }

        override fun describeContents(): Int {
            // Zero means the Parcel holds no file descriptors.
            return 0
        }

        /**
         * Android finds this creator through the static CREATOR field of Response when it rebuilds
         * an instance from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                // The array starts all null, and its slots are filled as items are rebuilt.
                return arrayOfNulls(size)
            }
        }
    }
}
