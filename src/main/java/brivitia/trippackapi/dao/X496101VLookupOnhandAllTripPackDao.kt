/*
 * Gson shapes for one call that takes an issuing department id and a trip plan number. It returns
 * three arrays: a header, per-trip product rows and per-customer product rows. Both product shapes
 * carry Trip_Plan_Qty beside Onhand_Qty for each Prod_Id and Uom_Id. Only the header and the
 * per-customer rows carry Trip_Plan_Id. Every field has a default, so Gson uses the no-arg
 * constructor and a missing key stays null rather than becoming 0 or an empty string.
 */
package brivitia.trippackapi.dao

import com.google.gson.annotations.SerializedName

/**
 * X_496101_VLookupOnhandAll_TripPack: what a trip plan asks to pack, per customer and for the
 * whole trip, with the on-hand qty.
 */
class X496101VLookupOnhandAllTripPackDao {
    /**
     * Unlike the other requests in this package, it extends no base filter class, so the JSON body
     * holds only this one wrapped object.
     */
    class Request {
        @SerializedName("VLookupOnhandAllTripPack_Request")
        var vLookupOnhandAllTripPackRequest: VLookupOnhandAllTripPackRequest? = null

        /**
         * Both fields are sent as they are, and a null field follows the Gson settings of the
         * caller.
         */
        data class VLookupOnhandAllTripPackRequest(
            @SerializedName("Isu_Dep_Id") var isuDepId: Int? = null,
            @SerializedName("Trip_Plan_No") var tripPlanNo: String? = null
        )
    }

    class Response {
        /**
         * The header is declared as a list with non-null elements, while the two product lists
         * below allow null elements.
         */
        @SerializedName("VLookupOnhandAllTripPack_Response")
        var vLookupOnhandAllTripPackResponse: ArrayList<VLookupOnhandAllTripPackResponse>? = null

        /**
         * A null entry in the JSON array is kept as a null element, so readers of this list must
         * skip nulls.
         */
        @SerializedName("VLookupOnhandAllTripPackByTrip_Response")
        var vLookupOnhandAllTripPackByTripResponse: ArrayList<VLookupOnhandAllTripPackByTripResponse?>? = null

        /**
         * The elements are nullable, as in the by-trip list. Each row adds Cus_Id, Cus_Name and
         * the Po and Trip_Plan_Cus barcodes to the same product and quantity fields.
         */
        @SerializedName("VLookupOnhandAllTripPackPackTyp_Response")
        var vLookupOnhandAllTripPackPackTypResponse: ArrayList<VLookupOnhandAllTripPackPackTypResponse?>? = null

        /**
         * The trip plan header.
         */
        data class VLookupOnhandAllTripPackResponse(
            @SerializedName("Platform_Day_Close_Id") var platformDayCloseId: Int? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("Ship_Route_Id_XShow") var shipRouteIdXShow: String? = null,
            @SerializedName("Trip_Plan_Id") var tripPlanId: Int? = null,
            @SerializedName("Trip_Plan_No") var tripPlanNo: String? = null
        )

        /**
         * A product to pack for the whole trip.
         */
        data class VLookupOnhandAllTripPackByTripResponse(
            @SerializedName("Onhand_Qty") var onhandQty: Double? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Code") var prodCode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Name") var prodName: String? = null,
            @SerializedName("Trip_Plan_Qty") var tripPlanQty: Double? = null,
            @SerializedName("Uom_Code") var uomCode: String? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null
        )

        /**
         * A product a customer of the trip plan ordered.
         */
        data class VLookupOnhandAllTripPackPackTypResponse(
            @SerializedName("Cus_Id") var cusId: Int? = null,
            @SerializedName("Cus_Name") var cusName: String? = null,
            @SerializedName("Onhand_Qty") var onhandQty: Double? = null,
            @SerializedName("Po_Barcode") var poBarcode: String? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Code") var prodCode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Name") var prodName: String? = null,
            @SerializedName("Trip_Plan_Cus_Barcode") var tripPlanCusBarcode: String? = null,
            @SerializedName("Trip_Plan_Id") var tripPlanId: Int? = null,
            @SerializedName("Trip_Plan_Qty") var tripPlanQty: Double? = null,
            @SerializedName("Uom_Code") var uomCode: String? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null
        )
    }
}
