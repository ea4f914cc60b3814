/*
 * Models the JSON body of a command made of three lists, keyed MDepDest_Delete, MDest and
 * MDest_Delete, and a response that lists Dest_Id values. Gson maps each field through its
 * SerializedName key. Request is also Parcelable, so it can be passed between Android components.
 * When it is parceled, BaseCommand writes its fields first and the three typed lists follow in a
 * fixed order. Each nested type has its own CREATOR, which createTypedArrayList uses to rebuild
 * list items from the parcel.
 */
package brivitia.commonprinterapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCommand

/**
 * Has no state of its own and only groups Request and Response under one name.
 */
class CommandModel {

    /**
     * writeToParcel and the Parcel constructor must handle the same fields in the same order, or
     * every later read gets the wrong bytes; add any new field to both in matching positions.
     */
    class Request : BaseCommand, Parcelable {
        /**
         * Each list starts as an empty ArrayList, so a request built in code or parsed from JSON
         * without the key has no null list; an explicit JSON null still sets it to null.
         */
        @SerializedName("MDepDest_Delete")
        var mDepDestDelete: ArrayList<MDepDestDelete>? = ArrayList()

        @SerializedName("MDest")
        var mDest: ArrayList<MDest>? = ArrayList()

        @SerializedName("MDest_Delete")
        var mDestDelete: ArrayList<MDestDelete>? = ArrayList()

        constructor() : super()

        /**
         * super(parcel) runs first so BaseCommand reads back its own fields before the three
         * lists; a null list written by writeTypedList comes back as null here, not empty.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mDepDestDelete = parcel.createTypedArrayList(MDepDestDelete)
            mDest = parcel.createTypedArrayList(MDest)
            mDestDelete = parcel.createTypedArrayList(MDestDelete)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(mDepDestDelete)
            parcel.writeTypedList(mDest)
            parcel.writeTypedList(mDestDelete)
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so that it is exposed as the static CREATOR field that
         * Parcelable requires.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Wraps a single Xsys_Id value so the JSON array holds objects like {"Xsys_Id": 5}, not
         * bare numbers.
         */
        data class MDepDestDelete(
            @SerializedName("Xsys_Id")
            var xsysId: Int? = 0
        ) :Parcelable{
            /**
             * readValue pairs with writeValue, which writes a type tag, so a null xsysId comes
             * back as null; as? Int yields null instead of throwing if the value is not an Int.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(xsysId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MDepDestDelete> {
                override fun createFromParcel(parcel: Parcel): MDepDestDelete {
                    return MDepDestDelete(parcel)
                }

                override fun newArray(size: Int): Array<MDepDestDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * A flat destination record that also holds the nested MDepDest list, so the whole tree
         * travels in one Request.
         */
        data class MDest(
                @SerializedName("Active_Typ")
                var activeTyp: String? = "",
                @SerializedName("Com_Id")
                var comId: Int? = 0,
                @SerializedName("Connect_Dest_Typ_Idx")
                var connectDestTypIdx: Int? = 0,
                @SerializedName("Dep_Id")
                var depId: Int? = 0,
                @SerializedName("Dest_Id")
                var destId: Int? = 0,
                @SerializedName("Dest_Name")
                var destName: String? = "",
                @SerializedName("IP_Address")
                var iPAddress: String? = "",
                @SerializedName("MDepDest")
                var mDepDest: ArrayList<MDepDest>? = ArrayList(),
                @SerializedName("Mac_Address")
                var macAddress: String? = "",
                @SerializedName("Remark")
                var remark: String? = ""
        ) : Parcelable {
            /**
             * Performs ten reads in declaration order; for example the eighth read is the typed
             * MDepDest list, which matches the eighth write, writeTypedList(mDepDest), in
             * writeToParcel.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.createTypedArrayList(MDepDest),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            /**
             * Strings use writeString and nullable Ints use writeValue; keep each pair the same as
             * the matching read in the constructor.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeValue(comId)
                parcel.writeValue(connectDestTypIdx)
                parcel.writeValue(depId)
                parcel.writeValue(destId)
                parcel.writeString(destName)
                parcel.writeString(iPAddress)
                parcel.writeTypedList(mDepDest)
                parcel.writeString(macAddress)
                parcel.writeString(remark)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * createTypedArrayList(MDest) in Request uses this companion to rebuild each list
             * item.
             */
            companion object CREATOR : Parcelable.Creator<MDest> {
                override fun createFromParcel(parcel: Parcel): MDest {
                    return MDest(parcel)
                }

                override fun newArray(size: Int): Array<MDest?> {
                    return arrayOfNulls(size)
                }
            }

            /**
             * Nested inside MDest, so in JSON each MDest object carries its own MDepDest array.
             */
            data class MDepDest(
                @SerializedName("Active_Typ")
                var activeTyp: String? = "",
                @SerializedName("C_Dep_Id")
                var cDepId: Int? = 0,
                @SerializedName("Com_Id")
                var comId: Int? = 0,
                @SerializedName("Dep_Id")
                var depId: Int? = 0,
                @SerializedName("Dest_Id")
                var destId: Int? = 0,
                @SerializedName("Item_No")
                var itemNo: Double? = 0.0,
                @SerializedName("Remark")
                var remark: String? = "",
                @SerializedName("Xsys_Id")
                var xsysId: Int? = 0
            ) :Parcelable {
                /**
                 * Item_No is read back as a Double through readValue, matching writeValue(itemNo);
                 * a null itemNo survives the round trip.
                 */
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Double::class.java.classLoader) as? Double,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int
                ) {
                }

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(activeTyp)
                    parcel.writeValue(cDepId)
                    parcel.writeValue(comId)
                    parcel.writeValue(depId)
                    parcel.writeValue(destId)
                    parcel.writeValue(itemNo)
                    parcel.writeString(remark)
                    parcel.writeValue(xsysId)
                }

                override fun describeContents(): Int {
                    return 0
                }

                companion object CREATOR : Parcelable.Creator<MDepDest> {
                    override fun createFromParcel(parcel: Parcel): MDepDest {
                        return MDepDest(parcel)
                    }

                    override fun newArray(size: Int): Array<MDepDest?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * Wraps a single Dest_Id value, the same way MDepDestDelete wraps Xsys_Id.
         */
        data class MDestDelete(
            @SerializedName("Dest_Id")
            var destId: Int? = 0
        ) :Parcelable{
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(destId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MDestDelete> {
                override fun createFromParcel(parcel: Parcel): MDestDelete {
                    return MDestDelete(parcel)
                }

                override fun newArray(size: Int): Array<MDestDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Not Parcelable, so it is used only through Gson; every field is nullable and defaults to an
     * empty list.
     */
    data class Response(
        @SerializedName("MDest")
        var mDest: ArrayList<MDest>? = ArrayList()
    ) {
        /**
         * Has the same simple name as Request.MDest but is a separate type with only Dest_Id, so
         * use the qualified name where both are imported.
         */
        data class MDest(
            @SerializedName("Dest_Id")
            var destId: Int? = 0
        )
    }
}
