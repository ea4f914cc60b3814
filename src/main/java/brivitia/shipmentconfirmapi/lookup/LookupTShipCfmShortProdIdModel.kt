/*
 * Defines the product lookup: Request reuses the shared request base unchanged, and Response holds
 * one product row with its lot, group, unit, shipment reference and price fields. Gson sets each
 * field from the JSON key named in its annotation, and a field stays null when its key is absent.
 * For passing between Android components, writeToParcel writes the BasePagingModel fields and then
 * nineteen own fields. The Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package brivitia.shipmentconfirmapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTShipCfmShortProdIdModel() {
    class Request(): LookupTShipCfmModelBase.Request()

    class Response : BasePagingModel {
        // Field
        @SerializedName("Lot_Typ_Idx")
        var lotTypIdx: Int? = null

        @SerializedName("Lot_Typ_Idx_XShow")
        var lotTypIdxXShow: String? = null

        @SerializedName("Onhand_Qty")
        var onhandQty: Double? = null

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null

        @SerializedName("Prod_Code")
        var prodCode: String? = null

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: Int? = null

        @SerializedName("Prod_Grp_Id_XShow")
        var prodGrpIdXShow: String? = null

        @SerializedName("Prod_Id")
        var prodId: Int? = null

        @SerializedName("Prod_Id_XShow")
        var prodIdXShow: String? = null

        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null

        @SerializedName("Prod_Lot_Id_XShow")
        var prodLotIdXShow: String? = null

        @SerializedName("Prod_Name")
        var prodName: String? = null

        @SerializedName("Ship_Net_Sale_Price")
        var shipNetSalePrice: Double? = null

        @SerializedName("Ship_Ref_Id")
        var shipRefId: Int? = null

        /**
         * This field is declared Double although its key names a count, so a JSON number with a
         * fraction is kept as it is. In the Parcel it goes through writeValue and readValue like
         * the other numbers.
         */
        @SerializedName("Ship_Ref_Id_Count")
        var shipRefIdCount: Double? = null

        @SerializedName("Ship_Ref_Id_XShow")
        var shipRefIdXShow: String? = null

        @SerializedName("Ship_Ref_Item")
        var shipRefItem: Int? = null

        @SerializedName("Uom_Id")
        var uomId: Int? = null

        @SerializedName("Uom_Id_XShow")
        var uomIdXShow: String? = null

        // End Field

        constructor() : super()

        /**
         * The reads follow exactly the order that writeToParcel writes. A Parcel is a flat stream
         * with no field names, so swapping the reads of prodBarcode and prodCode would silently
         * swap their values. Adding or removing a read without the matching write shifts every
         * later field.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // Numeric fields use readValue with a cast because readInt and readDouble cannot carry
            // null. as? Int yields null when a null was written.
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            lotTypIdxXShow = parcel.readString()
            onhandQty = parcel.readValue(Double::class.java.classLoader) as? Double
            prodBarcode = parcel.readString()
            prodCode = parcel.readString()
            prodGrpId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodGrpIdXShow = parcel.readString()
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodIdXShow = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotIdXShow = parcel.readString()
            prodName = parcel.readString()
            shipNetSalePrice = parcel.readValue(Double::class.java.classLoader) as? Double
            shipRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipRefIdCount = parcel.readValue(Double::class.java.classLoader) as? Double
            shipRefIdXShow = parcel.readString()
            shipRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomIdXShow = parcel.readString()
        }

        /**
         * Returns zero because no field is a file descriptor, so there are no special contents to
         * report.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The superclass writes its paging fields first, which matches the super(parcel) call
            // that runs before any read in the Parcel constructor.
            super.writeToParcel(parcel, flags)
            parcel.writeValue(lotTypIdx)
            parcel.writeString(lotTypIdxXShow)
            parcel.writeValue(onhandQty)
            parcel.writeString(prodBarcode)
            parcel.writeString(prodCode)
            parcel.writeValue(prodGrpId)
            parcel.writeString(prodGrpIdXShow)
            parcel.writeValue(prodId)
            parcel.writeString(prodIdXShow)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotIdXShow)
            parcel.writeString(prodName)
            parcel.writeValue(shipNetSalePrice)
            parcel.writeValue(shipRefId)
            parcel.writeValue(shipRefIdCount)
            parcel.writeString(shipRefIdXShow)
            parcel.writeValue(shipRefItem)
            parcel.writeValue(uomId)
            parcel.writeString(uomIdXShow)
        }

        /**
         * The companion is named CREATOR so that Kotlin emits a static CREATOR field on Response,
         * which Android looks up to rebuild instances. newArray returns an array of nulls for the
         * platform to fill.
         */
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
