/*
 * Request and response models for loading product groups. The Response adds a list of MProdGrp
 * rows to the BaseCmdGrp3 fields, and both the Response and each row are Parcelable, so a loaded
 * result can be passed between Android components. writeToParcel writes the base fields and then
 * the list, and the Parcel constructor reads them back in that same order, so the two must change
 * together. Each row writes itself as a single JSON string, so a new row field with a
 * SerializedName is carried across a parcel without any change to the parcel code.
 */
package brivitia.masterapi.productgroup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class CmdGrp3Model {
    /**
     * The group's id travels in the Point_Id header; without one the server answers with the
     * template of a new group.
     */
    class Request : BaseCmdGrp3()

    class Response : BaseCmdGrp3, Parcelable {
        @SerializedName("MProdGrp")
        var mProdGrp: ArrayList<MProdGrp>? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            // This reads the list that writeToParcel writes after the base fields, so it has to
            // stay after the super(parcel) read.
            mProdGrp = parcel.createTypedArrayList(MProdGrp.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            // A null mProdGrp is written as a null marker, and createTypedArrayList then rebuilds
            // it as null rather than as an empty list.
            parcel.writeTypedList(mProdGrp)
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
         * A product group; the same JSON names as CommandModel.Request.MProdGrp, so a row copies
         * into a command by its JSON text.
         */
        class MProdGrp : Parcelable {
            @SerializedName("Active_Typ")
            var activeTyp: String? = null
            @SerializedName("Com_Id")
            var comId: Int? = null
            @SerializedName("Dep_Id")
            var depId: Int? = null
            @SerializedName("Prod_Grp_Code")
            var prodGrpCode: String? = null
            @SerializedName("Prod_Grp_Id")
            var prodGrpId: Int? = null
            @SerializedName("Prod_Grp_Name")
            var prodGrpName: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The row is stored as one JSON string and flags are not used, so createFromParcel
                // must read exactly one string back.
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MProdGrp> {
                override fun createFromParcel(parcel: Parcel): MProdGrp {
                    // If the parcel holds a null string, fromJson returns null, and an MProdGrp
                    // with every field null is returned instead.
                    return gsonCreate().fromJson(parcel.readString(), MProdGrp::class.java) ?: MProdGrp()
                }

                override fun newArray(size: Int): Array<MProdGrp?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
