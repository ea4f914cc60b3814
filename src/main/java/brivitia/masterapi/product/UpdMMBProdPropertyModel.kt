/*
 * Defines the request and response shapes for a call that updates product properties in bulk. The
 * Request holds a list of per-product entries, serialized under one key. Each entry's fields
 * default to null. The Response adds no fields of its own: it relies entirely on BaseResponseAlert
 * for its content and its parcel format.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

class UpdMMBProdPropertyModel {
    class Response : BaseResponseAlert {
        constructor() : super()

        /**
         * Delegates all reading to BaseResponseAlert, so this class stays parcel-compatible with
         * its base only while it declares no fields.
         */
        constructor(parcel: Parcel) : super(parcel)

        /**
         * Only forwards to the base, which keeps the write order matched to the base-class reading
         * done in the parcel constructor.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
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

    /**
     * The list defaults to null rather than empty, so it must be assigned before the request
     * carries any entries.
     */
    data class Request(
        @SerializedName(value = "MMBProdProperty_Request")
        var mMBProdPropertyRequest: ArrayList<MMBProdPropertyRequest>? = null) {
            /**
             * One entry per product row. Unlike the integer ids, the sequence number is a Double.
             */
            data class MMBProdPropertyRequest(
                @SerializedName(value = "Com_Id")
                var comId: Int? = null,

                @SerializedName(value = "Prod_Barcode_Id")
                var prodBarcodeId: Int? = null,

                @SerializedName(value = "Prod_Chk_Stk_Typ_Id")
                var prodChkStkTypId: Int? = null,

                @SerializedName(value = "Prod_Chk_Stk_Typ_Seq_No")
                var prodChkStkTypSeqNo: Double? = null,

                @SerializedName(value = "Prod_Class_Id")
                var prodClassId: Int? = null,

                @SerializedName(value = "Prod_Id")
                var prodId: Int? = null,

                @SerializedName(value = "Uom_Id")
                var uomId: Int? = null
            )
    }
}
