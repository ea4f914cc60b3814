/*
 * Gson-annotated data classes describe the JSON body sent for an on-hand lookup and the JSON
 * returned for it. Request nests a single criteria object under one top-level key. Response
 * carries two independent arrays, barcode rows and on-hand rows, each mapped to its own row class.
 * All fields are nullable mutable vars, so absent JSON keys leave defaults in place instead of
 * failing parsing. The classes hold data only and impose no call order.
 */
package brivitia.masterapi.lookup

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Has no members of its own and only scopes the nested Request and Response types; an instance
 * holds no state.
 */
class VLookupOnhandAllModel() {
    /**
     * The wrapper adds one nesting level, so the serialized body is an object holding the criteria
     * under "VLookupOnhandAll_Request". With Gson's default settings a null wrapper is left out
     * entirely.
     */
    data class Request(
        @SerializedName("VLookupOnhandAll_Request")
        var vLookupOnhandAllRequest: VLookupOnhandAllRequest? = null
    ) {
        /**
         * trackOrdRefId defaults to an empty ArrayList rather than null, so by default it
         * serializes as [] instead of being dropped. Every parameter has a default, so Kotlin
         * generates a no-arg constructor that Gson can use, keeping these defaults for keys
         * missing from parsed JSON.
         */
        data class VLookupOnhandAllRequest(
            @SerializedName("Obj_Id")
            var objId: Int? = null,
            @SerializedName("Track_Ord_Ref_Id")
            var trackOrdRefId: ArrayList<Int>? = arrayListOf(),
            @SerializedName("Track_Ord_Ref_Typ_Idx")
            var trackOrdRefTypIdx: Int? = null
        )
    }

    /**
     * Both lists default to null, not empty, so a reply lacking either key leaves that property
     * null; callers must null-check before iterating.
     */
    data class Response(
        @SerializedName("VLookupOnhandAll_Barcode_Response")
        var vLookupOnhandAllBarcodeResponse: ArrayList<VLookupOnhandAllBarcodeResponse>? = null,
        @SerializedName("VLookupOnhandAll_Response")
        var vLookupOnhandAllResponse: ArrayList<VLookupOnhandAllResponse>? = null
    ) {
        /**
         * Quantities and ratios are Double and ids are Int. Prod_Id, Prod_Lot_Id, Prod_Barcode,
         * Uom_Id and Uom_Ratio also appear on the on-hand row class.
         */
        data class VLookupOnhandAllBarcodeResponse(
            @SerializedName("Barcode_Ratio")
            var barcodeRatio: Double? = null,
            @SerializedName("Def_Barcode_Qty")
            var defBarcodeQty: Double? = null,
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Barcode_Id")
            var prodBarcodeId: Int? = null,
            @SerializedName("Prod_Barcode_Typ_Idx")
            var prodBarcodeTypIdx: Int? = null,
            @SerializedName("Prod_Code")
            var prodCode: String? = null,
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
        )

        /**
         * Location, warehouse and pallet data come in From_ and To_ pairs, and Main_-prefixed
         * balances sit beside the plain ones with their own Main_Uom_Id. Any field missing in the
         * JSON stays null.
         */
        data class VLookupOnhandAllResponse(
            @SerializedName("Assort_Id")
            var assortId: Int? = null,
            @SerializedName("Bal_Assort_Qty")
            var balAssortQty: Double? = null,
            @SerializedName("Bal_Qty")
            var balQty: Double? = null,
            @SerializedName("Bal_Ship_Extra_Qty")
            var balShipExtraQty: Double? = null,
            @SerializedName("From_Location_Id")
            var fromLocationId: Int? = null,
            @SerializedName("From_Location_Name_CN")
            var fromLocationNameCN: String? = null,
            @SerializedName("From_Pallet_Barcode")
            var fromPalletBarcode: String? = null,
            @SerializedName("From_Pallet_Id")
            var fromPalletId: Int? = null,
            @SerializedName("From_Wh_Id")
            var fromWhId: Int? = null,
            @SerializedName("From_Wh_Name_CN")
            var fromWhNameCN: String? = null,
            @SerializedName("Main_Bal_Qty")
            var mainBalQty: Double? = null,
            @SerializedName("Main_Bal_Ship_Extra_Qty")
            var mainBalShipExtraQty: Double? = null,
            @SerializedName("Main_Uom_Id")
            var mainUomId: Int? = null,
            @SerializedName("Pallet_Typ_Idx")
            var palletTypIdx: Int? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null,
            @SerializedName("Prod_Lot_Ord_Flag")
            var prodLotOrdFlag: String? = null,
            @SerializedName("To_Location_Id")
            var toLocationId: Int? = null,
            @SerializedName("To_Location_Name_CN")
            var toLocationNameCN: String? = null,
            @SerializedName("To_Pallet_Barcode")
            var toPalletBarcode: String? = null,
            @SerializedName("To_Pallet_Id")
            var toPalletId: Int? = null,
            @SerializedName("To_Wh_Id")
            var toWhId: Int? = null,
            @SerializedName("To_Wh_Name_CN")
            var toWhNameCN: String? = null,
            @SerializedName("Track_Ref_Id")
            var trackRefId: Int? = null,
            @SerializedName("Track_Ref_Item")
            var trackRefItem: Int? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null,
            @SerializedName("Uom_Ratio")
            var uomRatio: Double? = null
        )
    }
}
