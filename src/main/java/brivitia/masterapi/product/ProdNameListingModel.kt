/*
 * Defines the request filter and the response row for a product-name listing, both sent as JSON
 * under the keys in their annotations. Request carries a company id, id arrays for product type,
 * brand and group, a name and a register flag. Response is one product row that can be passed
 * between Android components as a Parcelable. Its parcel constructor must read fields in the same
 * order and encoding that writeToParcel writes them. It also has hand-written equals and hashCode
 * over all nine fields, plus a looser equal that skips uomId.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ProdNameListingModel {
    /**
     * Filter sent to the server. The three IntArray fields let one request name several type,
     * brand or group ids at once.
     */
    class Request : BaseRequestFilter() {
        @SerializedName("Com_Id")
        var comId: Int? = null

        @SerializedName("Prod_Typ_Id")
        var prodTypId: IntArray? = null

        @SerializedName("Brand_Id")
        var brandId: IntArray? = null

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: IntArray? = null

        @SerializedName("Prod_Name")
        var prodName: String? = null

        @SerializedName("Register_Flag")
        var registerFlag: String? = null
    }

    /**
     * One product row. isChecked starts as false when built in code, but it can come back null
     * from a parcel that stored null.
     */
    data class Response(
        @SerializedName("Prod_Barcode_Id")
        var prodBarcodeId: Int? = null,

        @SerializedName("Prod_Class_Id")
        var prodClassId: Int? = null,

        @SerializedName("Prod_Grp_Pict")
        var prodGrpPict: Int? = null,

        @SerializedName("Prod_Id")
        var prodId: Int? = null,

        @SerializedName("Prod_Name")
        var prodName: String? = null,

        @SerializedName("Register_Flag")
        var registerFlag: String? = null,

        @SerializedName("Uom_Id")
        var uomId: Int? = null,

        @SerializedName("Uom_Code")
        var uomCode: String? = null,

        @SerializedName("Is_Checked")
        var isChecked: Boolean? = false
    ) : BasePagingModel(), Parcelable {

        /**
         * Reads fields back in exactly the order writeToParcel writes them: four boxed Ints, two
         * Strings, an Int, a String, then a Boolean. readValue keeps nulls. Reordering either side
         * shifts values into the wrong fields.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        )

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Uses `is`, so a subclass instance can compare equal. The equal method below instead
            // demands the exact same runtime class.
            if (other !is Response) return false
            return prodBarcodeId == other.prodBarcodeId &&
                    prodClassId == other.prodClassId &&
                    prodGrpPict == other.prodGrpPict &&
                    prodId == other.prodId &&
                    prodName == other.prodName &&
                    registerFlag == other.registerFlag &&
                    uomId == other.uomId &&
                    uomCode == other.uomCode &&
                    isChecked == other.isChecked
        }

        override fun hashCode(): Int {
            // Null fields add 0. For example, a row whose fields are all null except
            // isChecked=false hashes to 1237, the hash of Boolean false, because every earlier
            // step stays 31*0+0. Int overflow wraps silently.
            var result = prodBarcodeId ?: 0
            result = 31 * result + (prodClassId ?: 0)
            result = 31 * result + (prodGrpPict ?: 0)
            result = 31 * result + (prodId ?: 0)
            result = 31 * result + (prodName?.hashCode() ?: 0)
            result = 31 * result + (registerFlag?.hashCode() ?: 0)
            result = 31 * result + (uomId ?: 0)
            result = 31 * result + (uomCode?.hashCode() ?: 0)
            result = 31 * result + (isChecked?.hashCode() ?: 0)
            return result
        }

        // Compares every field except uomId.
        fun equal(other: Any?): Boolean {
            // This result does not follow hashCode, which does include uomId. Two rows that differ
            // only in uomId return true here but may hash differently.
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            // The class check above guarantees this cast succeeds.
            other as Response

            if (prodBarcodeId != other.prodBarcodeId) return false
            if (prodClassId != other.prodClassId) return false
            if (prodGrpPict != other.prodGrpPict) return false
            if (prodId != other.prodId) return false
            if (prodName != other.prodName) return false
            if (registerFlag != other.registerFlag) return false
            if (uomCode != other.uomCode) return false
            if (isChecked != other.isChecked) return false

            return true
        }

        override fun toString(): String {
            return "Response(prodBarcodeId=$prodBarcodeId, prodClassId=$prodClassId, prodGrpPict=$prodGrpPict, prodId=$prodId, prodName=$prodName, registerFlag=$registerFlag, uomId=$uomId, uomCode=$uomCode, isChecked=$isChecked)"
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeValue tags each boxed Int with its type so null survives the trip, and
            // writeString accepts null. The order here must match the parcel constructor.
            parcel.writeValue(prodBarcodeId)
            parcel.writeValue(prodClassId)
            parcel.writeValue(prodGrpPict)
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(registerFlag)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(isChecked)
        }

        /**
         * Android reads a static CREATOR field to rebuild instances, and naming the companion
         * CREATOR exposes it as that field. newArray returns an all-null array for the framework
         * to fill.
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
