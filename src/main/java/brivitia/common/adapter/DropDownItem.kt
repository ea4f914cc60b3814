/*
 * Holds one drop-down entry (an optional id, a label text and an image cache key) as a Parcelable
 * so Android can pass it between components. The parcel constructor reads the fields in the same
 * order that writeToParcel writes them.
 */
package brivitia.common.adapter

import android.os.Parcel
import android.os.Parcelable

data class DropDownItem(var id: Int? = null, var text: String? = null, var imageCacheId: String? = null) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue also accepts a null id, and readValue then returns null, which the safe cast
        // keeps as null.
        parcel.writeValue(id)
        parcel.writeString(text)
        parcel.writeString(imageCacheId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DropDownItem> {
        override fun createFromParcel(parcel: Parcel): DropDownItem {
            return DropDownItem(parcel)
        }

        override fun newArray(size: Int): Array<DropDownItem?> {
            return arrayOfNulls(size)
        }
    }
}
