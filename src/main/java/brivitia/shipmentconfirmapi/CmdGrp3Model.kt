/*
 * Describes the data of the shipment confirmation command as Gson-mapped classes, each field bound
 * to the server's JSON name through SerializedName. Response carries one confirmation header and
 * two template rows and survives a Parcel by writing BaseCmdGrp3's fields and then each table as a
 * JSON string, so its read and write sides must keep the same order. The short lines and their
 * lots are Parcelable as a single JSON string each, and their creators return an empty object when
 * the string gives nothing. TShipDet is not Parcelable and travels only inside the JSON text of
 * its header.
 */
package brivitia.shipmentconfirmapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

/**
 * Holds no state and only groups the request and response types of this command.
 */
class CmdGrp3Model {

    /**
     * Adds nothing to BaseCmdGrp3; the document id goes in the Point_Id header.
     */
    class Request : BaseCmdGrp3()

    /**
     * The confirmation header with its short-shipped lines. TShipCfmShort and TShipCfmShortLot at
     * this level are single empty rows, the server's defaults for a new line.
     */
    class Response : BaseCmdGrp3, Parcelable {
        /**
         * A null header is written as a null string and comes back null, because the reading side
         * skips fromJson when readString returns null.
         */
        @SerializedName("TShipCfm")
        var tShipCfm: TShipCfm? = null

        @SerializedName("TShipCfmShort")
        var tShipCfmShort: TShipCfm.TShipCfmShort? = null

        @SerializedName("TShipCfmShortLot")
        var tShipCfmShortLot: TShipCfm.TShipCfmShort.TShipCfmShortLot? = null

        /**
         * Starts with all three tables null; Gson fills only those whose JSON names appear in the
         * response.
         */
        constructor() : super()

        /**
         * BaseCmdGrp3's fields first, then the tables as JSON text, as writeToParcel writes them.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // These reads must stay in the same order as the writes in writeToParcel; swapping two
            // would hand one table's JSON to another table's class.
            val gson = gsonCreate()
            tShipCfm = parcel.readString()?.let { gson.fromJson(it, TShipCfm::class.java) }
            tShipCfmShort = parcel.readString()?.let { gson.fromJson(it, TShipCfm.TShipCfmShort::class.java) }
            tShipCfmShortLot = parcel.readString()?.let { gson.fromJson(it, TShipCfm.TShipCfmShort.TShipCfmShortLot::class.java) }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The base fields go first because the Parcel constructor calls super(parcel) before
            // it reads the three strings.
            super.writeToParcel(parcel, flags)
            val gson = gsonCreate()
            parcel.writeString(tShipCfm?.let { gson.toJson(it) })
            parcel.writeString(tShipCfmShort?.let { gson.toJson(it) })
            parcel.writeString(tShipCfmShortLot?.let { gson.toJson(it) })
        }

        override fun describeContents(): Int = 0

        /**
         * Naming the companion CREATOR gives Response the static CREATOR field that Parcel looks
         * up when it rebuilds the object.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }

        /**
         * The confirmation of one shipment: who received it, the amounts to collect and the
         * products that came back short or were returned.
         */
        class TShipCfm {
            @SerializedName("Ship_Cfm_Id")
            var shipCfmId: Int? = null

            @SerializedName("Ship_Cfm_No")
            var shipCfmNo: String? = null

            @SerializedName("Ship_Cfm_Date")
            var shipCfmDate: String? = null

            /**
             * ShipmentConfirmDataLayer.command and commandByGroup3 overwrite this with the status
             * being saved, and a null new status there clears it.
             */
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null

            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null

            @SerializedName("C_Date")
            var cDate: String? = null

            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null

            @SerializedName("Com_Id")
            var comId: Int? = null

            @SerializedName("Dep_Id")
            var depId: Int? = null

            @SerializedName("Ship_Id")
            var shipId: Int? = null

            @SerializedName("Ship_Id_XShow")
            var shipIdXShow: String? = null

            @SerializedName("Ship_Ref_Typ_Idx")
            var shipRefTypIdx: Int? = null

            @SerializedName("Contact_Id")
            var contactId: Int? = null

            @SerializedName("Contact_Name")
            var contactName: String? = null

            @SerializedName("Contact_Addr")
            var contactAddr: String? = null

            @SerializedName("Trip_Id")
            var tripId: Int? = null

            @SerializedName("Trip_Id_XShow")
            var tripIdXShow: String? = null

            @SerializedName("Driver_Name")
            var driverName: String? = null

            @SerializedName("Driver_Mobile")
            var driverMobile: String? = null

            /**
             * The data layer's command sets this to "N" when tShipCfmShort is null or empty and to
             * "Y" otherwise, so any value loaded here is replaced on save.
             */
            @SerializedName("Short_Ship_Flag")
            var shortShipFlag: String? = null

            /**
             * calNetRvAmountGrb3 reads a null here as 0.0, so a confirmation without a reference
             * amount yields a negative or zero net amount.
             */
            @SerializedName("Ship_Ref_Amt")
            var shipRefAmt: Double? = null

            @SerializedName("Ar_Adv_No_Inv_Bf_Amt")
            var arAdvNoInvBfAmt: Double? = null

            /**
             * Written by calNetRvAmountGrb3 as the sum over the short lines, not taken from user
             * input.
             */
            @SerializedName("Sale_Cn_Amt")
            var saleCnAmt: Double? = null

            /**
             * Derived as shipRefAmt minus saleCnAmt minus arAdvNoInvBfAmt, each null counted as 0;
             * for example 1000.0 − 150.0 − 200.0 gives 650.0, shown as "650.00".
             */
            @SerializedName("Net_Rv_Amt")
            var netRvAmt: Double? = null

            @SerializedName("Payment_Typ_Idx")
            var paymentTypIdx: Int? = null

            @SerializedName("Rcv_Grp_Pict")
            var rcvGrpPict: Int? = null

            @SerializedName("Remark")
            var remark: String? = null

            @SerializedName("billPaymentRef1")
            var billPaymentRef1: String? = null

            @SerializedName("billPaymentRef2")
            var billPaymentRef2: String? = null

            @SerializedName("billPaymentRef3")
            var billPaymentRef3: String? = null

            @SerializedName("Manual_Close_QR_Flag")
            var manualCloseQRFlag: String? = null

            @SerializedName("Manual_Close_QR_Grp_Pict")
            var manualCloseQRGrpPict: Int? = null

            /**
             * Elements may be null; the amount sums treat a null line as an amount of 0.0, and
             * toRequest renumbers the remaining lines from 1 before each save.
             */
            @SerializedName("TShipCfmShort")
            var tShipCfmShort: ArrayList<TShipCfmShort?>? = null

            /**
             * When this is null or empty on save, command builds it from the page's reference
             * lookup, one row per reference in list order.
             */
            @SerializedName("TShipDet")
            var tShipDet: ArrayList<TShipDet?>? = null

            /**
             * One product of one reference document that was not delivered, with its lots when
             * the product is lot-tracked. It travels through a Parcel as its JSON text.
             */
            class TShipCfmShort() : Parcelable {
                @SerializedName("Ship_Cfm_Short_Item")
                var shipCfmShortItem: Int? = null

                @SerializedName("Ship_Cfm_Id")
                var shipCfmId: Int? = null

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null

                /**
                 * A Double so that toRequest can assign 1.0, 2.0 and so on in list order; any
                 * value loaded from the server is overwritten.
                 */
                @SerializedName("Item_No")
                var itemNo: Double? = null

                @SerializedName("Ship_Ref_Id")
                var shipRefId: Int? = null

                @SerializedName("Ship_Ref_Id_XShow")
                var shipRefIdXShow: String? = null

                @SerializedName("Ship_Ref_Item")
                var shipRefItem: Int? = null

                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null

                @SerializedName("Prod_Id")
                var prodId: Int? = null

                @SerializedName("Prod_Id_XShow")
                var prodIdXShow: String? = null

                @SerializedName("Prod_Name")
                var prodName: String? = null

                @SerializedName("Prod_Grp_Id")
                var prodGrpId: Int? = null

                @SerializedName("Uom_Id")
                var uomId: Int? = null

                @SerializedName("Uom_Id_XShow")
                var uomIdXShow: String? = null

                @SerializedName("Lot_Typ_Idx")
                var lotTypIdx: Int? = null

                /**
                 * Also subtracted from the delivered total: the pieces shown are the sum of the
                 * references' sumQty less the sum of these quantities, with nulls as 0.0.
                 */
                @SerializedName("Short_Ship_Qty")
                var shortShipQty: Double? = null

                @SerializedName("Onhand_Qty")
                var onhandQty: Double? = null

                @SerializedName("Ship_Net_Sale_Price")
                var shipNetSalePrice: Double? = null

                /**
                 * When set, this wins over the product of shortShipQty and shipNetSalePrice; when
                 * null, 3.0 × 12.5 gives 37.5 toward saleCnAmt.
                 */
                @SerializedName("Short_Ship_Amt")
                var shortShipAmt: Double? = null

                @SerializedName("Sale_Cn_Item")
                var saleCnItem: Int? = null

                @SerializedName("Remark")
                var remark: String? = null

                @SerializedName("Rtn_Grp_Pict")
                var rtnGrpPict: Int? = null

                @SerializedName("Rtn_Remark_Typ_Id")
                var rtnRemarkTypId: Int? = null

                @SerializedName("Rtn_Remark_Typ_Id_XShow")
                var rtnRemarkTypIdXShow: String? = null

                /**
                 * Lots are written inside this line's JSON text, so they cross a Parcel together
                 * with it and need no Parcel code of their own.
                 */
                @SerializedName("TShipCfmShortLot")
                var tShipCfmShortLot: ArrayList<TShipCfmShortLot?>? = null

                /**
                 * The whole line, lots included, goes into one string; createFromParcel reads back
                 * exactly one string, so nothing else may be written here.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(gsonCreate().toJson(this))
                }

                override fun describeContents(): Int = 0

                companion object CREATOR : Parcelable.Creator<TShipCfmShort> {
                    override fun createFromParcel(parcel: Parcel): TShipCfmShort {
                        // Gson returns null for a null string, and the fallback then gives an
                        // empty line with every field null rather than a null element.
                        return gsonCreate().fromJson(parcel.readString(), TShipCfmShort::class.java) ?: TShipCfmShort()
                    }

                    override fun newArray(size: Int): Array<TShipCfmShort?> = arrayOfNulls(size)
                }

                /**
                 * The short quantity of one lot of the product.
                 */
                class TShipCfmShortLot() : Parcelable {
                    @SerializedName("Ship_Cfm_Id")
                    var shipCfmId: Int? = null

                    @SerializedName("Ship_Cfm_Short_Item")
                    var shipCfmShortItem: Int? = null

                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null

                    /**
                     * toRequest numbers lots from 1.0 within each short line, so the count
                     * restarts for every line.
                     */
                    @SerializedName("Item_No")
                    var itemNo: Double? = null

                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null

                    @SerializedName("Prod_Lot_Id_XShow")
                    var prodLotIdXShow: String? = null

                    @SerializedName("Prod_Barcode")
                    var prodBarcode: String? = null

                    @SerializedName("Short_Ship_Qty")
                    var shortShipQty: Double? = null

                    @SerializedName("Onhand_Qty")
                    var onhandQty: Double? = null

                    @SerializedName("Rtn_Remark_Typ_Id")
                    var rtnRemarkTypId: Int? = null

                    @SerializedName("Rtn_Remark_Typ_Id_XShow")
                    var rtnRemarkTypIdXShow: String? = null

                    @SerializedName("Remark")
                    var remark: String? = null

                    override fun writeToParcel(parcel: Parcel, flags: Int) {
                        parcel.writeString(gsonCreate().toJson(this))
                    }

                    override fun describeContents(): Int = 0

                    companion object CREATOR : Parcelable.Creator<TShipCfmShortLot> {
                        override fun createFromParcel(parcel: Parcel): TShipCfmShortLot {
                            // As with the short line, a null or empty read gives a new empty lot
                            // instead of null.
                            return gsonCreate().fromJson(parcel.readString(), TShipCfmShortLot::class.java) ?: TShipCfmShortLot()
                        }

                        override fun newArray(size: Int): Array<TShipCfmShortLot?> = arrayOfNulls(size)
                    }
                }
            }

            /**
             * One reference document of the shipment and its amount.
             */
            class TShipDet {
                /**
                 * When command builds rows from the reference lookup, this takes the reference's
                 * shipId and falls back to the header's shipId.
                 */
                @SerializedName("Ship_Id")
                var shipId: Int? = null

                @SerializedName("Ship_Det_Item")
                var shipDetItem: Int? = null

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null

                /**
                 * Built rows get index plus one here as a Double, and the same number as an Int in
                 * shipDetItem, so the first reference is item 1.
                 */
                @SerializedName("Item_No")
                var itemNo: Double? = null

                @SerializedName("Ship_Ref_Id")
                var shipRefId: Int? = null

                @SerializedName("Ship_Ref_Id_XShow")
                var shipRefIdXShow: String? = null

                @SerializedName("Ship_Ref_Amt")
                var shipRefAmt: Double? = null

                /**
                 * Quantity and product count of the reference document, as formatted text.
                 */
                @SerializedName("Sum_Ship_Ref_Qty")
                var sumShipRefQty: String? = null

                @SerializedName("Sum_Ship_Ref_Count")
                var sumShipRefCount: String? = null

                @SerializedName("Remark")
                var remark: String? = null
            }
        }
    }
}
