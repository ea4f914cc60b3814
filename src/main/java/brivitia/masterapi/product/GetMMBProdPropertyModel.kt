/*
 * Holds the request filter and response shapes for a product-property lookup, with each field
 * mapped to a JSON key by Gson's @SerializedName. Request extends BaseRequestFilter and adds
 * brand, stock-check type, group and type filters. Response wraps a nullable list of
 * MMBProdPropertyResponse rows. Both Response and each row implement Parcelable, so the list can
 * travel through an Android Parcel or Bundle. Parceling works only while each Parcel constructor
 * reads values in exactly the order its writeToParcel wrote them.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * The outer class only groups Request and Response and has no members of its own.
 */
class GetMMBProdPropertyModel {

    /**
     * Brand, group and type filters are IntArray so several ids go out as one JSON array, while
     * the stock-check type is a single nullable Int; null leaves a filter unset.
     */
    class Request : BaseRequestFilter() {
        //region VARIABLES
        @SerializedName("Brand_Id")
        var brandId : IntArray? = null

        @SerializedName("Prod_Chk_Stk_Typ_Id")
        var prodChkStkTypId: Int? = null

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: IntArray? = null

        @SerializedName("Prod_Typ_Id")
        var prodTypId: IntArray? = null

//endregion
    }

    data class Response(
        @SerializedName("MMBProdProperty_Response")
        var mMBProdPropertyResponse: ArrayList<MMBProdPropertyResponse>? = null) : Parcelable
    {
        // Rebuilds the list with the row class's CREATOR; paired with writeTypedList, a null list
        // is written as -1 and comes back as null rather than empty.
        constructor(parcel : Parcel) : this(
            parcel.createTypedArrayList(MMBProdPropertyResponse.CREATOR)
        )

        // 0 means the parcel carries no file descriptors.
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(mMBProdPropertyResponse)
        }

        // Each row is a data class, so the generated equals, hashCode and copy cover all sixteen
        // constructor properties.
        data class MMBProdPropertyResponse (
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Barcode_Id")
            var prodBarcodeId: Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Code")
            var prodChkStkTypCode: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId: Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Name")
            var prodChkStkTypName: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Name_CN")
            var prodChkStkTypNameCN: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Seq_No")
            var prodChkStkTypSeqNo: Double? = null,
            @SerializedName("Prod_Class_Id")
            var prodClassId: Int? = null,
            @SerializedName("Prod_Code")
            var prodCode: String? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Prod_Name")
            var prodName: String? = null,
            @SerializedName("Uom_Code")
            var uomCode: String? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null,
            @SerializedName("Is_Checked")
            var isChecked: Boolean? = false,
            @SerializedName("Prod_Grp_Pict")
            var prodGrpPict: Int? = null

        ): BasePagingModel(), Parcelable
        {
            // Reads sixteen values in the same positions writeToParcel writes them; a field added
            // on one side must go at the same index on the other, or every later value shifts.
            // Nullable numbers use readValue so null survives: writeValue(null) stores a null tag,
            // readValue returns null, and as? Int keeps it null instead of throwing.
            constructor(parcel: android.os.Parcel):
                    this(
                            parcel.readValue(Int::class.java.classLoader) as? Int,
                            parcel.readString(),
                            parcel.readValue(Int::class.java.classLoader) as? Int,
                            parcel.readString(),
                            parcel.readValue(Int::class.java.classLoader) as? Int,
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readValue(Double::class.java.classLoader) as? Double,
                            parcel.readValue(Int::class.java.classLoader) as? Int,
                            parcel.readString(),
                            parcel.readValue(Int::class.java.classLoader) as? Int,
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readValue(Int::class.java.classLoader) as? Int,
                            parcel.readValue(Boolean::class.java.classLoader) as? Boolean,
                            parcel.readValue(Int::class.java.classLoader) as? Int
                    )

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
                parcel.writeValue(comId)
                // Strings use writeString, which records null itself, so they pair with
                // readString.
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodBarcodeId)
                parcel.writeString(prodChkStkTypCode)
                parcel.writeValue(prodChkStkTypId)
                parcel.writeString(prodChkStkTypName)
                parcel.writeString(prodChkStkTypNameCN)
                parcel.writeValue(prodChkStkTypSeqNo)
                parcel.writeValue(prodClassId)
                parcel.writeString(prodCode)
                parcel.writeValue(prodId)
                parcel.writeString(prodName)
                parcel.writeString(uomCode)
                parcel.writeValue(uomId)
                // Boolean goes through writeValue, keeping the null, true and false states of the
                // Boolean? field.
                parcel.writeValue(isChecked)
                parcel.writeValue(prodGrpPict)
            }

            // A plain method, not an override, so ==, sets and maps still use the data class
            // equals. It checks identity, then class, then compares fields one by one and returns
            // false at the first difference; two rows differing only in isChecked get through
            // every earlier check and fail on that one.
            fun equal(other : Any?):Boolean{
                if(this===other) return true
                else{
                    // A null other gives a null javaClass after the safe call, so it returns false
                    // here.
                    if(javaClass != other?.javaClass) return false

                        // The cast cannot fail because the class check above passed.
                        other as MMBProdPropertyResponse

                    if(comId != other.comId) return false
                    if(prodBarcode != other.prodBarcode) return false
                    if(prodBarcodeId != other.prodBarcodeId) return false
                    if(prodChkStkTypCode != other.prodChkStkTypCode) return false
                    if(prodChkStkTypId != other.prodChkStkTypId) return false
                    if(prodChkStkTypName != other.prodChkStkTypName) return false
                    if(prodChkStkTypNameCN != other.prodChkStkTypNameCN) return false
                    if(prodChkStkTypSeqNo != other.prodChkStkTypSeqNo) return false
                    if(prodClassId != other.prodClassId) return false
                    if(prodCode != other.prodCode) return false
                    if(prodId != other.prodId) return false
                    if(prodName != other.prodName) return false
                    if(uomCode != other.uomCode) return false
                    if(uomId != other.uomId) return false
                    if(isChecked != other.isChecked) return false

                    return true
                }
            }

            // Android finds the static CREATOR field by name when unparceling; a companion named
            // CREATOR is exposed as that field.
            companion object CREATOR : Parcelable.Creator<MMBProdPropertyResponse> {
                override fun createFromParcel(parcel: android.os.Parcel): MMBProdPropertyResponse {
                    return MMBProdPropertyResponse(parcel)
                }

                override fun newArray(size: Int): Array<MMBProdPropertyResponse?> {
                    // The framework fills this array of nulls when it reads typed arrays.
                    return arrayOfNulls(size)
                }
            }
        }
        // Same CREATOR lookup for Response; the typed list above relies on the row class's
        // CREATOR, not this one.
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: android.os.Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }

}
