/*
 * Describes the cell-barcode lookup of the cell count. The request reuses the shared cell request,
 * which is the filter plus the warehouse and preparation header. Each response row gives the cell
 * code and id, the location id and name, the pallet code and id, and an item barcode.
 */
package brivitia.checkstockcellapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTHHChkStkCellCellBarcodeModel {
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
         * This Request's own CREATOR makes unparceling yield the Request type instead of the base
         * request class.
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
        @SerializedName("Cell_Code")
        var cellCode: String? = null,
        @SerializedName("Cell_Id")
        var cellId: Int? = null,
        @SerializedName("Item_Barcode")
        var itemBarcode: String? = null,
        @SerializedName("Location_Id")
        var locationId: Int? = null,
        @SerializedName("Location_Name_CN")
        var locationNameCN: String? = null,
        @SerializedName("Pallet_Code")
        var palletCode: String? = null,
        @SerializedName("Pallet_Id")
        var palletId: Int? = null
    ) : BasePagingModel(), Parcelable
}
