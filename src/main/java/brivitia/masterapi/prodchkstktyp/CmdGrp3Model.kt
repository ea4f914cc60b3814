/*
 * Carries one check-stock group between the server's CmdGrp3 call and the app's screens. When a
 * Response is parcelled, the group record is nested as a Parcelable whose whole content is one
 * JSON string. Reading it back rebuilds the record from that string, so the Gson names on its
 * fields decide what survives the trip.
 */
package brivitia.masterapi.prodchkstktyp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp3
import brivitia.common.utility.gsonCreate

class CmdGrp3Model {
    /**
     * The group's id travels in the Point_Id header; without one the server answers with the
     * template of a new check-stock group.
     */
    class Request : BaseCmdGrp3()

    class Response : BaseCmdGrp3, Parcelable {
        @SerializedName("MProdChkStkTyp")
        var mProdChkStkTyp: MProdChkStkTyp? = null

        constructor() : super()

        /**
         * readParcelable returns null when the written record was null, so mProdChkStkTyp keeps
         * its null across the parcel.
         */
        constructor(parcel: Parcel) : super(parcel) {
            mProdChkStkTyp = parcel.readParcelable(MProdChkStkTyp::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeParcelable(mProdChkStkTyp, flags)
        }

        /**
         * Nothing here holds a file descriptor, so this returns 0.
         */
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
         * The check-stock group; the same JSON names as CommandModel.Request.MProdChkStkTyp, so it
         * copies into a command by its JSON text.
         */
        class MProdChkStkTyp : Parcelable {
            @SerializedName("Active_Typ")
            var activeTyp: String? = null
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null
            @SerializedName("C_Obj_Id")
            var cObjId: Int? = null
            @SerializedName("Com_Id")
            var comId: Int? = null
            @SerializedName("Dep_Id")
            var depId: Int? = null
            @SerializedName("Prod_Chk_Stk_Typ_Code")
            var prodChkStkTypCode: String? = null
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId: Int? = null
            @SerializedName("Prod_Chk_Stk_Typ_Name")
            var prodChkStkTypName: String? = null
            @SerializedName("Prod_Chk_Stk_Typ_Name_En")
            var prodChkStkTypNameEn: String? = null
            @SerializedName("Remark")
            var remark: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Writes the whole record as one JSON string rather than field by field, so there
                // is no field order that a reader has to match.
                parcel.writeString(gsonCreate().toJson(this))
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<MProdChkStkTyp> {
                override fun createFromParcel(parcel: Parcel): MProdChkStkTyp {
                    // Reads that string back. If Gson yields null, as it does for a null string,
                    // an empty record is returned instead, so this creator never returns null.
                    return gsonCreate().fromJson(parcel.readString(), MProdChkStkTyp::class.java) ?: MProdChkStkTyp()
                }

                override fun newArray(size: Int): Array<MProdChkStkTyp?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
