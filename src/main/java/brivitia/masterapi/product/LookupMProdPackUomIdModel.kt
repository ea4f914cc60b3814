/*
 * Defines the request filter and the single-row result for looking up units of measure by product.
 * Request nests a barcode filter and a product filter inside the shared request filter type, with
 * Gson naming each field on the wire. Response carries one unit's code, id and name, inherits the
 * paging base, and is rebuilt from a Parcel by CREATOR through a two-step constructor chain.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupMProdPackUomIdModel {
    /**
     * Both nested filters start as fresh empty instances rather than null, so a caller can set
     * single fields without building the filter objects first.
     */
    data class Request(
        @SerializedName("MProdBarcode") var mProdBarcode: MProdBarcode? = MProdBarcode(),
        @SerializedName("MProduct") var mProduct: MProduct? = MProduct()
    ) : BaseRequestFilter() {
        data class MProdBarcode(
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
        )

        data class MProduct(
            @SerializedName("Def_Contact_Id") var defContactId: Int? = null,
            @SerializedName("MProdClassUom_Id") var mProdClassUomId: String? = "",
            @SerializedName("Process_Id") var processId: Int? = null,
            @SerializedName("Prod_Cat_Id") var prodCatId: Int? = null,
            @SerializedName("Prod_Class_Id") var prodClassId: Int? = null,
            @SerializedName("Prod_Grp_Id") var prodGrpId: Int? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Typ_Id") var prodTypId: Int? = null
        )
    }

    data class Response(
        @SerializedName("Uom_Code") var uomCode: String? = null,
        @SerializedName("Uom_Id") var uomId: Int? = null,
        @SerializedName("Uom_Name") var uomName: String? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * The base paging field is read first, matching super.writeToParcel. Each field is then
         * read in the same type it is written: uomId goes through readValue/writeValue, so a null
         * id comes back as null rather than 0.
         */
        constructor(parcel: Parcel) : this(parcel, parcel.readByte() != 0.toByte())

        /**
         * The public constructor reads the loading byte as an argument, so that byte is taken from
         * the parcel before any field below, and any non-zero byte counts as true. It is assigned
         * here, after the primary constructor runs, because the primary constructor has no
         * parameter for it.
         */
        private constructor(parcel: Parcel, isLoading: Boolean) : this(
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        ) {
            this.isLoading = isLoading
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(uomCode)
            parcel.writeValue(uomId)
            parcel.writeString(uomName)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the companion is exposed as the static CREATOR field Android looks up
         * when it rebuilds a Response from a parcel.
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
