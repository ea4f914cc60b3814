/*
 * Holds the save call for one product. The Request nests the product, with its barcode and pack
 * lists, inside BaseCommand. The Response returns each saved product's code and id along with the
 * alert fields of BaseResponseAlert. The nested classes are plain holders that carry only Gson
 * names.
 */
package brivitia.masterapi.product

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

/**
 * {moduleId}/Command: saves one product with its barcodes and packs. The rows are copied from the
 * CmdGrp3 reply by their JSON text, so the names here match CmdGrp3Model.Response.
 */
class CommandModel {
    class Request : BaseCommand() {
        /**
         * A list under MProduct that starts empty rather than null, so rows can be added without a
         * null check.
         */
        @SerializedName("MProduct")
        var mProduct: ArrayList<MProduct>? = arrayListOf()

        /**
         * When a row is filled by parsing JSON, a key that the source lacks leaves its field null,
         * and a key that only the source has is dropped.
         */
        class MProduct {
            @SerializedName("Active_Typ")
            var activeTyp: String? = null
            @SerializedName("Brand_Id")
            var brandId: Int? = null
            @SerializedName("Com_Id")
            var comId: Int? = null
            @SerializedName("Dep_Id")
            var depId: Int? = null
            // Int fields parse only from JSON numbers or numeric strings; a non-numeric value in a
            // key such as Lot_Typ_Idx makes the whole parse fail.
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId: Int? = null
            @SerializedName("Prod_Class_Id")
            var prodClassId: Int? = null
            @SerializedName("Prod_Code")
            var prodCode: String? = null
            @SerializedName("Prod_Grp_Id")
            var prodGrpId: Int? = null
            @SerializedName("Prod_Grp_Pict")
            var prodGrpPict: Int? = null
            @SerializedName("Prod_Id")
            var prodId: Int? = null
            @SerializedName("Prod_Idx")
            var prodIdx: Int? = null
            @SerializedName("Prod_Name")
            var prodName: String? = null
            @SerializedName("Prod_Name_En")
            var prodNameEn: String? = null
            @SerializedName("Prod_Sgrp_Id")
            var prodSgrpId: Int? = null
            @SerializedName("Prod_Styp_Id")
            var prodStypId: Int? = null
            @SerializedName("Prod_Typ_Id")
            var prodTypId: Int? = null
            @SerializedName("Remark")
            var remark: String? = null
            @SerializedName("Shop_Sales_Button_Flag")
            var shopSalesButtonFlag: String? = null
            @SerializedName("Vat_Typ_Idx")
            var vatTypIdx: Int? = null

            // Barcode and pack rows are nested under each product in the JSON, not placed beside
            // MProduct at the top level.
            @SerializedName("MProdBarcode")
            var mProdBarcode: ArrayList<MProdBarcode>? = arrayListOf()

            @SerializedName("MProdPack")
            var mProdPack: ArrayList<MProdPack>? = arrayListOf()

            class MProdBarcode {
                @SerializedName("Active_Typ")
                var activeTyp: String? = null
                @SerializedName("Bf_Qty")
                var bfQty: Double? = null
                @SerializedName("Com_Id")
                var comId: Int? = null
                @SerializedName("Dep_Id")
                var depId: Int? = null
                // Item_No is a Double, so a JSON value of 1 reads back as 1.0.
                @SerializedName("Item_No")
                var itemNo: Double? = null
                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null
                @SerializedName("Prod_Barcode_Id")
                var prodBarcodeId: Int? = null
                @SerializedName("Prod_Id")
                var prodId: Int? = null
                @SerializedName("Prod_Lot_Id")
                var prodLotId: Int? = null
                @SerializedName("Remark")
                var remark: String? = null
                @SerializedName("Sale_Price")
                var salePrice: Double? = null
                @SerializedName("Unit_Cost")
                var unitCost: Double? = null
                @SerializedName("Uom_Id")
                var uomId: Int? = null
            }

            // Shares most keys with MProdBarcode but has no barcode; Main_Flag, Uom_Ratio and
            // Xsys_Id appear only here.
            class MProdPack {
                @SerializedName("Active_Typ")
                var activeTyp: String? = null
                @SerializedName("Bf_Qty")
                var bfQty: Double? = null
                @SerializedName("Com_Id")
                var comId: Int? = null
                @SerializedName("Dep_Id")
                var depId: Int? = null
                @SerializedName("Item_No")
                var itemNo: Double? = null
                @SerializedName("Main_Flag")
                var mainFlag: String? = null
                @SerializedName("Prod_Id")
                var prodId: Int? = null
                @SerializedName("Sale_Price")
                var salePrice: Double? = null
                @SerializedName("Unit_Cost")
                var unitCost: Double? = null
                @SerializedName("Uom_Id")
                var uomId: Int? = null
                @SerializedName("Uom_Ratio")
                var uomRatio: Double? = null
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            }
        }
    }

    /**
     * As a data class, its equals, hashCode and copy use only mProduct; the alert fields inherited
     * from BaseResponseAlert play no part in them.
     */
    data class Response(
        @SerializedName("MProduct")
        var mProduct: ArrayList<MProduct>? = arrayListOf()
    ) : BaseResponseAlert() {

        /**
         * Both fields have defaults (empty string and 0), so a no-argument constructor exists. A
         * JSON null still overwrites them with null, which the nullable types allow.
         */
        data class MProduct(
            @SerializedName("Prod_Code")
            var prodCode: String? = "",

            @SerializedName("Prod_Id")
            var prodId: Int? = 0
        )
    }
}
