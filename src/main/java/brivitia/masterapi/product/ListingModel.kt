/*
 * Holds the request and response shapes for a product barcode listing call, where Gson fills
 * Response from the JSON keys named in SerializedName and each row also extends BasePagingModel.
 * Response and its row type both implement Parcelable by hand, so a response can be written into a
 * Parcel and rebuilt. Response writes its list as a typed list, and each row writes its twelve
 * fields in one fixed order that its Parcel constructor reads back in the same order.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

@Suppress("unused")
class ListingModel {
    /**
     * Request carries no fields of its own; every filter it sends comes from BaseRequestFilter.
     */
    class Request : BaseRequestFilter()

    /**
     * If the JSON key is missing, the empty default list is kept; an explicit JSON null leaves the
     * field null, so readers must handle both.
     */
    data class Response(
        @SerializedName("usp_MProdBarcodeMProduct")
        var uspMProdBarcodeMProduct: ArrayList<UspMProdBarcodeMProduct?>? = arrayListOf()
    ) : Parcelable {

        data class UspMProdBarcodeMProduct(
            @SerializedName("Active_Typ_Name")
            var activeTypName: String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,
            @SerializedName("Lot_Typ_Idx_Name")
            var lotTypIdxName: String? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Barcode_Id")
            var prodBarcodeId: Int? = null,
            @SerializedName("Prod_Barcode_Name")
            var prodBarcodeName: String? = null,
            @SerializedName("Prod_Code")
            var prodCode: String? = null,
            @SerializedName("Prod_Grp_Pict")
            var prodGrpPict: Int? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Prod_Name")
            var prodName: String? = null,
            @SerializedName("Prod_Name_En")
            var prodNameEn: String? = null,
            @SerializedName("Sale_Price")
            var salePrice: Double? = null
        ) : BasePagingModel(), Parcelable {
            /**
             * Reads fields in exactly the order writeToParcel writes them, so adding or moving a
             * field means changing both together. The nullable numbers use readValue with a safe
             * cast, so a null written by writeValue comes back as null rather than zero.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double
            ) {
            }

            /**
             * The Int and Double fields go through writeValue, which stores a type tag with each
             * value so nulls survive the round trip.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTypName)
                parcel.writeString(apvFlag)
                parcel.writeString(lotTypIdxName)
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodBarcodeId)
                parcel.writeString(prodBarcodeName)
                parcel.writeString(prodCode)
                parcel.writeValue(prodGrpPict)
                parcel.writeValue(prodId)
                parcel.writeString(prodName)
                parcel.writeString(prodNameEn)
                parcel.writeValue(salePrice)
            }

            /**
             * Returns 0 because none of the fields holds a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR so Android's Parcelable machinery can find it; Response's Parcel
             * constructor also passes this companion to createTypedArrayList.
             */
            companion object CREATOR : Parcelable.Creator<UspMProdBarcodeMProduct> {
                override fun createFromParcel(parcel: Parcel): UspMProdBarcodeMProduct {
                    return UspMProdBarcodeMProduct(parcel)
                }

                override fun newArray(size: Int): Array<UspMProdBarcodeMProduct?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * createTypedArrayList rebuilds each row through the row type's CREATOR. A null list,
         * which writeTypedList stores as length -1, reads back as null, and null elements come
         * back as null entries.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspMProdBarcodeMProduct)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspMProdBarcodeMProduct)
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
}
