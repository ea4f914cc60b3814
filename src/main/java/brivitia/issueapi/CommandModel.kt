/*
 * Defines the Gson-mapped request and response bodies for submitting issue documents, with every
 * JSON key fixed by @SerializedName. Request carries a list of issue headers, each holding nested
 * pallet rows and product rows, and product rows hold their own lot rows; three flat lists
 * alongside name pallet, product and lot rows to remove by Xsys_Id alone. Response returns the
 * Isu_Id and Isu_No per saved header and implements Parcelable so it can be passed inside an
 * Android Parcel. Every field is nullable with a null default, so a caller fills only the fields
 * it needs.
 */
package brivitia.issueapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

/**
 * Acts only as a namespace pairing the Request body with its Response.
 */
class CommandModel {
    /**
     * Gson also serializes fields declared in BaseCommand, so the JSON sent holds those keys
     * beside the four lists below.
     */
    class Request : BaseCommand() {
        /**
         * Upserted issue headers; each one nests its own pallets and products, so a whole document
         * travels as one tree.
         */
        @SerializedName("TIsu")
        var tIsu: ArrayList<TIsu>? = null

        /**
         * The three delete lists are separate from the tIsu tree, and each entry names a row only
         * by its Xsys_Id.
         */
        @SerializedName("TIsuPallet_Delete")
        var tIsuPalletDelete: ArrayList<TIsuPalletDelete>? = null

        @SerializedName("TIsuProd_Delete")
        var tIsuProdDelete: ArrayList<TIsuProdDelete>? = null

        @SerializedName("TIsuProdLot_Delete")
        var tIsuProdLotDelete: ArrayList<TIsuProdLotDelete>? = null

        /**
         * One issue header; Isu_Id, Isu_No and the Com, Dep and Wh ids identify the document, and
         * tIsuPallet and tIsuProd carry its lines.
         */
        data class TIsu(
            @SerializedName("Alloc_Dep_Id")
            var allocDepId: Int? = null,

            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,

            @SerializedName("Com_Id")
            var comId: Int? = null,

            @SerializedName("Dep_Id")
            var depId: Int? = null,

            @SerializedName("Fin_Upd_Stk_Typ_Id")
            var finUpdStkTypId: Int? = null,

            @SerializedName("Isu_Contact_Id")
            var isuContactId: Int? = null,

            @SerializedName("Isu_Date")
            var isuDate: String? = null,

            @SerializedName("Isu_Id")
            var isuId: Int? = null,

            @SerializedName("Isu_No")
            var isuNo: String? = null,

            @SerializedName("Isu_Ord_Ref_Id")
            var isuOrdRefId: Int? = null,

            @SerializedName("Isu_Ord_Ref_Typ_Idx")
            var isuOrdRefTypIdx: Int? = null,

            @SerializedName("Lab_Pass_Typ_Idx")
            var labPassTypIdx: Int? = null,

            @SerializedName("Location_Id")
            var locationId: Int? = null,

            @SerializedName("Oth_Ref_No")
            var othRefNo: String? = null,

            @SerializedName("Pallet_Typ_Idx")
            var palletTypIdx: Int? = null,

            @SerializedName("Qc_Pass_Typ_Idx")
            var qcPassTypIdx: Int? = null,

            @SerializedName("Remark")
            var remark: String? = null,

            @SerializedName("Sale_Job_Id")
            var saleJobId: Int? = null,

            @SerializedName("Stk_Filter_Flag")
            var stkFilterFlag: String? = null,

            @SerializedName("TIsuPallet")
            var tIsuPallet: List<TIsuPallet>? = null,

            @SerializedName("TIsuProd")
            var tIsuProd: ArrayList<TIsuProd>? = null,

            @SerializedName("Wh_Id")
            var whId: Int? = null,

            @SerializedName("Xchng_Flag")
            var xchngFlag: String? = null
        ) {
            // One product line of an issue; Isu_Id with Isu_Item ties it to its header, Pallet_Id
            // can tie it to a pallet row, and tIsuProdLot splits its quantity into lots.
            data class TIsuProd(
                @SerializedName("Assort_Id")
                var assortId: Int? = null,

                @SerializedName("Assort_Qty")
                var assortQty: Double? = null,

                @SerializedName("Cost_Amt")
                var costAmt: Double? = null,

                @SerializedName("Isu_Id")
                var isuId: Int? = null,

                @SerializedName("Isu_Item")
                var isuItem: Int? = null,

                @SerializedName("Isu_Ord_Ref_Item")
                var isuOrdRefItem: Int? = null,

                @SerializedName("Isu_Qty")
                var isuQty: Double? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Location_Id")
                var locationId: Int? = null,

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

                @SerializedName("Remark")
                var remark: String? = null,

                @SerializedName("Stk_Qty")
                var stkQty: Double? = null,

                @SerializedName("TIsuProdLot")
                var tIsuProdLot: List<TIsuProdLot>? = null,

                @SerializedName("Unit_Cost")
                var unitCost: Double? = null,

                @SerializedName("Uom_Id")
                var uomId: Int? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) {
                // One lot under a product line, keyed back through Isu_Id and Isu_Item;
                // Prod_Lot_Id names the lot.
                data class TIsuProdLot(
                    @SerializedName("Isu_Id")
                    var isuId: Int? = null,

                    @SerializedName("Isu_Item")
                    var isuItem: Int? = null,

                    @SerializedName("Isu_Qty")
                    var isuQty: Double? = null,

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

                    @SerializedName("Remark")
                    var remark: String? = null,

                    @SerializedName("Stk_Qty")
                    var stkQty: Double? = null,

                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null
                )
            }

            // One pallet row of an issue, ordered by Isu_Pallet_Item and placed by Location_Id.
            data class TIsuPallet(
                @SerializedName("Isu_Id")
                var isuId: Int? = null,

                @SerializedName("Isu_Pallet_Item")
                var isuPalletItem: Int? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Location_Id")
                var locationId: Int? = null,

                @SerializedName("Pallet_Id")
                var palletId: Int? = null,

                @SerializedName("Remark")
                var remark: String? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            )
        }

        /**
         * Delete markers carry only Xsys_Id, so no other field of the row is sent.
         */
        data class TIsuProdDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

        data class TIsuProdLotDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )

        data class TIsuPalletDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        )
    }

    /**
     * Server reply; Parcelable lets it be put into a Bundle, with BaseResponseAlert handling its
     * own part of the parcel.
     */
    class Response : BaseResponseAlert {
        /**
         * Starts as an empty list, which Gson keeps when the JSON lacks a TIsu key because the
         * no-argument constructor runs first; an explicit JSON null still sets it to null.
         */
        @SerializedName("TIsu")
        var tIsu: List<TIsu>? = ArrayList()

        /**
         * Needed so Gson can build a Response through a constructor and keep the default empty
         * list.
         */
        constructor() : super()

        /**
         * The super constructor consumes its part of the parcel before tIsu is read from what
         * remains.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // Each element is rebuilt by TIsu.CREATOR, that is, by the TIsu parcel constructor
            // below.
            tIsu = parcel.createTypedArrayList(TIsu)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList stores the size, then each element through TIsu.writeToParcel; a null
            // list is written as a null marker.
            parcel.writeTypedList(tIsu)
        }

        override fun describeContents(): Int {
            // Zero means the parcel holds no file descriptors.
            return 0
        }

        /**
         * Android finds this creator by its CREATOR name when unparcelling a Response.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                // Unfilled slots stay null, matching the nullable element type.
                return arrayOfNulls(size)
            }
        }

        /**
         * Identifiers of one saved issue, returned so the caller can learn the Isu_Id and Isu_No
         * assigned to what it sent.
         */
        data class TIsu(
            @SerializedName("Isu_Id")
            var isuId: Int? = null,
            @SerializedName("Isu_No")
            var isuNo: String? = null
        ) : Parcelable {
            /**
             * Reads in the same order writeToParcel writes; readValue restores a null isuId, and
             * the as? cast yields null for anything that is not an Int.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeValue stores a type tag with the value, so a null Int survives the round
                // trip, unlike writeInt.
                parcel.writeValue(isuId)
                // Must stay after isuId, since the parcel constructor reads the fields in this
                // order.
                parcel.writeString(isuNo)
            }

            override fun describeContents(): Int {
                // Zero means the parcel holds no file descriptors.
                return 0
            }

            /**
             * Used by createTypedArrayList in Response to rebuild each element.
             */
            companion object CREATOR : Parcelable.Creator<TIsu> {
                override fun createFromParcel(parcel: Parcel): TIsu {
                    return TIsu(parcel)
                }

                override fun newArray(size: Int): Array<TIsu?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
