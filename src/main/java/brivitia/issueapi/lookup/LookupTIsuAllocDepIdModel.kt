/*
 * Models a department lookup. Request adds nothing to LookupTIsuBase.Request, and Response maps
 * the Dep_ JSON keys through Gson. Response also round-trips those keys through a Parcel after the
 * inherited BasePagingModel state, reading them in exactly the order writeToParcel writes them.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

// region Lookup Department

//#region Lookup Department

class LookupTIsuAllocDepIdModel {

    class Request: LookupTIsuBase.Request() {
    }

    class Response : BasePagingModel {

        @SerializedName(value = "Dep_Code")
        var depCode: String? = null
        @SerializedName(value = "Dep_Id")
        var depId: Int? = null
        @SerializedName(value = "Dep_Name")
        var depName: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            depCode = parcel.readString()
            // readValue restores the type tag that writeValue stored, so a null depId comes back
            // as null. The safe cast also yields null, rather than throwing, if the slot holds no
            // Int.
            depId = parcel.readValue(Int::class.java.classLoader) as? Int
            depName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // the parcel constructor reads the paging state first, so it is written first
            super.writeToParcel(parcel, flags)
            parcel.writeString(depCode)
            parcel.writeValue(depId)
            parcel.writeString(depName)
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

    }

}

//#endregion

// endregion Lookup Department
