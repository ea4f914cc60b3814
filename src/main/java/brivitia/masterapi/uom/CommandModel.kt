/*
 * Defines the JSON shapes for a unit-of-measure command. The request carries rows to save and ids
 * to delete, and the response returns a list of unit codes and ids. Gson maps the JSON keys
 * through @SerializedName. The Parcelable code lets the request and its rows travel between
 * Android components, so each read constructor must consume values in exactly the order its
 * writeToParcel emits them.
 */
package brivitia.masterapi.uom

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert
import brivitia.common.model.BaseCommand

class CommandModel {
    class Request : BaseCommand {
        /**
         * Sent under the key "MUom" and starts as an empty list, but reads back as null after
         * unparcelling if a null list was written.
         */
        @SerializedName("MUom")
        var mUom: ArrayList<MUom>? = arrayListOf()

        /**
         * Entries sent under "MUom_Delete"; each one carries only a Uom_Id.
         */
        @SerializedName("MUom_Delete")
        var mUomDelete: ArrayList<MUomDelete>? = arrayListOf()

        constructor() : super()

        /**
         * The base class reads its own fields first, so the two lists must follow in the same
         * order writeToParcel writes them: mUom, then mUomDelete.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mUom = parcel.createTypedArrayList(MUom.CREATOR)
            mUomDelete = parcel.createTypedArrayList(MUomDelete.CREATOR)
        }

        /**
         * Calls super first so the base fields lead the parcel, matching the order the read
         * constructor expects.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(mUom)
            parcel.writeTypedList(mUomDelete)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android uses this static CREATOR to rebuild a Request, and createFromParcel hands off to
         * the Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }


        data class MUom(
                @SerializedName("Active_Typ")
                var activeTyp: String? = "",

                @SerializedName("Com_Id")
                var comId: Int? = 0,

                @SerializedName("Dep_Id")
                var depId: Int? = 0,

                @SerializedName("Uom_Code")
                var uomCode: String? = "",

                @SerializedName("Uom_Id")
                var uomId: Int? = 0,

                @SerializedName("Uom_Name")
                var uomName: String? = ""

        ) : Parcelable {

            /**
             * Reads the six values in write order. The ints go through readValue and as? Int, so a
             * null id written by writeValue comes back as null rather than 0.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString())

            /**
             * This order is the contract for the constructor above. Adding a field means adding it
             * at the same position in both places.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeString(uomCode)
                parcel.writeValue(uomId)
                parcel.writeString(uomName)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MUom> {
                override fun createFromParcel(parcel: Parcel): MUom {
                    return MUom(parcel)
                }

                override fun newArray(size: Int): Array<MUom?> {
                    return arrayOfNulls(size)
                }
            }
        }

        data class MUomDelete(
                @SerializedName("Uom_Id")
                var uomId: Int? = 0
        ) : Parcelable {

            /**
             * Reads a single nullable int with readValue, which keeps null distinct from zero.
             */
            constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int)

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(uomId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MUomDelete> {
                override fun createFromParcel(parcel: Parcel): MUomDelete {
                    return MUomDelete(parcel)
                }

                override fun newArray(size: Int): Array<MUomDelete?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Unlike the request, this response declares no parcel code of its own, so here it is shaped
     * only for Gson deserialization.
     */
    data class Response(
            @SerializedName("MUom")
            var mUom: ArrayList<MUom>? = arrayListOf()
    ) : BaseResponseAlert() {

        /**
         * This type is separate from Request.MUom despite the shared name, and it holds only the
         * code and id keys.
         */
        data class MUom(
                @SerializedName("Uom_Code")
                var uomCode: String? = "",

                @SerializedName("Uom_Id")
                var uomId: Int? = 0
        )
    }
}
