/*
 * Defines the Gson-mapped, Parcelable payloads of a count command. Response carries a list of
 * count headers that hold only an id and a number. Request carries full count headers, each with
 * nested detail lines, plus a separate list of detail ids under the TCountDet_Delete key. Each
 * type writes its fields to a Parcel in a fixed order, and its Parcel constructor reads them back
 * in that same order, so the two must stay in step. Nullable boxed numbers go through writeValue
 * and readValue so that null survives the round trip. Nested lists go through writeTypedList and
 * createTypedArrayList with the element type's CREATOR.
 */
package brivitia.countcompareapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

/**
 * CommandDao holds no state of its own; it only groups the Response and Request types under one
 * name.
 */
class CommandDao {
    data class Response(
        @SerializedName("TCount")
        var tCount: List<TCount>? = null
    ) : Parcelable {
        /**
         * Rebuilds the list with TCount.CREATOR, which resolves here to Response.TCount.
         * createTypedArrayList gives back null when writeTypedList was handed a null list, so a
         * null tCount stays null after the round trip.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(TCount.CREATOR)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(tCount)
        }

        /**
         * Zero means the Parcel holds no special objects such as file descriptors; every type in
         * this file returns the same value.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
                // Called by Parcel when it needs an array of this type; the slots start as null
                // and are filled afterwards.
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }

        /**
         * Response.TCount is a different class from Request.TCount, even though both map Count_Id
         * and Count_No; each outer class's code resolves the short name to its own nested type.
         */
        data class TCount (
            @SerializedName("Count_Id")
            var countId: Int? = null,
            @SerializedName("Count_No")
            var countNo: String? = null
        ) : Parcelable {
            /**
             * The boxed Int comes first and the String second, in the same order that
             * writeToParcel uses. readValue returns null when null was written, so the cast to
             * Int? keeps a missing id as null.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(countId)
                parcel.writeString(countNo)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<TCount> = object : Parcelable.Creator<TCount> {
                    override fun createFromParcel(parcel: Parcel): TCount = TCount(parcel)
                    override fun newArray(size: Int): Array<TCount?> = arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Request also extends BaseCommand. Its lists are declared as ArrayList, which is the type
     * that createTypedArrayList produces when they are read back.
     */
    class Request(
        @SerializedName("TCount")
        var tCount: ArrayList<TCount>? = null,
        @SerializedName("TCountDet_Delete")
        var tCountDetDelete: ArrayList<TCountDetDelete>? = null
    ) : BaseCommand(), Parcelable {
        /**
         * The headers are read before the delete entries, in the same order writeToParcel writes
         * them. Swapping either side would hand the header bytes to TCountDetDelete.CREATOR and
         * corrupt both lists.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(TCount.CREATOR),
            parcel.createTypedArrayList(TCountDetDelete.CREATOR)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(tCount)
            parcel.writeTypedList(tCountDetDelete)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Request> = object : Parcelable.Creator<Request> {
                override fun createFromParcel(parcel: Parcel): Request = Request(parcel)
                override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
            }
        }



        /**
         * Request.TCount is one count header; its detail lines travel nested inside it in
         * tCountDet, not as a separate top-level list.
         */
        data class TCount (
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null,
            @SerializedName("C_Usr_Name")
            var cUsrName: String? = null,
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Name")
            var cfmUsrName: String? = null,
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Count_Date")
            var countDate: String? = null,
            @SerializedName("Count_Id")
            var countId: Int? = null,
            @SerializedName("Count_No")
            var countNo: String? = null,
            @SerializedName("Count_Ref_Id")
            var countRefId: Int? = null,
            @SerializedName("Count_Ref_Typ_Idx")
            var countRefTypIdx: Int? = null,
            @SerializedName("Dep_Id")
            var depId: Int? = null,
            @SerializedName("From_Wh_Barcode")
            var fromWhBarcode: String? = null,
            @SerializedName("Handheld_Name")
            var handheldName: String? = null,
            @SerializedName("L_Usr_Name")
            var lUsrName: String? = null,
            @SerializedName("TCountDet")
            var tCountDet: ArrayList<TCountDet>? = null
        ) : Parcelable {
            /**
             * Fifteen reads follow the exact order of writeToParcel. For example, the fifth read
             * is comId through readValue, and the sixth is countDate through readString. A new
             * field must go into the same position in both places, or every later field shifts.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readValue(Int::class.java.classLoader) as Int?,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(TCountDet.CREATOR)
            ) {
            }

            /**
             * Scalars are written first and the nested detail list last, which matches the final
             * argument of the Parcel constructor.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(cObjId)
                parcel.writeString(cUsrName)
                parcel.writeString(cfmTyp)
                parcel.writeString(cfmUsrName)
                parcel.writeValue(comId)
                parcel.writeString(countDate)
                parcel.writeValue(countId)
                parcel.writeString(countNo)
                parcel.writeValue(countRefId)
                parcel.writeValue(countRefTypIdx)
                parcel.writeValue(depId)
                parcel.writeString(fromWhBarcode)
                parcel.writeString(handheldName)
                parcel.writeString(lUsrName)
                // The nested list carries its own length and null marker, so an empty tCountDet
                // and a null tCountDet come back unchanged.
                parcel.writeTypedList(tCountDet)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<TCount> = object : Parcelable.Creator<TCount> {
                    override fun createFromParcel(parcel: Parcel): TCount = TCount(parcel)
                    override fun newArray(size: Int): Array<TCount?> = arrayOfNulls(size)
                }
            }

            /**
             * TCountDet is one detail line of a count. itemNo and itemQty are Double, while the
             * other numeric fields are Int.
             */
            data class TCountDet (
                @SerializedName("Barcode_Typ_Idx")
                var barcodeTypIdx: Int? = null,
                @SerializedName("Count_Id")
                var countId: Int? = null,
                @SerializedName("Count_Item")
                var countItem: Int? = null,
                @SerializedName("From_Location_Barcode")
                var fromLocationBarcode: String? = null,
                @SerializedName("Item_Barcode")
                var itemBarcode: String? = null,
                @SerializedName("Item_No")
                var itemNo: Double? = null,
                @SerializedName("Item_Qty")
                var itemQty: Double? = null,
                @SerializedName("Pallet_Barcode")
                var palletBarcode: String? = null,
                @SerializedName("Xsys_Id")
                var xsysId: Int? = null
            ) : Parcelable {
                /**
                 * readValue also reads back the type tag that writeValue stored. If the read and
                 * write orders drift apart, the cast to Double? or Int? throws ClassCastException
                 * instead of quietly giving a wrong number.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?
                ) {
                }

                /**
                 * This order must match the constructor above: three Ints, two Strings, two
                 * Doubles, a String and then xsysId.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeValue(barcodeTypIdx)
                    parcel.writeValue(countId)
                    parcel.writeValue(countItem)
                    parcel.writeString(fromLocationBarcode)
                    parcel.writeString(itemBarcode)
                    parcel.writeValue(itemNo)
                    parcel.writeValue(itemQty)
                    parcel.writeString(palletBarcode)
                    parcel.writeValue(xsysId)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<TCountDet> = object : Parcelable.Creator<TCountDet> {
                        override fun createFromParcel(parcel: Parcel): TCountDet = TCountDet(parcel)
                        override fun newArray(size: Int): Array<TCountDet?> = arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * TCountDetDelete holds only an xsysId, the same serialized key that TCountDet uses. It is
         * sent as its own list on Request, apart from the headers.
         */
        data class TCountDetDelete (
            @SerializedName("Xsys_Id")
            var xsysId: Int? = null
        ) : Parcelable {
            /**
             * The single boxed Int is read back with readValue, so an entry written with a null
             * xsysId comes back as null rather than zero.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as Int?
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<TCountDetDelete> = object : Parcelable.Creator<TCountDetDelete> {
                    override fun createFromParcel(parcel: Parcel): TCountDetDelete = TCountDetDelete(parcel)
                    override fun newArray(size: Int): Array<TCountDetDelete?> = arrayOfNulls(size)
                }
            }
        }
    }
}
