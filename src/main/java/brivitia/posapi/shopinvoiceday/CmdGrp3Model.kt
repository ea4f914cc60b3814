/*
 * Defines Gson-mapped request and response holders, where the response carries five lists of row
 * objects and can be written to and rebuilt from an Android Parcel. Gson maps JSON keys only
 * through the @SerializedName strings, so property names play no part in parsing. Each Parcelable
 * type writes its fields in a fixed order in writeToParcel and reads them back in that same order
 * in its Parcel constructor. Response writes its base state first, then the five lists, and each
 * element goes through its own CREATOR. That order is the only contract between writer and reader,
 * so a field added or moved must change both sides identically.
 */
package brivitia.posapi.shopinvoiceday

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.paging.BasePagingModel

/**
 * Serves only as a namespace for Request and Response; it holds no state and is not itself
 * Parcelable.
 */
class CmdGrp3Model {

    /**
     * Declares nothing beyond BaseCmdGrp3, so its JSON and Parcel form are whatever the base type
     * defines.
     */
    class Request : BaseCmdGrp3()

    /**
     * The no-arg constructor lets Gson build an instance and run the list initializers, while the
     * Parcel constructor is reached through CREATOR; describeContents and writeToParcel override
     * members inherited from BaseCmdGrp3.
     */
    class Response : BaseCmdGrp3 {

        /**
         * Starts as an empty list so a response whose JSON omits the key can be iterated without a
         * null check; an explicit JSON null, or a parcel that carried a null list, still leaves it
         * null, which is why the type stays nullable.
         */
        @SerializedName("TShopInvDay")
        var tShopInvDay: ArrayList<TShopInvDay>? = arrayListOf()

        /**
         * Defaults the same way as tShopInvDay; its elements are parceled through
         * TShopInvDayCC.CREATOR.
         */
        @SerializedName("TShopInvDayCC")
        var tShopInvDayCC: ArrayList<TShopInvDayCC>? = arrayListOf()

        /**
         * Elements extend BasePagingModel, so each one parcels its base state before its own
         * fields.
         */
        @SerializedName("TShopInvDayOthDisc")
        var tShopInvDayOthDisc: ArrayList<TShopInvDayOthDisc>? = arrayListOf()

        /**
         * Follows the same empty-default and nullability rules as the other four lists.
         */
        @SerializedName("TShopInvDayOthPayment")
        var tShopInvDayOthPayment: ArrayList<TShopInvDayOthPayment>? = arrayListOf()

        /**
         * Last list in both the write and read order, so any new list must be appended after it on
         * both sides or the lists before it will be read from the wrong positions.
         */
        @SerializedName("TShopInvDayProd")
        var tShopInvDayProd: ArrayList<TShopInvDayProd>? = arrayListOf()

        /**
         * Calls the base no-arg constructor; the property initializers then give all five lists
         * their empty defaults.
         */
        constructor() : super()

        /**
         * Property initializers run first and set empty lists, but the body overwrites each one
         * with what the parcel holds.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // createTypedArrayList returns null when the writer stored a null list, so after a
            // round trip a list that was null stays null rather than becoming empty.
            tShopInvDay = parcel.createTypedArrayList(TShopInvDay.CREATOR)
            tShopInvDayCC = parcel.createTypedArrayList(TShopInvDayCC.CREATOR)
            tShopInvDayOthDisc = parcel.createTypedArrayList(TShopInvDayOthDisc.CREATOR)
            tShopInvDayOthPayment = parcel.createTypedArrayList(TShopInvDayOthPayment.CREATOR)
            tShopInvDayProd = parcel.createTypedArrayList(TShopInvDayProd.CREATOR)
        }

        /**
         * Returns 0, meaning the written contents carry no special objects such as file
         * descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Base state goes first because Response(parcel) calls super(parcel) before reading
            // any list and expects that state at the start.
            super.writeToParcel(parcel, flags)
            // writeTypedList writes the size, or -1 for a null list, and then each element through
            // its own writeToParcel.
            parcel.writeTypedList(tShopInvDay)
            parcel.writeTypedList(tShopInvDayCC)
            parcel.writeTypedList(tShopInvDayOthDisc)
            parcel.writeTypedList(tShopInvDayOthPayment)
            parcel.writeTypedList(tShopInvDayProd)
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on Response, which
         * is the name the Parcelable framework looks up when rebuilding the object.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            /**
             * Delegates to the Parcel constructor, which expects the base state first and then the
             * five lists.
             */
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * Returns an array of the requested size with every slot null; the caller fills it.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Data class, so equals, hashCode, toString and copy cover all 34 constructor properties.
         * Every parameter has a default, so Kotlin also emits a no-arg constructor. Gson uses it,
         * leaving absent keys at their defaults of null for numbers and an empty string for text,
         * while an explicit JSON null still yields null. The tShopInvDay property is a String
         * mapped from its own key, unrelated to the Response list of the same name.
         */
        data class TShopInvDay(
            @SerializedName("Bank_Amt")
            var bankAmt: Double? = null,
            @SerializedName("CC_Count")
            var cCCount: Int? = null,
            @SerializedName("C_Date")
            var cDate: String? = "",
            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,
            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow: String? = "",
            @SerializedName("C_Usr_Name")
            var cUsrName: String? = "",
            @SerializedName("Cash_Amt")
            var cashAmt: Double? = null,
            @SerializedName("Cash_Basket_Id")
            var cashBasketId: Int? = null,
            @SerializedName("Cash_Basket_Id_XShow")
            var cashBasketIdXShow: String? = "",
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = "",
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("L_Date")
            var lDate: String? = "",
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String? = "",
            @SerializedName("L_Usr_Name")
            var lUsrName: String? = "",
            @SerializedName("Pay_Adjust_Amt")
            var payAdjustAmt: Double? = null,
            @SerializedName("Pos_Shift_Id")
            var posShiftId: Int? = null,
            @SerializedName("Pos_Shift_Id_XShow")
            var posShiftIdXShow: String? = "",
            @SerializedName("Shop_Cn_Count")
            var shopCnCount: Int? = null,
            @SerializedName("Shop_Id")
            var shopId: Int? = null,
            @SerializedName("Shop_Id_XShow")
            var shopIdXShow: String? = "",
            @SerializedName("Shop_Inv_Count")
            var shopInvCount: Int? = null,
            @SerializedName("Shop_Inv_Day_Amt")
            var shopInvDayAmt: Double? = null,
            @SerializedName("Shop_Inv_Day_Date")
            var shopInvDayDate: String? = "",
            @SerializedName("Shop_Inv_Day_Id")
            var shopInvDayId: Int? = null,
            @SerializedName("Shop_Inv_Day_No")
            var shopInvDayNo: String? = "",
            @SerializedName("Shop_Name")
            var shopName: String? = "",
            @SerializedName("Sum_CC_Amt")
            var sumCCAmt: Double? = null,
            @SerializedName("Sum_Disc_Amt")
            var sumDiscAmt: Double? = null,
            @SerializedName("Sum_Pay_Amt")
            var sumPayAmt: Double? = null,
            @SerializedName("TShopInvDay")
            var tShopInvDay: String? = "",
            @SerializedName("Wh_Id")
            var whId: Int? = null,
            @SerializedName("Wh_Id_XShow")
            var whIdXShow: String? = ""
        ) : Parcelable {

            // Passes the reads positionally to the primary constructor, so the 34 reads must match
            // writeToParcel one for one. readValue returns the boxed number or null that
            // writeValue tagged, and as? turns a type mismatch into null instead of throwing. Type
            // checks catch a swapped Int and Double read, but swapping two String reads, such as
            // cUsrIdXShow and cUsrName, would compile and silently exchange their values.
            constructor(parcel: Parcel) : this(
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            )

            // Nullable numbers go through writeValue, which writes a type tag before the value so
            // null stays distinct from zero; writeInt or writeDouble would need a non-null value.
            // writeString keeps null strings as null.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(bankAmt)
                parcel.writeValue(cCCount)
                parcel.writeString(cDate)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrIdXShow)
                parcel.writeString(cUsrName)
                parcel.writeValue(cashAmt)
                parcel.writeValue(cashBasketId)
                parcel.writeString(cashBasketIdXShow)
                parcel.writeString(cfmTyp)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                parcel.writeValue(payAdjustAmt)
                parcel.writeValue(posShiftId)
                parcel.writeString(posShiftIdXShow)
                parcel.writeValue(shopCnCount)
                parcel.writeValue(shopId)
                parcel.writeString(shopIdXShow)
                parcel.writeValue(shopInvCount)
                parcel.writeValue(shopInvDayAmt)
                parcel.writeString(shopInvDayDate)
                parcel.writeValue(shopInvDayId)
                parcel.writeString(shopInvDayNo)
                parcel.writeString(shopName)
                parcel.writeValue(sumCCAmt)
                parcel.writeValue(sumDiscAmt)
                parcel.writeValue(sumPayAmt)
                // Writes this row's own String property, not the Response list that shares its
                // name.
                parcel.writeString(tShopInvDay)
                parcel.writeValue(whId)
                parcel.writeString(whIdXShow)
            }

            // No file descriptors or other special objects are written, so 0.
            override fun describeContents(): Int {
                return 0
            }

            // The static CREATOR field this companion produces is what
            // parcel.createTypedArrayList(TShopInvDay.CREATOR) in Response uses to rebuild each
            // element.
            companion object CREATOR : Parcelable.Creator<TShopInvDay> {
                override fun createFromParcel(parcel: Parcel): TShopInvDay {
                    return TShopInvDay(parcel)
                }

                /**
                 * Slots start null and are filled by the caller.
                 */
                override fun newArray(size: Int): Array<TShopInvDay?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Data class of 12 properties; unlike the three row types below it does not extend
         * BasePagingModel, so its parcel holds only its own fields, starting with cCAmt.
         */
        data class TShopInvDayCC(
            @SerializedName("CC_Amt")
            var cCAmt: Double? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = "",
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Pay_Typ_Idx")
            var payTypIdx: Int? = null,
            @SerializedName("Pay_Typ_Idx_XShow")
            var payTypIdxXShow: String? = "",
            @SerializedName("Qr_Typ_Idx")
            var qrTypIdx: Int? = null,
            @SerializedName("Qr_Typ_Idx_XShow")
            var qrTypIdxXShow: String? = "",
            @SerializedName("Shop_Inv_Day_CC_Item")
            var shopInvDayCCItem: Int? = null,
            @SerializedName("Shop_Inv_Day_Id")
            var shopInvDayId: Int? = null,
            @SerializedName("TShopInvDayCC")
            var tShopInvDayCC: String? = "",
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {

            /**
             * itemNo is declared Double here and in the other row types, so the second read uses
             * the Double class loader and cast even though most reads around it are Int.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            /**
             * Order must stay identical to the constructor above: twelve values and no base state.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(cCAmt)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(payTypIdx)
                parcel.writeString(payTypIdxXShow)
                parcel.writeValue(qrTypIdx)
                parcel.writeString(qrTypIdxXShow)
                parcel.writeValue(shopInvDayCCItem)
                parcel.writeValue(shopInvDayId)
                parcel.writeString(tShopInvDayCC)
                parcel.writeValue(xsysId)
            }

            /**
             * Returns 0; none of the twelve values is a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Used by Response when it reads the tShopInvDayCC list back from a parcel.
             */
            companion object CREATOR : Parcelable.Creator<TShopInvDayCC> {
                override fun createFromParcel(parcel: Parcel): TShopInvDayCC {
                    return TShopInvDayCC(parcel)
                }

                override fun newArray(size: Int): Array<TShopInvDayCC?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * Plain class rather than a data class, so no copy or componentN functions are generated,
         * and equality comes from BasePagingModel or Any. The no-arg constructor lets Gson create
         * it and keep the property defaults for absent keys.
         */
        class TShopInvDayOthDisc : BasePagingModel {

            @SerializedName("Disc_Amt")
            var discAmt: Double? = null

            @SerializedName("Item_No")
            var itemNo: Double? = null

            @SerializedName("L_Date")
            var lDate: String? = ""

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null

            @SerializedName("Oth_Disc_Typ_Id")
            var othDiscTypId: Int? = null

            @SerializedName("Oth_Disc_Typ_Id_XShow")
            var othDiscTypIdXShow: String? = ""

            @SerializedName("Promo_Id")
            var promoId: Int? = null

            /**
             * The JSON key is PromoId_XShow, without the underscore the neighbouring keys use;
             * Gson matches the string exactly, so renaming the property is harmless but editing
             * the key would stop the value from being filled.
             */
            @SerializedName("PromoId_XShow")
            var promoIdXShow: String? = ""

            @SerializedName("Shop_Inv_Day_Id")
            var shopInvDayId: Int? = null

            @SerializedName("Shop_Inv_Day_Oth_Disc_Item")
            var shopInvDayOthDiscItem: Int? = null

            @SerializedName("TShopInvDayOthDisc")
            var tShopInvDayOthDisc: String? = ""

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            /**
             * Delegates to the base no-arg constructor; the property initializers then apply.
             */
            constructor() : super()

            /**
             * super(parcel) consumes the base class's share of the parcel first; the reads that
             * follow must keep writeToParcel's order because a parcel stores no field names.
             */
            constructor(parcel: Parcel) : super(parcel) {
                // discAmt comes first here, before itemNo, unlike the other BasePagingModel rows,
                // which start with itemNo.
                discAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
                lDate = parcel.readString()
                lUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                othDiscTypId = parcel.readValue(Int::class.java.classLoader) as? Int
                othDiscTypIdXShow = parcel.readString()
                promoId = parcel.readValue(Int::class.java.classLoader) as? Int
                promoIdXShow = parcel.readString()
                shopInvDayId = parcel.readValue(Int::class.java.classLoader) as? Int
                shopInvDayOthDiscItem = parcel.readValue(Int::class.java.classLoader) as? Int
                tShopInvDayOthDisc = parcel.readString()
                xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Base state is written before the twelve properties to match super(parcel) in the
                // reading constructor.
                super.writeToParcel(parcel, flags)
                parcel.writeValue(discAmt)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(othDiscTypId)
                parcel.writeString(othDiscTypIdXShow)
                parcel.writeValue(promoId)
                parcel.writeString(promoIdXShow)
                parcel.writeValue(shopInvDayId)
                parcel.writeValue(shopInvDayOthDiscItem)
                parcel.writeString(tShopInvDayOthDisc)
                parcel.writeValue(xsysId)
            }

            /**
             * Returns 0; no file descriptors among the written values.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Response uses this when reading the tShopInvDayOthDisc list back.
             */
            companion object CREATOR : Parcelable.Creator<TShopInvDayOthDisc> {
                override fun createFromParcel(parcel: Parcel): TShopInvDayOthDisc {
                    return TShopInvDayOthDisc(parcel)
                }

                override fun newArray(size: Int): Array<TShopInvDayOthDisc?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Same shape as TShopInvDayOthDisc with nine own properties; payAmt sits sixth in both the
         * read and the write order.
         */
        class TShopInvDayOthPayment : BasePagingModel {

            @SerializedName("Item_No")
            var itemNo: Double? = null

            @SerializedName("L_Date")
            var lDate: String? = ""

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null

            @SerializedName("Oth_Payment_Typ_Id")
            var othPaymentTypId: Int? = null

            @SerializedName("Oth_Payment_Typ_Id_XShow")
            var othPaymentTypIdXShow: String? = ""

            @SerializedName("Pay_Amt")
            var payAmt: Double? = null

            @SerializedName("Shop_Inv_Day_Id")
            var shopInvDayId: Int? = null

            @SerializedName("TShopInvDayOthPayment")
            var tShopInvDayOthPayment: String? = ""

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            constructor() : super()

            /**
             * Reads the nine properties after the base state, in the same order writeToParcel
             * writes them.
             */
            constructor(parcel: Parcel) : super(parcel) {
                itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
                lDate = parcel.readString()
                lUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                othPaymentTypId = parcel.readValue(Int::class.java.classLoader) as? Int
                othPaymentTypIdXShow = parcel.readString()
                payAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                shopInvDayId = parcel.readValue(Int::class.java.classLoader) as? Int
                tShopInvDayOthPayment = parcel.readString()
                xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            /**
             * Writes the base state first, then itemNo through xsysId; a new property must be
             * appended here and in the constructor at the same position.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(othPaymentTypId)
                parcel.writeString(othPaymentTypIdXShow)
                parcel.writeValue(payAmt)
                parcel.writeValue(shopInvDayId)
                parcel.writeString(tShopInvDayOthPayment)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Used when Response rebuilds the tShopInvDayOthPayment list.
             */
            companion object CREATOR : Parcelable.Creator<TShopInvDayOthPayment> {
                override fun createFromParcel(parcel: Parcel): TShopInvDayOthPayment {
                    return TShopInvDayOthPayment(parcel)
                }

                override fun newArray(size: Int): Array<TShopInvDayOthPayment?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Largest of the BasePagingModel rows, with 21 own properties in its parcel after the base
         * state.
         */
        class TShopInvDayProd : BasePagingModel {

            @SerializedName("Item_No")
            var itemNo: Double? = null

            @SerializedName("L_Date")
            var lDate: String? = ""

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null

            @SerializedName("Prod_Grp_Pict")
            var prodGrpPict: Int? = null

            /**
             * Mapped from the key Prod_Grp_Pict_PShow, whose suffix differs from the XShow keys;
             * like every key here, it must match the JSON exactly.
             */
            @SerializedName("Prod_Grp_Pict_PShow")
            var prodGrpPictPShow: String? = ""

            @SerializedName("Prod_Id")
            var prodId: Int? = null

            @SerializedName("Prod_Id_XShow")
            var prodIdXShow: String? = ""

            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null

            @SerializedName("Prod_Lot_Id_XShow")
            var prodLotIdXShow: String? = ""

            @SerializedName("Prod_Name")
            var prodName: String? = ""

            @SerializedName("Shop_Inv_Cn_Typ_Idx")
            var shopInvCnTypIdx: Int? = null

            @SerializedName("Shop_Inv_Cn_Typ_Idx_XShow")
            var shopInvCnTypIdxXShow: String? = ""

            @SerializedName("Shop_Inv_Day_Amt")
            var shopInvDayAmt: Double? = null

            @SerializedName("Shop_Inv_Day_Id")
            var shopInvDayId: Int? = null

            @SerializedName("Shop_Inv_Day_Item")
            var shopInvDayItem: Int? = null

            /**
             * shopInvDayQty is a Double, so fractional values survive both JSON mapping and
             * parceling.
             */
            @SerializedName("Shop_Inv_Day_Qty")
            var shopInvDayQty: Double? = null

            @SerializedName("Shop_Inv_Day_Trans_Amt")
            var shopInvDayTransAmt: Double? = null

            @SerializedName("TShopInvDayProd")
            var tShopInvDayProd: String? = ""

            @SerializedName("Uom_Id")
            var uomId: Int? = null

            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = ""

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            constructor() : super()

            /**
             * The 21 reads follow super(parcel) and must match writeToParcel one for one; swapping
             * two String reads such as prodIdXShow and prodLotIdXShow would compile and silently
             * exchange their values.
             */
            constructor(parcel: Parcel) : super(parcel) {
                itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
                lDate = parcel.readString()
                lUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodGrpPict = parcel.readValue(Int::class.java.classLoader) as? Int
                prodGrpPictPShow = parcel.readString()
                prodId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodIdXShow = parcel.readString()
                prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodLotIdXShow = parcel.readString()
                prodName = parcel.readString()
                shopInvCnTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                shopInvCnTypIdxXShow = parcel.readString()
                shopInvDayAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                shopInvDayId = parcel.readValue(Int::class.java.classLoader) as? Int
                shopInvDayItem = parcel.readValue(Int::class.java.classLoader) as? Int
                shopInvDayQty = parcel.readValue(Double::class.java.classLoader) as? Double
                shopInvDayTransAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                tShopInvDayProd = parcel.readString()
                uomId = parcel.readValue(Int::class.java.classLoader) as? Int
                uomIdXShow = parcel.readString()
                xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            /**
             * Base state first, then the 21 properties in declaration order.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(prodGrpPict)
                parcel.writeString(prodGrpPictPShow)
                parcel.writeValue(prodId)
                parcel.writeString(prodIdXShow)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotIdXShow)
                parcel.writeString(prodName)
                parcel.writeValue(shopInvCnTypIdx)
                parcel.writeString(shopInvCnTypIdxXShow)
                parcel.writeValue(shopInvDayAmt)
                parcel.writeValue(shopInvDayId)
                parcel.writeValue(shopInvDayItem)
                parcel.writeValue(shopInvDayQty)
                parcel.writeValue(shopInvDayTransAmt)
                parcel.writeString(tShopInvDayProd)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
                parcel.writeValue(xsysId)
            }

            /**
             * Returns 0 as the other types do; nothing written is a file descriptor.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Response passes this to createTypedArrayList for the tShopInvDayProd list, and
             * newArray below gives a null-filled array.
             */
            companion object CREATOR : Parcelable.Creator<TShopInvDayProd> {
                override fun createFromParcel(parcel: Parcel): TShopInvDayProd {
                    return TShopInvDayProd(parcel)
                }

                override fun newArray(size: Int): Array<TShopInvDayProd?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
