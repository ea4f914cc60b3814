/*
 * Pairs an empty Request with a Parcelable Response that adds no fields to BaseCmdGrp1, so the
 * Response's parcel content is exactly what the base writes.
 */
package brivitia.checkstockcellapi

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {
    class Request
    class Response : BaseCmdGrp1 {
        constructor() : super()

        constructor(parcel: Parcel) : super(parcel)

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        /**
         * Android rebuilds a Response through this CREATOR, which relies on the parcel constructor
         * reading back what writeToParcel wrote.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel) = Response(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Response>(size)
        }
    }
}
