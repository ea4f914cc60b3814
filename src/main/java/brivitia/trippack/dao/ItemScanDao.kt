/*
 * Carries one scanned stock row of a trip plan between Android components as a Parcelable. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, and CREATOR
 * lets the framework rebuild instances.
 */
package brivitia.trippack.dao

import android.os.Parcel
import android.os.Parcelable

/**
 * Dao ของ Stock ที่อยู่บน Trip Plan
 */
class ItemScanDao(
    var id: Int?,
    var position: Int?,
    var title: String?,
    var value: String? = null,
    var modeDisplay: Int? = 0,
    var selectedMode: Int? = 0,
    var isSelected: Boolean = false
) : Parcelable {
    /**
     * The nullable Ints go through readValue and writeValue, so a null id or mode survives the
     * round trip. isSelected comes back true only when the stored int is 1.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString(),
        source.readString(),
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        1 == source.readInt()
    ) {
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(id)
        writeValue(position)
        writeString(title)
        writeString(value)
        writeValue(modeDisplay)
        writeValue(selectedMode)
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
