/*
 * Models the lookup of lots for a product. Request carries only what LookupTWhMvRequest holds and
 * parcels through it. Response is filled by Gson from the SerializedName keys and parcelled field
 * by field in a fixed order, which the parcel constructor, reached through CREATOR, reads back
 * unchanged.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel
/**
 * Request and response of the TWhMvProdLotProdLotId lookup; both are Parcelable so they can travel in an
 * Intent or a saved Bundle.
 */
class LookupTWhMvProdLotProdLotIdModel {
    /**
     * Adds no fields of its own, so all parcelling is done by LookupTWhMvRequest.
     */
    class Request : LookupTWhMvRequest {
        constructor(parcel: Parcel) : super(parcel)

        constructor() : super()

        override fun describeContents(): Int {
            return 0
        }

        /**
         * A field added to Request must be written here after super and read after super(parcel),
         * in the same order.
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
     * One lot row of the current product.
     */
    data class Response(
        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null,

        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = null,

        @SerializedName("Prod_Lot_Name")
        var prodLotName: String? = null,

        @SerializedName("Exp_Date")
        var expDate: String? = null,

        @SerializedName("Mfg_Date")
        var mfgDate: String? = null,

        @SerializedName("Stk_Qty")
        var stkQty: Double? = null,

        @SerializedName("Bal_Qty")
        var balQty: Double? = null,

        @SerializedName("Frm_Stk_Qty")
        var frmStkQty: Double? = null,

        @SerializedName("To_Stk_Qty")
        var toStkQty: Double? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * Reads an Int, four Strings, then four Doubles, matching writeToParcel. expDate and
         * mfgDate are Strings, so they round-trip as the exact text received, without any date
         * parsing. A null quantity comes back null because readValue yields null and as? Double
         * keeps it.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Double::class.java.classLoader) as? Double
        )

        /**
         * Quantities use writeValue rather than writeDouble so that null can be stored; balQty =
         * null writes only a null tag.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotCode)
            parcel.writeString(prodLotName)
            parcel.writeString(expDate)
            parcel.writeString(mfgDate)
            parcel.writeValue(stkQty)
            parcel.writeValue(balQty)
            parcel.writeValue(frmStkQty)
            parcel.writeValue(toStkQty)
        }

        /**
         * Returns 0 because no file descriptor is written.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android calls this companion by its CREATOR name to rebuild rows.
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
