/*
 * Makes a scan record that can travel in an Android Parcel, with all fields read and written by
 * BaseItemsScan. The Parcel constructor and writeToParcel only defer to the parent, and CREATOR
 * rebuilds objects through that constructor.
 */
package brivitia.movednote.model

import android.os.Parcel
import android.os.Parcelable

import brivitia.common.model.BaseItemsScan

// *** parcelable
class MovedNoteScan : BaseItemsScan {
    constructor() : super()

    // *** 引用父類別的Parcelable建構實用
    constructor(parcel: Parcel) : super(parcel)

    /**
     * Zero tells Android that the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<MovedNoteScan> {
        override fun createFromParcel(parcel: Parcel): MovedNoteScan {
            return MovedNoteScan(parcel)
        }

        override fun newArray(size: Int): Array<MovedNoteScan?> {
            return arrayOfNulls(size)
        }
    }
    // ***
}
