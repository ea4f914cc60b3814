/*
 * Holds a menu group's id, title and list of MenuItem entries as a Parcelable, so the whole group,
 * with its items, can be written to a Parcel and rebuilt from it. The read order in the parcel
 * constructor mirrors writeToParcel.
 */
package brivitia.common.adapter

import android.os.Parcel
import android.os.Parcelable

data class MenuGroupItems(
    /*ID of group*/
    var id: Int? = null,
    /*Text of group*/
    var text: String? = null,
    /*Item of group*/
    var items: ArrayList<MenuItem>? = arrayListOf<MenuItem>()
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.createTypedArrayList(MenuItem.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(text)
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MenuGroupItems> {
        override fun createFromParcel(parcel: Parcel): MenuGroupItems {
            return MenuGroupItems(parcel)
        }

        override fun newArray(size: Int): Array<MenuGroupItems?> {
            return arrayOfNulls(size)
        }
    }

}
