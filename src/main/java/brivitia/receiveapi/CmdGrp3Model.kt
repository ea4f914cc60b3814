/*
 * Holds the request and response shapes of the receive document exchange, and lets the response
 * pass between Android components as a Parcelable. Gson fills Response from the server's JSON by
 * the SerializedName keys, giving four separate row lists: header, pallet, product and lot. When
 * parcelled, Response writes the base fields and then the four lists in a fixed order. Each row
 * instead writes itself as one JSON string and is read back through Gson. So a new Response-level
 * field needs matching edits in writeToParcel and in the Parcel constructor, while a new row field
 * needs neither.
 */
package brivitia.receiveapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

/**
 * Only a namespace for Request and Response; it holds no fields of its own.
 */
class CmdGrp3Model {
    /**
     * Adds nothing to BaseCmdGrp3; the document id travels in the Point_Id header.
     */
    class Request : BaseCmdGrp3()

    /**
     * The receive document as flat tables. A table missing from the JSON stays null.
     */
    class Response : BaseCmdGrp3, Parcelable {
        /**
         * Header table, sent by the server as a list; nothing in this class limits it to one row
         * or checks that rows in the other tables refer to it.
         */
        @SerializedName("TRcv")
        var tRcv: ArrayList<TRcv>? = null
        /**
         * The tables are not nested: a pallet, product or lot row relates to other rows only
         * through shared id fields such as Rcv_Id, not through object references.
         */
        @SerializedName("TRcvPallet")
        var tRcvPallet: ArrayList<TRcvPallet>? = null
        @SerializedName("TRcvProd")
        var tRcvProd: ArrayList<TRcvProd>? = null
        @SerializedName("TRcvProdLot")
        var tRcvProdLot: ArrayList<TRcvProdLot>? = null

        /**
         * Gson uses this constructor when it builds a Response from JSON; all four tables start as
         * null, and only keys present in the JSON are set.
         */
        constructor() : super()

        /**
         * Read in the order writeToParcel writes: the base fields, then the four tables.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // createTypedArrayList gives null for a list written as null and an empty list for one
            // written empty, so the difference survives the parcel. Example: tRcv with 1 row,
            // tRcvPallet null, tRcvProd empty and tRcvProdLot with 2 rows come back as 1 row,
            // null, 0 rows and 2 rows.
            tRcv = parcel.createTypedArrayList(TRcv.CREATOR)
            tRcvPallet = parcel.createTypedArrayList(TRcvPallet.CREATOR)
            tRcvProd = parcel.createTypedArrayList(TRcvProd.CREATOR)
            tRcvProdLot = parcel.createTypedArrayList(TRcvProdLot.CREATOR)
        }

        /**
         * super must write first because the Parcel constructor gives the parcel to the base
         * before it reads any table; changing that order, or the order of the four lists, makes
         * each read take another table's data.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(tRcv)
            parcel.writeTypedList(tRcvPallet)
            parcel.writeTypedList(tRcvProd)
            parcel.writeTypedList(tRcvProdLot)
        }

        /**
         * No file descriptors are written, so the content flags are 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Receive header row. Rows travel through a Parcel as their JSON text, so every
         * field survives the trip without a positional read list.
         */
        class TRcv : Parcelable {
            /**
             * Ids are nullable Int, so a key missing from the JSON leaves null rather than 0.
             */
            @SerializedName("Alloc_Dep_Id")
            var allocDepId: Int? = null
            @SerializedName("Alloc_Dep_Id_XShow")
            var allocDepIdXShow: String? = null
            @SerializedName("Alloc_Dep_Name")
            var allocDepName: String? = null
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null
            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null
            @SerializedName("Com_Id")
            var comId: Int? = null
            @SerializedName("Copy_Btn")
            var copyBtn: String? = null
            @SerializedName("Dep_Id")
            var depId: Int? = null
            @SerializedName("Doc_Prefix_Run_Id")
            var docPrefixRunId: Int? = null
            @SerializedName("Fin_Upd_Stk_Typ_Id")
            var finUpdStkTypId: Int? = null
            @SerializedName("Fin_Upd_Stk_Typ_Id_XShow")
            var finUpdStkTypIdXShow: String? = null
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Location_Id_XShow")
            var locationIdXShow: String? = null
            @SerializedName("Pallet_Typ_Idx")
            var palletTypIdx: Int? = null
            @SerializedName("Pallet_Typ_Idx_XShow")
            var palletTypIdxXShow: String? = null
            /**
             * Dates are kept as the server's text; nothing in this class parses them or applies a
             * time zone.
             */
            @SerializedName("Rcv_Date")
            var rcvDate: String? = null
            /**
             * Rcv_Id also appears on every pallet, product and lot row.
             */
            @SerializedName("Rcv_Id")
            var rcvId: Int? = null
            @SerializedName("Rcv_No")
            var rcvNo: String? = null
            @SerializedName("Rcv_Ord_Ref_Id")
            var rcvOrdRefId: Int? = null
            @SerializedName("Rcv_Ord_Ref_Id_XShow")
            var rcvOrdRefIdXShow: String? = null
            @SerializedName("Rcv_Ord_Ref_Typ_Idx")
            var rcvOrdRefTypIdx: Int? = null
            @SerializedName("Rcv_Ord_Ref_Typ_Idx_XShow")
            var rcvOrdRefTypIdxXShow: String? = null
            @SerializedName("Remark")
            var remark: String? = null
            @SerializedName("Sale_Job_Desc")
            var saleJobDesc: String? = null
            @SerializedName("Sale_Job_Id")
            var saleJobId: Int? = null
            @SerializedName("Sale_Job_Id_XShow")
            var saleJobIdXShow: String? = null
            @SerializedName("Wh_Id")
            var whId: Int? = null
            @SerializedName("Wh_Id_XShow")
            var whIdXShow: String? = null
            @SerializedName("Xchng_Flag")
            var xchngFlag: String? = null

            /**
             * A Gson from gsonCreate serialises the whole row into one string, so a newly added
             * mapped field is carried without any change here.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TRcv> {
                override fun createFromParcel(parcel: Parcel): TRcv {
                    // Reads the single string written above. When Gson gives null, an empty row
                    // with every field null is returned instead, so this method never returns
                    // null.
                    return gsonCreate().fromJson(parcel.readString(), TRcv::class.java) ?: TRcv()
                }

                override fun newArray(size: Int): Array<TRcv?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Pallet line of a receive. Rows travel through a Parcel as their JSON text, so every
         * field survives the trip without a positional read list.
         */
        class TRcvPallet : Parcelable {
            /**
             * Item_No is a Double, unlike the Int ids, so a fractional number from the server
             * parses here where an Int field would reject it.
             */
            @SerializedName("Item_No")
            var itemNo: Double? = null
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Location_Id_XShow")
            var locationIdXShow: String? = null
            @SerializedName("Pallet_Id")
            var palletId: Int? = null
            @SerializedName("Pallet_Id_XShow")
            var palletIdXShow: String? = null
            @SerializedName("Rcv_Id")
            var rcvId: Int? = null
            @SerializedName("Rcv_Pallet_Item")
            var rcvPalletItem: Int? = null
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TRcvPallet> {
                override fun createFromParcel(parcel: Parcel): TRcvPallet {
                    // Same fallback as TRcv: a null parse result becomes an empty pallet row.
                    return gsonCreate().fromJson(parcel.readString(), TRcvPallet::class.java) ?: TRcvPallet()
                }

                override fun newArray(size: Int): Array<TRcvPallet?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Product line of a receive; its lots share its rcvItem. Rows travel through a Parcel as their JSON text, so every
         * field survives the trip without a positional read list.
         */
        class TRcvProd : Parcelable {
            @SerializedName("Assort_Id")
            var assortId: Int? = null
            @SerializedName("Assort_Id_XShow")
            var assortIdXShow: String? = null
            @SerializedName("Assort_Qty")
            var assortQty: Double? = null
            @SerializedName("Cost_Amt")
            var costAmt: Double? = null
            @SerializedName("Exception_Flag")
            var exceptionFlag: String? = null
            @SerializedName("Expire_Date")
            var expireDate: String? = null
            @SerializedName("Gen_Lot_Count")
            var genLotCount: Int? = null
            @SerializedName("Gen_Lot_Qty")
            var genLotQty: Double? = null
            @SerializedName("Item_No")
            var itemNo: Double? = null
            @SerializedName("Location_Id")
            var locationId: Int? = null
            @SerializedName("Location_Id_XShow")
            var locationIdXShow: String? = null
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null
            @SerializedName("Mfg_Contact_Id")
            var mfgContactId: Int? = null
            @SerializedName("Mfg_Date")
            var mfgDate: String? = null
            /**
             * Onhand_Qty, Rcv_Qty and Stk_Qty are separate values kept as sent; this class neither
             * computes nor reconciles them.
             */
            @SerializedName("Onhand_Qty")
            var onhandQty: Double? = null
            @SerializedName("Pallet_Id")
            var palletId: Int? = null
            @SerializedName("Pallet_Id_XShow")
            var palletIdXShow: String? = null
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null
            @SerializedName("Prod_Gross_Wgt")
            var prodGrossWgt: Double? = null
            @SerializedName("Prod_Id")
            var prodId: Int? = null
            @SerializedName("Prod_Id_XShow")
            var prodIdXShow: String? = null
            @SerializedName("Prod_Lot_Ord_Flag")
            var prodLotOrdFlag: String? = null
            @SerializedName("Prod_Name")
            var prodName: String? = null
            @SerializedName("Qc_Flag")
            var qcFlag: String? = null
            @SerializedName("Rcv_Id")
            var rcvId: Int? = null
            /**
             * Typed Int here and in TRcvProdLot, so the two can be compared directly without
             * conversion.
             */
            @SerializedName("Rcv_Item")
            var rcvItem: Int? = null
            @SerializedName("Rcv_Ord_Ref_Item")
            var rcvOrdRefItem: Int? = null
            @SerializedName("Rcv_Ord_Ref_Item_No")
            var rcvOrdRefItemNo: Double? = null
            @SerializedName("Rcv_Qty")
            var rcvQty: Double? = null
            @SerializedName("Ref_Sup_Lot_Code")
            var refSupLotCode: String? = null
            @SerializedName("Remark")
            var remark: String? = null
            @SerializedName("Stk_Qty")
            var stkQty: Double? = null
            @SerializedName("Unit_Cost")
            var unitCost: Double? = null
            @SerializedName("Uom_Id")
            var uomId: Int? = null
            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null
            /**
             * Kept as sent; no quantity in this class is scaled by it.
             */
            @SerializedName("Uom_Ratio")
            var uomRatio: Double? = null
            @SerializedName("Warranty_Date")
            var warrantyDate: String? = null
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            /**
             * Example: a row with prodId 5 and rcvQty 12.0 is written as one string holding the
             * keys Prod_Id and Rcv_Qty with those values, and reading maps the keys back to the
             * same fields.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TRcvProd> {
                override fun createFromParcel(parcel: Parcel): TRcvProd {
                    return gsonCreate().fromJson(parcel.readString(), TRcvProd::class.java) ?: TRcvProd()
                }

                override fun newArray(size: Int): Array<TRcvProd?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Lot line of a product line, linked by rcvItem. Rows travel through a Parcel as their JSON text, so every
         * field survives the trip without a positional read list.
         */
        class TRcvProdLot : Parcelable {
            /**
             * Carries its own Onhand_Qty, Rcv_Qty and Stk_Qty apart from the product line's;
             * nothing here adds lot quantities into the line.
             */
            @SerializedName("Exception_Flag")
            var exceptionFlag: String? = null
            @SerializedName("Item_No")
            var itemNo: Double? = null
            @SerializedName("Onhand_Qty")
            var onhandQty: Double? = null
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null
            @SerializedName("Prod_Gross_Wgt")
            var prodGrossWgt: Double? = null
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null
            @SerializedName("Prod_Lot_Id_XShow")
            var prodLotIdXShow: String? = null
            @SerializedName("Prod_Lot_Ord_Flag")
            var prodLotOrdFlag: String? = null
            @SerializedName("Rcv_Id")
            var rcvId: Int? = null
            @SerializedName("Rcv_Item")
            var rcvItem: Int? = null
            @SerializedName("Rcv_Qty")
            var rcvQty: Double? = null
            @SerializedName("Remark")
            var remark: String? = null
            @SerializedName("Stk_Qty")
            var stkQty: Double? = null
            @SerializedName("Uom_Ratio")
            var uomRatio: Double? = null
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TRcvProdLot> {
                override fun createFromParcel(parcel: Parcel): TRcvProdLot {
                    // Same JSON-string round trip as the other row types, with an empty lot row in
                    // place of a null parse result.
                    return gsonCreate().fromJson(parcel.readString(), TRcvProdLot::class.java) ?: TRcvProdLot()
                }

                override fun newArray(size: Int): Array<TRcvProdLot?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }
}
