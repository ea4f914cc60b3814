/*
 * Pairs a field-less Request with a Response that holds nothing beyond BaseCmdGrp1. The Parcel
 * constructor and writeToParcel both defer to the base class, so its read and write order alone
 * decides the layout. CREATOR and newArray let Android rebuild single rows and arrays.
 */
package brivitia.masterapi.productgroup

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {
    class Request()

    class Response : BaseCmdGrp1 {
        constructor() : super()

        constructor(parcel: Parcel) : super(parcel)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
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
