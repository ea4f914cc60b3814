/*
 * Models a name search for products to place in a check-stock group. The request adds company,
 * name, group id and three id-array filters to BaseRequestFilter's window. Each reply row is a
 * product barcode with its unit and Use_Flag, built on BasePagingModel through its no-argument
 * constructor.
 */
package brivitia.masterapi.prodchkstktyp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel
import brivitia.common.utility.gsonCreate

/**
 * X_304101_Prod_Name: products found by name for a check-stock group, each with whether it is
 * already in the group (Use_Flag "Y"). Empty id arrays are left out of the request.
 */
class ProdChkStkTypProdNameModel {
    class Request : BaseRequestFilter() {
        @SerializedName("Com_Id")
        var comId: Int? = null

        @SerializedName("Prod_Name")
        var prodName: String? = null

        /**
         * Takes a single id, unlike the three filters below, which each take several.
         */
        @SerializedName("Prod_Chk_Stk_Typ_Id")
        var prodChkStkTypId: Int? = null

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: IntArray? = null

        @SerializedName("Brand_Id")
        var brandId: IntArray? = null

        @SerializedName("Prod_Typ_Id")
        var prodTypId: IntArray? = null
    }

    /**
     * One product barcode. Parcelled as its JSON text.
     */
    class Response : BasePagingModel() {
        @SerializedName("Prod_Barcode_Id")
        var prodBarcodeId: Int? = null
        @SerializedName("Prod_Class_Id")
        var prodClassId: Int? = null
        @SerializedName("Prod_Grp_Pict")
        var prodGrpPict: Int? = null
        @SerializedName("Prod_Id")
        var prodId: Int? = null
        @SerializedName("Prod_Name")
        var prodName: String? = null
        @SerializedName("Uom_Code")
        var uomCode: String? = null
        @SerializedName("Uom_Id")
        var uomId: Int? = null
        @SerializedName("Use_Flag")
        var useFlag: String? = null

        /**
         * The parent's writeToParcel is not called; the row goes out only as the string written
         * here, which CREATOR reads back.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(gsonCreate().toJson(this))
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                // Falls back to an empty row when Gson returns null, which it does for a null
                // string.
                return gsonCreate().fromJson(parcel.readString(), Response::class.java) ?: Response()
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
