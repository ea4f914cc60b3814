/*
 * Describes the item-barcode lookup of the cell count. The shared cell request goes out unchanged.
 * Each row carries the item barcode with its product, lot, unit and barcode type, each given as an
 * id plus a code or name, and two ratios as nullable Doubles.
 */
package brivitia.checkstockcellapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTHHChkStkDetItemBarcodeModel {
    /**
     * Adds no fields, so its parcel layout is the parent's.
     */
    class Request : LookupTHHChkStkCellRequest {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Yields this Request type when it is read back from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Parcelize
    data class Response(
        @SerializedName("Barcode_Ratio")
        var barcodeRatio: Double? = null,
        @SerializedName("Barcode_Typ_Idx")
        var barcodeTypIdx: Int? = null,
        @SerializedName("Barcode_Typ_Idx_Name")
        var barcodeTypIdxName: String? = null,
        @SerializedName("Item_Barcode")
        var itemBarcode: String? = null,
        @SerializedName("Prod_Id")
        var prodId: Int? = null,
        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = null,
        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null,
        @SerializedName("Prod_Name")
        var prodName: String? = null,
        @SerializedName("Uom_Code")
        var uomCode: String? = null,
        @SerializedName("Uom_Id")
        var uomId: Int? = null,
        @SerializedName("Uom_Ratio")
        var uomRatio: Double? = null
    ) : BasePagingModel(), Parcelable
}
