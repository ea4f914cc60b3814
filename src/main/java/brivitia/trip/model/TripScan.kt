/*
 * Declares one scan row that can travel through an Android Parcel. Both constructors and
 * writeToParcel hand all work to BaseItemsScan, so the parcel layout is entirely the parent's.
 */
package brivitia.trip.model

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseItemsScan

/**
 * One scan row of the trip scan screen (reference document no, box and product).
 */
class TripScan : BaseItemsScan {
    constructor() : super()
    constructor(parcel: Parcel) : super(parcel)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    /**
     * Android looks this object up by the name CREATOR. It returns TripScan rather than the parent
     * type, so a row read back from a parcel keeps its subtype.
     */
    companion object CREATOR : Parcelable.Creator<TripScan> {
        override fun createFromParcel(parcel: Parcel): TripScan {
            return TripScan(parcel)
        }

        override fun newArray(size: Int): Array<TripScan?> {
            return arrayOfNulls(size)
        }
    }
}
