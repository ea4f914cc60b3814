/*
 * Describes a lookup of locations for a product row. The Request adds nothing to
 * LookupTChkStkRequest, and each Response row gives a location's barcode, code, id and name, plus
 * a stock quantity. locationId matches the key that a count product row stores.
 */
package brivitia.stockcountapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTChkStkProdLocationIdModel {
    /**
     * Adds no fields, so its parcel layout is the parent's.
     */
    class Request : LookupTChkStkRequest {
        constructor() : super()
        /**
         * Delegates to the parent's parcel constructor. Any field added to this class would need a
         * matching read here after the parent's fields.
         */
        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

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
        @SerializedName("Location_Barcode")
        var locationBarcode: String? = null,
        @SerializedName("Location_Code")
        var locationCode: String? = null,
        @SerializedName("Location_Id")
        var locationId: Int? = null,
        @SerializedName("Location_Name")
        var locationName: String? = null,
        @SerializedName("Stk_Qty")
        var stkQty: Double? = null
    ) : BasePagingModel(), Parcelable
}
