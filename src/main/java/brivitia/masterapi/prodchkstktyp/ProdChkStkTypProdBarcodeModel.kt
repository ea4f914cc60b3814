/*
 * Models the barcode lookup of the check-stock screens: a small data-class request with the
 * company id and barcode, and a reply listing matching product and barcode rows. The reply crosses
 * a Parcel as one JSON string, which also carries the nested lists even though their classes are
 * not Parcelable themselves.
 */
package brivitia.masterapi.prodchkstktyp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.utility.gsonCreate

/**
 * X_304101_Prod_Barcode: the product and barcode rows of one scanned barcode. Seq is the
 * position the scan list gives the row; it is not sent by the server.
 */
class ProdChkStkTypProdBarcodeModel {
    /**
     * Because this is a data class, two requests with the same company id and barcode are equal
     * and share a hashCode.
     */
    data class Request(
        @SerializedName("Com_Id")
        var comId: Int? = null,

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null
    )

    class Response : Parcelable {
        @SerializedName("Seq")
        var seq: Int? = null

        @SerializedName("MProduct")
        var mProduct: ArrayList<MProduct>? = arrayListOf()

        @SerializedName("MProdBarcode")
        var mProdBarcode: ArrayList<MProdBarcode>? = arrayListOf()

        class MProduct {
            @SerializedName("Prod_Class_Id")
            var prodClassId: Int? = null
            @SerializedName("Prod_Grp_Pict")
            var prodGrpPict: Int? = null
            @SerializedName("Prod_Id")
            var prodId: Int? = null
            @SerializedName("Prod_Name")
            var prodName: String? = null
        }

        class MProdBarcode {
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null
            @SerializedName("Prod_Barcode_Id")
            var prodBarcodeId: Int? = null
            @SerializedName("Uom_Id")
            var uomId: Int? = null
            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(gsonCreate().toJson(this))
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                // A null result from Gson, such as for a null string, becomes a freshly built
                // Response whose two lists start empty.
                return gsonCreate().fromJson(parcel.readString(), Response::class.java) ?: Response()
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
