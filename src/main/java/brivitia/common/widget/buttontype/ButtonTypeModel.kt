/*
 * Parcelable model for a selectable button, holding an id (-1 until set), label text and a
 * selected flag. The values go into the parcel as int, then string, then byte, and they are read
 * back in that same order.
 */
package brivitia.common.widget.buttontype

import android.os.Parcel
import android.os.Parcelable

class ButtonTypeModel() : Parcelable {
    var id = -1
    var text : String? = null
    var isSelected : Boolean = false

    constructor(parcel: Parcel) : this() {
        id = parcel.readInt()
        text = parcel.readString()
        // Any nonzero byte reads as true, and writeToParcel only ever writes 1 or 0.
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(text)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds it as the static field it needs when
     * unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<ButtonTypeModel> {
        override fun createFromParcel(parcel: Parcel): ButtonTypeModel {
            return ButtonTypeModel(parcel)
        }

        override fun newArray(size: Int): Array<ButtonTypeModel?> {
            return arrayOfNulls(size)
        }
    }
}
