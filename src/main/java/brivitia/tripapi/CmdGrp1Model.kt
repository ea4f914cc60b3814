/*
 * Holds the group-1 command types. Response is a Parcelable whose parcel reading and writing both
 * go to BaseCmdGrp1.
 */
package brivitia.tripapi

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {
    class Request

    class Response : BaseCmdGrp1 {
        constructor()
        constructor(parcel: Parcel) : super(parcel)

        /**
         * Android uses CREATOR to rebuild a Response from a Parcel. newArray returns an array of
         * nulls of the given size.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }
    }
}
