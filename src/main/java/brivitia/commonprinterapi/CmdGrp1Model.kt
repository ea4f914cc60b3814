/*
 * Groups an empty Request with a Response whose Parcel reading and writing are left entirely to
 * BaseCmdGrp1, since Response adds no fields.
 */
package brivitia.commonprinterapi

import android.os.Parcel
import android.os.Parcelable
import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {

    class Request {

    }

    class Response : BaseCmdGrp1 {
        /**
         * Reading is delegated to the superclass, which stays matched with writeToParcel because
         * that also only calls super.
         */
        constructor(parcel: Parcel) : super(parcel) {
        }

        constructor() : super()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Rebuilds a Response rather than the base type, so unparcelled objects keep this
         * subclass.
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
