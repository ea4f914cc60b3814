/*
 * Holds the JSON shapes for a set-compare command group and lets the response be passed between
 * Android components as a Parcelable. Request adds nothing to BaseCmdGrp3. Response adds a header
 * record (TSoSetCompare) and one product record (TSoSetCompareProd), and product records also nest
 * under the header as a list. Gson fills each field by its SerializedName key, while each class
 * writes itself into a Parcel field by field, so every Parcel constructor must read in the same
 * order its writeToParcel writes. Every field is nullable, and nulls survive the Parcel round
 * trip.
 */
package brivitia.salesorderapi.salesordersetcompare

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCmdGrp3

/**
 * CmdGrp3Model has no members of its own and only groups Request and Response under one name.
 */
class CmdGrp3Model {

    /**
     * Sends only what BaseCmdGrp3 carries; no fields are added here.
     */
    class Request : BaseCmdGrp3()

    class Response : BaseCmdGrp3 {

        /**
         * Stays null unless Gson finds a "TSoSetCompare" key in the payload or the Parcel
         * constructor restores it.
         */
        @SerializedName("TSoSetCompare")
        var tSoSetCompare : TSoSetCompare? = null

        /**
         * Holds a single product record, unlike TSoSetCompare.tSoSetCompareProd, which holds a
         * list of them.
         */
        @SerializedName("TSoSetCompareProd")
        var tSoSetCompareProd : TSoSetCompareProd? = null

        /**
         * No-arg constructor for building a Response outside a Parcel, such as by Gson; both added
         * fields start as null.
         */
        constructor() : super()

        /**
         * Every constructor parameter defaults to null, so TSoSetCompare() with no arguments is
         * valid, and the Parcel constructor relies on that by calling this() and then assigning
         * each field.
         */
        class TSoSetCompare(

            @SerializedName("C_Date")
            var cDate : String? = null,

            @SerializedName("C_Obj_Id")
            var cObjId : Int? = null,

            @SerializedName("C_Usr_Id")
            var cUsrId : Int? = null,

            @SerializedName("C_Usr_Id_XShow")
            var cUsrIdXShow : String? = null,

            @SerializedName("C_Usr_Name")
            var cUsrName : String? = null,

            @SerializedName("Cfm_Typ")
            var cfmTyp : String? = null,

            @SerializedName("Cfm_Usr_Id")
            var cfmUsrId : Int? = null,

            @SerializedName("Cfm_Usr_Id_XShow")
            var cfmUsrIdXShow : String? = null,

            @SerializedName("Cfm_Usr_Name")
            var cfmUsrName : String? = null,

            @SerializedName("Com_Id")
            var comId : Int? = null,

            @SerializedName("Create_Typ")
            var createTyp : String? = null,

            @SerializedName("Dep_Id")
            var depId : Int? = null,

            @SerializedName("L_Date")
            var lDate : String? = null,

            @SerializedName("L_Usr_Id")
            var lUsrId : Int? = null,

            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow : String? = null,

            @SerializedName("L_Usr_Name")
            var lUsrName : String? = null,

            @SerializedName("Remark")
            var remark : String? = null,

            @SerializedName("So_Set_Compare_Date")
            var soSetCompareDate : String? = null,

            @SerializedName("So_Set_Compare_Id")
            var soSetCompareId : Int? = null,

            @SerializedName("So_Set_Compare_No")
            var soSetCompareNo : String? = null,

            @SerializedName("So_Set_Id")
            var soSetId : Int? = null,

            @SerializedName("So_Set_Id_XShow")
            var soSetIdXShow : String? = null,

            @SerializedName("TSoSetCompareProd")
            var tSoSetCompareProd : ArrayList<TSoSetCompareProd>? = null

        ) : Parcelable {

            // Reads fields in exactly the order writeToParcel writes them; moving a line here
            // without moving its partner there would shift every later value into the wrong field.
            // Nullable Ints go through readValue, and the as? cast turns an unexpected type into
            // null instead of throwing. For example, a cObjId of 42 comes back as 42, and a null
            // cObjId comes back as null.
            constructor(parcel: Parcel) : this() {
                cDate = parcel.readString()
                cObjId = parcel.readValue(Int::class.java.classLoader) as? Int
                cUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                cUsrIdXShow = parcel.readString()
                cUsrName = parcel.readString()
                cfmTyp = parcel.readString()
                cfmUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                cfmUsrIdXShow = parcel.readString()
                cfmUsrName = parcel.readString()
                comId = parcel.readValue(Int::class.java.classLoader) as? Int
                createTyp = parcel.readString()
                depId = parcel.readValue(Int::class.java.classLoader) as? Int
                lDate = parcel.readString()
                lUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                lUsrIdXShow = parcel.readString()
                lUsrName = parcel.readString()
                remark = parcel.readString()
                soSetCompareDate = parcel.readString()
                soSetCompareId = parcel.readValue(Int::class.java.classLoader) as? Int
                soSetCompareNo = parcel.readString()
                soSetId = parcel.readValue(Int::class.java.classLoader) as? Int
                soSetIdXShow = parcel.readString()
                // Rebuilds the nested list with the product CREATOR; a list that writeTypedList
                // wrote as null comes back as null, not as an empty list.
                tSoSetCompareProd = parcel.createTypedArrayList(TSoSetCompareProd.CREATOR)
            }

            // Strings use writeString, which keeps nulls, and Ints use writeValue rather than
            // writeInt, so a null Int is stored instead of failing on unboxing.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(cDate)
                parcel.writeValue(cObjId)
                parcel.writeValue(cUsrId)
                parcel.writeString(cUsrIdXShow)
                parcel.writeString(cUsrName)
                parcel.writeString(cfmTyp)
                parcel.writeValue(cfmUsrId)
                parcel.writeString(cfmUsrIdXShow)
                parcel.writeString(cfmUsrName)
                parcel.writeValue(comId)
                parcel.writeString(createTyp)
                parcel.writeValue(depId)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                parcel.writeString(remark)
                parcel.writeString(soSetCompareDate)
                parcel.writeValue(soSetCompareId)
                parcel.writeString(soSetCompareNo)
                parcel.writeValue(soSetId)
                parcel.writeString(soSetIdXShow)
                // Each product item is written through its own writeToParcel, so TSoSetCompareProd
                // has to stay Parcelable for this call to compile.
                parcel.writeTypedList(tSoSetCompareProd)
            }

            // Returns 0 because no field holds a file descriptor.
            override fun describeContents(): Int {
                return 0
            }

            // Naming the companion CREATOR gives the class the static CREATOR field that Android
            // requires of a Parcelable.
            companion object CREATOR : Parcelable.Creator<TSoSetCompare> {
                override fun createFromParcel(parcel: Parcel): TSoSetCompare {
                    return TSoSetCompare(parcel)
                }

                /**
                 * Returns an array of the requested size filled with nulls; a size of 3 gives
                 * [null, null, null].
                 */
                override fun newArray(size: Int): Array<TSoSetCompare?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * Follows the same pattern as TSoSetCompare for one product line, with item numbers and
         * quantities held as nullable Doubles.
         */
        class TSoSetCompareProd(

            @SerializedName("Item_No")
            var itemNo : Double? = null,

            @SerializedName("L_Date")
            var lDate : String? = null,

            @SerializedName("L_Usr_Id")
            var lUsrId : Int? = null,

            @SerializedName("Cus_Po_Barcode")
            var cusPoBarcode : String? = null,

            @SerializedName("Prod_Barcode")
            var prodBarcode : String? = null,

            @SerializedName("Prod_Id")
            var prodId : Int? = null,

            @SerializedName("Prod_Id_XShow")
            var prodIdXShow : String? = null,

            @SerializedName("Prod_Name")
            var prodName : String? = null,

            @SerializedName("Remark")
            var remark : String? = null,

            @SerializedName("Short_Ship_Flag")
            var shortShipFlag : String? = null,

            @SerializedName("So_Set_Compare_Id")
            var soSetCompareId : Int? = null,

            @SerializedName("So_Set_Compare_Item")
            var soSetCompareItem : Int? = null,

            @SerializedName("So_Set_Compare_Qty")
            var soSetCompareQty : Double? = null,

            @SerializedName("So_Set_Qty")
            var soSetQty : Double? = null,

            @SerializedName("Uom_Id")
            var uomId : Int? = null,

            @SerializedName("Uom_Id_XShow")
            var uomIdXShow : String? = null,

            @SerializedName("Xsys_Id")
            var xsysId : Int? = null

        ) : Parcelable {

            // Keeps the same order as writeToParcel below. Double fields such as itemNo,
            // soSetCompareQty and soSetQty go through readValue and as? Double, so a stored 2.5
            // comes back as 2.5 and a stored null comes back as null.
            constructor(parcel: Parcel) : this() {
                itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
                lDate = parcel.readString()
                lUsrId = parcel.readValue(Int::class.java.classLoader) as? Int
                cusPoBarcode = parcel.readString()
                prodBarcode = parcel.readString()
                prodId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodIdXShow = parcel.readString()
                prodName = parcel.readString()
                remark = parcel.readString()
                shortShipFlag = parcel.readString()
                soSetCompareId = parcel.readValue(Int::class.java.classLoader) as? Int
                soSetCompareItem = parcel.readValue(Int::class.java.classLoader) as? Int
                soSetCompareQty = parcel.readValue(Double::class.java.classLoader) as? Double
                soSetQty = parcel.readValue(Double::class.java.classLoader) as? Double
                uomId = parcel.readValue(Int::class.java.classLoader) as? Int
                uomIdXShow = parcel.readString()
                xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            // Uses writeValue for Int and Double fields so nulls are kept; writeValue puts a type
            // tag before each value, which readValue uses to rebuild the boxed type.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(cusPoBarcode)
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodId)
                parcel.writeString(prodIdXShow)
                parcel.writeString(prodName)
                parcel.writeString(remark)
                parcel.writeString(shortShipFlag)
                parcel.writeValue(soSetCompareId)
                parcel.writeValue(soSetCompareItem)
                parcel.writeValue(soSetCompareQty)
                parcel.writeValue(soSetQty)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            // Also used by TSoSetCompare's Parcel constructor to rebuild its nested product list
            // through createTypedArrayList.
            companion object CREATOR : Parcelable.Creator<TSoSetCompareProd> {
                override fun createFromParcel(parcel: Parcel): TSoSetCompareProd {
                    return TSoSetCompareProd(parcel)
                }

                override fun newArray(size: Int): Array<TSoSetCompareProd?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * super(parcel) reads the base class's fields first, matching writeToParcel below, which
         * writes them first; these two reads must come after it.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // readParcelable uses the TSoSetCompare class loader to find the stored class, and a
            // null written by writeParcelable reads back as null.
            tSoSetCompare = parcel.readParcelable(TSoSetCompare::class.java.classLoader)
            tSoSetCompareProd = parcel.readParcelable(TSoSetCompareProd::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            // writeParcelable stores the class name ahead of the object, so readParcelable in the
            // constructor can find the matching CREATOR.
            parcel.writeParcelable(tSoSetCompare, flags)
            parcel.writeParcelable(tSoSetCompareProd, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Provides the static CREATOR that Android uses to rebuild a Response from a Parcel
         * through the Parcel constructor above.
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
