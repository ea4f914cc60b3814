/*
 * Pairs an empty Request with a Response that adds no fields of its own, so parceling a Response
 * writes and reads only what BaseCmdGrp1 handles.
 */
package brivitia.masterapi.employee

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {
    class Request

    class Response : BaseCmdGrp1 {

        /**
         * Android recreates a Response from a Parcel through this creator, which hands the Parcel
         * straight to the Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
