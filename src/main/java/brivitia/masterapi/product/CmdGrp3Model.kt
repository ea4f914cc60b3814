/*
 * Defines the request and response shapes for one product master-data call; the response carries
 * four lists of row records, for lots, barcodes, pack units and products, each mapped from JSON
 * keys by Gson through @SerializedName. Every record, and Response itself, implements Android
 * Parcelable so a decoded response can be passed between components. Each record writes its fields
 * to a Parcel in one fixed order, and its Parcel constructor reads them back by position in that
 * same order. The primary constructor, the reads and writeToParcel must therefore stay aligned.
 * Response writes its base-class state first, then the four lists, and reads them back in that
 * same sequence.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3

/**
 * Holds no state of its own; it only groups Request and Response under one name.
 */
class CmdGrp3Model {
    /**
     * Adds nothing to BaseCmdGrp3, so a request carries only whatever fields the base class
     * defines.
     */
    class Request: BaseCmdGrp3() {

    }
    /**
     * Has no primary constructor, so each secondary constructor delegates to its own base
     * constructor: the no-argument one for JSON decoding and the Parcel one for unparceling.
     */
    class Response : BaseCmdGrp3, Parcelable {
        /**
         * One lot row with fourteen properties. Every parameter is nullable and defaults to null,
         * so Kotlin also emits a no-argument constructor, and a key absent from the JSON leaves
         * its property null. As a data class, its equals, hashCode and copy cover all fourteen
         * properties.
         */
        data class MProdLot(
            @SerializedName("Active_Typ") var activeTyp: String? = null,
            @SerializedName("Active_Typ_XShow") var activeTypXShow: String? = null,
            @SerializedName("Apv_Flag") var apvFlag: String? = null,
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("MProdLot") var mProdLot: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Lot_Code") var prodLotCode: String? = null,
            @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
            @SerializedName("Xchng_Prod_Lot_Ref_Code") var xchngProdLotRefCode: String? = null,
        ): Parcelable {
            /**
             * Rebuilds a lot by passing values to the primary constructor by position, so the read
             * sequence must match both the parameter order and writeToParcel. Strings use
             * readString; each Int uses readValue followed by as? Int, so a null written by
             * writeValue comes back as null instead of being unboxed, and a value of another type
             * becomes null instead of throwing at the cast. For example, comId = 7 is written as a
             * boxed Integer and read back as 7, while comId = null round-trips as null.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            ) {
            }

            /**
             * Writes the same fourteen properties in the order the Parcel constructor reads them.
             * Strings go through writeString, and Ints go through writeValue, which records a type
             * tag so null is kept. Swapping one call kind for the other at any slot would throw
             * the reader out of step with the stream for every property after it.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeString(apvFlag)
                parcel.writeString(cDate)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(mProdLot)
                parcel.writeValue(prodId)
                parcel.writeString(prodLotCode)
                parcel.writeValue(prodLotId)
                parcel.writeString(xchngProdLotRefCode)
            }

            /**
             * Returns 0 because no property holds a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR, so the companion becomes the static CREATOR field that Android looks
             * up when unparceling this type, including from createTypedArrayList in Response.
             */
            companion object CREATOR : Parcelable.Creator<MProdLot> {
                override fun createFromParcel(parcel: Parcel): MProdLot {
                    return MProdLot(parcel)
                }

                /**
                 * Only allocates an array of the requested size filled with null; the caller fills
                 * the slots.
                 */
                override fun newArray(size: Int): Array<MProdLot?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * One barcode row with twenty-two nullable properties that default to null. Besides Int
         * and String properties, it holds four Doubles: bfQty, itemNo, salePrice and unitCost.
         * Like the Ints, these go through writeValue and readValue, so null survives a Parcel
         * round trip.
         */
        data class MProdBarcode(
            @SerializedName("Active_Typ") var activeTyp: String? = null,
            @SerializedName("Active_Typ_XShow") var activeTypXShow: String? = null,
            @SerializedName("Bf_Qty") var bfQty: Double? = null,
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("MProdBarcode") var mProdBarcode: String? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Barcode_Id") var prodBarcodeId: Int? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Lot_Id") var prodLotId: Int? = null,
            @SerializedName("Prod_Lot_Id_XShow") var prodLotIdXShow: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Sale_Price") var salePrice: Double? = null,
            @SerializedName("Unit_Cost") var unitCost: Double? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
        ): Parcelable {
            // Reads the twenty-two values in constructor order. The Double slots are cast with as?
            // Double, so a salePrice of 12.5 comes back as 12.5 and a null one as null. A property
            // added to the middle of the parameter list needs its read at the matching position
            // here, not at the end, because the arguments bind by position.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            ) {
            }

            // Mirrors the Parcel constructor slot for slot, with writeString for the String
            // properties and writeValue for each Int and Double.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeValue(bfQty)
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(mProdBarcode)
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodBarcodeId)
                parcel.writeValue(prodId)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotIdXShow)
                parcel.writeString(remark)
                parcel.writeValue(salePrice)
                parcel.writeValue(unitCost)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
            }

            // Returns 0 because no property holds a file descriptor.
            override fun describeContents(): Int {
                return 0
            }

            // Supplies the static CREATOR that rebuilds barcode rows, one call per element, when
            // Response reads its mProdBarcode list.
            companion object CREATOR : Parcelable.Creator<MProdBarcode> {
                override fun createFromParcel(parcel: Parcel): MProdBarcode {
                    return MProdBarcode(parcel)
                }

                override fun newArray(size: Int): Array<MProdBarcode?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * One pack-unit row with nineteen nullable properties, ending with the Double uomRatio and
         * the Int xsysId. The blank lines before the closing parenthesis add no parameters.
         */
        data class MProdPack(
            @SerializedName("Active_Typ") var activeTyp: String? = null,
            @SerializedName("Active_Typ_XShow") var activeTypXShow: String? = null,
            @SerializedName("Bf_Qty") var bfQty: Double? = null,
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("MProdPack") var mProdPack: String? = null,
            @SerializedName("Main_Flag") var mainFlag: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Sale_Price") var salePrice: Double? = null,
            @SerializedName("Unit_Cost") var unitCost: Double? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
            @SerializedName("Uom_Ratio") var uomRatio: Double? = null,
            @SerializedName("Xsys_Id") var xsysId: Int?= null,


        ): Parcelable {
            /**
             * Reads nineteen values in parameter order. The last two are the final Double and Int
             * in the stream, which bind to uomRatio and xsysId and match the tail of
             * writeToParcel.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int
            ) {
            }

            /**
             * Writes the pack fields in the exact order the constructor above consumes them,
             * ending with uomRatio and then xsysId.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeValue(bfQty)
                parcel.writeString(cDate)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(mProdPack)
                parcel.writeString(mainFlag)
                parcel.writeValue(prodId)
                parcel.writeValue(salePrice)
                parcel.writeValue(unitCost)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
                parcel.writeValue(uomRatio)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Static creator for pack rows, used by Response when it reads mProdPack.
             */
            companion object CREATOR : Parcelable.Creator<MProdPack> {
                override fun createFromParcel(parcel: Parcel): MProdPack {
                    return MProdPack(parcel)
                }

                override fun newArray(size: Int): Array<MProdPack?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * The main product row, with forty-two nullable properties that mix Strings, Ints and a
         * single Double, prodChkStkTypSeqNo. Many Int properties sit next to a String of the same
         * stem ending in XShow. Each of these is a separate JSON key and a separate Parcel slot.
         */
        data class MProduct(
            @SerializedName("Active_Typ") var activeTyp: String? = null,
            @SerializedName("Active_Typ_XShow") var activeTypXShow: String? = null,
            @SerializedName("Brand_Id") var brandId: Int? = null,
            @SerializedName("Brand_Id_XShow") var brandIdXShow: String? = null,
            @SerializedName("C_Date") var cDate: String? = null,
            @SerializedName("C_Obj_Id") var cObjId: Int? = null,
            @SerializedName("C_Usr_Id") var cUsrId: Int? = null,
            @SerializedName("Com_Id") var comId: Int? = null,
            @SerializedName("Dep_Id") var depId: Int? = null,
            @SerializedName("L_Date") var lDate: String? = null,
            @SerializedName("L_Usr_Id") var lUsrId: Int? = null,
            @SerializedName("Lot_Typ_Idx") var lotTypIdx: Int? = null,
            @SerializedName("Lot_Typ_Idx_XShow") var lotTypIdxXShow: String? = null,
            @SerializedName("MProdClassUom_Id") var mProdClassUomId: Int? = null,
            @SerializedName("Prod_Central_Flag") var prodCentralFlag: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Id") var prodChkStkTypId: Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Name_CN") var prodChkStkTypNameCN: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Seq_No") var prodChkStkTypSeqNo: Double? = null,
            @SerializedName("Prod_Class_Id") var prodClassId: Int? = null,
            @SerializedName("Prod_Class_Id_XShow") var prodClassIdXShow: String? = null,
            @SerializedName("Prod_Code") var prodCode: String? = null,
            @SerializedName("Prod_Grp_Id") var prodGrpId: Int? = null,
            @SerializedName("Prod_Grp_Id_XShow") var prodGrpIdXShow: String? = null,
            @SerializedName("Prod_Grp_Pict") var prodGrpPict: Int? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Idx") var prodIdx: Int? = null,
            @SerializedName("Prod_Idx_XShow") var prodIdxXShow: String? = null,
            @SerializedName("Prod_Name") var prodName: String? = null,
            @SerializedName("Prod_Name_En") var prodNameEn: String? = null,
            @SerializedName("Prod_Sgrp_Id") var prodSgrpId: Int? = null,
            @SerializedName("Prod_Sgrp_Id_XShow") var prodSgrpIdXShow: String? = null,
            @SerializedName("Prod_Styp_Id") var prodStypId: Int? = null,
            @SerializedName("Prod_Styp_Id_XShow") var prodStypIdXShow: String? = null,
            @SerializedName("Prod_Typ_Def_Flag") var prodTypDefFlag: String? = null,
            @SerializedName("Prod_Typ_Id") var prodTypId: Int? = null,
            @SerializedName("Prod_Typ_Id_XShow") var prodTypIdXShow: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Shop_Sales_Button_Flag") var shopSalesButtonFlag: String? = null,
            @SerializedName("Vat_Typ_Idx") var vatTypIdx: Int? = null,
            @SerializedName("Vat_Typ_Idx_XShow") var vatTypIdxXShow: String? = null,
            @SerializedName("Use_Sale_Flag") var useSaleFlag: String?=null,
            @SerializedName("Use_Shop_Flag") var useShopFlag: String?=null,
        ): Parcelable {
            // Consumes forty-two values by position, and each read's method must match the type of
            // the parameter at that position. For example, brandId is an Int read with readValue,
            // while brandIdXShow and cDate are Strings read with readString. The single Double
            // read lands on prodChkStkTypSeqNo, the eighteenth parameter. useSaleFlag and
            // useShopFlag close the parameter list, the reads and the writes alike, and appending
            // a property at the end of all three keeps every earlier position unchanged.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            // Writes forty-two slots in constructor order, with useSaleFlag and useShopFlag
            // closing the sequence just as they close the reads.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypXShow)
                parcel.writeValue(brandId)
                parcel.writeString(brandIdXShow)
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(lotTypIdx)
                parcel.writeString(lotTypIdxXShow)
                parcel.writeValue(mProdClassUomId)
                parcel.writeString(prodCentralFlag)
                parcel.writeValue(prodChkStkTypId)
                parcel.writeString(prodChkStkTypNameCN)
                parcel.writeValue(prodChkStkTypSeqNo)
                parcel.writeValue(prodClassId)
                parcel.writeString(prodClassIdXShow)
                parcel.writeString(prodCode)
                parcel.writeValue(prodGrpId)
                parcel.writeString(prodGrpIdXShow)
                parcel.writeValue(prodGrpPict)
                parcel.writeValue(prodId)
                parcel.writeValue(prodIdx)
                parcel.writeString(prodIdxXShow)
                parcel.writeString(prodName)
                parcel.writeString(prodNameEn)
                parcel.writeValue(prodSgrpId)
                parcel.writeString(prodSgrpIdXShow)
                parcel.writeValue(prodStypId)
                parcel.writeString(prodStypIdXShow)
                parcel.writeString(prodTypDefFlag)
                parcel.writeValue(prodTypId)
                parcel.writeString(prodTypIdXShow)
                parcel.writeString(remark)
                parcel.writeString(shopSalesButtonFlag)
                parcel.writeValue(vatTypIdx)
                parcel.writeString(vatTypIdxXShow)
                parcel.writeString(useSaleFlag)
                parcel.writeString(useShopFlag)
            }

            override fun describeContents(): Int {
                return 0
            }

            // Static creator that Response uses to rebuild each product row in mProduct.
            companion object CREATOR : Parcelable.Creator<MProduct> {
                override fun createFromParcel(parcel: Parcel): MProduct {
                    return MProduct(parcel)
                }

                override fun newArray(size: Int): Array<MProduct?> {
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * Barcode rows from the MProdBarcode key. Both the list and each element may be null. The
         * initial empty list stays in place when the object is built with the no-argument
         * constructor and nothing assigns the property afterwards.
         */
        @SerializedName("MProdBarcode") var mProdBarcode: ArrayList<MProdBarcode?>?  = ArrayList()
        @SerializedName("MProdLot") var mProdLot: ArrayList<MProdLot?>? = ArrayList()
        @SerializedName("MProdPack") var mProdPack: ArrayList<MProdPack?>? = ArrayList()
        /**
         * Product rows from the MProduct key; like the other three lists, it is written to the
         * Parcel after the base-class state.
         */
        @SerializedName("MProduct") var mProduct: ArrayList<MProduct?>? = ArrayList()

        /**
         * Used when a response is created without a Parcel, for example by Gson, which calls a
         * no-argument constructor when one exists. The four lists start as empty.
         */
        constructor() : super()

        /**
         * Lets BaseCmdGrp3 read its own fields first, then reads the four lists in the same
         * barcode, lot, pack, product order that writeToParcel uses. createTypedArrayList returns
         * null when a null list was written. Otherwise it rebuilds each element through that row's
         * CREATOR and gives null for an element written as null.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mProdBarcode = parcel.createTypedArrayList(MProdBarcode)
            mProdLot = parcel.createTypedArrayList(MProdLot)
            mProdPack = parcel.createTypedArrayList(MProdPack)
            mProduct = parcel.createTypedArrayList(MProduct)
        }

        /**
         * Writes the base state before the lists, because the Parcel constructor calls
         * super(parcel) first and expects the bytes in that order. writeTypedList writes a length
         * and then each element, or a marker for a null list. An empty list therefore comes back
         * empty, and a null list comes back null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeTypedList(mProdBarcode)
            dest.writeTypedList(mProdLot)
            dest.writeTypedList(mProdPack)
            dest.writeTypedList(mProduct)
        }

        /**
         * Returns 0, since the four row types hold no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named companion that acts as the static CREATOR for whole responses; createFromParcel
         * goes through the Parcel constructor above.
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
