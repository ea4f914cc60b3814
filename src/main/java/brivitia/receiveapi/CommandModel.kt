/*
 * Defines the data shapes for a receive command, mapped to JSON by Gson through the
 * @SerializedName keys. A Request carries three lists of ids for product, pallet and product-lot
 * rows to delete. It also carries a list of receipt headers, each holding its own pallets and
 * product lines, and each product line holding its lots. A Response returns the Rcv_Id and Rcv_No
 * of each saved receipt. The Response is Parcelable, so it can be passed between Android
 * components by writing and reading its TRcv list through a Parcel.
 */
package brivitia.receiveapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

/**
 * Holds no state of its own; it only groups Request and Response, so callers name them as
 * CommandModel.Request and CommandModel.Response.
 */
class CommandModel{
    /**
     * Every list starts as null. Gson leaves out null fields when serializing by default, so a
     * list the caller never sets does not appear in the request JSON.
     */
    class Request: BaseCommand() {
        /**
         * Each delete list sends only row ids. An empty list is serialized as an empty JSON array,
         * unlike a null list, which is left out.
         */
        @SerializedName("TRcvProd_Delete")
        var tRcvProdDelete: ArrayList<TRcvProdDelete>? = null

        @SerializedName("TRcvPallet_Delete")
        var tRcvPalletDelete: ArrayList<TRcvPalletDelete>? = null

        @SerializedName("TRcvProdLot_Delete")
        var tRcvProdLotDelete: ArrayList<TRcvProdLotDelete>? = null

        /**
         * Receipt headers to save, each carrying its nested pallets and product lines in one
         * payload.
         */
        @SerializedName("TRcv")
        var tRcv: ArrayList<TRcv>? = null

        /**
         * Identifies an existing product row by its Xsys_Id alone; the other two delete types have
         * the same single-field shape.
         */
        data class TRcvProdDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

        data class TRcvPalletDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

        data class TRcvProdLotDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

        /**
         * Every constructor parameter has a default, so Kotlin also generates a no-argument
         * constructor. Gson can use it, which lets unset fields keep their null defaults. The
         * nested tRcvProd field is typed List, while the other nested lists are ArrayList.
         */
        data class TRcv(
            @SerializedName("Alloc_Dep_Id")
            var allocDepId: Int? = null,
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Copy_Btn")
            var copyBtn: String? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Doc_Prefix_Run_Id")
            var docPrefixRunId: Int? = null,
            @SerializedName("Fin_Upd_Stk_Typ_Id")
            var finUpdStkTypId: Int? = null,
            @SerializedName("Location_Id")
            var locationId: Int? = null,
            @SerializedName("Pallet_Typ_Idx")
            var palletTypIdx: Int? = null,
            @SerializedName("Rcv_Date")
            var rcvDate: String? = null,
            @SerializedName("Rcv_Id")
            var rcvId: Int? = null,
            @SerializedName("Rcv_No")
            var rcvNo: String? = null,
            @SerializedName("Rcv_Ord_Ref_Id")
            var rcvOrdRefId: Int? = null,
            @SerializedName("Rcv_Ord_Ref_Typ_Idx")
            var rcvOrdRefTypIdx: Int? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Sale_Job_Id")
            var saleJobId: Int? = null,
            @SerializedName("TRcvPallet")
            var tRcvPallet: ArrayList<TRcvPallet>? = null,
            @SerializedName("TRcvProd")
            var tRcvProd: List<TRcvProd>? = null,
            @SerializedName("Wh_Id")
            var whId: Int? = null,
            @SerializedName("Xchng_Flag")
            var xchngFlag: String? = null
        ) {
            // One product line of a receipt. Rcv_Id and Rcv_Item tie it to its header and item
            // position. It carries quantities, costs, dates and barcode data, plus its own list of
            // lots in tRcvProdLot.
            data class TRcvProd(
                @SerializedName("Assort_Id")
                var assortId: Int? = null,
                @SerializedName("Assort_Qty")
                var assortQty: Double? = null,
                @SerializedName("Cost_Amt")
                var costAmt: Double? = null,
                @SerializedName("Exception_Flag")
                var exceptionFlag: String? = null,
                @SerializedName("Expire_Date")
                var expireDate: String? = null,
                @SerializedName("Gen_Lot_Count")
                var genLotCount: Int? = null,
                @SerializedName("Gen_Lot_Qty")
                var genLotQty: Double? = null,
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("Location_Id")
                var locationId: Int? = null,
                @SerializedName("Mfg_Contact_Id")
                var mfgContactId: Int? = null,
                @SerializedName("Mfg_Date")
                var mfgDate: String? = null,
                @SerializedName("Onhand_Qty")
                var onhandQty: Double? = null,
                @SerializedName("Pallet_Id")
                var palletId: Int? = null,
                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,
                @SerializedName("Prod_Gross_Wgt")
                var prodGrossWgt: Double? = null,
                @SerializedName("Prod_Id")
                var prodId: Int? = null,
                @SerializedName("Prod_Lot_Ord_Flag")
                var prodLotOrdFlag: String? = null,
                @SerializedName("Qc_Flag")
                var qcFlag: String? = null,
                @SerializedName("Rcv_Id")
                var rcvId: Int? = null,
                @SerializedName("Rcv_Item")
                var rcvItem: Int? = null,
                @SerializedName("Rcv_Ord_Ref_Item")
                var rcvOrdRefItem: Int? = null,
                @SerializedName("Rcv_Qty")
                var rcvQty: Double? = null,
                @SerializedName("Ref_Sup_Lot_Code")
                var refSupLotCode: String? = null,
                @SerializedName("Remark")
                var remark: String? = null,
                @SerializedName("Stk_Qty")
                var stkQty: Double? = null,
                @SerializedName("TRcvProdLot")
                var tRcvProdLot: ArrayList<TRcvProdLot>? = null,
                @SerializedName("Unit_Cost")
                var unitCost: Double? = null,
                @SerializedName("Uom_Id")
                var uomId: Int? = null,
                @SerializedName("Warranty_Date")
                var warrantyDate: String? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) {
                // One lot under a product line. It repeats Rcv_Id and Rcv_Item so the lot can be
                // matched to its parent line, and it has its own Xsys_Id for row identity.
                data class TRcvProdLot(
                    @SerializedName("Exception_Flag")
                    var exceptionFlag: String? = null,
                    @SerializedName("Item_No")
                    var itemNo: Double? = null,
                    @SerializedName("Onhand_Qty")
                    var onhandQty: Double? = null,
                    @SerializedName("Prod_Barcode")
                    var prodBarcode: String? = null,
                    @SerializedName("Prod_Gross_Wgt")
                    var prodGrossWgt: Double? = null,
                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null,
                    @SerializedName("Prod_Lot_Ord_Flag")
                    var prodLotOrdFlag: String? = null,
                    @SerializedName("Rcv_Id")
                    var rcvId: Int? = null,
                    @SerializedName("Rcv_Item")
                    var rcvItem: Int? = null,
                    @SerializedName("Rcv_Qty")
                    var rcvQty: Double? = null,
                    @SerializedName("Remark")
                    var remark: String? = null,
                    @SerializedName("Stk_Qty")
                    var stkQty: Double? = null,
                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null
                )
            }

            // Places a pallet on the receipt. Rcv_Pallet_Item is the pallet's item position, and
            // Location_Id is its location.
            data class TRcvPallet(
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("Location_Id")
                var locationId: Int? = null,
                @SerializedName("Pallet_Id")
                var palletId: Int? = null,
                @SerializedName("Rcv_Id")
                var rcvId: Int? = null,
                @SerializedName("Rcv_Pallet_Item")
                var rcvPalletItem: Int? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            )
        }
    }

    /**
     * The Parcel constructor passes the parcel to the base class before reading tRcv. The base
     * class therefore consumes its part of the parcel first, and the typed list is read from what
     * follows.
     */
    class Response: BaseResponseAlert {
        /**
         * Starts as an empty list rather than null when built with the no-argument constructor.
         */
        @SerializedName("TRcv")
        var tRcv: List<TRcv>? = ArrayList()

        constructor(): super()

        constructor(parcel: Parcel) : super(parcel) {
            // createTypedArrayList returns null if a null list was written, so tRcv can be null
            // after unparcelling even though its default is empty.
            tRcv = parcel.createTypedArrayList(TRcv.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes only the tRcv list, each element through TRcv.writeToParcel.
            parcel.writeTypedList(tRcv)
        }

        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * A separate type from Request.TRcv despite the same simple name; it carries only the id
         * and number of a saved receipt. Code that imports both must qualify them.
         */
        data class TRcv(
            @SerializedName("Rcv_Id")
            var rcvId: Int? = null,
            @SerializedName("Rcv_No")
            var rcvNo: String? = ""
        ): Parcelable {
            /**
             * Reads fields in the same order writeToParcel writes them: rcvId, then rcvNo. The
             * cast uses as?, so a null written by writeValue comes back as null rather than
             * throwing. rcvNo can also come back null despite its "" default.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            ) {
            }

            /**
             * writeValue records a type marker with the value, so a null rcvId survives the round
             * trip. Reordering these two writes would break the constructor above.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(rcvId)
                parcel.writeString(rcvNo)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Naming the companion CREATOR gives the outer class the static CREATOR field that
             * Android's Parcel machinery looks up. createTypedArrayList in Response relies on it.
             */
            companion object CREATOR : Parcelable.Creator<TRcv> {
                override fun createFromParcel(source: Parcel): CommandModel.Response.TRcv {
                    return CommandModel.Response.TRcv(source)
                }

                /**
                 * Returns an array of nulls sized for Parcel to fill with decoded elements.
                 */
                override fun newArray(size: Int): Array<CommandModel.Response.TRcv?> {
                    return arrayOfNulls(size);
                }
            }
        }

        /**
         * Lets a Response be rebuilt from a Parcel through the Parcel constructor above.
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
