/*
 * Holds one suggestion row's id, text and remove flag, and lets it travel in a Parcel between
 * Android components.
 */
package brivitia.common.adapter

import android.os.Parcel
import android.os.Parcelable

data class AutoCompleteItem (
    var id: Long? = null,
    var text: String? = null,
    var isRemove: Boolean = false
): Parcelable {

    /**
     * Reads in the same order writeToParcel writes: id as a nullable boxed value, then text, then
     * the flag as one byte.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(text)
        parcel.writeByte(if (isRemove) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AutoCompleteItem> {
        override fun createFromParcel(parcel: Parcel): AutoCompleteItem {
            return AutoCompleteItem(parcel)
        }

        override fun newArray(size: Int): Array<AutoCompleteItem?> {
            return arrayOfNulls(size)
        }
    }
}
