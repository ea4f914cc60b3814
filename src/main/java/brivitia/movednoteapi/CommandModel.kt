/*
 * Defines the JSON and Parcel shapes for one command: a Request whose TWhMv rows nest TWhMvProd
 * lines, each nesting TWhMvProdLot lines, beside TWhMvPallet lines and three delete lists that
 * hold only Xsys_Id, and a Response that returns Wh_Mv_Id and Wh_Mv_No pairs. Gson maps each
 * property to the key in its @SerializedName, so renaming a Kotlin property leaves the wire format
 * alone but editing a key string changes it. Every nested type is Parcelable by hand. Its
 * secondary constructor reads fields in exactly the order writeToParcel writes them, and child
 * lists are rebuilt through the child's CREATOR, so each level depends on the level below.
 */
package brivitia.movednoteapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand
/**
 * Holds no state or members of its own and only groups Request and Response. CommandCoreListener
 * hands CommandModel.Response::class.java straight to Gson with the Data object, so the nested
 * class, not this outer one, is what gets parsed.
 */
class CommandModel {
    /**
     * The save request: the XM* settings from CmdGrp1, ControlSession, one header row with its
     * product lines (lots nested) and pallet lines, and the Xsys_Id lists of removed lines.
     */
    class Request : BaseCommand() {
        /**
         * Top-level rows under the key TWhMv. Each row carries its own TWhMvProd and TWhMvPallet
         * lists, so the whole tree is serialized as one nested JSON array. It stays null until a
         * caller assigns a list.
         */
        @SerializedName("TWhMv")
        var tWhMv: ArrayList<TWhMv>? = null

        /**
         * Pallet-line removals, each a TWhMvPalletDelete holding only Xsys_Id. The list sits at
         * the request's top level under TWhMvPallet_Delete, not inside any TWhMv row.
         */
        @SerializedName("TWhMvPallet_Delete")
        var tWhMvPalletDelete: ArrayList<TWhMvPalletDelete>? = null

        /**
         * Product-line removals under TWhMvProd_Delete. Each entry uses the same Xsys_Id key that
         * a TWhMvProd line carries, and the value is the only link between the two.
         */
        @SerializedName("TWhMvProd_Delete")
        var tWhMvProdDelete: ArrayList<TWhMvProdDelete>? = null

        /**
         * Lot removals under TWhMvProdLot_Delete. Lots nest two levels down inside TWhMvProd, but
         * their removals sit flat at the top level, so only the Xsys_Id value ties an entry to a
         * lot.
         */
        @SerializedName("TWhMvProdLot_Delete")
        var tWhMvProdLotDelete: ArrayList<TWhMvProdLotDelete>? = null

        /**
         * Scalar fields come first and the two child lists come last. Every parameter defaults to
         * null, so Kotlin also emits a no-argument constructor that Gson can use, and any key
         * missing from the JSON leaves its field null. Because this is a data class, equals and
         * hashCode include the child lists, so two rows compare equal only when their whole
         * subtrees are equal.
         */
        data class TWhMv(
            @SerializedName("Wh_Mv_Id")
            var whMvId: Int? = null,

            @SerializedName("Wh_Mv_No")
            var whMvNo: String? = null,

            @SerializedName("Wh_Mv_Date")
            var whMvDate: String? = null,

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,

            @SerializedName("Cfm_Typ_Name")
            var cfmTypName: String? = null,

            @SerializedName("Com_Id")
            var comId: Int? = null,

            @SerializedName("Dep_Id")
            var depId: Int? = null,

            @SerializedName("Doc_Prefix_Run_Id")
            var docPrefixRunId: Int? = null,

            @SerializedName("From_Wh_Id")
            var fromWhId: Int? = null,

            @SerializedName("From_Wh_Id_XShow")
            var fromWhIdXShow: String? = null,

            @SerializedName("To_Wh_Id")
            var toWhId: Int? = null,

            @SerializedName("To_Wh_Id_XShow")
            var toWhIdXShow: String? = null,

            @SerializedName("From_Location_Id")
            var fromLocationId: Int? = null,

            @SerializedName("From_Location_Id_XShow")
            var fromLocationIdXShow: String? = null,

            @SerializedName("To_Location_Id")
            var toLocationId: Int? = null,

            @SerializedName("To_Location_Id_XShow")
            var toLocationIdXShow: String? = null,

            @SerializedName("Pallet_Id")
            var palletId: Int? = null,

            @SerializedName("Pallet_Id_XShow")
            var palletIdXShow: String? = null,

            @SerializedName("Pallet_Typ_Idx")
            var palletTypIdx: Int? = null,

            @SerializedName("Pallet_Typ_Idx_XShow")
            var palletTypIdxXShow: String? = null,

            @SerializedName("Multi_From_Location_Flag")
            var multiFromLocationFlag: String? = null,

            @SerializedName("Multi_To_Location_Flag")
            var multiToLocationFlag: String? = null,

            @SerializedName("Multi_Pallet_Flag")
            var multiPalletFlag: String? = null,

            @SerializedName("Multi_Uom_Flag")
            var multiUomFlag: String? = null,

            @SerializedName("Wh_Mv_Ord_Ref_Id")
            var whMvOrdRefId: Int? = null,

            @SerializedName("Wh_Mv_Ord_Ref_Id_XShow")
            var whMvOrdRefIdXShow: String? = null,

            @SerializedName("Wh_Mv_Ord_Ref_Typ_Idx")
            var whMvOrdRefTypIdx: Int? = null,

            @SerializedName("Wh_Mv_Ord_Ref_Typ_Idx_XShow")
            var whMvOrdRefTypIdxXShow: String? = null,

            @SerializedName("Remark")
            var remark: String? = null,

            @SerializedName("C_Date")
            var cDate: String? = null,

            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,

            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow: String? = null,

            @SerializedName("C_Usr_Name")
            var cUsrName: String? = null,

            @SerializedName("L_Date")
            var lDate: String? = null,

            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,

            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String? = null,

            @SerializedName("L_Usr_Name")
            var lUsrName: String? = null,

            @SerializedName("Cfm_Date")
            var cfmDate: String? = null,

            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null,

            @SerializedName("Cfm_Usr_Id_XShow")
            var cfmUsrIdXShow: String? = null,

            @SerializedName("Cfm_Usr_Name")
            var cfmUsrName: String? = null,

            @SerializedName("TWhMvProd")
            var tWhMvProd: ArrayList<TWhMvProd>? = null,

            @SerializedName("TWhMvPallet")
            var tWhMvPallet: ArrayList<TWhMvPallet>? = null
        ) : Parcelable {
            // Rebuilds a row by passing 43 positional arguments to the primary constructor, so the
            // read order must match both the parameter order and the write order in writeToParcel.
            // Int fields use readValue with as? Int, which yields null when writeValue stored
            // null. Strings use readString, which returns null for a null write. If a write is
            // added without a matching read, every later read shifts. For example, remark would
            // receive cDate's string and cDate would receive cUsrId's tagged value.
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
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
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(TWhMvProd.CREATOR),
                parcel.createTypedArrayList(TWhMvPallet.CREATOR)
            )

            // Writes in the sequence the Parcel constructor reads. writeValue is used for Ints so
            // that null survives as a tagged null, writeString for Strings, and writeTypedList for
            // the two child lists, each element going through its own writeToParcel. The flags
            // argument is not used here.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(whMvId)
                parcel.writeString(whMvNo)
                parcel.writeString(whMvDate)
                parcel.writeString(cfmTyp)
                parcel.writeString(cfmTypName)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeValue(docPrefixRunId)
                parcel.writeValue(fromWhId)
                parcel.writeString(fromWhIdXShow)
                parcel.writeValue(toWhId)
                parcel.writeString(toWhIdXShow)
                parcel.writeValue(fromLocationId)
                parcel.writeString(fromLocationIdXShow)
                parcel.writeValue(toLocationId)
                parcel.writeString(toLocationIdXShow)
                parcel.writeValue(palletId)
                parcel.writeString(palletIdXShow)
                parcel.writeValue(palletTypIdx)
                parcel.writeString(palletTypIdxXShow)
                parcel.writeString(multiFromLocationFlag)
                parcel.writeString(multiToLocationFlag)
                parcel.writeString(multiPalletFlag)
                parcel.writeString(multiUomFlag)
                parcel.writeValue(whMvOrdRefId)
                parcel.writeString(whMvOrdRefIdXShow)
                parcel.writeValue(whMvOrdRefTypIdx)
                parcel.writeString(whMvOrdRefTypIdxXShow)
                parcel.writeString(remark)
                parcel.writeString(cDate)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrIdXShow)
                parcel.writeString(cUsrName)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                parcel.writeString(cfmDate)
                parcel.writeValue(cfmUsrId)
                parcel.writeString(cfmUsrIdXShow)
                parcel.writeString(cfmUsrName)
                // writeTypedList writes a length of -1 for a null list, and createTypedArrayList
                // turns that back into null. A row with no product list therefore round-trips as
                // null, not as an empty list. The pallet list follows the product list and is read
                // back in that same order.
                parcel.writeTypedList(tWhMvProd)
                parcel.writeTypedList(tWhMvPallet)
            }

            // Returns 0 because no field holds a file descriptor. The same holds for every nested
            // type below.
            override fun describeContents(): Int {
                return 0
            }

            // A Kotlin companion object named CREATOR becomes a static field of that name on the
            // class, which is where Android's Parcel looks for a Parcelable's creator.
            companion object CREATOR : Parcelable.Creator<TWhMv> {
                override fun createFromParcel(parcel: Parcel): TWhMv {
                    return TWhMv(parcel)
                }

                /**
                 * Returns an empty typed array of the requested size, which the framework fills
                 * with createFromParcel results.
                 */
                override fun newArray(size: Int): Array<TWhMv?> {
                    return arrayOfNulls(size)
                }
            }
        
            // A product line nested in a TWhMv row. It carries its own From/To location and pallet
            // ids, separate from the parent row's, and holds its lots in tWhMvProdLot. Item_No and
            // all quantity fields are Double, while Wh_Mv_Item is Int.
            data class TWhMvProd(
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null,

                @SerializedName("Wh_Mv_Id")
                var whMvId: Int? = null,

                @SerializedName("Wh_Mv_Item")
                var whMvItem: Int? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("Prod_Id")
                var prodId: Int? = null,

                @SerializedName("Prod_Id_XShow")
                var prodIdXShow: String? = null,

                @SerializedName("Prod_Code")
                var prodCode: String? = null,

                @SerializedName("Prod_Name")
                var prodName: String? = null,

                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,

                @SerializedName("Uom_Id")
                var uomId: Int? = null,

                @SerializedName("Uom_Id_XShow")
                var uomIdXShow: String? = null,

                @SerializedName("Uom_Code")
                var uomCode: String? = null,

                @SerializedName("Uom_Ratio")
                var uomRatio: Double? = null,

                @SerializedName("Lot_Typ_Idx")
                var lotTypIdx: Int? = null,

                @SerializedName("Prod_Lot_Ord_Flag")
                var prodLotOrdFlag: String? = null,

                @SerializedName("Wh_Mv_Ord_Ref_Item")
                var whMvOrdRefItem: Int? = null,

                @SerializedName("Assort_Id")
                var assortId: Int? = null,

                @SerializedName("Assort_Id_XShow")
                var assortIdXShow: String? = null,

                @SerializedName("From_Location_Id")
                var fromLocationId: Int? = null,

                @SerializedName("From_Location_Id_XShow")
                var fromLocationIdXShow: String? = null,

                @SerializedName("To_Location_Id")
                var toLocationId: Int? = null,

                @SerializedName("To_Location_Id_XShow")
                var toLocationIdXShow: String? = null,

                @SerializedName("Pallet_Id")
                var palletId: Int? = null,

                @SerializedName("Pallet_Id_XShow")
                var palletIdXShow: String? = null,

                @SerializedName("Wh_Mv_Qty")
                var whMvQty: Double? = null,

                @SerializedName("Onhand_Qty")
                var onhandQty: Double? = null,

                @SerializedName("Prod_Gross_Wgt")
                var prodGrossWgt: Double? = null,

                @SerializedName("Frm_Stk_Qty")
                var frmStkQty: Double? = null,

                @SerializedName("To_Stk_Qty")
                var toStkQty: Double? = null,

                @SerializedName("Remark")
                var remark: String? = null,

                @SerializedName("TWhMvProdLot")
                var tWhMvProdLot: ArrayList<TWhMvProdLot>? = null
            ) : Parcelable {
                // Reads 31 entries in declaration order. The Double fields use readValue with as?
                // Double, so a null quantity stays null instead of becoming 0.0. The lot list
                // comes last through TWhMvProdLot.CREATOR.
                constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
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
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readString(),
                    parcel.createTypedArrayList(TWhMvProdLot.CREATOR)
                )

                // Mirrors the reads. The five quantity Doubles, Wh_Mv_Qty through To_Stk_Qty, are
                // written one after another with writeValue. Swapping two of these lines would
                // raise no error but would silently exchange the values, for example whMvQty and
                // onhandQty, on the reading side.
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeValue(xsysId)
                    parcel.writeValue(whMvId)
                    parcel.writeValue(whMvItem)
                    parcel.writeValue(itemNo)
                    parcel.writeValue(prodId)
                    parcel.writeString(prodIdXShow)
                    parcel.writeString(prodCode)
                    parcel.writeString(prodName)
                    parcel.writeString(prodBarcode)
                    parcel.writeValue(uomId)
                    parcel.writeString(uomIdXShow)
                    parcel.writeString(uomCode)
                    parcel.writeValue(uomRatio)
                    parcel.writeValue(lotTypIdx)
                    parcel.writeString(prodLotOrdFlag)
                    parcel.writeValue(whMvOrdRefItem)
                    parcel.writeValue(assortId)
                    parcel.writeString(assortIdXShow)
                    parcel.writeValue(fromLocationId)
                    parcel.writeString(fromLocationIdXShow)
                    parcel.writeValue(toLocationId)
                    parcel.writeString(toLocationIdXShow)
                    parcel.writeValue(palletId)
                    parcel.writeString(palletIdXShow)
                    parcel.writeValue(whMvQty)
                    parcel.writeValue(onhandQty)
                    parcel.writeValue(prodGrossWgt)
                    parcel.writeValue(frmStkQty)
                    parcel.writeValue(toStkQty)
                    parcel.writeString(remark)
                    // The lot list is written last, after every scalar. A null list round-trips as
                    // null through the -1 length marker.
                    parcel.writeTypedList(tWhMvProdLot)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<TWhMvProd> {
                    override fun createFromParcel(parcel: Parcel): TWhMvProd {
                        return TWhMvProd(parcel)
                    }

                    override fun newArray(size: Int): Array<TWhMvProd?> {
                        return arrayOfNulls(size)
                    }
                }
            
                // The leaf of the request tree, with no child list. It repeats Wh_Mv_Id and
                // Wh_Mv_Item, the same keys its TWhMvProd parent carries, and has the same five
                // quantity fields as that parent.
                data class TWhMvProdLot(
                    @SerializedName("Xsys_Id")
                    var xsysId: Int? = null,

                    @SerializedName("Wh_Mv_Id")
                    var whMvId: Int? = null,

                    @SerializedName("Wh_Mv_Item")
                    var whMvItem: Int? = null,

                    @SerializedName("Item_No")
                    var itemNo: Double? = null,

                    @SerializedName("Prod_Lot_Id")
                    var prodLotId: Int? = null,

                    @SerializedName("Prod_Lot_Id_XShow")
                    var prodLotIdXShow: String? = null,

                    @SerializedName("Wh_Mv_Qty")
                    var whMvQty: Double? = null,

                    @SerializedName("Onhand_Qty")
                    var onhandQty: Double? = null,

                    @SerializedName("Prod_Gross_Wgt")
                    var prodGrossWgt: Double? = null,

                    @SerializedName("Frm_Stk_Qty")
                    var frmStkQty: Double? = null,

                    @SerializedName("To_Stk_Qty")
                    var toStkQty: Double? = null,

                    @SerializedName("Remark")
                    var remark: String? = null
                ) : Parcelable {
                    /**
                     * Twelve reads match the twelve writes below. Only Prod_Lot_Id_XShow and
                     * Remark are Strings, so they are the two readString calls, at positions 6 and
                     * 12.
                     */
                    constructor(parcel: Parcel) : this(
                        parcel.readValue(Int::class.java.classLoader) as? Int,
                        parcel.readValue(Int::class.java.classLoader) as? Int,
                        parcel.readValue(Int::class.java.classLoader) as? Int,
                        parcel.readValue(Double::class.java.classLoader) as? Double,
                        parcel.readValue(Int::class.java.classLoader) as? Int,
                        parcel.readString(),
                        parcel.readValue(Double::class.java.classLoader) as? Double,
                        parcel.readValue(Double::class.java.classLoader) as? Double,
                        parcel.readValue(Double::class.java.classLoader) as? Double,
                        parcel.readValue(Double::class.java.classLoader) as? Double,
                        parcel.readValue(Double::class.java.classLoader) as? Double,
                        parcel.readString()
                    )

                    /**
                     * With no list to write, a lot line is twelve flat entries. The parent
                     * TWhMvProd's writeTypedList calls this once for each lot in order.
                     */
                    override fun writeToParcel(parcel: Parcel, flags: Int) {
                        parcel.writeValue(xsysId)
                        parcel.writeValue(whMvId)
                        parcel.writeValue(whMvItem)
                        parcel.writeValue(itemNo)
                        parcel.writeValue(prodLotId)
                        parcel.writeString(prodLotIdXShow)
                        parcel.writeValue(whMvQty)
                        parcel.writeValue(onhandQty)
                        parcel.writeValue(prodGrossWgt)
                        parcel.writeValue(frmStkQty)
                        parcel.writeValue(toStkQty)
                        parcel.writeString(remark)
                    }

                    override fun describeContents(): Int {
                        return 0
                    }

                    /**
                     * The TWhMvProd Parcel constructor refers to this as TWhMvProdLot.CREATOR to
                     * rebuild its lot list.
                     */
                    companion object CREATOR : Parcelable.Creator<TWhMvProdLot> {
                        override fun createFromParcel(parcel: Parcel): TWhMvProdLot {
                            return TWhMvProdLot(parcel)
                        }

                        override fun newArray(size: Int): Array<TWhMvProdLot?> {
                            return arrayOfNulls(size)
                        }
                    }
                }
            }

            // A pallet line that sits beside TWhMvProd under a TWhMv row. Pallet_Prod_Count is
            // declared Double, so a JSON integer such as 3 arrives as 3.0.
            data class TWhMvPallet(
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null,

                @SerializedName("Wh_Mv_Id")
                var whMvId: Int? = null,

                @SerializedName("Wh_Mv_Pallet_Item")
                var whMvPalletItem: Int? = null,

                @SerializedName("Item_No")
                var itemNo: Double? = null,

                @SerializedName("From_Location_Id")
                var fromLocationId: Int? = null,

                @SerializedName("From_Location_Id_XShow")
                var fromLocationIdXShow: String? = null,

                @SerializedName("To_Location_Id")
                var toLocationId: Int? = null,

                @SerializedName("To_Location_Id_XShow")
                var toLocationIdXShow: String? = null,

                @SerializedName("Pallet_Id")
                var palletId: Int? = null,

                @SerializedName("Pallet_Id_XShow")
                var palletIdXShow: String? = null,

                @SerializedName("Pallet_Prod_Count")
                var palletProdCount: Double? = null,

                @SerializedName("Remark")
                var remark: String? = null
            ) : Parcelable {
                /**
                 * Uses the same positional scheme. Positions 4 and 11 are the Doubles Item_No and
                 * Pallet_Prod_Count. Ids 5, 7 and 9 are each followed by their _XShow String.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readString()
                )

                /**
                 * Writes the twelve fields flat, in the order the constructor above reads them.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeValue(xsysId)
                    parcel.writeValue(whMvId)
                    parcel.writeValue(whMvPalletItem)
                    parcel.writeValue(itemNo)
                    parcel.writeValue(fromLocationId)
                    parcel.writeString(fromLocationIdXShow)
                    parcel.writeValue(toLocationId)
                    parcel.writeString(toLocationIdXShow)
                    parcel.writeValue(palletId)
                    parcel.writeString(palletIdXShow)
                    parcel.writeValue(palletProdCount)
                    parcel.writeString(remark)
                }

                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * The TWhMv Parcel constructor refers to this as TWhMvPallet.CREATOR to rebuild a
                 * row's pallet list.
                 */
                companion object CREATOR : Parcelable.Creator<TWhMvPallet> {
                    override fun createFromParcel(parcel: Parcel): TWhMvPallet {
                        return TWhMvPallet(parcel)
                    }

                    override fun newArray(size: Int): Array<TWhMvPallet?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Delete entries carry only Xsys_Id, so a row to delete is identified by that id alone.
         */
        data class TWhMvProdDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {
            /**
             * The single-field parcel form. A null xsysId is written by writeValue and read back
             * as null.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TWhMvProdDelete> {
                override fun createFromParcel(parcel: Parcel): TWhMvProdDelete {
                    return TWhMvProdDelete(parcel)
                }

                override fun newArray(size: Int): Array<TWhMvProdDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }
        /**
         * Has the same single-Xsys_Id shape as TWhMvProdDelete and fills
         * Request.tWhMvProdLotDelete. Its parcel layout is one tagged value.
         */
        data class TWhMvProdLotDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TWhMvProdLotDelete> {
                override fun createFromParcel(parcel: Parcel): TWhMvProdLotDelete {
                    return TWhMvProdLotDelete(parcel)
                }

                override fun newArray(size: Int): Array<TWhMvProdLotDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }
        /**
         * Has the same single-Xsys_Id layout and fills Request.tWhMvPalletDelete. The id uses the
         * same key that TWhMvPallet carries.
         */
        data class TWhMvPalletDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TWhMvPalletDelete> {
                override fun createFromParcel(parcel: Parcel): TWhMvPalletDelete {
                    return TWhMvPalletDelete(parcel)
                }

                override fun newArray(size: Int): Array<TWhMvPalletDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * CommandCoreListener builds this with Gson from the Data object and passes it to the
     * listener, or passes null if parsing throws. Alerts reach the listener through a separate
     * BaseResponseAlert object, not through this one.
     */
    class Response : BaseResponseAlert {
        /**
         * The saved header: its id and the number the server gave it.
         */
        @SerializedName("TWhMv")
        var tWhMv: List<TWhMv>? = ArrayList()

        /**
         * Gson calls this no-argument constructor, so tWhMv starts as an empty ArrayList and stays
         * empty when Data has no TWhMv key. An explicit JSON null still sets it to null, so
         * readers can see either case.
         */
        constructor() : super()

        /**
         * super(parcel) runs first, so the list is read from the position after whatever the
         * BaseResponseAlert constructor consumes. Inside Response, TWhMv resolves to
         * Response.TWhMv, and naming the class passes its companion CREATOR.
         */
        constructor(parcel: Parcel) : super(parcel) {
            tWhMv = parcel.createTypedArrayList(TWhMv)
        }

        /**
         * writeTypedList writes a length prefix and each TWhMv with flags 0, or -1 for a null
         * list. The Parcel constructor's createTypedArrayList turns that -1 back into null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(tWhMv)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Response.CREATOR builds a Response through the Parcel constructor above, so the result
         * carries its tWhMv list as well as whatever super(parcel) restores.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Each returned row has only Wh_Mv_Id and Wh_Mv_No. It shares key names with Request.TWhMv
         * but is a separate class, so Gson reads just these two keys from each element and skips
         * the others.
         */
        data class TWhMv(
            @SerializedName("Wh_Mv_Id")
            var whMvId: Int? = null,

            @SerializedName("Wh_Mv_No")
            var whMvNo: String? = null
        ) : Parcelable {
            /**
             * Two reads match the two writes below: first the nullable Int through readValue, then
             * the String.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(whMvId)
                parcel.writeString(whMvNo)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TWhMv> {
                override fun createFromParcel(parcel: Parcel): TWhMv {
                    return TWhMv(parcel)
                }

                override fun newArray(size: Int): Array<TWhMv?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
