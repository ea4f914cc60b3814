/*
 * Request and response models for loading units of measure. The Response puts a list of MUom rows
 * after the BaseCmdGrp3 fields. Both the Response and each row implement Parcelable, so a loaded
 * unit can be handed to another component. The parent's fields are written first and the list
 * second, and the Parcel constructor reads them in that order, so the two must change together. A
 * row parcels itself as one JSON string, so row fields are carried by their SerializedName names
 * without any change to the parcel code.
 */
package brivitia.masterapi.uom

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class CmdGrp3Model {
    /**
     * Adds nothing to BaseCmdGrp3; the unit's id travels in the Point_Id header, and without one
     * the server answers with the template of a new unit.
     */
    class Request : BaseCmdGrp3()

    class Response : BaseCmdGrp3, Parcelable {
        @SerializedName("MUom")
        var mUom: ArrayList<MUom>? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            // This runs after super(parcel) has consumed the base fields, in step with the order
            // used in writeToParcel.
            mUom = parcel.createTypedArrayList(MUom.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            // A null mUom is written as a null marker and comes back as null, not as an empty
            // list.
            parcel.writeTypedList(mUom)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * A unit of measure; the same JSON names as CommandModel.Request.MUom, so a row copies
         * into a command by its JSON text.
         */
        class MUom : Parcelable {
            @SerializedName("Active_Typ")
            var activeTyp: String? = null
            @SerializedName("Com_Id")
            var comId: Int? = null
            @SerializedName("Dep_Id")
            var depId: Int? = null
            @SerializedName("Uom_Code")
            var uomCode: String? = null
            @SerializedName("Uom_Id")
            var uomId: Int? = null
            @SerializedName("Uom_Name")
            var uomName: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The whole unit is written as one JSON string and flags are ignored, so
                // createFromParcel must read exactly one string back.
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MUom> {
                override fun createFromParcel(parcel: Parcel): MUom {
                    // A null string read from the parcel makes fromJson return null, so an MUom
                    // with every field null is returned instead.
                    return gsonCreate().fromJson(parcel.readString(), MUom::class.java) ?: MUom()
                }

                override fun newArray(size: Int): Array<MUom?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
