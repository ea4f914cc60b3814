/*
 * Defines a field-less Request and a Parcelable Response that adds nothing to BaseCmdGrp1, so
 * parceling defers entirely to the base class and CREATOR rebuilds a Response through the parcel
 * constructor.
 */
package brivitia.posapi.shopinvoiceday

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {

    class Request {}

    class Response : BaseCmdGrp1 {
        constructor()
        /**
         * Reads only base state, matching writeToParcel, which writes only what super writes.
         */
        constructor(parcel: Parcel) : super(parcel) {
        }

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
