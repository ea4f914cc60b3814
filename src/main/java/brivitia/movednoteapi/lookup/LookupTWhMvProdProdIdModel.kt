/*
 * Holds the data models for a product lookup on a warehouse move, passed between Android
 * components as Parcelables. Request adds no fields of its own and leaves all reading and writing
 * to LookupTWhMvRequest. Response is a Gson-mapped data class whose nullable fields start as null
 * and are filled from JSON keys or from a Parcel. Its Parcel constructor and writeToParcel must
 * list the fields in the same order, because a Parcel holds values by position and not by name.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

/**
 * app内部使用的实体类
 * */
class LookupTWhMvProdProdIdModel {

    /*请求类*/
    class Request : LookupTWhMvRequest {

        /**
         * No-argument constructor for building a request in code before it is sent or parcelled.
         */
        constructor() : super()

        /**
         * All reading is done by the parent, so this stays in step with the parent's writeToParcel
         * as long as Request declares no fields.
         */
        constructor(parcel: Parcel) : super(parcel)

        /**
         * Writes only the parent's data. A field added to Request would need writing here and
         * reading in the Parcel constructor, in the same position in both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        /**
         * Zero means the parcelled data contains no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so Android's Parcelable lookup finds it when rebuilding a
         * Request from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            /**
             * Returns an array of the given size with every slot null. It is filled later by the
             * caller.
             */
            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }

    }

    /*
    * 移仓单明细表
    *
    * HeadRemark——表头备注*/
    data class Response(
        @SerializedName("Assort_Id")
        var assortId: Int? = null,//搭配组ID

        @SerializedName("Assort_Name_CN")
        var assortNameCN: String? = null,//中文搭配组名

        @SerializedName("Bal_Assort_Qty")
        var balAssortQty: String? = null,//比例参数

        @SerializedName("Bal_Qty")
        var balQty: Double? = null,//可用数量

        @SerializedName("Barcode_Ratio")
        var barcodeRatio: Double? = null,//条码比例

        @SerializedName("Def_Barcode_Qty")
        var defBarcodeQty: Double? = null,//条码数量

        @SerializedName("Frm_Stk_Qty")
        var frmStkQty: Double? = null,//来源仓库存数量

        @SerializedName("Grid_Remark")
        var gridRemark: String? = null,//表身备注

        @SerializedName("Head_Remark")
        var headRemark: String? = null,//表头备注

        @SerializedName("Item_No")
        var itemNo: Double? = null,//表身序号

        @SerializedName("Lot_Typ_Idx")
        var lotTypIdx: Int? = null,//批号索引

        @SerializedName("Lot_Typ_Idx_Name")
        var lotTypIdxName: String? = null,//批号索引名

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null,//条码

        @SerializedName("Prod_Code")
        var prodCode: String? = null,//商品编号

        @SerializedName("Prod_Id")
        var prodId: Int? = null,//商品ID

        @SerializedName("Prod_Lot_Code")
        var prodLotCode: String? = null,//商品批号

        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null,//商品批号ID

        @SerializedName("Prod_Lot_Ord_Flag")
        var prodLotOrdFlag: String? = null,//商品批号序时标识

        @SerializedName("Prod_Name")
        var prodName: String? = null,//商品名称

        @SerializedName("Prod_Ref_Code")
        var prodRefCode: String? = null,//商品参考编号

        @SerializedName("To_Stk_Qty")
        var toStkQty: Double? = null,//目的仓现有库存

        @SerializedName("Track_Ref_Item")
        var trackRefItem: Int? = null,//跟踪项

        @SerializedName("Uom_Code")
        var uomCode: String? = null,//单位编号

        @SerializedName("Uom_Id")
        var uomId: Int? = null,//单位ID

        @SerializedName("Uom_Ratio")
        var uomRatio: Double? = null,//单位比例

        @SerializedName("Wh_Mv_Qty")
        var whMvQty: Double? = null//移仓数量

    ) : BasePagingModel() {

        // Starts from this(), so every field is null, then overwrites each field from the Parcel.
        // Numbers go through readValue, which stores a type tag so a written null comes back as
        // null. The as? cast gives null rather than throwing if the value has another type.
        // Strings use readString, which also keeps null. Because several neighbours share a type,
        // a misordered pair would not fail. For example, swapping balQty and barcodeRatio would
        // quietly exchange their values.
        constructor(parcel: Parcel) : this() {
            assortId = parcel.readValue(Int::class.java.classLoader) as? Int
            assortNameCN = parcel.readString()
            balAssortQty = parcel.readString()
            balQty = parcel.readValue(Double::class.java.classLoader) as? Double
            barcodeRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            defBarcodeQty = parcel.readValue(Double::class.java.classLoader) as? Double
            frmStkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            gridRemark = parcel.readString()
            headRemark = parcel.readString()
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            lotTypIdxName = parcel.readString()
            prodBarcode = parcel.readString()
            prodCode = parcel.readString()
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCode = parcel.readString()
            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotOrdFlag = parcel.readString()
            prodName = parcel.readString()
            prodRefCode = parcel.readString()
            toStkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            trackRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            whMvQty = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        // Writes the parent's data first, then all 26 fields in the order the Parcel constructor
        // reads them. writeValue is used for the nullable Int and Double fields so a null survives
        // the round trip.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(assortId)
            parcel.writeString(assortNameCN)
            parcel.writeString(balAssortQty)
            parcel.writeValue(balQty)
            parcel.writeValue(barcodeRatio)
            parcel.writeValue(defBarcodeQty)
            parcel.writeValue(frmStkQty)
            parcel.writeString(gridRemark)
            parcel.writeString(headRemark)
            parcel.writeValue(itemNo)
            parcel.writeValue(lotTypIdx)
            parcel.writeString(lotTypIdxName)
            parcel.writeString(prodBarcode)
            parcel.writeString(prodCode)
            parcel.writeValue(prodId)
            parcel.writeString(prodLotCode)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotOrdFlag)
            parcel.writeString(prodName)
            parcel.writeString(prodRefCode)
            parcel.writeValue(toStkQty)
            parcel.writeValue(trackRefItem)
            parcel.writeString(uomCode)
            parcel.writeValue(uomId)
            parcel.writeValue(uomRatio)
            parcel.writeValue(whMvQty)
        }

        // Zero means no file descriptors are written into the Parcel.
        override fun describeContents(): Int {
            return 0
        }

        // The Parcelable machinery finds this creator by the name CREATOR and calls it to rebuild
        // Response objects, including those inside parcelled lists.
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * Returns an array of the given size with every slot null. It is filled later by the
             * caller.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

    }

}
