/*
 * A parcelable scan model that adds no fields of its own, so only what BaseItemsScan handles is
 * written and read. CREATOR rebuilds instances through the Parcel constructor, so any new field
 * must be written in writeToParcel and read back there in the same order.
 */
package brivitia.tripplancompare.model

import android.os.Parcel
import android.os.Parcelable
import brivitia.common.model.BaseItemsScan

class TripPlanCompareScanModel : BaseItemsScan {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<TripPlanCompareScanModel> {
        override fun createFromParcel(parcel: Parcel): TripPlanCompareScanModel {
            return TripPlanCompareScanModel(parcel)
        }

        override fun newArray(size: Int): Array<TripPlanCompareScanModel?> {
            return arrayOfNulls(size)
        }
    }
}
