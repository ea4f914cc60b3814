/*
 * Looks up the units of a short-shipped product: the Request reuses
 * LookupTShipCfmModelBase.Request unchanged, and each Response row carries the unit's code, id,
 * display text and name plus on-hand quantity and price. The row is parcelled by hand, with the
 * base class's part first and then these six fields in a fixed order that the Parcel constructor
 * reads back the same way.
 */
package brivitia.shipmentconfirmapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTShipCfmShortUomIdModel() {
    class Request(): LookupTShipCfmModelBase.Request()

    /**
     * One unit of the short-shipped product.
     */
    class Response : BasePagingModel {
        // Field
        @SerializedName("Uom_Code")
        var uomCode: String? = null

        @SerializedName("Uom_Id")
        var uomId: Int? = null

        @SerializedName("Uom_Id_XShow")
        var uomIdXShow: String? = null

        @SerializedName("Uom_Name")
        var uomName: String? = null

        /**
         * What is on hand and the sale price, both in this unit.
         */
        @SerializedName("Onhand_Qty")
        var onhandQty: Double? = null

        @SerializedName("Ship_Net_Sale_Price")
        var shipNetSalePrice: Double? = null
        // End Field

        constructor() : super()

        /**
         * super(parcel) must run first because writeToParcel writes the BasePagingModel part
         * before these fields; reading in any other order would shift every value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            uomCode = parcel.readString()
            // readValue returns the boxed number or null, so a null id written by writeValue stays
            // null; as? also turns a value of another type into null.
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomIdXShow = parcel.readString()
            uomName = parcel.readString()
            onhandQty = parcel.readValue(Double::class.java.classLoader) as? Double
            shipNetSalePrice = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Same order as the Parcel constructor: base part, uomCode, uomId, uomIdXShow,
            // uomName, onhandQty, shipNetSalePrice. writeValue is used for the nullable numbers
            // because it keeps null apart from zero.
            super.writeToParcel(parcel, flags)
            parcel.writeString(uomCode)
            parcel.writeValue(uomId)
            parcel.writeString(uomIdXShow)
            parcel.writeString(uomName)
            parcel.writeValue(onhandQty)
            parcel.writeValue(shipNetSalePrice)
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
