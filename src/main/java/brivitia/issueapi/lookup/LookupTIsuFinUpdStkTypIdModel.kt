/*
 * Models the Fin_Upd_Stk_Typ lookup: Request inherits everything from LookupTIsuBase.Request, and
 * Response holds a code, an id and two names mapped by Gson. The parcel constructor and
 * writeToParcel must list these four fields in the same order after the superclass state, or every
 * later field is read from the wrong slot.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

// region Fin_Upd_Stk_Typ_Id

//#region Fin_Upd_Stk_Typ_Id

class LookupTIsuFinUpdStkTypIdModel {

    class Request: LookupTIsuBase.Request() {


    }

    class Response : BasePagingModel {

        @SerializedName(value = "Fin_Upd_Stk_Typ_Code")
        var finUpdStkTypCode: String? = null

        @SerializedName(value = "Fin_Upd_Stk_Typ_Id")
        var finUpdStkTypId: Int? = null

        @SerializedName(value = "Fin_Upd_Stk_Typ_Name")
        var finUpdStkTypName: String? = null

        @SerializedName(value = "Fin_Upd_Stk_Typ_Name_CN")
        var finUpdStkTypNameCN: String? = null


        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            finUpdStkTypCode = parcel.readString()
            // The id uses writeValue/readValue rather than writeInt/readInt so that null survives
            // the trip; as? Int turns a missing value into null instead of 0.
            finUpdStkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            finUpdStkTypName = parcel.readString()
            finUpdStkTypNameCN = parcel.readString()

        }


        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // the parcel constructor reads the paging state first, so it is written first
            super.writeToParcel(parcel, flags)
            parcel.writeString(finUpdStkTypCode)
            parcel.writeValue(finUpdStkTypId)
            parcel.writeString(finUpdStkTypName)
            parcel.writeString(finUpdStkTypNameCN)

        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the platform finds it as the static field when unparcelling; newArray
         * only allocates null slots for the platform to fill.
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

//#endregion

// endregion Fin_Upd_Stk_Typ_Id
