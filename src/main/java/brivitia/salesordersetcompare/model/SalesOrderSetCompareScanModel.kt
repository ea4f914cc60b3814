/*
 * Gives the scan items of this screen their own Parcelable type. Every field and the parcel layout
 * come from BaseItemsScan, so the parcel constructor and writeToParcel only delegate to it.
 */
package brivitia.salesordersetcompare.model

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseItemsScan

class SalesOrderSetCompareScanModel : BaseItemsScan {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * This CREATOR lets a parcel rebuild this subclass rather than a plain BaseItemsScan.
     */
    companion object CREATOR : Parcelable.Creator<SalesOrderSetCompareScanModel> {
        override fun createFromParcel(parcel: Parcel): SalesOrderSetCompareScanModel {
            return SalesOrderSetCompareScanModel(parcel)
        }

        override fun newArray(size: Int): Array<SalesOrderSetCompareScanModel?> {
            return arrayOfNulls(size)
        }
    }
}
