/*
 * Defines the request and response models for one command group. Gson fills a Response from JSON
 * by the @SerializedName keys, and Parcelable lets the result pass between Android components. A
 * Response holds one TCount header, whose own TCountDet key is a list of detail rows nested in
 * TCount, plus a separate single Response-level TCountDet. The two detail classes share field
 * names but are distinct types with different parcel layouts. Each Parcelable writes its fields in
 * a fixed sequence in writeToParcel, and its Parcel constructor must read them back in that same
 * sequence; CREATOR links the two for the platform.
 */
package brivitia.countcompareapi.dao

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

@Keep
class CmdGrp3Dao {
    /**
     * Request declares nothing of its own, so whatever it carries comes from BaseCmdGrp3.
     */
    @Keep
    class Request : BaseCmdGrp3()

    /**
     * Every property defaults to null, so Kotlin also emits a no-argument constructor. Gson can
     * use it, and a key absent from the JSON leaves its property null rather than failing.
     */
    @Keep
    data class Response(
        @SerializedName("TCount") var tCount: TCount? = null,
        @SerializedName("TCountDet") var tCountDet: TCountDet? = null
    ) : BaseCmdGrp(), Parcelable {

        /**
         * Reads the two children in the order writeToParcel wrote them. Each class loader lets the
         * parcel resolve the class name stored with the child and find its CREATOR. Here TCountDet
         * resolves to Response.TCountDet, not to the list element type inside TCount.
         */
        constructor(source: Parcel) : this(
            source.readParcelable<TCount>(TCount::class.java.classLoader),
            source.readParcelable<TCountDet>(TCountDet::class.java.classLoader)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // A null tCount is written as a null marker, and readParcelable then returns null, so
            // an empty response survives the round trip.
            dest.writeParcelable(this.tCount, 0)
            // Swapping these two writes without swapping the reads would put a TCountDet where the
            // constructor expects a TCount.
            dest.writeParcelable(this.tCountDet, 0)
        }

        /**
         * Zero declares that no file descriptors are among the parcelled contents.
         */
        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response = Response(source)
                // Only allocates the array: for example, size 3 gives three null slots.
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }

        /**
         * Header record. Its tCountDet list resolves to the TCountDet class nested inside TCount,
         * which is the one that offers toKeyLotProduct.
         */
        @Keep
        data class TCount(
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
            @SerializedName("C_Usr_Id_XShow") var cUsrIdXShow: String? = null,
            @SerializedName("C_Usr_Name") var cUsrName: String? = null,
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,// 确认状态
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,// 审核用户
            @SerializedName("Cfm_Usr_Id_XShow") var cfmUsrIdXShow: String? = null,// 审核用户
            @SerializedName("Cfm_Usr_Name") var cfmUsrName: String? = null,// 审核用户
            @SerializedName("Com_Id") var comId: Int? = null,// 公司
            @SerializedName("Count_Date") var countDate: String? = null,// 盘点日期
            @SerializedName("Count_Id") var countId: Int? = null, //盘点主键
            @SerializedName("Count_No") var countNo: String? = null,// 盘点单号
            @SerializedName("Count_Ref_Id") var countRefId: Int? = null,// 参考单号
            @SerializedName("Count_Ref_Id_XShow") var countRefIdXShow: String? = null,// 参考单号
            @SerializedName("Count_Ref_Typ_Idx") var countRefTypIdx: Int? = null,// 参考单号类型
            @SerializedName("Count_Ref_Typ_Idx_XShow") var countRefTypIdxXShow: String? = null,//参考单号类型
            @SerializedName("Create_Typ") var createTyp: String? = null,//创建类型
            @SerializedName("Dep_Id") var depId: Int? = null,// 部门
            @SerializedName("First_Cfm_Date")
            var firstCfmDate: String? = null,
            @SerializedName("From_Wh_Barcode") var fromWhBarcode: String? = null,// 来源条形码
            @SerializedName("Handheld_Name") var handheldName: String? = null,// 盘点手持 手持名称
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,// 最新用户
            @SerializedName("L_Usr_Id_XShow") var lUsrIdXShow: String? = null,// 最新用户
            @SerializedName("L_Usr_Name") var lUsrName: String? = null,
            @SerializedName("TCountDet") var tCountDet: ArrayList<TCountDet>? = null,
            @SerializedName("Wh_Id") var whId: Int? = null,// 仓库
            @SerializedName("Wh_Name_CN") var whNameCN: String? = null
        ) : Parcelable {

            // Reads 29 values in the same positions and with the same kind as writeToParcel:
            // readString for String fields, readValue cast to Int? for Int fields, and
            // createTypedArrayList for the detail list. readValue returns null where a null was
            // written. If one slot's kind or position differs from the write side, every later
            // field is read from the wrong bytes.
            constructor(source: Parcel) : this(
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.createTypedArrayList(TCountDet.CREATOR),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString()
            )

            // Any field added to TCount must be written here and read in the Parcel constructor at
            // the same position. Both sequences follow the primary constructor's parameter order.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(this.cDate)
                // Nullable Ints go through writeValue, which tags the value's type or writes a
                // null marker, rather than writeInt, which takes a non-null Int.
                dest.writeValue(this.cObjId)
                dest.writeValue(this.cUsrId)
                dest.writeString(this.cUsrIdXShow)
                dest.writeString(this.cUsrName)
                dest.writeString(this.cfmTyp)
                dest.writeValue(this.cfmUsrId)
                dest.writeString(this.cfmUsrIdXShow)
                dest.writeString(this.cfmUsrName)
                dest.writeValue(this.comId)
                dest.writeString(this.countDate)
                dest.writeValue(this.countId)
                dest.writeString(this.countNo)
                dest.writeValue(this.countRefId)
                dest.writeString(this.countRefIdXShow)
                dest.writeValue(this.countRefTypIdx)
                dest.writeString(this.countRefTypIdxXShow)
                dest.writeString(this.createTyp)
                dest.writeValue(this.depId)
                dest.writeString(this.firstCfmDate)
                dest.writeString(this.fromWhBarcode)
                dest.writeString(this.handheldName)
                dest.writeString(this.lDate)
                dest.writeValue(this.lUsrId)
                dest.writeString(this.lUsrIdXShow)
                dest.writeString(this.lUsrName)
                // writeTypedList writes the element count and then each element through its own
                // writeToParcel. A null list is written as a marker that createTypedArrayList
                // turns back into null, and an empty list comes back empty.
                dest.writeTypedList(this.tCountDet)
                dest.writeValue(this.whId)
                dest.writeString(this.whNameCN)
            }

            override fun describeContents() = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<TCount> = object : Parcelable.Creator<TCount> {
                    // Delegates to the Parcel constructor, so the read order is defined in one
                    // place.
                    override fun createFromParcel(source: Parcel): TCount = TCount(source)
                    override fun newArray(size: Int): Array<TCount?> = arrayOfNulls(size)
                }
            }

            // Detail row nested in TCount. Its Int and Double fields are all nullable and
            // parcelled with writeValue, so a missing quantity stays null rather than turning into
            // 0.
            @Keep
            data class TCountDet(
                @SerializedName("Barcode_Typ_Idx") var barcodeTypIdx: Int? = null,// 条形码类型
                @SerializedName("Barcode_Typ_Idx_XShow")
                var barcodeTypIdxXShow: String? = null,// 条形码类型
                @SerializedName("Count_Id") var countId: Int? = null,//盘点主键Id
                @SerializedName("Count_Item") var countItem: Int? = null,//盘点 项次
                @SerializedName("Count_Qty") var countQty: Double? = null,//盘点 数量
                @SerializedName("From_Location_Barcode") var fromLocationBarcode: String? = null,// 来源条形码
                @SerializedName("From_Location_Id") var fromLocationId: Int? = null,// 来源储位Id
                @SerializedName("From_Location_Name_CN") var fromLocationNameCN: String? = null, // 来源
                @SerializedName("Item_Barcode") var itemBarcode: String? = null,// 商品条形码
                @SerializedName("Item_No") var itemNo: Double? = null,// 序号
                @SerializedName("Item_Qty") var itemQty: Double? = null,// 数量
                @SerializedName("L_Date") var lDate: String? = null,
                @SerializedName("L_Usr_Id") var lUsrId: Int? = null,// 最新用户
                @SerializedName("Pallet_Barcode") var palletBarcode: String? = null,//托条形码
                @SerializedName("Pallet_Code") var palletCode: String? = null,
                @SerializedName("Pallet_Id") var palletId: Int? = null,
                @SerializedName("Prod_Id") var prodId: Int? = null,//商品Id
                @SerializedName("Prod_Code") var prodCode: String? = null,//商品 编号
                @SerializedName("Prod_Lot_Code") var prodLotCode: String? = null,
                @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
                @SerializedName("Prod_Name") var prodName: String? = null,//商品 名称_CN
                @SerializedName("Uom_Code") var uomCode: String? = null,//单位 编号
                @SerializedName("Uom_Id") var uomId: Int? = null,
                @SerializedName("Uom_Name") var uomName: String? = null,// 单位 名称_CN
                @SerializedName("Xsys_Id") var xsysId: Int? = null

            ) : Parcelable {
                // Reads 25 values. Here prodId (Int) comes before prodCode (String), matching this
                // class's writeToParcel but the reverse of Response.TCountDet, so a parcel written
                // by one class can't be read by the other.
                constructor(source: Parcel) : this(
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Double::class.java.classLoader) as Double?,
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readValue(Double::class.java.classLoader) as Double?,
                    source.readValue(Double::class.java.classLoader) as Double?,
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?,
                    source.readString(),
                    source.readValue(Int::class.java.classLoader) as Int?
                )

                // Doubles go through writeValue like the Ints. A countQty of 12.5 and a null
                // itemNo therefore each come back with the same value and nullness.
                override fun writeToParcel(dest: Parcel, flags: Int) {
                    dest.writeValue(this.barcodeTypIdx)
                    dest.writeString(this.barcodeTypIdxXShow)
                    dest.writeValue(this.countId)
                    dest.writeValue(this.countItem)
                    dest.writeValue(this.countQty)
                    dest.writeString(this.fromLocationBarcode)
                    dest.writeValue(this.fromLocationId)
                    dest.writeString(this.fromLocationNameCN)
                    dest.writeString(this.itemBarcode)
                    dest.writeValue(this.itemNo)
                    dest.writeValue(this.itemQty)
                    dest.writeString(this.lDate)
                    dest.writeValue(this.lUsrId)
                    dest.writeString(this.palletBarcode)
                    dest.writeString(this.palletCode)
                    dest.writeValue(this.palletId)
                    // prodId is written before prodCode here, and the constructor above follows
                    // this order.
                    dest.writeValue(this.prodId)
                    dest.writeString(this.prodCode)
                    dest.writeString(this.prodLotCode)
                    dest.writeValue(this.prodLotId)
                    dest.writeString(this.prodName)
                    dest.writeString(this.uomCode)
                    dest.writeValue(this.uomId)
                    dest.writeString(this.uomName)
                    dest.writeValue(this.xsysId)
                }

                override fun describeContents() = 0

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<TCountDet> =
                        object : Parcelable.Creator<TCountDet> {
                            // TCount's Parcel constructor calls this through createTypedArrayList
                            // to rebuild each list element.
                            override fun createFromParcel(source: Parcel): TCountDet =
                                TCountDet(source)

                            override fun newArray(size: Int): Array<TCountDet?> = arrayOfNulls(size)
                        }
                }

                // As a data class with vals, its equals and hashCode compare all three ids, nulls
                // included, and stay fixed once built, so it can serve as a map or set key. For
                // example, rows with location 5, pallet null and lot 9 give equal keys even if
                // their prodId or uomId differ, because neither is part of the key.
                data class KeyUomProduct(
                    val locationId: Int?,
                    val palletId: Int?,
                    val prodLotId: Int?
                )

                // Copies the row's current ids. A later change to this row's var fields doesn't
                // alter a key already built.
                fun toKeyLotProduct(): KeyUomProduct {
                    return KeyUomProduct(this.fromLocationId, this.palletId, this.prodLotId)
                }
            }
        }

        /**
         * Response-level detail row. It has the same JSON keys as TCount.TCountDet but is a
         * separate type without a key method, so values must be copied field by field to move
         * between the two.
         */
        @Keep
        data class TCountDet(
            @SerializedName("Barcode_Typ_Idx") var barcodeTypIdx: Int? = null,
            @SerializedName("Barcode_Typ_Idx_XShow") var barcodeTypIdxXShow: String? = null,
            @SerializedName("Count_Id") var countId: Int? = null,
            @SerializedName("Count_Item") var countItem: Int? = null,
            @SerializedName("Count_Qty") var countQty: Double? = null,
            @SerializedName("From_Location_Barcode") var fromLocationBarcode: String? = null,
            @SerializedName("From_Location_Id") var fromLocationId: Int? = null,
            @SerializedName("From_Location_Name_CN") var fromLocationNameCN: String? = null,
            @SerializedName("Item_Barcode") var itemBarcode: String? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("Item_Qty") var itemQty: Double? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("Pallet_Barcode") var palletBarcode: String? = null,
            @SerializedName("Pallet_Code") var palletCode: String? = null,
            @SerializedName("Pallet_Id") var palletId: Int? = null,
            @SerializedName("Prod_Code") var prodCode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Lot_Code") var prodLotCode: String? = null,
            @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
            @SerializedName("Prod_Name") var prodName: String? = null,
            @SerializedName("Uom_Code") var uomCode: String? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Uom_Name") var uomName: String? = null,
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable {
            // Reads prodCode (String) before prodId (Int), matching this class's writeToParcel.
            // Keep both sides in step if either is reordered.
            constructor(source: Parcel) : this(
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?
            )

            override fun describeContents() = 0

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeValue(barcodeTypIdx)
                dest.writeString(barcodeTypIdxXShow)
                dest.writeValue(countId)
                dest.writeValue(countItem)
                dest.writeValue(countQty)
                dest.writeString(fromLocationBarcode)
                dest.writeValue(fromLocationId)
                dest.writeString(fromLocationNameCN)
                dest.writeString(itemBarcode)
                dest.writeValue(itemNo)
                dest.writeValue(itemQty)
                dest.writeString(lDate)
                dest.writeValue(lUsrId)
                dest.writeString(palletBarcode)
                dest.writeString(palletCode)
                dest.writeValue(palletId)
                // Written before prodId to match this class's constructor. This is the only
                // position where the wire order differs from TCount.TCountDet.
                dest.writeString(prodCode)
                dest.writeValue(prodId)
                dest.writeString(prodLotCode)
                dest.writeValue(prodLotId)
                dest.writeString(prodName)
                dest.writeString(uomCode)
                dest.writeValue(uomId)
                dest.writeString(uomName)
                dest.writeValue(xsysId)
            }

            companion object {
                /**
                 * With no declared type, the public property takes the anonymous object's
                 * supertype Parcelable.Creator<TCountDet>. It therefore has the same type as the
                 * explicitly typed CREATOR fields above.
                 */
                @JvmField
                val CREATOR = object : Parcelable.Creator<TCountDet> {
                    // Builds the row through the Parcel constructor, which uses this class's own
                    // order with prodCode before prodId.
                    override fun createFromParcel(parcel: Parcel): TCountDet {
                        return TCountDet(parcel)
                    }

                    override fun newArray(size: Int): Array<TCountDet?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

    }
}
