/*
 * Request and row type for the So_Set_Id lookup. The request is the plain paging filter, and each
 * row is Parcelable so it can be placed in a Bundle or Intent.
 */
package brivitia.salesorderapi.salesordersetcompare.lookup

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * One row per product line of the sales order set found by the scanned barcode.
 */
class LookupTSoSetCompareSoSetIdModel {
    class Request : BaseRequestFilter()

    @Parcelize
    data class Response(
        @SerializedName("Cus_Po_Ref_Barcode") var cusPoRefBarcode: String? = null,
        @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
        @SerializedName("Prod_Code") var prodCode: String? = null,
        @SerializedName("Prod_Id") var prodId: Int? = null,
        @SerializedName("Prod_Name") var prodName: String? = null,
        @SerializedName("So_Qty") var soQty: Double? = null,
        @SerializedName("So_Set_Id") var soSetId: Int? = null,
        @SerializedName("So_Set_Id_XShow") var soSetIdXShow: String? = null,
        @SerializedName("Uom_Code") var uomCode: String? = null,
        @SerializedName("Uom_Id") var uomId: Int? = null
    ) : BasePagingModel(), Parcelable
}
