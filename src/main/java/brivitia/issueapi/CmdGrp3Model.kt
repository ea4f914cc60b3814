/*
 * Defines the request and response shapes for one command group of the issueapi package. Gson
 * fills them from JSON through the @SerializedName keys, and Android components pass them to each
 * other as Parcelables. Request adds nothing to BaseCmdGrp3. Response appends four nullable lists
 * of TIsu, TIsuPallet, TIsuProd and TIsuProdLot rows. Every type flattens itself in writeToParcel
 * and rebuilds itself in a Parcel constructor that reads the same fields in the same order.
 * TIsuProd and TIsuProdLot inherit two Double? columns from AddOnColumnTIsu, and those two values
 * are always parcelled before the subclass's own fields.
 */
package brivitia.issueapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3

/**
 * CmdGrp3Model has no fields or methods of its own and only groups the nested classes. Because
 * they are nested rather than inner, calling CmdGrp3Model.Response() needs no CmdGrp3Model
 * instance.
 */
class CmdGrp3Model {
    /**
     * Request declares no fields, so its JSON and any other serialized form consist only of what
     * BaseCmdGrp3 declares.
     */
    class Request : BaseCmdGrp3() {
    }

    /**
     * Response keeps BaseCmdGrp3's data and appends the four row lists. In the parcel form the
     * base portion comes first, followed by the lists in the fixed order TIsu, TIsuPallet,
     * TIsuProd, TIsuProdLot.
     */
    class Response : BaseCmdGrp3, Parcelable {
        /**
         * A list stays null when its JSON key is absent or null, and that null survives
         * parcelling. writeTypedList records a null list with a marker, and createTypedArrayList
         * returns null for that marker, so readers must tell a null list from an empty one.
         */
        @SerializedName("TIsu")
        var tIsu: ArrayList<TIsu>? = null
        @SerializedName("TIsuPallet")
        var tIsuPallet: ArrayList<TIsuPallet>? = null
        @SerializedName("TIsuProd")
        var tIsuProd: ArrayList<TIsuProd>? = null
        @SerializedName("TIsuProdLot")
        var tIsuProdLot: ArrayList<TIsuProdLot>? = null

        /**
         * Gson and callers use this no-arg constructor. Gson then assigns only the keys present in
         * the JSON and leaves the other lists at their null initialisers.
         */
        constructor() : super()

        /**
         * A Parcel carries no field names, so this constructor reads purely by position, mirroring
         * writeToParcel. super(parcel) consumes the base portion first, then the four lists are
         * read. Adding, removing or reordering a line here without the same change in
         * writeToParcel shifts every later read onto the wrong bytes.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // Each read passes the CREATOR of the matching row type, so elements are rebuilt as
            // that type. Passing TIsuProd.CREATOR in the tIsuPallet slot, for example, would
            // decode pallet bytes as product rows.
            tIsu = parcel.createTypedArrayList(TIsu.CREATOR)
            tIsuPallet = parcel.createTypedArrayList(TIsuPallet.CREATOR)
            tIsuProd = parcel.createTypedArrayList(TIsuProd.CREATOR)
            tIsuProdLot = parcel.createTypedArrayList(TIsuProdLot.CREATOR)
        }

        /**
         * The base class writes first, matching super(parcel) in the constructor. flags reaches
         * only the base class, because the single-argument writeTypedList writes elements with
         * flags 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            // Each list is written as a count and then each element through that row type's own
            // writeToParcel, or as a null marker when the list is null.
            parcel.writeTypedList(tIsu)
            parcel.writeTypedList(tIsuPallet)
            parcel.writeTypedList(tIsuProd)
            parcel.writeTypedList(tIsuProdLot)
        }

        /**
         * Returning 0 means the flattened form holds no file descriptors. Every describeContents
         * in this file returns 0.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * A companion object named CREATOR compiles to a static CREATOR field on Response. That is
         * the field the Android framework looks up when it unparcels a Response by class.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            /**
             * Delegates to the Parcel constructor, which reads the base fields and then the four
             * lists.
             */
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * The array starts filled with nulls; when Parcelable arrays are read, each slot is
             * filled by createFromParcel.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }


        /**
         * TIsu is one row of the TIsu list. Every property is a nullable var defaulting to null,
         * so Kotlin also emits a no-arg constructor that Gson uses, and any key missing from the
         * JSON stays null. As a data class, equals, hashCode, toString and copy cover every
         * constructor property. Since the properties are vars, changing one on an instance already
         * stored in a HashSet, or used as a HashMap key, changes its hash and lookups can miss it.
         * Fields named ...Date are String?, so no date parsing happens here, and many Int? ids
         * have a paired _XShow String? beside them.
         */
        data class TIsu(

                @SerializedName("Alloc_Dep_Id")
                var allocDepId: Int? = null,

                @SerializedName("Alloc_Dep_Id_XShow")
                var allocDepIdXShow: String? = null,

                @SerializedName("Alloc_Dep_Name")
                var allocDepName: String? = null,

                @SerializedName("C_Date")
                var cDate: String? = null,

                @SerializedName("C_Obj_Id")
                var cObjId: Int? = null,

                @SerializedName("C_Usr_Id")
                var cUsrId: Int? = null,

                @SerializedName("C_Usr_Id_XShow")
                var cUsrIdXShow: String? = null,

                @SerializedName("C_Usr_Name")
                var cUsrName: String? = null,

                @SerializedName("Cfm_Date")
                var cfmDate: String? = null,

                @SerializedName("Cfm_Typ")
                var cfmTyp: String? = null,

                @SerializedName("Cfm_Usr_Id")
                var cfmUsrId: Int? = null,

                @SerializedName("Cfm_Usr_Id_XShow")
                var cfmUsrIdXShow: String? = null,

                @SerializedName("Cfm_Usr_Name")
                var cfmUsrName: String? = null,

                @SerializedName("Com_Id")
                var comId: Int? = null,

                @SerializedName("Dep_Id")
                var depId: Int? = null,

                @SerializedName("Doc_Prefix_Run_Id")
                var docPrefixRunId: Int? = null,

                @SerializedName("Doc_Prefix_Run_Id_XShow")
                var docPrefixRunIdXShow: String? = null,

                @SerializedName("Fin_Upd_Stk_Typ_Id")
                var finUpdStkTypId: Int? = null,

                @SerializedName("Fin_Upd_Stk_Typ_Id_XShow")
                var finUpdStkTypIdXShow: String? = null,

                @SerializedName("First_Cfm_Date")
                var firstCfmDate: String? = null,

                @SerializedName("Isu_Contact_Id")
                var isuContactId: Int? = null,

                @SerializedName("Isu_Contact_Id_XShow")
                var isuContactIdXShow: String? = null,

                @SerializedName("Isu_Contact_Name")
                var isuContactName: String? = null,

                @SerializedName("Isu_Date")
                var isuDate: String? = null,

                @SerializedName("Isu_Id")
                var isuId: Int? = null,

                @SerializedName("Isu_No")
                var isuNo: String? = null,

                @SerializedName("Isu_Ord_Ref_Id")
                var isuOrdRefId: Int? = null,

                @SerializedName("Isu_Ord_Ref_Id_XShow")
                var isuOrdRefIdXShow: String? = null,

                @SerializedName("Isu_Ord_Ref_Typ_Idx")
                var isuOrdRefTypIdx: Int? = null,

                @SerializedName("Isu_Ord_Ref_Typ_Idx_XShow")
                var isuOrdRefTypIdxXShow: String? = null,

                @SerializedName("L_Date")
                var lDate: String? = null,

                @SerializedName("L_Usr_Id")
                var lUsrId: Int? = null,

                @SerializedName("L_Usr_Id_XShow")
                var lUsrIdXShow: String? = null,

                @SerializedName("L_Usr_Name")
                var lUsrName: String? = null,

                @SerializedName("Lab_Pass_Typ_Idx")
                var labPassTypIdx: Int? = null,

                @SerializedName("Lab_Pass_Typ_Idx_XShow")
                var labPassTypIdxXShow: String? = null,

                @SerializedName("Location_Id")
                var locationId: Int? = null,

                @SerializedName("Location_Id_XShow")
                var locationIdXShow: String? = null,

                @SerializedName("Oth_Ref_No")
                var othRefNo: String? = null,

                @SerializedName("Pallet_Typ_Idx")
                var palletTypIdx: Int? = null,

                @SerializedName("Pallet_Typ_Idx_XShow")
                var palletTypIdxXShow: String? = null,

                @SerializedName("Prod_Class_Prod_Typ")
                var prodClassProdTyp: String? = null,

                @SerializedName("Qc_Pass_Typ_Idx")
                var qcPassTypIdx: Int? = null,

                @SerializedName("Qc_Pass_Typ_Idx_XShow")
                var qcPassTypIdxXShow: String? = null,

                @SerializedName("Remark")
                var remark: String? = null,

                @SerializedName("Sale_Job_Desc")
                var saleJobDesc: String? = null,

                @SerializedName("Sale_Job_Id")
                var saleJobId: Int? = null,

                @SerializedName("Sale_Job_Id_XShow")
                var saleJobIdXShow: String? = null,

                @SerializedName("Stk_Filter_Flag")
                var stkFilterFlag: String? = null,

                @SerializedName("Stk_Filter_Flag_XShow")
                var stkFilterFlagXShow: String? = null,

                @SerializedName("TIsu")
                var tIsu: String? = null,

                @SerializedName("Wh_Id")
                var whId: Int? = null,

                @SerializedName("Wh_Id_XShow")
                var whIdXShow: String? = null,

                @SerializedName("Xchng_Flag")
                var xchngFlag: String? = null

        ) : Parcelable {
            // Decoding is positional: the n-th read fills the n-th constructor property and must
            // match the n-th write in writeToParcel. The first three reads, for example, fill
            // allocDepId, allocDepIdXShow and allocDepName, just as the first three writes emit
            // them. Int? values use readValue because writeValue stores a type tag that can mark
            // null, and as? Int turns that null into null instead of throwing. Int::class.java is
            // the primitive int class, whose class loader is null; an Integer written by
            // writeValue decodes without a loader, so this does no harm.
            constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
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
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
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
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString()) {
            }

            // Every property is written in declaration order, the order the Parcel constructor
            // reads. Int? goes through writeValue because a plain writeInt cannot record null.
            // Strings go through writeString, which records null as well. A new property needs a
            // write here and a read at the same position in the Parcel constructor.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(allocDepId)
                parcel.writeString(allocDepIdXShow)
                parcel.writeString(allocDepName)
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrIdXShow)
                parcel.writeString(cUsrName)
                parcel.writeString(cfmDate)
                parcel.writeString(cfmTyp)
                parcel.writeValue(cfmUsrId)
                parcel.writeString(cfmUsrIdXShow)
                parcel.writeString(cfmUsrName)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeValue(docPrefixRunId)
                parcel.writeString(docPrefixRunIdXShow)
                parcel.writeValue(finUpdStkTypId)
                parcel.writeString(finUpdStkTypIdXShow)
                parcel.writeString(firstCfmDate)
                parcel.writeValue(isuContactId)
                parcel.writeString(isuContactIdXShow)
                parcel.writeString(isuContactName)
                parcel.writeString(isuDate)
                // TIsuPallet, TIsuProd and TIsuProdLot rows each carry an Isu_Id too. Nothing in
                // this file joins them to a TIsu row; that matching is left to the code that uses
                // these lists.
                parcel.writeValue(isuId)
                parcel.writeString(isuNo)
                parcel.writeValue(isuOrdRefId)
                parcel.writeString(isuOrdRefIdXShow)
                parcel.writeValue(isuOrdRefTypIdx)
                parcel.writeString(isuOrdRefTypIdxXShow)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                parcel.writeValue(labPassTypIdx)
                parcel.writeString(labPassTypIdxXShow)
                parcel.writeValue(locationId)
                parcel.writeString(locationIdXShow)
                parcel.writeString(othRefNo)
                parcel.writeValue(palletTypIdx)
                parcel.writeString(palletTypIdxXShow)
                parcel.writeString(prodClassProdTyp)
                parcel.writeValue(qcPassTypIdx)
                parcel.writeString(qcPassTypIdxXShow)
                parcel.writeString(remark)
                parcel.writeString(saleJobDesc)
                parcel.writeValue(saleJobId)
                parcel.writeString(saleJobIdXShow)
                parcel.writeString(stkFilterFlag)
                parcel.writeString(stkFilterFlagXShow)
                // This field uses the same JSON key as Response's tIsu list, but it sits on the
                // row object, so Gson sees no conflict. It is a plain String? parcelled like the
                // other strings.
                parcel.writeString(tIsu)
                parcel.writeValue(whId)
                parcel.writeString(whIdXShow)
                parcel.writeString(xchngFlag)
            }

            override fun describeContents(): Int {
                return 0
            }

            // Response passes this CREATOR to createTypedArrayList to rebuild its tIsu list.
            companion object CREATOR : Parcelable.Creator<TIsu> {
                override fun createFromParcel(parcel: Parcel): TIsu {
                    return TIsu(parcel)
                }

                override fun newArray(size: Int): Array<TIsu?> {
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * TIsuPallet follows the same pattern as TIsu: a data class whose properties are nullable
         * with null defaults, so Gson gets a no-arg constructor and value-based equality applies.
         * itemNo is Double? rather than Int?, so a JSON number with a fraction keeps it, and it is
         * parcelled through writeValue/readValue like the ints.
         */
        data class TIsuPallet(

                @SerializedName("Isu_Id")
                var isuId: Int? = null,

                @SerializedName("Isu_Pallet_Item")
                var isuPalletItem: Int? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("L_Date")
                var lDate: String? = null,

                @SerializedName("L_Usr_Id")
                var lUsrId: Int? = null,

                @SerializedName("Location_Id")
                var locationId: Int? = null,

                @SerializedName("Location_Id_XShow")
                var locationIdXShow: String? = null,

                @SerializedName("Pallet_Id")
                var palletId: Int? = null,

                @SerializedName("Pallet_Id_XShow")
                var palletIdXShow: String? = null,

                @SerializedName("Remark")
                var remark: String? = null,

                @SerializedName("TIsuPallet")
                var tIsuPallet: String? = null,

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null

        ) : Parcelable {
            /**
             * The reads follow writeToParcel's order, and the third uses a Double cast to match
             * itemNo. An as? cast never throws: a value of the wrong type becomes null. A mismatch
             * between the Int and Double slots therefore shows up as silently missing data, not a
             * crash.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int) {
            }

            /**
             * The order must stay identical to the Parcel constructor's reads; remark, tIsuPallet
             * and xsysId come last.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(isuId)
                parcel.writeValue(isuPalletItem)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(locationId)
                parcel.writeString(locationIdXShow)
                parcel.writeValue(palletId)
                parcel.writeString(palletIdXShow)
                parcel.writeString(remark)
                parcel.writeString(tIsuPallet)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Response passes this CREATOR to createTypedArrayList to rebuild its tIsuPallet list.
             */
            companion object CREATOR : Parcelable.Creator<TIsuPallet> {
                override fun createFromParcel(parcel: Parcel): TIsuPallet {
                    return TIsuPallet(parcel)
                }

                override fun newArray(size: Int): Array<TIsuPallet?> {
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * TIsuProdLot is a regular class, not a data class, so equality is by identity and it has
         * no copy(). Gson also reads inherited fields, so its JSON includes IsuQtyBase and
         * UomRatio from AddOnColumnTIsu, and its parcel form begins with those two values.
         */
        class TIsuProdLot : AddOnColumnTIsu {

            /**
             * balOnhandQty and balStkQty are String?, while onhandQty and stkQty are Double?. Each
             * is parcelled with the call that fits its declared type, so changing a type means
             * changing its writeString/readString or writeValue/readValue pair as well.
             */
            @SerializedName("Bal_Onhand_Qty")
            var balOnhandQty: String? = null

            @SerializedName("Bal_Stk_Qty")
            var balStkQty: String? = null

            @SerializedName("Isu_Id")
            var isuId: Int? = null

            @SerializedName("Isu_Item")
            var isuItem: Int? = null

            @SerializedName("Isu_Qty")
            var isuQty: Double? = null

            @SerializedName("Item_No")
            var itemNo: Double? = null

            @SerializedName("L_Date")
            var lDate: String? = null

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null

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

            @SerializedName("Remark")
            var remark: String? = null

            @SerializedName("Stk_Qty")
            var stkQty: Double? = null

            @SerializedName("TIsuProdLot")
            var tIsuProdLot: String? = null

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            /**
             * Gson and callers use this constructor; it runs AddOnColumnTIsu's no-arg primary
             * constructor, leaving both inherited values null.
             */
            constructor() : super()

            /**
             * super(parcel) must run first because writeToParcel writes the inherited isuQtyBase
             * and uomRatio before this class's fields. After that, each read matches this class's
             * writes one for one.
             */
            constructor(parcel: Parcel) : super(parcel) {
                balOnhandQty = parcel.readString()
                balStkQty = parcel.readString()
                isuId = parcel.readValue(Int::class.java.classLoader) as? Int
                isuItem = parcel.readValue(Int::class.java.classLoader) as? Int
                isuQty = parcel.readValue(Double::class.java.classLoader) as? Double
                itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
                lDate = parcel.readString()
                lUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                onhandQty = parcel.readValue(Double::class.java.classLoader) as? Double
                prodBarcode = parcel.readString()
                prodGrossWgt = parcel.readValue(Double::class.java.classLoader) as? Double
                prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodLotIdXShow = parcel.readString()
                remark = parcel.readString()
                stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
                tIsuProdLot = parcel.readString()
                xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            /**
             * The base class writes first, mirroring the constructor. For example, a lot with
             * isuQtyBase=12.0, uomRatio=6.0 and isuQty=2.0 is written as 12.0, 6.0, then
             * balOnhandQty, balStkQty, isuId, isuItem, 2.0 and the rest. It is read back in that
             * same sequence.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeString(balOnhandQty)
                parcel.writeString(balStkQty)
                parcel.writeValue(isuId)
                parcel.writeValue(isuItem)
                parcel.writeValue(isuQty)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(onhandQty)
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodGrossWgt)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotIdXShow)
                parcel.writeString(remark)
                parcel.writeValue(stkQty)
                parcel.writeString(tIsuProdLot)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * This is a separate CREATOR from AddOnColumnTIsu.CREATOR, so Response's list is
             * rebuilt with full TIsuProdLot objects. The base CREATOR would read only the first
             * two values and build a plain AddOnColumnTIsu.
             */
            companion object CREATOR : Parcelable.Creator<TIsuProdLot> {
                override fun createFromParcel(parcel: Parcel): TIsuProdLot {
                    return TIsuProdLot(parcel)
                }

                override fun newArray(size: Int): Array<TIsuProdLot?> {
                    return arrayOfNulls(size)
                }
            }
        }


        /**
         * TIsuProd follows the same layout rules as TIsuProdLot: inherited IsuQtyBase and UomRatio
         * come first, then its own product, unit, cost and weight columns. Quantities and amounts
         * such as assortQty, costAmt, unitCost and prodGrossWgt are Double?, and no arithmetic
         * between them happens in this class.
         */
        class TIsuProd : AddOnColumnTIsu {

            @SerializedName("Assort_Id")
            var assortId: Int? = null

            @SerializedName("Assort_Id_XShow")
            var assortIdXShow: String? = null

            @SerializedName("Assort_Qty")
            var assortQty: Double? = null

            /**
             * As in TIsuProdLot, the two Bal_ quantities are text, while onhandQty and stkQty are
             * Double?.
             */
            @SerializedName("Bal_Onhand_Qty")
            var balOnhandQty: String? = null

            @SerializedName("Bal_Stk_Qty")
            var balStkQty: String? = null

            @SerializedName("Cost_Amt")
            var costAmt: Double? = null

            @SerializedName("Isu_Id")
            var isuId: Int? = null

            @SerializedName("Isu_Item")
            var isuItem: Int? = null

            @SerializedName("Isu_Ord_Ref_Item")
            var isuOrdRefItem: Int? = null

            @SerializedName("Isu_Qty")
            var isuQty: Double? = null

            @SerializedName("Item_No")
            var itemNo: Double? = null

            @SerializedName("L_Date")
            var lDate: String? = null

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null

            @SerializedName("Location_Id")
            var locationId: Int? = null

            @SerializedName("Location_Id_XShow")
            var locationIdXShow: String? = null

            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null

            @SerializedName("Lot_Typ_Idx_XShow")
            var lotTypIdxXShow: String? = null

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

            @SerializedName("Prod_Vlm")
            var prodVlm: Double? = null

            @SerializedName("Remark")
            var remark: String? = null

            @SerializedName("Stk_Qty")
            var stkQty: Double? = null

            @SerializedName("TIsuProd")
            var tIsuProd: String? = null

            @SerializedName("Unit_Cost")
            var unitCost: Double? = null

            @SerializedName("Uom_Id")
            var uomId: Int? = null

            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null

            @SerializedName("Wgt_Base_Flag")
            var wgtBaseFlag: String? = null

            @SerializedName("Wgt_Uom_Idx")
            var wgtUomIdx: Int? = null

            @SerializedName("Wgt_Uom_Idx_XShow")
            var wgtUomIdxXShow: String? = null

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            /**
             * Gson and callers use this constructor; both inherited values start null.
             */
            constructor() : super()

            /**
             * super(parcel) consumes isuQtyBase and uomRatio; every read after it must keep the
             * exact order of the writes below. The fifth own read, for example, is balStkQty as a
             * String. Inserting a field before it without the matching write would move every
             * later read into the wrong slot.
             */
            constructor(parcel: Parcel) : super(parcel) {
                assortId = parcel.readValue(Int::class.java.classLoader) as? Int
                assortIdXShow = parcel.readString()
                assortQty = parcel.readValue(Double::class.java.classLoader) as? Double
                balOnhandQty = parcel.readString()
                balStkQty = parcel.readString()
                costAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                isuId = parcel.readValue(Int::class.java.classLoader) as? Int
                isuItem = parcel.readValue(Int::class.java.classLoader) as? Int
                isuOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
                isuQty = parcel.readValue(Double::class.java.classLoader) as? Double
                itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
                lDate = parcel.readString()
                lUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                locationId = parcel.readValue(Int::class.java.classLoader) as? Int
                locationIdXShow = parcel.readString()
                lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                lotTypIdxXShow = parcel.readString()
                onhandQty = parcel.readValue(Double::class.java.classLoader) as? Double
                palletId = parcel.readValue(Int::class.java.classLoader) as? Int
                palletIdXShow = parcel.readString()
                prodBarcode = parcel.readString()
                prodGrossWgt = parcel.readValue(Double::class.java.classLoader) as? Double
                prodId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodIdXShow = parcel.readString()
                prodLotOrdFlag = parcel.readString()
                prodName = parcel.readString()
                prodVlm = parcel.readValue(Double::class.java.classLoader) as? Double
                remark = parcel.readString()
                stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
                tIsuProd = parcel.readString()
                unitCost = parcel.readValue(Double::class.java.classLoader) as? Double
                uomId = parcel.readValue(Int::class.java.classLoader) as? Int
                uomIdXShow = parcel.readString()
                wgtBaseFlag = parcel.readString()
                wgtUomIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                wgtUomIdxXShow = parcel.readString()
                xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            /**
             * The inherited values are written first, then the own fields in the same order the
             * constructor reads them, ending with xsysId.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(assortId)
                parcel.writeString(assortIdXShow)
                parcel.writeValue(assortQty)
                parcel.writeString(balOnhandQty)
                parcel.writeString(balStkQty)
                parcel.writeValue(costAmt)
                parcel.writeValue(isuId)
                parcel.writeValue(isuItem)
                parcel.writeValue(isuOrdRefItem)
                parcel.writeValue(isuQty)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(locationId)
                parcel.writeString(locationIdXShow)
                parcel.writeValue(lotTypIdx)
                parcel.writeString(lotTypIdxXShow)
                parcel.writeValue(onhandQty)
                parcel.writeValue(palletId)
                parcel.writeString(palletIdXShow)
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodGrossWgt)
                parcel.writeValue(prodId)
                parcel.writeString(prodIdXShow)
                parcel.writeString(prodLotOrdFlag)
                parcel.writeString(prodName)
                parcel.writeValue(prodVlm)
                parcel.writeString(remark)
                parcel.writeValue(stkQty)
                parcel.writeString(tIsuProd)
                parcel.writeValue(unitCost)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
                parcel.writeString(wgtBaseFlag)
                parcel.writeValue(wgtUomIdx)
                parcel.writeString(wgtUomIdxXShow)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Response passes this CREATOR to createTypedArrayList, so its list holds TIsuProd
             * objects with all subclass fields, not plain AddOnColumnTIsu objects.
             */
            companion object CREATOR : Parcelable.Creator<TIsuProd> {
                override fun createFromParcel(parcel: Parcel): TIsuProd {
                    return TIsuProd(parcel)
                }

                override fun newArray(size: Int): Array<TIsuProd?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }
    /**
     * An open base that holds two Double? columns shared by TIsuProd and TIsuProdLot. It can be
     * parcelled on its own through its own CREATOR, or act as a prefix, because subclasses call
     * super(parcel) and super.writeToParcel before touching their own fields. Nothing here derives
     * one value from the other; both are whatever the JSON or the parcel supplies. Its empty
     * primary constructor gives Gson a no-arg constructor and is what the subclasses'
     * constructor() calls reach.
     */
    open class AddOnColumnTIsu(): Parcelable   {

        @SerializedName("IsuQtyBase")
        var isuQtyBase: Double? = null

        @SerializedName("UomRatio")
        var uomRatio: Double? = null

        /**
         * The secondary constructor delegates to the primary one, then reads the two values in the
         * order writeToParcel writes them. Subclasses reach it through super(parcel).
         */
        constructor(parcel: Parcel) : this() {
            isuQtyBase = parcel.readValue(Double::class.java.classLoader) as? Double
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        /**
         * Subclasses call this before writing their own fields, so a field added here shifts every
         * subclass's layout. Reads and writes stay aligned as long as this method and the Parcel
         * constructor change together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(isuQtyBase)
            parcel.writeValue(uomRatio)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * This CREATOR builds only plain AddOnColumnTIsu objects. Given a parcel written by
         * TIsuProd or TIsuProdLot, it would read the two base values and stop, so the subclasses'
         * own CREATORs are the ones passed to Response's list reads.
         */
        companion object CREATOR : Parcelable.Creator<AddOnColumnTIsu> {
            override fun createFromParcel(parcel: Parcel): AddOnColumnTIsu {
                return AddOnColumnTIsu(parcel)
            }

            override fun newArray(size: Int): Array<AddOnColumnTIsu?> {
                return arrayOfNulls(size)
            }
        }
    }

}
