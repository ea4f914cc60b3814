/*
 * ItemScanDao carries an optional integer id, a title, a value and a selection flag, and makes
 * them Parcelable so they can travel in a Bundle or Intent. The Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them, with the flag stored as the int 1 or 0,
 * so both must change together.
 */
package brivitia.transferconsignproductcount.dao

import android.os.Parcel
import android.os.Parcelable

class ItemScanDao(var id: Int?, var title: String?, var value: String?, var isSelected: Boolean = false) :
    Parcelable {
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        1 == source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeString(title)
        writeString(value)
        writeInt((if (isSelected) 1 else 0))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemScanDao> = object : Parcelable.Creator<ItemScanDao> {
            override fun createFromParcel(source: Parcel): ItemScanDao = ItemScanDao(source)
            override fun newArray(size: Int): Array<ItemScanDao?> = arrayOfNulls(size)
        }
    }
}
