/*
 * Models the shop price lookup. The request names the company and shop, a product group or a
 * barcode, and an optional paging Filter. The reply holds a list of priced rows and at most one
 * central barcode entry. Only the priced rows are Parcelable, and they cross a Parcel as one JSON
 * string that their CREATOR reads back.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel
import brivitia.common.utility.gsonCreate

/**
 * ProductMaster/shopProdPrice: the shop's products with their sale prices, for one product group
 * or for one scanned barcode. When the barcode is not in the shop but is known centrally, the
 * reply carries it in ShopProdPriceBarcodeResponse.
 */
class ShopProdPriceModel {
    class Request {
        @SerializedName("Com_Id")
        var comId: Int? = null

        @SerializedName("Shop_Id")
        var shopId: Int? = null

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: Int? = null

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null

        /**
         * Null unless set; a Filter() built without arguments gives Paging_From 0 and Paging_To
         * 200.
         */
        @SerializedName("Filter")
        var filter: Filter? = null

        /**
         * Because this is a data class, copy(pagingTo = 400) keeps pagingFrom and changes only the
         * upper bound.
         */
        data class Filter(
            @SerializedName("Paging_From")
            var pagingFrom: Int? = 0,

            @SerializedName("Paging_To")
            var pagingTo: Int? = 200
        )
    }

    class Response {
        /**
         * Starts as an empty list, but a JSON null for this key sets it to null, which the
         * nullable type allows, so readers must still handle null.
         */
        @SerializedName("ShopProdPriceResponse")
        var shopProdPriceResponse: ArrayList<ShopProdPriceResponse>? = arrayListOf()

        /**
         * A single object rather than a list, and it stays null when the key is absent.
         */
        @SerializedName("ShopProdPriceBarcodeResponse")
        var shopProdPriceBarcodeResponse: ShopProdPriceBarcodeResponse? = null

        /**
         * One product of the shop at its sale price. Parcelled as its JSON text.
         */
        class ShopProdPriceResponse : BasePagingModel() {
            /**
             * Every key is optional in the JSON; a missing one leaves its field null.
             */
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
            @SerializedName("Prod_Id")
            var prodId: Int? = null
            @SerializedName("Prod_Name")
            var prodName: String? = null
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null
            @SerializedName("Sale_Price")
            var salePrice: Double? = null
            @SerializedName("Min_Price")
            var minPrice: Double? = null
            @SerializedName("Remark")
            var remark: String? = null
            @SerializedName("Vat_Typ_Idx")
            var vatTypIdx: Int? = null
            @SerializedName("Serv_Charge_Flag")
            var servChargeFlag: String? = null
            @SerializedName("Uom_Id")
            var uomId: Int? = null
            @SerializedName("Uom_Code")
            var uomCode: String? = null
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null
            @SerializedName("Prod_Grp_Id")
            var prodGrpId: Int? = null
            @SerializedName("Prod_Sgrp_Id")
            var prodSgrpId: Int? = null
            @SerializedName("Shop_Recommend_Typ_Idx")
            var shopRecommendTypIdx: Int? = null
            @SerializedName("Prod_Ord_Typ_Idx")
            var prodOrdTypIdx: Int? = null
            @SerializedName("Wgt_Base_Flag")
            var wgtBaseFlag: String? = null
            @SerializedName("Prod_Remark_Grp_Id")
            var prodRemarkGrpId: Int? = null
            @SerializedName("Left_Ord_Qty")
            var leftOrdQty: Double? = null
            @SerializedName("Manual_Bom_Flag")
            var manualBomFlag: String? = null
            @SerializedName("Show_Promo_Desc")
            var showPromoDesc: String? = null
            @SerializedName("Select_Sub_Combo_Flag")
            var selectSubComboFlag: String? = null
            @SerializedName("Shop_Manual_Bom_Qty")
            var shopManualBomQty: Double? = null
            @SerializedName("Expected_Shop_Ord_Min")
            var expectedShopOrdMin: Double? = null

            /**
             * Writes the whole row as one string; the parent's own writeToParcel is not called, so
             * the parent's data travels only as far as Gson includes it.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<ShopProdPriceResponse> {
                override fun createFromParcel(parcel: Parcel): ShopProdPriceResponse {
                    // A null from Gson, as for a null string, becomes an empty row, so this
                    // creator never returns null.
                    return gsonCreate().fromJson(parcel.readString(), ShopProdPriceResponse::class.java)
                        ?: ShopProdPriceResponse()
                }

                /**
                 * Gives arrays whose slots all start null; they are filled one row at a time
                 * through createFromParcel.
                 */
                override fun newArray(size: Int): Array<ShopProdPriceResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * A barcode known centrally but not yet sold in this shop.
         */
        data class ShopProdPriceBarcodeResponse(
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Name")
            var prodName: String? = null,
            @SerializedName("Sale_Price")
            var salePrice: Double? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null
        )
    }
}
