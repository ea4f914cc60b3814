/*
 * Defines the Gson and Parcelable shapes for one request/response pair built on BaseCmdGrp3, where
 * the response carries three nullable lists of header, cell and detail rows. Gson fills each row
 * from JSON through its @SerializedName keys. Android Parcel copies go through the Response
 * constructor and writeToParcel, which call the base class first and then move the three lists.
 * Each row class reads and writes its fields by position, so its Parcel constructor, its
 * writeToParcel and its primary constructor parameter list must keep the same order and types.
 */
package brivitia.checkstockcellapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3

class CmdGrp3Model {
    /**
     * Request adds no members of its own, so its JSON and Parcel form are whatever BaseCmdGrp3
     * defines.
     */
    class Request : BaseCmdGrp3()
    /**
     * The three lists stay null when the JSON has no matching key; an empty JSON array gives an
     * empty list instead, and callers must handle both cases.
     */
    class Response : BaseCmdGrp3 {
        /**
         * Each row class below also has a property under this same key name, but there it is a
         * plain String on each element, not this list.
         */
        @SerializedName("THHChkStk")
        var tHHChkStk: ArrayList<THHChkStk>? = null

        @SerializedName("THHChkStkDet")
        var tHHChkStkDet: ArrayList<THHChkStkDet>? = null

        @SerializedName("THHChkStkCell")
        var tHHChkStkCell: ArrayList<THHChkStkCell>? = null

        /**
         * No-arg constructor for Gson and for code that fills the lists by hand; all three lists
         * start as null.
         */
        constructor() : super()

        /**
         * The base class reads its own fields first, matching super.writeToParcel running first in
         * writeToParcel; reversing either call would shift every later read.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // Passing the class name works because each row class names its companion object
            // CREATOR, so THHChkStk here is that Parcelable.Creator. A list written as null by
            // writeTypedList comes back as null, not as an empty list.
            tHHChkStk = parcel.createTypedArrayList(THHChkStk)

            // Parcel order is header, cell, detail, which differs from the declaration order
            // above; this read order must match the write order in writeToParcel.
            tHHChkStkCell = parcel.createTypedArrayList(THHChkStkCell)


            tHHChkStkDet = parcel.createTypedArrayList(THHChkStkDet)
        }
        /**
         * Writes base fields, then the three lists, in the exact order the Parcel constructor
         * reads them. Adding a list means adding it at the same position in both methods.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(tHHChkStk)
            parcel.writeTypedList(tHHChkStkCell)
            parcel.writeTypedList(tHHChkStkDet)
        }

        /**
         * Zero means no file descriptors are carried in this object or its rows.
         */
        override fun describeContents(): Int {
            return 0
        }
        /**
         * One header row. All properties are nullable with null defaults, so Kotlin also emits a
         * no-arg constructor that Gson can use, and any key missing from the JSON stays null.
         * Because it is a data class, equals and hashCode compare all 29 properties.
         */
        data class THHChkStk
            (
            @SerializedName("C_Date")
            var cDate: String? = null,
            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,
            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow: String? = null,
            @SerializedName("C_Usr_Name")
            var cUsrName: String? = null,
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId: Int? = null,
            @SerializedName("Cfm_Usr_Id_XShow")
            var cfmUsrIdXShow: String? = null,
            @SerializedName("Cfm_Usr_Name")
            var cfmUsrName: String? = null,
            @SerializedName("Chk_Stk_Prepare_Id")
            var chkStkPrepareId: Int? = null,
            @SerializedName("Chk_Stk_Prepare_Id_XShow")
            var chkStkPrepareIdXShow: String? = null,
            @SerializedName("Count_Grp_Idx")
            var countGrpIdx: Int? = null,
            @SerializedName("Count_Grp_Idx_XShow")
            var countGrpIdxXShow: String? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("Device_Id")
            var deviceId: Int? = null,
            @SerializedName("First_Cfm_Date")
            var firstCfmDate: String? = null,
            @SerializedName("HH_Chk_Stk_Date")
            var hHChkStkDate: String? = null,
            @SerializedName("HH_Chk_Stk_Id")
            var hHChkStkId: Int? = null,
            @SerializedName("HH_Chk_Stk_No")
            var hHChkStkNo: String? = null,
            @SerializedName("Handheld_Name")
            var handheldName: String? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String? = null,
            @SerializedName("L_Usr_Name")
            var lUsrName: String? = null,
            @SerializedName("Multi_Uom_Flag")
            var multiUomFlag: String? = null,
            @SerializedName("THHChkStk")
            var tHHChkStk: String? = null,
            @SerializedName("Wh_Barcode")
            var whBarcode: String? = null,
            @SerializedName("Wh_Id")
            var whId: Int? = null,
            @SerializedName("Wh_Id_XShow")
            var whIdXShow: String? = null



        ): Parcelable {
            // Arguments are read positionally into the primary constructor: the first readString
            // fills cDate, the next readValue fills cUsrId, and so on through whIdXShow, 29 reads
            // in all. Ints go through readValue, so a null written by writeValue comes back as
            // null. The "as? Int" cast also turns a value of any other type into null instead of
            // throwing, so an order mismatch can fail silently.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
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
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString())

            // Strings use writeString and nullable numbers use writeValue, which writes a type tag
            // so null survives the round trip. This sequence must mirror the reads in the Parcel
            // constructor one for one.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(cDate)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrIdXShow)
                parcel.writeString(cUsrName)
                parcel.writeString(cfmTyp)
                parcel.writeValue(cfmUsrId)
                parcel.writeString(cfmUsrIdXShow)
                parcel.writeString(cfmUsrName)
                parcel.writeValue(chkStkPrepareId)
                parcel.writeString(chkStkPrepareIdXShow)
                parcel.writeValue(countGrpIdx)
                parcel.writeString(countGrpIdxXShow)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeValue(deviceId)
                parcel.writeString(firstCfmDate)
                parcel.writeString(hHChkStkDate)
                parcel.writeValue(hHChkStkId)
                parcel.writeString(hHChkStkNo)
                parcel.writeString(handheldName)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                parcel.writeString(multiUomFlag)
                // This writes the per-row String named tHHChkStk, not the Response list of the
                // same name.
                parcel.writeString(tHHChkStk)
                parcel.writeString(whBarcode)
                parcel.writeValue(whId)
                parcel.writeString(whIdXShow)
            }

            override fun describeContents(): Int {
                return 0
            }

            // Named CREATOR so Android can find it by that name, and so Response can pass the
            // class name as the creator for createTypedArrayList.
            companion object CREATOR : Parcelable.Creator<THHChkStk> {
                override fun createFromParcel(parcel: Parcel): THHChkStk {
                    return THHChkStk(parcel)
                }

                /**
                 * Returns an array of nulls that the Parcel code fills in; callers must not assume
                 * its slots are set.
                 */
                override fun newArray(size: Int): Array<THHChkStk?> {
                    return arrayOfNulls(size)
                }
            }
        }
        /**
         * One cell row, a data class of 13 nullable properties with null defaults. Only itemNo is
         * a Double, the rest of the numbers are Int.
         */
        data class THHChkStkCell(
            @SerializedName("Cell_Barcode")
            var cellBarcode: String? = null,
            @SerializedName("Cell_Id")
            var cellId: Int? = null,
            @SerializedName("Cell_Id_XShow")
            var cellIdXShow: String? = null,
            @SerializedName("HH_Chk_Stk_Id")
            var hHChkStkId: Int? = null,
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
            @SerializedName("THHChkStkCell")
            var tHHChkStkCell: String? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null


        ): Parcelable {
            /**
             * The fifth read is the Double itemNo. The order here is the same as the parameter
             * list and as writeToParcel below. If, for example, itemNo were written as Double but
             * read with "as? Int", the cast would yield null rather than an error.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            /**
             * No file descriptors are held, so zero.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Each of the 13 writes lines up with the 13 reads in the Parcel constructor.
             * Inserting a field in the middle shifts every later value unless both methods change
             * together.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(cellBarcode)
                parcel.writeValue(cellId)
                parcel.writeString(cellIdXShow)
                parcel.writeValue(hHChkStkId)
                // writeValue tags the boxed Double, so readValue with the Double class loader
                // restores it, or restores null if itemNo was null.
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(locationId)
                parcel.writeString(locationIdXShow)
                parcel.writeValue(palletId)
                parcel.writeString(palletIdXShow)
                parcel.writeString(tHHChkStkCell)
                parcel.writeValue(xsysId)
            }

            /**
             * Creator used by createTypedArrayList in Response and by any other Parcel reader of
             * single cells.
             */
            companion object CREATOR : Parcelable.Creator<THHChkStkCell> {
                override fun createFromParcel(parcel: Parcel): THHChkStkCell {
                    return THHChkStkCell(parcel)
                }

                override fun newArray(size: Int): Array<THHChkStkCell?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * One detail row of 22 nullable properties. uomRatio comes last even though the keys
         * before it run roughly alphabetically, and both Parcel methods keep it last too.
         */
        data class THHChkStkDet (
            @SerializedName("Barcode_Desc")
            var barcodeDesc: String? = null,
            @SerializedName("Barcode_Typ_Idx")
            var barcodeTypIdx: Int? = null,
            @SerializedName("Barcode_Typ_Idx_XShow")
            var barcodeTypIdxXShow: String? = null,
            @SerializedName("Cell_Barcode")
            var cellBarcode: String? = null,
            @SerializedName("Cell_Id")
            var cellId: Int? = null,
            @SerializedName("Cell_Id_XShow")
            var cellIdXShow: String? = null,
            @SerializedName("HH_Chk_Stk_Id")
            var hHChkStkId: Int? = null,
            @SerializedName("Item_Barcode")
            var itemBarcode: String? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("Item_Qty")
            var itemQty: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Prod_Id_XShow")
            var prodIdXShow: String? = null,
            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null,
            @SerializedName("Prod_Lot_Id_XShow")
            var prodLotIdXShow: String? = null,
            @SerializedName("Prod_Name")
            var prodName: String? = null,
            @SerializedName("THHChkStkDet")
            var tHHChkStkDet: String? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null,
            @SerializedName("Uom_Ratio")
            var uomRatio: Double? = null
        ): Parcelable {
            // Reads follow the parameter list: itemNo and itemQty are the two consecutive Double
            // reads after itemBarcode, and uomRatio is the final Double read. Any change to the
            // parameter list needs the same change here and in writeToParcel.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double
            )

            // Zero, since no file descriptors are carried.
            override fun describeContents(): Int {
                return 0
            }

            // Writes all 22 fields in parameter order, with Strings through writeString and the
            // nullable Int and Double fields through writeValue.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(barcodeDesc)
                parcel.writeValue(barcodeTypIdx)
                parcel.writeString(barcodeTypIdxXShow)
                parcel.writeString(cellBarcode)
                parcel.writeValue(cellId)
                parcel.writeString(cellIdXShow)
                parcel.writeValue(hHChkStkId)
                parcel.writeString(itemBarcode)
                parcel.writeValue(itemNo)
                parcel.writeValue(itemQty)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeValue(prodId)
                parcel.writeString(prodIdXShow)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotIdXShow)
                parcel.writeString(prodName)
                parcel.writeString(tHHChkStkDet)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
                parcel.writeValue(xsysId)
                // uomRatio is written last, matching the last readValue in the Parcel constructor.
                parcel.writeValue(uomRatio)
            }

            // Creator for detail rows, passed by class name from Response when it reads the detail
            // list.
            companion object CREATOR : Parcelable.Creator<THHChkStkDet> {
                override fun createFromParcel(parcel: Parcel): THHChkStkDet {
                    return THHChkStkDet(parcel)
                }

                override fun newArray(size: Int): Array<THHChkStkDet?> {
                    return arrayOfNulls(size)
                }
            }
        }
        /**
         * Creator for Response itself. createFromParcel goes through the Parcel constructor, so
         * the base class fields are restored before the three lists.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * As with the row creators, the array starts all null and is filled in by the Parcel
             * machinery.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
