/*
 * Defines the lot lookup: Request adds nothing to the shared request base, and Response is one lot
 * row that Gson fills from the JSON keys in the annotations. A Response is passed between Android
 * components as a Parcel. writeToParcel stores the BasePagingModel part and then the five own
 * fields, and the Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package brivitia.shipmentconfirmapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTShipCfmShortLotProdLotIdModel() {
    class Request(): LookupTShipCfmModelBase.Request()

    class Response : BasePagingModel {
        // Field
        @SerializedName("Onhand_Qty")
        var onhandQty: Double? = null

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null

        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = null

        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null

        @SerializedName("Prod_Lot_Id_XShow")
        var prodLotIdXShow: String? = null
        // End Field

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            // readValue returns the boxed value or null because writeValue stores a type tag
            // before each value, and as? gives null for anything else instead of throwing.
            onhandQty = parcel.readValue(Double::class.java.classLoader) as? Double
            prodBarcode = parcel.readString()
            prodLotCode = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotIdXShow = parcel.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(onhandQty)
            parcel.writeString(prodBarcode)
            parcel.writeString(prodLotCode)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotIdXShow)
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
