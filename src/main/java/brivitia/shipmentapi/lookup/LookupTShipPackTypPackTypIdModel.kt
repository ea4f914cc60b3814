/*
 * Describes the data exchanged by a pack-type lookup: a Request whose nested filter groups Gson
 * serializes under the quoted JSON keys, and a Response row that Gson fills from keys of the same
 * form. Response also implements Parcelable so a row can be passed between Android components. Its
 * secondary constructor reads values in exactly the order writeToParcel writes them, so any field
 * added to Response must go at the same position in both.
 */
package brivitia.shipmentapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupTShipPackTypPackTypIdModel {
    /**
     * Each filter group defaults to null, so a caller creates only the groups it wants to filter
     * by and leaves the rest unset.
     */
    data class Request(
            @SerializedName("TShip")
            var tShip: TShip? = null,
            @SerializedName("TShipPackTypProd")
            var tShipPackTypProd: TShipPackTypProd? = null,
            @SerializedName("TShipProd")
            var tShipProd: TShipProd? = null,
            @SerializedName("TShipProdPack")
            var tShipProdPack: TShipProdPack? = null

    ): BaseRequestFilter() {

        data class TShip(
                @SerializedName("Contact_Id")
                var contactId: Int? = null,
                @SerializedName("Ship_Id")
                var shipId: Int? = null,
                @SerializedName("Ship_Ref_Id")
                var shipRefId: Int? = null,
                @SerializedName("Ship_Ref_Typ_Idx")
                var shipRefTypIdx: Int? = null
        )

        /**
         * This group and TShipProd both carry Prod_Id and Uom_Id, but they are sent under
         * different keys, so a value set in one does not fill the other.
         */
        data class TShipPackTypProd(
                @SerializedName("Prod_Id")
                var prodId: Int? = null,
                @SerializedName("Uom_Id")
                var uomId: Int? = null
        )

        data class TShipProd(
                @SerializedName("Prod_Id")
                var prodId: Int? = null,
                @SerializedName("Ship_Ref_Id")
                var shipRefId: Int? = null,
                @SerializedName("Ship_Ref_Item")
                var shipRefItem: Int? = null,
                @SerializedName("Uom_Id")
                var uomId: Int? = null
        )

        data class TShipProdPack(
                @SerializedName("Prod_Id")
                var prodId: Int? = null
        )

    }

    /**
     * Every property has a default, so Kotlin also generates a no-argument constructor, which lets
     * a row be built with no values set.
     */
    data class Response(
            @SerializedName("Gross_Vlm")
            var grossVlm: Double? = null,
            @SerializedName("Gross_Wgt")
            var grossWgt: Double? = null,
            @SerializedName("Pack_Typ_Barcode")
            var packTypBarcode: String? = null,
            @SerializedName("Pack_Typ_Code")
            var packTypCode: String? = null,
            @SerializedName("Pack_Typ_Id")
            var packTypId: Int? = null,
            @SerializedName("Pack_Typ_Id_XShow")
            var packTypIdXShow: String? = null,
            @SerializedName("Pack_Typ_Name")
            var packTypName: String? = null,
            @SerializedName("Pack_Typ_Name_CN")
            var packTypNameCN: String? = null,
            @SerializedName("Pack_Typ_Uom_Id")
            var packTypUomId: Int? = null,
            @SerializedName("Pack_Typ_Uom_Id_XShow")
            var packTypUomIdXShow: String? = null,
            @SerializedName("Pack_Wgt")
            var packWgt: Double? = null,
            @SerializedName("Vlm_Uom_Idx")
            var vlmUomIdx: Int? = null,
            @SerializedName("Vlm_Uom_Idx_Name")
            var vlmUomIdxName: String? = null,
            @SerializedName("Wgt_Uom_Idx")
            var wgtUomIdx: Int? = null,
            @SerializedName("Wgt_Uom_Idx_Name")
            var wgtUomIdxName: String? = null
    ): BasePagingModel(), Parcelable {
        /**
         * Reads the 15 values in declaration order. Numbers go through readValue rather than
         * readInt or readDouble, so a null written by writeValue comes back as null. For example,
         * a missing packTypId stays null instead of becoming 0.
         */
        constructor(source: Parcel) : this(
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString()
        ) {
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents() = 0

        /**
         * The write order must match the constructor's read order. Because grossVlm and grossWgt
         * are both Double, swapping them here would not fail; their values would simply be
         * exchanged after unparcelling. The flags argument is not used.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeValue(grossVlm)
            writeValue(grossWgt)
            writeString(packTypBarcode)
            writeString(packTypCode)
            writeValue(packTypId)
            writeString(packTypIdXShow)
            writeString(packTypName)
            writeString(packTypNameCN)
            writeValue(packTypUomId)
            writeString(packTypUomIdXShow)
            writeValue(packWgt)
            writeValue(vlmUomIdx)
            writeString(vlmUomIdxName)
            writeValue(wgtUomIdx)
            writeString(wgtUomIdxName)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response {
                    return Response(source)
                }

                // Returns an array of the requested size filled with nulls, which the framework
                // then fills with rows when it reads a parcelled array.
                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
