/*
 * Pairs an empty Request type with a Parcelable Response that carries only what BaseCmdGrp1 holds.
 * The Response Parcel constructor and writeToParcel both pass to the base class, and CREATOR
 * rebuilds instances from a Parcel through that constructor.
 */
package brivitia.stockcountapi

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {
    class Request

    class Response : BaseCmdGrp1 {
        constructor() : super()

        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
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
