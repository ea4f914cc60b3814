/*
 * Parcelable scan record that adds no fields to BaseItemsScan, so its parcel layout is exactly
 * that of the base class.
 */
package brivitia.checkstockcell.model

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseItemsScan

class CheckStockCellScan : BaseItemsScan {
    constructor(): super()
    constructor(parcel: Parcel): super(parcel)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only delegates, so the parcel carries the base fields alone.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    /**
     * Has its own CREATOR so that unparceling yields a CheckStockCellScan rather than the base
     * type.
     */
    companion object CREATOR : Parcelable.Creator<CheckStockCellScan> {
        override fun createFromParcel(parcel: Parcel): CheckStockCellScan {
            return CheckStockCellScan(parcel)
        }

        override fun newArray(size: Int): Array<CheckStockCellScan?> {
            return arrayOfNulls(size)
        }
    }
}
