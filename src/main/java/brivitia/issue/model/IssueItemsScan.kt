/*
 * A selectable scan entry with an id, title, text, value and selection flag, which Android can
 * pass between components as a Parcelable. writeToParcel and the Parcel constructor are a matched
 * pair.
 */
package brivitia.issue.model

import android.os.Parcel
import android.os.Parcelable

class IssueItemsScan() : Parcelable {
    var id: Int? = 0
    var title: String? = ""
    var text: String? = ""
    var value: Int? = null
    var isSelected = false

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * shifts every later field.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        text = parcel.readString()
        value = parcel.readValue(Int::class.java.classLoader) as? Int
        // Any nonzero byte reads back as selected. writeToParcel only ever writes 1 or 0.
        isSelected = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeValue(value)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IssueItemsScan> {
        override fun createFromParcel(parcel: Parcel): IssueItemsScan {
            return IssueItemsScan(parcel)
        }

        override fun newArray(size: Int): Array<IssueItemsScan?> {
            return arrayOfNulls(size)
        }
    }
}
