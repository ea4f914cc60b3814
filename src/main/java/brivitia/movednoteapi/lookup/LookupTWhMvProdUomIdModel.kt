/*
 * Models the lookup of units of measure for a product. Request adds nothing to LookupTWhMvRequest.
 * Response rows come from Gson via SerializedName and are parcelled in a fixed field order, which
 * the parcel constructor, called by CREATOR, mirrors.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel
/**
 * Request and response of the TWhMvProdUomId lookup; both are Parcelable so they can travel in an
 * Intent or a saved Bundle.
 */
class LookupTWhMvProdUomIdModel {
    /**
     * Adds no fields of its own, so all parcelling is done by LookupTWhMvRequest.
     */
    class Request : LookupTWhMvRequest {
        /**
         * Reads exactly the record that LookupTWhMvRequest wrote.
         */
        constructor(parcel: Parcel) : super(parcel)

        constructor() : super()

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Delegates only, so Request and its parent share one parcel layout.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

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
     * One unit row of the current product.
     */
    data class Response(
        @SerializedName("Uom_Id")
        var uomId: Int? = null,

        @SerializedName("Uom_Code")
        var uomCode: String? = null,

        @SerializedName("Uom_Name")
        var uomName: String? = null,

        @SerializedName("Uom_Ratio")
        var uomRatio: Double? = null,

        @SerializedName("Barcode_Ratio")
        var barcodeRatio: Double? = null,

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null,

        @SerializedName("Track_Ref_Item")
        var trackRefItem: Int? = null,

        @SerializedName("Frm_Stk_Qty")
        var frmStkQty: Double? = null,

        @SerializedName("To_Stk_Qty")
        var toStkQty: Double? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * Reads an Int, two Strings, two Doubles, a String, an Int, then two Doubles, as written
         * by writeToParcel. trackRefItem is an Int between the Doubles and must be read with as?
         * Int; using as? Double there would give null instead of the stored number.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double
        )

        /**
         * uomRatio and barcodeRatio go through writeValue with a Double tag; for example, uomRatio
         * = 12.0 is read back as 12.0, and null as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeString(uomName)
            parcel.writeValue(uomRatio)
            parcel.writeValue(barcodeRatio)
            parcel.writeString(prodBarcode)
            parcel.writeValue(trackRefItem)
            parcel.writeValue(frmStkQty)
            parcel.writeValue(toStkQty)
        }

        /**
         * Returns 0 because there are no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android finds this companion by the CREATOR name to rebuild rows.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * A size of 2 gives [null, null] for the framework to fill.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
