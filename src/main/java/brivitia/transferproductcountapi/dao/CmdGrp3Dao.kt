/*
 * Defines the Gson-mapped request and response models for one command group, where the response
 * carries a transfer order count header and product lines. Every response type is also Parcelable,
 * so it can travel between Android components in a Bundle or Intent. Gson fills the nullable
 * properties from the JSON keys named in @SerializedName, and the Parcelable code flattens each
 * object field by field. Nested objects delegate to their own writeToParcel and CREATOR. Each
 * Parcel constructor must read values in exactly the order its writeToParcel writes them, because
 * a Parcel stores no field names.
 */
package brivitia.transferproductcountapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

/**
 * Serves only as a namespace that groups Request and Response; it holds no state or behaviour of
 * its own.
 */
class CmdGrp3Dao {
    /**
     * Adds nothing to BaseCmdGrp3, so any request fields come from that base class; the empty
     * parentheses give it a public no-argument constructor.
     */
    class Request() : BaseCmdGrp3()

    /**
     * Both properties default to null, so a JSON body that lacks either key still yields a
     * Response, and callers must null-check each one. As a data class, its equals, hashCode and
     * copy are generated from these two properties only.
     */
    data class Response(
        @SerializedName("TTrnfOrdCount")
        var tTrnfOrdCount: TTrnfOrdCount? = null,
        @SerializedName("TTrnfOrdCountProd")
        var tTrnfOrdCountProd: TTrnfOrdCountProd? = null
    ) : BaseCmdGrp(), Parcelable {
        /**
         * Reads the header first and the product object second, mirroring writeToParcel. Each
         * class loader lets readParcelable locate that class's CREATOR, and a null written by
         * writeParcelable comes back as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readParcelable(TTrnfOrdCount::class.java.classLoader),
            parcel.readParcelable(TTrnfOrdCountProd::class.java.classLoader)
        )

        /**
         * Passes 0 rather than flags to the nested writes; the nested writeToParcel methods never
         * read their flags argument. Only these two properties are written, so nothing held by
         * BaseCmdGrp crosses the Parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(tTrnfOrdCount, 0)
            parcel.writeParcelable(tTrnfOrdCountProd, 0)
        }

        /**
         * Returns 0 because none of the written values is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                // Delegates to the secondary constructor, which consumes exactly the values that
                // writeToParcel produced.
                override fun createFromParcel(parcel: Parcel): Response {
                    return Response(parcel)
                }

                // Used when the framework unparcels arrays of Response; each slot stays null until
                // it is filled.
                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Header of one transfer order count, covering creator, confirmer and last-update user,
         * source and destination department and warehouse, and the order number and date. Every
         * property is nullable and filled by Gson, and dates stay raw strings with no parsing
         * here. Its list property resolves to the TTrnfOrdCountProd nested inside this class, not
         * the one on Response.
         */
        data class TTrnfOrdCount (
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
            @SerializedName("From_Dep_Id")
            var fromDepId: Int? = null,
            @SerializedName("From_Dep_Id_XShow")
            var fromDepIdXShow: String? = null,
            @SerializedName("From_Dep_Name")
            var fromDepName: String? = null,
            @SerializedName("From_Wh_Id")
            var fromWhId: Int? = null,
            @SerializedName("From_Wh_Id_XShow")
            var fromWhIdXShow: String? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("L_Usr_Id_XShow")
            var lUsrIdXShow: String? = null,
            @SerializedName("L_Usr_Name")
            var lUsrName: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("TTrnfOrdCountProd")
            var tTrnfOrdCountProd: List<TTrnfOrdCountProd>? = null,
            @SerializedName("To_Dep_Id")
            var toDepId: Int? = null,
            @SerializedName("To_Dep_Id_XShow")
            var toDepIdXShow: String? = null,
            @SerializedName("To_Dep_Name")
            var toDepName: String? = null,
            @SerializedName("To_Wh_Id")
            var toWhId: Int? = null,
            @SerializedName("To_Wh_Id_XShow")
            var toWhIdXShow: String? = null,
            @SerializedName("Trnf_Ord_Count_Date")
            var trnfOrdCountDate: String? = null,
            @SerializedName("Trnf_Ord_Count_Id")
            var trnfOrdCountId: Int? = null,
            @SerializedName("Trnf_Ord_Count_No")
            var trnfOrdCountNo: String? = null
        ) : Parcelable{
            // Reads thirty values in the declaration order of the primary constructor, which is
            // also the order writeToParcel writes them. Swapping any two reads would assign values
            // to the wrong fields or make a cast fail, because strings and tagged values are
            // encoded differently. Int fields go through readValue, whose type tag restores either
            // a boxed Int or null, and the cast to Int? keeps that null. Decoding a boxed integer
            // does not depend on the class loader passed in.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(TTrnfOrdCountProd.CREATOR),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString()
            ) {
            }

            // For example, cObjId = 7 is written as an integer type tag followed by 7, while
            // cObjId = null is written as the null tag alone; both decode back to the same value
            // in the Parcel constructor. writeString likewise preserves null strings.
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
                parcel.writeValue(depId)
                parcel.writeValue(fromDepId)
                parcel.writeString(fromDepIdXShow)
                parcel.writeString(fromDepName)
                parcel.writeValue(fromWhId)
                parcel.writeString(fromWhIdXShow)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(lUsrIdXShow)
                parcel.writeString(lUsrName)
                parcel.writeString(remark)
                // A list of two lines writes a count of 2 and then each line through its own
                // writeToParcel. A null list writes -1, which createTypedArrayList turns back into
                // null rather than an empty list.
                parcel.writeTypedList(tTrnfOrdCountProd)
                parcel.writeValue(toDepId)
                parcel.writeString(toDepIdXShow)
                parcel.writeString(toDepName)
                parcel.writeValue(toWhId)
                parcel.writeString(toWhIdXShow)
                parcel.writeString(trnfOrdCountDate)
                parcel.writeValue(trnfOrdCountId)
                parcel.writeString(trnfOrdCountNo)
            }

            // Returns 0 because no field, including those of the nested product lines, is a file
            // descriptor.
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                /**
                 * Static CREATOR that Response's readParcelable finds through this class's loader
                 * when it rebuilds the header.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<TTrnfOrdCount> = object : Parcelable.Creator<TTrnfOrdCount> {
                    override fun createFromParcel(parcel: Parcel): TTrnfOrdCount {
                        return TTrnfOrdCount(parcel)
                    }

                    // Supplies a null-filled array of the requested size for array unparceling.
                    override fun newArray(size: Int): Array<TTrnfOrdCount?> {
                        return arrayOfNulls(size)
                    }
                }
            }

            // Product line nested in the header. Its fields match Response.TTrnfOrdCountProd one
            // for one, but it is a distinct type, so values cannot be assigned between the two
            // without copying each field. itemNo and trnfOrdCountQty are Doubles, so fractional
            // quantities such as 2.5 survive both JSON and the Parcel.
            data class TTrnfOrdCountProd (
                @SerializedName("Assort_Id")
                var assortId: Int? = null,
                @SerializedName("Assort_Id_XShow")
                var assortIdXShow: String? = null,
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("L_Date")
                var lDate: String? = null,
                @SerializedName("L_Usr_Id")
                var lUsrId: Int? = null,
                @SerializedName("Prod_Barcode")
                var prodBarcode: String? = null,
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
                @SerializedName("Remark")
                var remark: String? = null,
                @SerializedName("Trnf_Ord_Count_Id")
                var trnfOrdCountId: Int? = null,
                @SerializedName("Trnf_Ord_Count_Item")
                var trnfOrdCountItem: Int? = null,
                @SerializedName("Trnf_Ord_Count_Qty")
                var trnfOrdCountQty: Double? = null,
                @SerializedName("Uom_Id")
                var uomId: Int? = null,
                @SerializedName("Uom_Id_XShow")
                var uomIdXShow: String? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) : Parcelable{
                // Reads eighteen values in declaration order, matching writeToParcel below. The
                // two Double? reads use readValue, so a null item number or quantity stays null
                // instead of becoming 0.0.
                constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?
                ) {
                }

                // A new property must be added here and in the Parcel constructor at the same
                // position, or every later field would be read from the wrong slot.
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeValue(assortId)
                    parcel.writeString(assortIdXShow)
                    parcel.writeValue(itemNo)
                    parcel.writeString(lDate)
                    parcel.writeValue(lUsrId)
                    parcel.writeString(prodBarcode)
                    parcel.writeValue(prodId)
                    parcel.writeString(prodIdXShow)
                    parcel.writeValue(prodLotId)
                    parcel.writeString(prodLotIdXShow)
                    parcel.writeString(prodName)
                    parcel.writeString(remark)
                    parcel.writeValue(trnfOrdCountId)
                    parcel.writeValue(trnfOrdCountItem)
                    parcel.writeValue(trnfOrdCountQty)
                    parcel.writeValue(uomId)
                    parcel.writeString(uomIdXShow)
                    parcel.writeValue(xsysId)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object {
                    /**
                     * Passed to createTypedArrayList by the header's Parcel constructor, which
                     * uses it to rebuild each line in turn.
                     */
                    @JvmField
                    val CREATOR: Parcelable.Creator<TTrnfOrdCountProd> = object : Parcelable.Creator<TTrnfOrdCountProd> {
                        override fun createFromParcel(parcel: Parcel): TTrnfOrdCountProd {
                            return TTrnfOrdCountProd(parcel)
                        }

                        override fun newArray(size: Int): Array<TTrnfOrdCountProd?> {
                            return arrayOfNulls(size)
                        }
                    }
                }
            }
        }

        /**
         * Top-level product object of Response, filled from the TTrnfOrdCountProd key beside the
         * header rather than from the header's list. It has the same eighteen fields and the same
         * Parcel layout as the class nested in TTrnfOrdCount.
         */
        data class TTrnfOrdCountProd (
            @SerializedName("Assort_Id")
            var assortId: Int? = null,
            @SerializedName("Assort_Id_XShow")
            var assortIdXShow: String? = null,
            @SerializedName("Item_No")
            var itemNo: Double? = null,
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("L_Usr_Id")
            var lUsrId: Int? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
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
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Trnf_Ord_Count_Id")
            var trnfOrdCountId: Int? = null,
            @SerializedName("Trnf_Ord_Count_Item")
            var trnfOrdCountItem: Int? = null,
            @SerializedName("Trnf_Ord_Count_Qty")
            var trnfOrdCountQty: Double? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow")
            var uomIdXShow: String? = null,
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable{
            // Reads values in the order writeToParcel writes them. For example, a line with
            // trnfOrdCountQty = 3.0 and uomId = null writes a Double tag with 3.0 and then the
            // null tag, and reads back 3.0 and null.
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as Double?,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readValue(Double::class.java.classLoader) as Double?,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?
            ) {
            }

            // Nullable numbers use writeValue so their nulls round-trip, and strings use
            // writeString, which also accepts null.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(assortId)
                parcel.writeString(assortIdXShow)
                parcel.writeValue(itemNo)
                parcel.writeString(lDate)
                parcel.writeValue(lUsrId)
                parcel.writeString(prodBarcode)
                parcel.writeValue(prodId)
                parcel.writeString(prodIdXShow)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotIdXShow)
                parcel.writeString(prodName)
                parcel.writeString(remark)
                parcel.writeValue(trnfOrdCountId)
                parcel.writeValue(trnfOrdCountItem)
                parcel.writeValue(trnfOrdCountQty)
                parcel.writeValue(uomId)
                parcel.writeString(uomIdXShow)
                parcel.writeValue(xsysId)
            }

            // Returns 0 because no field here is a file descriptor.
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                /**
                 * Found by Response's readParcelable through this class's loader when it rebuilds
                 * the top-level product object.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<TTrnfOrdCountProd> = object : Parcelable.Creator<TTrnfOrdCountProd> {
                    override fun createFromParcel(parcel: Parcel): TTrnfOrdCountProd {
                        return TTrnfOrdCountProd(parcel)
                    }

                    override fun newArray(size: Int): Array<TTrnfOrdCountProd?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

}
