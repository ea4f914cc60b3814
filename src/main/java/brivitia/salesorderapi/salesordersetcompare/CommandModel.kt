/*
 * Models the JSON request and response bodies of a set-compare exchange, with field names fixed by
 * the SerializedName strings, and lets each body travel between Android components as a
 * Parcelable. Response carries a list of headers holding only an id and a number. Request carries
 * full headers, each with its own list of product lines, plus a separate list of product-line ids
 * to delete. Every class writes its fields to a Parcel in one fixed order, and its Parcel
 * constructor reads them back in that same order, so the two must always be edited together.
 */
package brivitia.salesorderapi.salesordersetcompare

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.model.BaseCommand

/**
 * Holds no state of its own; it only groups the Request and Response types so both can share
 * nested class names.
 */
class CommandModel{

    /**
     * Filled by Gson from the JSON reply and passed on as a Parcelable.
     */
    class Response():Parcelable {

        /**
         * Uses the same JSON key as Request.tSoSetCompare but maps to the two-field
         * Response.TSoSetCompare below, not to the richer Request type.
         */
        @SerializedName("TSoSetCompare")
        var tSoSetCompare: List<TSoSetCompare>? = null

        constructor(parcel: Parcel) : this() {
            // Passing the class name hands over its CREATOR companion. A list written as null
            // comes back as null, so an absent list survives the round trip.
            tSoSetCompare = parcel.createTypedArrayList(TSoSetCompare)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList writes the element count, or -1 for a null list, and then each
            // element through that element's own writeToParcel.
            parcel.writeTypedList(tSoSetCompare)
        }

        override fun describeContents(): Int {
            // 0 means no file descriptors are held.
            return 0
        }

        /**
         * Naming the companion CREATOR puts a static CREATOR field on the class, which Android's
         * Parcel looks up by that exact name.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                // The array slots start as null and are filled in by the caller.
                return arrayOfNulls(size)
            }
        }

        /**
         * Compare header as returned in the reply: only its id and its number.
         */
        class TSoSetCompare:Parcelable{

            @SerializedName("So_Set_Compare_Id")
            var soSetCompareId: Int? = null

            @SerializedName("So_Set_Compare_No")
            var soSetCompareNo: String? = null

            /**
             * Both other constructors delegate here, and it lets Gson build the object before
             * setting fields from JSON.
             */
            constructor()

            constructor(parcel: Parcel) : this() {
                // readValue reads a type tag before the value, so a null written by writeValue
                // comes back as null. The `as?` cast gives null rather than throwing if the tag
                // holds some other type.
                soSetCompareId = parcel.readValue(Int::class.java.classLoader) as? Int
                soSetCompareNo = parcel.readString()
            }

            /**
             * A bare TSoSetCompare() call picks the no-argument constructor, because Kotlin
             * prefers it over one that needs defaults; the result is the same, with both fields
             * null. TSoSetCompare(soSetCompareId = 7) leaves the number null.
             */
            constructor(
                soSetCompareId: Int? = null,
                soSetCompareNo: String? = null
            ) : this() {
                this.soSetCompareId = soSetCompareId
                this.soSetCompareNo = soSetCompareNo
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeValue is used instead of writeInt so that a null id can be stored.
                parcel.writeValue(soSetCompareId)
                parcel.writeString(soSetCompareNo)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TSoSetCompare> {
                override fun createFromParcel(parcel: Parcel): TSoSetCompare {
                    return TSoSetCompare(parcel)
                }

                override fun newArray(size: Int): Array<TSoSetCompare?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Outgoing body: the headers to save plus a separate list of product lines to delete.
     */
    class Request:BaseCommand{
        @SerializedName("TSoSetCompare")
        var tSoSetCompare: ArrayList<TSoSetCompare>? = null

        /**
         * Each entry carries only an Xsys_Id, apart from the lines nested inside each header.
         */
        @SerializedName("TSoSetCompareProd_Delete")
        var tSoSetCompareProdDelete: ArrayList<TSoSetCompareProdDelete>? = null

        constructor() : super()

        /**
         * The two lists are read after super(parcel) and in the same order in which writeToParcel
         * writes them.
         */
        constructor(parcel: Parcel) : super(parcel) {
            tSoSetCompare = parcel.createTypedArrayList(TSoSetCompare)
            tSoSetCompareProdDelete = parcel.createTypedArrayList(TSoSetCompareProdDelete)
        }

        /**
         * Swapping these two writes would make the Parcel constructor read the delete ids into the
         * header list.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(tSoSetCompare)
            parcel.writeTypedList(tSoSetCompareProdDelete)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Compare header sent in a request, with its product lines nested in tSoSetCompareProd.
         */
        class TSoSetCompare():Parcelable{

            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null

            @SerializedName("Com_Id")
            var comId: Int? = null

            @SerializedName("Create_Typ")
            var createTyp: String? = null

            @SerializedName("Dep_Id")
            var depId: Int? = null

            @SerializedName("Remark")
            var remark: String? = null

            @SerializedName("So_Set_Compare_Date")
            var soSetCompareDate: String? = null

            @SerializedName("So_Set_Compare_Id")
            var soSetCompareId: Int? = null

            @SerializedName("So_Set_Compare_No")
            var soSetCompareNo: String? = null

            @SerializedName("So_Set_Id")
            var soSetId: Int? = null

            /**
             * Serialized as a JSON array inside each header object.
             */
            @SerializedName("TSoSetCompareProd")
            var tSoSetCompareProd: ArrayList<TSoSetCompareProd>? = null

            /**
             * Ten scalars and then the nested list, in exactly the order used by writeToParcel
             * below; any field added there must be read here at the same position.
             */
            constructor(parcel: Parcel) : this() {
                cObjId = parcel.readValue(Int::class.java.classLoader) as? Int
                cfmTyp = parcel.readString()
                comId = parcel.readValue(Int::class.java.classLoader) as? Int
                createTyp = parcel.readString()
                depId = parcel.readValue(Int::class.java.classLoader) as? Int
                remark = parcel.readString()
                soSetCompareDate = parcel.readString()
                soSetCompareId = parcel.readValue(Int::class.java.classLoader) as? Int
                soSetCompareNo = parcel.readString()
                soSetId = parcel.readValue(Int::class.java.classLoader) as? Int
                // The nested lines are read last, matching the final writeTypedList call.
                tSoSetCompareProd = parcel.createTypedArrayList(TSoSetCompareProd)
            }

            /**
             * Every parameter defaults to null, so callers can name only the fields they have. For
             * example, TSoSetCompare(soSetId = 3, remark = "x") leaves the other nine fields null.
             */
            constructor(
                cObjId: Int? = null,
                cfmTyp: String? = null,
                comId: Int? = null,
                createTyp: String? = null,
                depId: Int? = null,
                remark: String? = null,
                soSetCompareDate: String? = null,
                soSetCompareId: Int? = null,
                soSetCompareNo: String? = null,
                soSetId: Int? = null,
                tSoSetCompareProd: ArrayList<TSoSetCompareProd>? = null
            ) : this() {
                this.cObjId = cObjId
                this.cfmTyp = cfmTyp
                this.comId = comId
                this.createTyp = createTyp
                this.depId = depId
                this.remark = remark
                this.soSetCompareDate = soSetCompareDate
                this.soSetCompareId = soSetCompareId
                this.soSetCompareNo = soSetCompareNo
                this.soSetId = soSetId
                this.tSoSetCompareProd = tSoSetCompareProd
            }

            /**
             * Ints go through writeValue and Strings through writeString, both of which accept
             * null, so any field may be left unset.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(cObjId)
                parcel.writeString(cfmTyp)
                parcel.writeValue(comId)
                parcel.writeString(createTyp)
                parcel.writeValue(depId)
                parcel.writeString(remark)
                parcel.writeString(soSetCompareDate)
                parcel.writeValue(soSetCompareId)
                parcel.writeString(soSetCompareNo)
                parcel.writeValue(soSetId)
                parcel.writeTypedList(tSoSetCompareProd)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * One product line under a compare header. Quantities and itemNo are Doubles, while
             * soSetCompareItem is an Int.
             */
            class TSoSetCompareProd():Parcelable{

                @SerializedName("Item_No")
                var itemNo: Double? = null

                @SerializedName("Cus_Po_Barcode")
                var cusPoBarcode: String? = null

                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null

                @SerializedName("Prod_Id")
                var prodId: Int? = null

                @SerializedName("Prod_Name")
                var prodName: String? = null

                @SerializedName("Remark")
                var remark: String? = null

                @SerializedName("Short_Ship_Flag")
                var shortShipFlag: String? = null

                @SerializedName("So_Set_Compare_Id")
                var soSetCompareId: Int? = null

                @SerializedName("So_Set_Compare_Item")
                var soSetCompareItem: Int? = null

                @SerializedName("So_Set_Compare_Qty")
                var soSetCompareQty: Double? = null

                @SerializedName("So_Set_Qty")
                var soSetQty: Double? = null

                @SerializedName("Uom_Id")
                var uomId: Int? = null

                @SerializedName("Xsys_Id")
                var xsysId: Int? = null

                constructor(parcel: Parcel) : this() {
                    // Reading with the Double class loader and `as? Double` mirrors
                    // writeValue(itemNo). A null itemNo stays null rather than becoming 0.0.
                    itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
                    cusPoBarcode = parcel.readString()
                    prodBarcode = parcel.readString()
                    prodId = parcel.readValue(Int::class.java.classLoader) as? Int
                    prodName = parcel.readString()
                    remark = parcel.readString()
                    shortShipFlag = parcel.readString()
                    soSetCompareId = parcel.readValue(Int::class.java.classLoader) as? Int
                    soSetCompareItem = parcel.readValue(Int::class.java.classLoader) as? Int
                    soSetCompareQty = parcel.readValue(Double::class.java.classLoader) as? Double
                    soSetQty = parcel.readValue(Double::class.java.classLoader) as? Double
                    uomId = parcel.readValue(Int::class.java.classLoader) as? Int
                    xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
                }

                constructor(
                    itemNo: Double? = null,
                    cusPoBarcode: String? = null,
                    prodBarcode: String? = null,
                    prodId: Int? = null,
                    prodName: String? = null,
                    remark: String? = null,
                    shortShipFlag: String? = null,
                    soSetCompareId: Int? = null,
                    soSetCompareItem: Int? = null,
                    soSetCompareQty: Double? = null,
                    soSetQty: Double? = null,
                    uomId: Int? = null,
                    xsysId: Int? = null
                ) : this() {
                    this.itemNo = itemNo
                    this.cusPoBarcode = cusPoBarcode
                    this.prodBarcode = prodBarcode
                    this.prodId = prodId
                    this.prodName = prodName
                    this.remark = remark
                    this.shortShipFlag = shortShipFlag
                    this.soSetCompareId = soSetCompareId
                    this.soSetCompareItem = soSetCompareItem
                    this.soSetCompareQty = soSetCompareQty
                    this.soSetQty = soSetQty
                    this.uomId = uomId
                    this.xsysId = xsysId
                }

                /**
                 * The thirteen writes follow the read order of the Parcel constructor above, field
                 * for field.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeValue(itemNo)
                    parcel.writeString(cusPoBarcode)
                    parcel.writeString(prodBarcode)
                    parcel.writeValue(prodId)
                    parcel.writeString(prodName)
                    parcel.writeString(remark)
                    parcel.writeString(shortShipFlag)
                    parcel.writeValue(soSetCompareId)
                    parcel.writeValue(soSetCompareItem)
                    parcel.writeValue(soSetCompareQty)
                    parcel.writeValue(soSetQty)
                    parcel.writeValue(uomId)
                    parcel.writeValue(xsysId)
                }

                override fun describeContents(): Int {
                    return 0
                }

                /**
                 * The header's createTypedArrayList rebuilds each nested line through this
                 * creator.
                 */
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
             * This creator is the one used by Request's createTypedArrayList(TSoSetCompare).
             */
            companion object CREATOR : Parcelable.Creator<TSoSetCompare> {
                override fun createFromParcel(parcel: Parcel): TSoSetCompare {
                    return TSoSetCompare(parcel)
                }

                override fun newArray(size: Int): Array<TSoSetCompare?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Identifies a product line to delete by its Xsys_Id alone.
         */
        class TSoSetCompareProdDelete():Parcelable{

            @SerializedName("Xsys_Id")
            var xsysId: Int? = null

            constructor(parcel: Parcel) : this() {
                xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            /**
             * With no argument this resolves to the primary constructor, and xsysId stays null.
             */
            constructor(xsysId: Int? = null) : this() {
                this.xsysId = xsysId
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // A null id is written with its null tag and is read back as null by the Parcel
                // constructor.
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TSoSetCompareProdDelete> {
                override fun createFromParcel(parcel: Parcel): TSoSetCompareProdDelete {
                    return TSoSetCompareProdDelete(parcel)
                }

                override fun newArray(size: Int): Array<TSoSetCompareProdDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
