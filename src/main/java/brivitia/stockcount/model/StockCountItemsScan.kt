/*
 * Parcelable stock-count scan item that adds no fields of its own. Its Parcel constructor and
 * writeToParcel both pass straight to BaseItemsScan, so the base class decides the field order.
 * CREATOR rebuilds instances through the Parcel constructor.
 */
package brivitia.stockcount.model

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseItemsScan

class StockCountItemsScan : BaseItemsScan {
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StockCountItemsScan> {
        override fun createFromParcel(parcel: Parcel): StockCountItemsScan {
            return StockCountItemsScan(parcel)
        }

        override fun newArray(size: Int): Array<StockCountItemsScan?> {
            return arrayOfNulls(size)
        }
    }
}
