/*
 * The request nests Isu_Dep_Id under the TTripPlanCompare key beside the BaseRequestFilter fields.
 * The reply is a flat array of Response rows, which ScanTripPlanNoLookupResultHandler receives as
 * Array<Response>.
 */
package brivitia.tripplancompareapi.lookup

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * Lookup/TTripPlanCompare/Trip_Plan_Id: the products a delivery (trip) plan holds for the issuing
 * department, one row per product and unit, found by the plan's barcode.
 */
class LookupTTripPlanCompareTripPlanIdModel {
    class Request : BaseRequestFilter() {
        @SerializedName("TTripPlanCompare")
        var tTripPlanCompare: TTripPlanCompare? = null

        data class TTripPlanCompare(
            @SerializedName("Isu_Dep_Id") var isuDepId: Int? = null
        )
    }

    /**
     * Each row carries the plan's Trip_Plan_Id and ship route. The scan handler compares only the
     * first row's tripPlanId, to tell a rescan of the loaded plan from a different plan. An empty
     * array means the plan was not found.
     */
    @Parcelize
    data class Response(
        @SerializedName("Onhand_Qty") var onHandQty: Double? = null,
        @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
        @SerializedName("Prod_Code") var prodCode: String? = null,
        @SerializedName("Prod_Id") var prodId: Int? = null,
        @SerializedName("Prod_Name") var prodName: String? = null,
        @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
        @SerializedName("Ship_Route_Id_XShow") var shipRouteIdXShow: String? = null,
        @SerializedName("Trip_Plan_Id") var tripPlanId: Int? = null,
        @SerializedName("Trip_Plan_Id_XShow") var tripPlanIdXShow: String? = null,
        @SerializedName("Uom_Code") var uomCode: String? = null,
        @SerializedName("Uom_Id") var uomId: Int? = null
    ) : BasePagingModel(), Parcelable
}
