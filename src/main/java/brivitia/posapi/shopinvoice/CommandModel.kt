/*
 * Defines the JSON request and response bodies for a shop invoice command, using Gson's
 * @SerializedName to map Kotlin property names to the wire keys. Request nests invoice headers
 * (TShopInv) and their product lines (TShopInvProd), a list of ids to delete, and three
 * single-field context objects. Every property is a nullable var with a non-null default, so a
 * freshly built object carries zeros, empty strings, empty lists and constructed sub-objects
 * instead of nulls. Response and its TShopInv are Parcelable, and each one's Parcel constructor
 * must read values in exactly the order its writeToParcel writes them.
 */
package brivitia.posapi.shopinvoice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

/**
 * Holds no state of its own and only groups Request and Response under one name.
 */
class CommandModel {
    /**
     * Top-level request body. By default both lists start empty and all three context objects are
     * constructed, so callers can add invoices or set a context field without building containers
     * first, unless they assign null themselves.
     */
    data class Request(
        @SerializedName("TShopInv")
        var tShopInv: ArrayList<TShopInv>? = arrayListOf(),
        @SerializedName("TShopInvProd_Delete")
        var tShopInvProdDelete: ArrayList<TShopInvProdDelete>? = arrayListOf(),
        @SerializedName("XMDepObj")
        var xMDepObj: XMDepObj? = XMDepObj(),
        @SerializedName("XMDepVar")
        var xMDepVar: XMDepVar? = XMDepVar(),
        @SerializedName("XMLevelObj")
        var xMLevelObj: XMLevelObj? = XMLevelObj()
    ) {
        /**
         * The three dates are plain strings, so nothing here parses or checks their format. The
         * caller must supply text the receiving side accepts, and Run_No_Flag is likewise an
         * unchecked string.
         */
        data class XMDepObj(
            @SerializedName("Doc_Date")
            var docDate: String? = "",
            @SerializedName("Doc_Max_Date")
            var docMaxDate: String? = "",
            @SerializedName("Doc_Min_Date")
            var docMinDate: String? = "",
            @SerializedName("Run_No_Flag")
            var runNoFlag: String? = ""
        )

        /**
         * Wraps one Xsys_Id. The request's tShopInvProdDelete list holds one of these per id, and
         * an unset id goes out as 0, not null.
         */
        data class TShopInvProdDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = 0
        )

        /**
         * One invoice header with totals, payment split, service charge and VAT. Amounts are
         * Double, so sums built from them can carry binary rounding, such as 0.1 + 0.2 giving
         * 0.30000000000000004. Flag fields are strings whose accepted values are not defined in
         * this class, and the header's product lines are nested inside it through tShopInvProd.
         */
        data class TShopInv(
            @SerializedName("Adult_Count")
            var adultCount: Int? = 0,
            @SerializedName("Adv_Rv_Amt")
            var advRvAmt: Double? = 0.0,
            @SerializedName("Adv_Rv_Vat_Amt")
            var advRvVatAmt: Double? = 0.0,
            @SerializedName("Bank_Amt")
            var bankAmt: Double? = 0.0,
            @SerializedName("billPaymentRef2")
            var billPaymentRef2: String? = "",
            @SerializedName("Cash_Amt")
            var cashAmt: Double? = 0.0,
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = "",
            @SerializedName("Child_Count")
            var childCount: Int? = 0,
            @SerializedName("Chng_Amt")
            var chngAmt: Double? = 0.0,
            @SerializedName("Com_Id")
            var comId: Int? = 0,
            @SerializedName("Dep_Id")
            var depId: Int? = 0,
            @SerializedName("Disc_Amt")
            var discAmt: Double? = 0.0,
            @SerializedName("Disc_Pct")
            var discPct: Double? = 0.0,
            @SerializedName("Member_Card_Id")
            var memberCardId: Int? = 0,
            @SerializedName("Member_Typ_Id")
            var memberTypId: Int? = 0,
            @SerializedName("Mobile")
            var mobile: String? = "",
            @SerializedName("Pay_Adj_Amt")
            var payAdjAmt: Double? = 0.0,
            @SerializedName("Pos_Adv_Bal_Amt")
            var posAdvBalAmt: Double? = 0.0,
            @SerializedName("Pos_Id")
            var posId: Int? = 0,
            @SerializedName("Pos_Shift_Id")
            var posShiftId: Int? = 0,
            @SerializedName("Pre_bill_Flag")
            var preBillFlag: String? = "",
            @SerializedName("QR_Amt")
            var qRAmt: Double? = 0.0,
            @SerializedName("QR_Code")
            var qRCode: String? = "",
            @SerializedName("Ref_Card_No")
            var refCardNo: String? = "",
            @SerializedName("Rtn_Flag")
            var rtnFlag: String? = "",
            @SerializedName("Rtn_Ref_Shop_Inv_Id")
            var rtnRefShopInvId: Int? = 0,
            @SerializedName("Sale_Person_Id")
            var salePersonId: Int? = 0,
            @SerializedName("Serv_Charge_Amt")
            var servChargeAmt: Double? = 0.0,
            @SerializedName("Serv_Charge_Before_Vat_Amt")
            var servChargeBeforeVatAmt: Double? = 0.0,
            @SerializedName("Serv_Charge_Flag")
            var servChargeFlag: String? = "",
            @SerializedName("Serv_Charge_Pct")
            var servChargePct: Double? = 0.0,
            @SerializedName("Serv_Charge_Typ_Idx")
            var servChargeTypIdx: Int? = 0,
            @SerializedName("Serv_Charge_Vat_Amt")
            var servChargeVatAmt: Double? = 0.0,
            @SerializedName("Shop_Id")
            var shopId: Int? = 0,
            @SerializedName("Shop_Inv_Amt")
            var shopInvAmt: Double? = 0.0,
            @SerializedName("Shop_Inv_Before_Vat_Amt")
            var shopInvBeforeVatAmt: Double? = 0.0,
            @SerializedName("Shop_Inv_Date")
            var shopInvDate: String? = "",
            @SerializedName("Shop_Inv_Day_Close_Id")
            var shopInvDayCloseId: Int? = 0,
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = 0,
            @SerializedName("Shop_Inv_Item_Count")
            var shopInvItemCount: Int? = 0,
            @SerializedName("Shop_Inv_No")
            var shopInvNo: String? = "",
            @SerializedName("Shop_Inv_Sale_Typ_Idx")
            var shopInvSaleTypIdx: Int? = 0,
            @SerializedName("Shop_Inv_Typ_Idx")
            var shopInvTypIdx: Int? = 0,
            @SerializedName("Shop_Inv_Vat_Amt")
            var shopInvVatAmt: Double? = 0.0,
            @SerializedName("Shop_Table_Id")
            var shopTableId: Int? = 0,
            @SerializedName("Sum_CC_Amt")
            var sumCCAmt: Double? = 0.0,
            @SerializedName("Sum_Net_Disc_Amt")
            var sumNetDiscAmt: Double? = 0.0,
            @SerializedName("Sum_Non_Vat_Able_Amt")
            var sumNonVatAbleAmt: Double? = 0.0,
            @SerializedName("Sum_Other_Payment_Amt")
            var sumOtherPaymentAmt: Double? = 0.0,
            @SerializedName("Sum_Serv_Charge_Able_Amt")
            var sumServChargeAbleAmt: Double? = 0.0,
            @SerializedName("Sum_Shop_Inv_Amt")
            var sumShopInvAmt: Double? = 0.0,
            @SerializedName("Sum_Shop_Inv_Qty")
            var sumShopInvQty: Double? = 0.0,
            @SerializedName("Sum_Vat_Able_Amt")
            var sumVatAbleAmt: Double? = 0.0,
            @SerializedName("TShopInvProd")
            var tShopInvProd: ArrayList<TShopInvProd>? = arrayListOf(),
            @SerializedName("Vat_Amt")
            var vatAmt: Double? = 0.0,
            @SerializedName("Vat_Incl_Flag")
            var vatInclFlag: String? = "",
            @SerializedName("Vat_Pct")
            var vatPct: Double? = 0.0
        ) {
            // One product line of an invoice, held in the owning header's tShopInvProd list.
            // Item_No is a Double while Shop_Inv_Item is an Int, and both are sent as they stand.
            // The line-level amounts are not derived from each other here, so the caller fills in
            // every value.
            data class TShopInvProd(
                @SerializedName("Disc_Amt")
                var discAmt: Double? = 0.0,
                @SerializedName("Disc_Pct")
                var discPct: Double? = 0.0,
                @SerializedName("Head_Disc_Amt")
                var headDiscAmt: Double? = 0.0,
                @SerializedName("Item_No")
                var itemNo: Double? = 0.0,
                @SerializedName("Net_Disc_Amt")
                var netDiscAmt: Double? = 0.0,
                @SerializedName("Net_Sale_Price")
                var netSalePrice: Double? = 0.0,
                @SerializedName("Non_Vat_Able_Amt")
                var nonVatAbleAmt: Double? = 0.0,
                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = "",
                @SerializedName("Prod_Id")
                var prodId: Int? = 0,
                @SerializedName("Prod_Lot_Id")
                var prodLotId: Int? = 0,
                @SerializedName("Remark")
                var remark: String? = "",
                @SerializedName("Sale_Person_Id")
                var salePersonId: Int? = 0,
                @SerializedName("Sale_Price")
                var salePrice: Double? = 0.0,
                @SerializedName("Serv_Charge_Able_Amt")
                var servChargeAbleAmt: Double? = 0.0,
                @SerializedName("Serv_Charge_Amt")
                var servChargeAmt: Double? = 0.0,
                @SerializedName("Serv_Charge_Flag")
                var servChargeFlag: String? = "",
                @SerializedName("Shop_Inv_Amt")
                var shopInvAmt: Double? = 0.0,
                @SerializedName("Shop_Inv_Before_Disc_Amt")
                var shopInvBeforeDiscAmt: Double? = 0.0,
                @SerializedName("Shop_Inv_Gross_Amt")
                var shopInvGrossAmt: Double? = 0.0,
                @SerializedName("Shop_Inv_Gross_Disc_Amt")
                var shopInvGrossDiscAmt: Double? = 0.0,
                @SerializedName("Shop_Inv_Id")
                var shopInvId: Int? = 0,
                @SerializedName("Shop_Inv_Item")
                var shopInvItem: Int? = 0,
                @SerializedName("Shop_Inv_Net_Amt")
                var shopInvNetAmt: Double? = 0.0,
                @SerializedName("Shop_Inv_Qty")
                var shopInvQty: Double? = 0.0,
                @SerializedName("Shop_Inv_Trans_Amt")
                var shopInvTransAmt: Double? = 0.0,
                @SerializedName("Shop_Inv_Vat_Amt")
                var shopInvVatAmt: Double? = 0.0,
                @SerializedName("Shop_Inv_Wgt_Count")
                var shopInvWgtCount: Int? = 0,
                @SerializedName("Uom_Id")
                var uomId: Int? = 0,
                @SerializedName("Vat_Able_Amt")
                var vatAbleAmt: Double? = 0.0,
                @SerializedName("Vat_Typ_Idx")
                var vatTypIdx: Int? = 0,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = 0
            )
        }

        /**
         * Carries a request-level Vat_Incl_Flag that is separate from the per-invoice vatInclFlag
         * in TShopInv. Both are serialized independently and nothing here keeps them equal.
         */
        data class XMDepVar(
            @SerializedName("Vat_Incl_Flag")
            var vatInclFlag: String? = ""
        )

        /**
         * Single-field context object whose string is sent unchanged.
         */
        data class XMLevelObj(
            @SerializedName("Perm_Input_Form")
            var permInputForm: String? = ""
        )
    }

    /**
     * Result of the command, listing the id and number of each invoice. It inherits from
     * BaseResponseAlert, and its parcel form carries just the tShopInv list.
     */
    data class Response(
        @SerializedName("TShopInv")
        var tShopInv: List<TShopInv>? = listOf()
    ) : BaseResponseAlert(), Parcelable {
        /**
         * Rebuilds the list by passing TShopInv, whose companion object is its CREATOR, to
         * createTypedArrayList. That reads the size written by writeTypedList and then calls
         * createFromParcel once per element, and a list written as null comes back as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(TShopInv)) {
        }

        /**
         * Writes the element count and then each element through TShopInv.writeToParcel. The
         * constructor above reads it back in the same layout.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(tShopInv)
        }

        /**
         * Returns 0 because the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Response-side invoice that keeps only the id and number, unlike the full request header
         * of the same name.
         */
        data class TShopInv(
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = 0,
            @SerializedName("Shop_Inv_No")
            var shopInvNo: String? = ""
        ): Parcelable {
            /**
             * Uses readValue with a cast rather than readInt because shopInvId is nullable, and
             * writeValue stores a type tag that lets null survive. For example, id 15 round-trips
             * as 15 and null as null, while readString returns null for a string written as null.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()) {
            }

            /**
             * The order here, id and then number, must match the reads in the Parcel constructor
             * above, or the values land in the wrong fields.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(shopInvId)
                parcel.writeString(shopInvNo)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android locates a Parcelable's creator through a static field named CREATOR, which a
             * companion object with that name supplies. This object is also what Response passes
             * to createTypedArrayList.
             */
            companion object CREATOR : Parcelable.Creator<TShopInv> {
                override fun createFromParcel(parcel: Parcel): TShopInv {
                    return TShopInv(parcel)
                }

                /**
                 * Returns an array of the requested size filled with nulls for the framework to
                 * populate.
                 */
                override fun newArray(size: Int): Array<TShopInv?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Creator for Response that delegates to the Parcel constructor, so unparceling a Response
         * restores only its tShopInv list.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
