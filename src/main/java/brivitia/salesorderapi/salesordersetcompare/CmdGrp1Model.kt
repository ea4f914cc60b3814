/*
 * Pairs an empty Request with a Response that adds nothing to BaseCmdGrp1, so the Response carries
 * only the base fields through a Parcel, and its CREATOR rebuilds it through the Parcel
 * constructor.
 */
package brivitia.salesorderapi.salesordersetcompare

import android.os.Parcel
import android.os.Parcelable
import brivitia.common.model.BaseCmdGrp1

class CmdGrp1Model {

    class Request {

    }

    class Response : BaseCmdGrp1 {

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writes only what BaseCmdGrp1 writes; a field added here must be written after this
            // call and read in the same order in the Parcel constructor.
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
