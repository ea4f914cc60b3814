package brivitia.masterapi.product

import com.google.gson.annotations.SerializedName

/**
 * ProductMaster/CreateProdLot: creates one lot with the given code (Single_Lot "Y"), or
 * Create_Qty lots of Per_Lot_Qty each ("N"), for a product. The create-lot screens of receive
 * and issue send it and only look at whether it succeeded.
 */
class CreateProdLotModel {
    class Request {
        @SerializedName("Single_Lot")
        var singleLot: String? = null

        @SerializedName("Prod_Id")
        var prodId: Int? = null

        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = null

        @SerializedName("Ref_Sup_Lot_Code")
        var refSupLotCode: String? = null

        @SerializedName("Create_Qty")
        var createQty: Int? = null

        @SerializedName("Per_Lot_Qty")
        var perLotQty: Double? = null

        @SerializedName("Mfg_Date")
        var mfgDate: String? = null

        @SerializedName("Expire_Date")
        var expireDate: String? = null

        @SerializedName("Warranty_Date")
        var warrantyDate: String? = null

        @SerializedName("Prod_Lot_Mfg_Contact_Id")
        var prodLotMfgContactId: Int? = null
    }

    class Response {
        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null

        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = null
    }
}
