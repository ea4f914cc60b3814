/*
 * Describes one selectable scan item: an id, captions, a group label, an optional value, and
 * selected and read-only flags. It travels as a Parcelable. Nullable ints go through writeValue
 * and readValue so that null survives, booleans go through single bytes, and both sequences must
 * stay in the same order.
 */
package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable

open class BaseItemsScan() : Parcelable {
    var id: Int? = 0
    var title: String? = ""
    var text: String? = ""
    var Group: String? = ""
    var value: Int? = null
    var isSelected: Boolean = false
    var isReadOnly: Boolean = false


    //region Parcelable
    //@formatter:off
    constructor(parcel: Parcel) : this() {
        id           = parcel.readValue(Int::class.java.classLoader) as? Int
        title        = parcel.readString()
        text         = parcel.readString()
        value        = parcel.readValue(Int::class.java.classLoader) as? Int
        // Any nonzero byte reads as true, and writeToParcel only writes 1 or 0.
        isSelected   = parcel.readByte() != 0.toByte()
        isReadOnly   = parcel.readByte() != 0.toByte()
        // Group is read last, after the flags, to match writeToParcel rather than the order in
        // which the fields are declared.
        Group        = parcel.readString()
    }
    //@formatter:on

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeValue(value)
        parcel.writeByte(if (isSelected)  1.toByte() else 0.toByte())
        parcel.writeByte(if (isReadOnly)  1.toByte() else 0.toByte())
        parcel.writeString(Group)
    }
    //endregion

    //region Companion Object (Parcelable)
    companion object CREATOR : Parcelable.Creator<BaseItemsScan> {
        //@formatter:off
        override fun createFromParcel(parcel: Parcel)   = BaseItemsScan(parcel)
        override fun newArray(size: Int)                = arrayOfNulls<BaseItemsScan>(size)
        //@formatter:on
    }
    //endregion


}
