/*
 * Holds one scan row's type, position, title, optional value and selection flag, and flattens it
 * into a Parcel so it can travel in a Bundle or Intent. The Parcel constructor and writeToParcel
 * must read and write the five fields in the same order, or fields would be read into the wrong
 * slots.
 */
package brivitia.tripplanchecker.dao

import android.os.Parcel
import android.os.Parcelable

class ItemScanDao(
    var type: Int?,
    var position: Int?,
    var title: String?,
    var value: String? = null,
    var isSelected: Boolean = false,

) : Parcelable {
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeValue accepts a null Int, so type and position can round-trip as null.
        dest.writeValue(type)
        dest.writeValue(position)
        dest.writeString(title)
        dest.writeString(value)
        // Selection is written as 1 or 0, and the reading constructor treats only 1 as true.
        dest.writeInt((if (isSelected) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemScanDao> = object : Parcelable.Creator<ItemScanDao> {

            override fun createFromParcel(source: Parcel): ItemScanDao {
                return ItemScanDao(source)
            }

            override fun newArray(size: Int): Array<ItemScanDao?> {
                return arrayOfNulls(size)
            }
        }
    }
}
