/*
 * Defines the JSON shapes for a shipment confirmation command: a request body built on
 * BaseCommand, and a response listing confirmations by id and number. Gson maps each property to
 * the wire key in its @SerializedName annotation, so a Kotlin property can be renamed freely, but
 * editing an annotation string changes the JSON. The request nests confirmation headers, their
 * short-shipment rows with lot rows beneath, and shipment detail rows, plus two flat lists of
 * Xsys_Id values for short rows and short-lot rows to delete. Only the two delete types implement
 * Parcelable, so only they can be written into an Android Parcel, Bundle or Intent.
 */
package brivitia.shipmentconfirmapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCommand

/**
 * Holds no state and only groups Request and Response; both are nested classes, not inner ones, so
 * they can be built without a CommandModel instance.
 */
class CommandModel {

    /**
     * Adds three nullable lists to whatever BaseCommand carries. Each starts as null, and with
     * Gson's default settings a null list is left out of the JSON rather than sent as null.
     */
    class Request() : BaseCommand() {

        /**
         * The element type is nullable, unlike the two delete lists, so a null entry here is
         * serialized as a JSON null inside the array.
         */
        @SerializedName("TShipCfm")
        var tShipCfm: ArrayList<TShipCfm?>? = null

        /**
         * Each entry carries only an Xsys_Id, so a row to delete is identified by that single
         * value.
         */
        @SerializedName("TShipCfmShort_Delete")
        var tShipCfmShortDelete: ArrayList<TShipCfmShortDelete>? = null

        @SerializedName("TShipCfmShortLot_Delete")
        var tShipCfmShortLotDelete: ArrayList<TShipCfmShortLotDelete>? = null

        /**
         * Every property has a default, so Kotlin also generates a no-argument constructor that
         * Gson can call. Data-class equality compares every field, including the nested
         * TShipCfmShort and TShipDet lists.
         */
        data class TShipCfm(
                @SerializedName("Ship_Cfm_Id")
                var shipCfmId: Int? = null,
                @SerializedName("Ship_Cfm_No")
                var shipCfmNo: String? = null,
                @SerializedName("Ship_Cfm_Date")
                var shipCfmDate: String? = null,
                @SerializedName("Contact_Id")
                var contactId: Int? = null,
                @SerializedName("Contact_Name")
                var contactName: String? = null,
                @SerializedName("Trip_Id")
                var tripId: Int? = null,
                @SerializedName("Ship_Id")
                var shipId: Int? = null,
                @SerializedName("Ship_Ref_Typ_Idx")
                var shipRefTypIdx: Int? = null,
                @SerializedName("Short_Ship_Flag")
                var shortShipFlag: String? = null,
                @SerializedName("Ship_Ref_Amt")
                var shipRefAmt: Double? = null,
                @SerializedName("Ar_Adv_No_Inv_Bf_Amt")
                var arAdvNoInvBfAmt: Double? = null,
                @SerializedName("Sale_Cn_Amt")
                var saleCnAmt: Double? = null,
                @SerializedName("Net_Rv_Amt")
                var netRvAmt: Double? = null,
                @SerializedName("Payment_Typ_Idx")
                var paymentTypIdx: Int? = null,
                @SerializedName("Rcv_Grp_Pict")
                var rcvGrpPict: Int? = null,
                @SerializedName("Remark")
                var remark: String? = null,
                @SerializedName("billPaymentRef1")
                var billPaymentRef1: String? = null,
                @SerializedName("billPaymentRef2")
                var billPaymentRef2: String? = null,
                @SerializedName("billPaymentRef3")
                var billPaymentRef3: String? = null,
                @SerializedName("Manual_Close_QR_Flag")
                var manualCloseQRFlag: String? = null,
                @SerializedName("Manual_Close_QR_Grp_Pict")
                var manualCloseQRGrpPict: Int? = null,
                @SerializedName("Cfm_Typ")
                var cfmTyp: String? = null,
                @SerializedName("C_Obj_Id")
                var cObjId: Int? = null,
                @SerializedName("Com_Id")
                var comId: Int? = null,
                @SerializedName("Dep_Id")
                var depId: Int? = null,
                @SerializedName("TShipCfmShort")
                var tShipCfmShort: List<TShipCfmShort>? = null,
                @SerializedName("TShipDet")
                var tShipDet: List<TShipDet>? = null

        ) {
            // Carries its own shipCfmId and shipCfmShortItem values. Nothing in this class copies
            // them from the enclosing TShipCfm, so whoever builds the request sets them.
            data class TShipCfmShort(
                    @SerializedName("Ship_Cfm_Short_Item")
                    var shipCfmShortItem: Int? = null,
                    @SerializedName("Ship_Cfm_Id")
                    var shipCfmId: Int? = null,
                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null,
                    @SerializedName("Item_No")
                    var itemNo: Double? = null,
                    @SerializedName("Ship_Ref_Id")
                    var shipRefId: Int? = null,
                    @SerializedName("Prod_Barcode")
                    var prodBarcode: String? = null,
                    @SerializedName("Prod_Id")
                    var prodId: Int? = null,
                    @SerializedName("Prod_Name")
                    var prodName: String? = null,
                    @SerializedName("Uom_Id")
                    var uomId: Int? = null,
                    @SerializedName("Short_Ship_Qty")
                    var shortShipQty: Double? = null,
                    @SerializedName("Onhand_Qty")
                    var onhandQty: Double? = null,
                    @SerializedName("Ship_Net_Sale_Price")
                    var shipNetSalePrice: Double? = null,
                    @SerializedName("Short_Ship_Amt")
                    var shortShipAmt: Double? = null,
                    @SerializedName("Prod_Grp_Id")
                    var prodGrpId: Int? = null,
                    @SerializedName("Remark")
                    var remark: String? = null,
                    @SerializedName("Rtn_Grp_Pict")
                    var rtnGrpPict: Int? = null,
                    @SerializedName("Rtn_Remark_Typ_Id")
                    var rtnRemarkTypId: Int? = null,
                    @SerializedName("Lot_Typ_Idx")
                    var lotTypIdx: Int? = null,
                    @SerializedName("Sale_Cn_Item")
                    var saleCnItem: Int? = null,
                    @SerializedName("Ship_Ref_Item")
                    var shipRefItem: Int? = null,
                    @SerializedName("TShipCfmShortLot")
                    var tShipCfmShortLot: List<TShipCfmShortLot>? = null

            ) {
                // Repeats shipCfmId and shipCfmShortItem from its parent short row, and
                // shortShipQty and onhandQty at lot level. These are plain fields, and no code
                // here checks them against the parent.
                data class TShipCfmShortLot(
                        @SerializedName("Prod_Lot_Id")
                        var prodLotId: Int? = null,
                        @SerializedName("Ship_Cfm_Id")
                        var shipCfmId: Int? = null,
                        @SerializedName("Ship_Cfm_Short_Item")
                        var shipCfmShortItem: Int? = null,
                        @SerializedName("Xsys_Id")
                        var xsysId: Int? = null,
                        @SerializedName("Item_No")
                        var itemNo: Double? = null,
                        @SerializedName("Short_Ship_Qty")
                        var shortShipQty: Double? = null,
                        @SerializedName("Rtn_Remark_Typ_Id")
                        var rtnRemarkTypId: Int? = null,
                        @SerializedName("Onhand_Qty")
                        var onhandQty: Double? = null,
                        @SerializedName("Prod_Barcode")
                        var prodBarcode: String? = null,
                        @SerializedName("Remark")
                        var remark: String? = null

                )
            }

            // Keyed by shipId and shipDetItem rather than by a confirmation id. It is serialized
            // inside its header's "TShipDet" array, and that header also has its own shipId field.
            data class TShipDet(
                    @SerializedName("Ship_Id")
                    var shipId: Int? = null,
                    @SerializedName("Ship_Det_Item")
                    var shipDetItem: Int? = null,
                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null,
                    @SerializedName("Item_No")
                    var itemNo: Double? = null,
                    @SerializedName("Ship_Ref_Id")
                    var shipRefId: Int? = null,
                    @SerializedName("Ship_Ref_Amt")
                    var shipRefAmt: Double? = null,
                    @SerializedName("Remark")
                    var remark: String? = null
            )
        }


        /**
         * Implements Parcelable by hand, so the single xsysId field has to be written and read in
         * the same order.
         */
        data class TShipCfmShortDelete(
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
        ) : Parcelable {
            /**
             * readValue returns a boxed Integer, or null if null was written. The safe cast "as?
             * Int" turns anything else into null instead of throwing.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeValue writes a type tag before the value, so a null xsysId survives the
                // round trip through the Parcel.
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                // Returning 0 reports that the parcel holds no file descriptors.
                return 0
            }

            /**
             * Naming the companion CREATOR puts a static CREATOR field on the class, which is the
             * field the Android Parcelable mechanism looks up.
             */
            companion object CREATOR : Parcelable.Creator<TShipCfmShortDelete> {
                override fun createFromParcel(parcel: Parcel): TShipCfmShortDelete {
                    return TShipCfmShortDelete(parcel)
                }

                override fun newArray(size: Int): Array<TShipCfmShortDelete?> {
                    // The array is only allocated here; the framework fills in each slot later.
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Has the same single-field layout and Parcel handling as TShipCfmShortDelete. The two
         * types differ only in which JSON list they belong to.
         */
        data class TShipCfmShortLotDelete(
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
        ) : Parcelable {
            /**
             * Reads the value the same way TShipCfmShortDelete does: null, or a value that is not
             * an Int, becomes a null xsysId.
             */
            constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TShipCfmShortLotDelete> {
                override fun createFromParcel(parcel: Parcel): TShipCfmShortLotDelete {
                    return TShipCfmShortLotDelete(parcel)
                }

                override fun newArray(size: Int): Array<TShipCfmShortLotDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }


    }

    /**
     * Is not a BaseCommand and has a single list field. If the reply has no "TShipCfm" key,
     * tShipCfm stays null rather than empty.
     */
    data class Response(
            @SerializedName("TShipCfm")
            var tShipCfm: List<TShipCfm>? = null
    ) {
        /**
         * Is a separate type from Request.TShipCfm even though the JSON name matches. It keeps
         * only the id and number, and Gson ignores any other keys in each response entry.
         */
        data class TShipCfm(
                @SerializedName("Ship_Cfm_Id")
                var shipCfmId: Int? = null,
                @SerializedName("Ship_Cfm_No")
                var shipCfmNo: String? = null
        )
    }


}
