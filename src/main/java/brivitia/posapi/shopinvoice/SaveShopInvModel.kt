/*
 * Defines the JSON shapes for saving a shop invoice, mapped by Gson, and adds Android Parcel
 * support for the reply. Request groups one control object with six row lists: invoice header,
 * card payments, other payments, cash amounts, product lines and QR payments. Each field is sent
 * under the exact key in its @SerializedName, so Kotlin property names can change freely but the
 * annotation strings cannot. Response extends BaseResponseAlert and adds a list of returned
 * invoice ids; writing and reading a parcel must handle the superclass part first and then that
 * list, in the same order.
 */
package brivitia.posapi.shopinvoice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

/**
 * Only a namespace for Request and Response; it holds no state of its own.
 */
class SaveShopInvModel {

    /**
     * Every list starts as an empty ArrayList and the control object starts as a fresh instance,
     * so callers can add rows at once; all are nullable vars, so a caller can still set one to
     * null.
     */
    data class Request(
        @SerializedName("SaveShopInv_Request") var saveShopInvRequest: SaveShopInvRequest? = SaveShopInvRequest(),
        @SerializedName("SaveShopInv_TShopInv") var saveShopInvTShopInv: ArrayList<SaveShopInvTShopInv>? = ArrayList(),
        @SerializedName("SaveShopInv_TShopInvCC") var saveShopInvTShopInvCC: ArrayList<SaveShopInvTShopInvCC>? = ArrayList(),
        @SerializedName("SaveShopInv_TShopInvOtherPayment") var saveShopInvTShopInvOtherPayment: ArrayList<SaveShopInvTShopInvOtherPayment>? = ArrayList(),
        @SerializedName("SaveShopInv_TShopInvPayment") var saveShopInvTShopInvPayment: ArrayList<SaveShopInvTShopInvPayment>? = ArrayList(),
        @SerializedName("SaveShopInv_TShopInvProd") var saveShopInvTShopInvProd: ArrayList<SaveShopInvTShopInvProd>? = ArrayList(),
        @SerializedName("SaveShopInv_TShopInvQR") var saveShopInvTShopInvQR: ArrayList<SaveShopInvTShopInvQR>? = ArrayList()
    ) {

        /**
         * Control block sent once per save. It carries the shop and invoice ids next to the flag
         * strings, separate from the header row.
         */
        data class SaveShopInvRequest (
            @SerializedName("CS_Xsys_Id") var cSXsysId: Int? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Reverse_Flag") var reverseFlag: String? = null,
            @SerializedName("Shop_Id") var shopId: Int? = null,
            @SerializedName("Shop_Inv_Id") var shopInvId: Int? = null
        )

        /**
         * One header row per invoice. Amounts and percentages are Double, ids are Int and flags
         * are String.
         */
        data class SaveShopInvTShopInv (
            @SerializedName("Disc_Amt") var discAmt: Double? = null,
            @SerializedName("Disc_Pct") var discPct: Double? = null,
            @SerializedName("Member_Card_Id") var memberCardId: Int? = null,
            @SerializedName("Member_Typ_Id") var memberTypId: Int? = null,
            @SerializedName("Mobile") var mobile: String? = null,
            @SerializedName("Pos_Id") var posId: Int? = null,
            @SerializedName("Pos_Shift_Id") var posShiftId: Int? = null,
            @SerializedName("Ref_Card_No") var refCardNo: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Sale_Person_Id") var salePersonId: Int? = null,
            @SerializedName("Serv_Charge_Flag") var servChargeFlag: String? = null,
            @SerializedName("Serv_Charge_Pct") var servChargePct: Double? = null,
            @SerializedName("Serv_Charge_Typ_Idx") var servChargeTypIdx: Int? = null,
            @SerializedName("Shop_Id") var shopId: Int? = null,
            @SerializedName("Shop_Inv_Day_Close_Id") var shopInvDayCloseId: Int? = null,
            @SerializedName("Shop_Inv_Id") var shopInvId: Int? = null,
            @SerializedName("Shop_Inv_No") var shopInvNo: String? = null,
            @SerializedName("Shop_Inv_Sale_Typ_Idx") var shopInvSaleTypIdx: Int? = null,
            @SerializedName("Shop_Inv_Typ_Idx") var shopInvTypIdx: Int? = null,
            @SerializedName("Vat_Incl_Flag") var vatInclFlag: String? = null,
            @SerializedName("Vat_Pct") var vatPct: Double? = null
        )

        /**
         * Card payment row. The "billPaymentRef2" and "TransactionId" keys do not follow the
         * underscore style of the other keys, but they must stay exactly as written to match the
         * server's JSON.
         */
        data class SaveShopInvTShopInvCC (
            @SerializedName("Auth_Code") var authCode: String? = null,
            @SerializedName("Bank_Id") var bankId: Int? = null,
            @SerializedName("billPaymentRef2") var billPaymentRef2: String? = null,
            @SerializedName("CC_Amt") var cCAmt: Double? = null,
            @SerializedName("CC_Bank_Basket_Id") var cCBankBasketId: Int? = null,
            @SerializedName("CC_No") var cCNo: String? = null,
            @SerializedName("CC_Rv_Amt") var cCRvAmt: Double? = null,
            @SerializedName("CC_Transaction_Id") var cCTransactionId: String? = null,
            @SerializedName("CC_Typ_Idx") var cCTypIdx: Int? = null,
            @SerializedName("Card_Issuer") var cardIssuer: String? = null,
            @SerializedName("Edc_Bank_Id") var edcBankId: Int? = null,
            @SerializedName("Edc_Batch_No") var edcBatchNo: String? = null,
            @SerializedName("Edc_Date_Trans") var edcDateTrans: String? = null,
            @SerializedName("Edc_Time_Trans") var edcTimeTrans: String? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("Manual_Close_QR_Flag") var manualCloseQRFlag: String? = null,
            @SerializedName("Merchant_Id") var merchantId: String? = null,
            @SerializedName("Pay_Typ_Idx") var payTypIdx: Int? = null,
            @SerializedName("Qr_Typ_Idx") var qrTypIdx: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Retrieval_Ref_No") var retrievalRefNo: String? = null,
            @SerializedName("Shop_Inv_CC_Item") var shopInvCCItem: Int? = null,
            @SerializedName("Shop_Inv_Id") var shopInvId: Int? = null,
            @SerializedName("Terminal_No") var terminalNo: String? = null,
            @SerializedName("Trace_No") var traceNo: String? = null,
            @SerializedName("TransactionId") var transactionId: String? = null
        )

        /**
         * Non-cash, non-card payment row. Here Item_No is a Double, as in the card and product
         * rows, while Shop_Inv_Pay_Item is an Int.
         */
        data class SaveShopInvTShopInvOtherPayment (
            @SerializedName("Gift_Voucher_Id") var giftVoucherId: Int? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("Oth_Payment_Typ_Id") var othPaymentTypId: Int? = null,
            @SerializedName("Pay_Amt") var payAmt: Double? = null,
            @SerializedName("Payment_No") var paymentNo: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Shop_Inv_Id") var shopInvId: Int? = null,
            @SerializedName("Shop_Inv_Pay_Item") var shopInvPayItem: Int? = null
        )

        /**
         * Cash row with only three amounts and no invoice id or item number, unlike the other row
         * types.
         */
        data class SaveShopInvTShopInvPayment (
            @SerializedName("Cash_Amt") var cashAmt: Double? = null,
            @SerializedName("Chng_Amt") var chngAmt: Double? = null,
            @SerializedName("Pay_Adj_Amt") var payAdjAmt: Double? = null
        )

        /**
         * One product line per row, with price, quantity, discount, lot and unit ids.
         */
        data class SaveShopInvTShopInvProd (
            @SerializedName("Cus_Prod_Name") var cusProdName: String? = null,
            @SerializedName("Disc_Amt") var discAmt: Double? = null,
            @SerializedName("Disc_Pct") var discPct: Double? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("Label_Price") var labelPrice: Double? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Sale_Person_Id") var salePersonId: Int? = null,

            @SerializedName("Sale_Price") var salePrice: Double? = null,
            @SerializedName("Serv_Charge_Flag") var servChargeFlag: String? = null,
            @SerializedName("Shop_Inv_Id") var shopInvId: Int? = null,
            @SerializedName("Shop_Inv_Item") var shopInvItem: Int? = null,
            @SerializedName("Shop_Inv_Qty") var shopInvQty: Double? = null,
            @SerializedName("Shop_Inv_Wgt_Count") var shopInvWgtCount: Int? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Vat_Typ_Idx") var vatTypIdx: Int? = null
        )

        /**
         * QR payment row holding the code, amount and bill reference.
         */
        data class SaveShopInvTShopInvQR (
            @SerializedName("billPaymentRef2") var billPaymentRef2: String? = null,
            @SerializedName("QR_Amt") var qRAmt: Double? = null,
            @SerializedName("QR_Code") var qRCode: String? = null
        )

    }




    /**
     * Gson fills this from the JSON reply, and the parcel code lets it pass between Android
     * components.
     */
    class Response: BaseResponseAlert {
        /**
         * Defaults to an empty list. After a parcel round trip it can be null, because
         * writeTypedList records a null list and createTypedArrayList then returns null.
         */
        @SerializedName("SaveShopInv_Response") var saveShopInvResponse: ArrayList<SaveShopInvResponse>? = ArrayList()

        // Blank Constructor
        constructor(): super() {
        }

        // Parcelable Constructor (Read Parcel)
        constructor(parcel: Parcel) : super(parcel) {
            // Runs after super(parcel) has read the BaseResponseAlert fields, matching
            // writeToParcel, which writes super first; swapping the order would misread the
            // parcel. Passing SaveShopInvResponse supplies its companion CREATOR to build each
            // element.
            saveShopInvResponse = parcel.createTypedArrayList(SaveShopInvResponse)
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Superclass fields go first so the parcel constructor can read them back in the same
         * sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(saveShopInvResponse)
        }

        /**
         * Android looks up a static field named CREATOR to rebuild the object, and naming the
         * companion CREATOR provides it.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * Returns an array of the given size, filled with nulls, for the framework to fill in.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * One returned invoice id. It is Parcelable so that createTypedArrayList and
         * writeTypedList can handle the list.
         */
        data class SaveShopInvResponse(
            @SerializedName("Shop_Inv_Id") var shopInvId: Int? = null
        ): Parcelable {
            /**
             * readValue reads back the type tag that writeValue stored, so a null id comes back as
             * null; "as? Int" also gives null instead of throwing if the stored value is not an
             * Int.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int) {}

            override fun describeContents(): Int {
                return 0
            }

            /**
             * writeValue, unlike writeInt, stores a type tag and accepts null, which keeps the
             * nullable id intact.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(shopInvId)
            }

            /**
             * Creator used both by the list read in Response and by the framework for this element
             * type.
             */
            companion object CREATOR : Parcelable.Creator<SaveShopInvResponse> {
                override fun createFromParcel(parcel: Parcel): SaveShopInvResponse {
                    return SaveShopInvResponse(parcel)
                }

                override fun newArray(size: Int): Array<SaveShopInvResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


}
