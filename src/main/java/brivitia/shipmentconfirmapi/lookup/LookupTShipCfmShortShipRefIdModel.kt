/*
 * Defines the shipment reference lookup: Request reuses the shared request base, and Response is
 * one reference row with its number, item, stock quantity and two prices, filled by Gson from the
 * annotated keys. Parcel support writes the BasePagingModel part and then seven own fields. The
 * constructor used by CREATOR reads them back in that same order.
 */
package brivitia.shipmentconfirmapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTShipCfmShortShipRefIdModel() {
    class Request(): LookupTShipCfmModelBase.Request()

    class Response : BasePagingModel {
        // Field
        @SerializedName("Onhand_Qty")
        var onhandQty: Double? = null

        @SerializedName("Sale_Price")
        var salePrice: Double? = null

        @SerializedName("Ship_Net_Sale_Price")
        var shipNetSalePrice: Double? = null

        @SerializedName("Ship_Ref_Id")
        var shipRefId: Int? = null

        @SerializedName("Ship_Ref_Id_XShow")
        var shipRefIdXShow: String? = null

        @SerializedName("Ship_Ref_Item")
        var shipRefItem: Int? = null

        @SerializedName("Ship_Ref_No")
        var shipRefNo: String? = null
        // End Field

        constructor() : super()

        /**
         * Five of the seven fields are numbers read with readValue, which keeps a missing
         * quantity, price or item as null rather than turning it into zero.
         */
        constructor(parcel: Parcel) : super(parcel) {
            onhandQty = parcel.readValue(Double::class.java.classLoader) as? Double
            salePrice = parcel.readValue(Double::class.java.classLoader) as? Double
            shipNetSalePrice = parcel.readValue(Double::class.java.classLoader) as? Double
            shipRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipRefIdXShow = parcel.readString()
            shipRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            shipRefNo = parcel.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order here is the contract for the constructor above. salePrice is written
         * before shipNetSalePrice, so reading them in the other order would swap the two prices
         * without raising any error.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(onhandQty)
            parcel.writeValue(salePrice)
            parcel.writeValue(shipNetSalePrice)
            parcel.writeValue(shipRefId)
            parcel.writeString(shipRefIdXShow)
            parcel.writeValue(shipRefItem)
            parcel.writeString(shipRefNo)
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
