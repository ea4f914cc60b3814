/*
 * Holds one scanned item (id, barcode, title, value, selection and clickable flags) and makes it
 * Parcelable so it can travel in Intents and Bundles. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package brivitia.countcompare.dao

import android.os.Parcel
import android.os.Parcelable

class ItemScanDao(
    var id: Int? = null,
    var barcode: String? = null,
    var title: String? = "",
    var value: String? = "",
    var isSelected: Boolean = false,
    var clickable: Boolean = true,
) : Parcelable {
    /**
     * Reads id, barcode, title, value, then the selection byte. clickable is never written, so an
     * instance rebuilt from a parcel always gets the default true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(barcode)
        parcel.writeString(title)
        parcel.writeString(value)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemScanDao> {
        override fun createFromParcel(parcel: Parcel): ItemScanDao {
            return ItemScanDao(parcel)
        }

        override fun newArray(size: Int): Array<ItemScanDao?> {
            return arrayOfNulls(size)
        }
    }
}
