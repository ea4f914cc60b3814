/*
 * Holds a list of filter entries, each with an id, tag, caption, string values and a nullable
 * visibility flag, and passes the whole set through a Parcel. The list is written with
 * writeTypedList and rebuilt with createTypedArrayList using the nested Item's CREATOR, so each
 * entry is written by Item.writeToParcel and read back by Item's parcel constructor in the same
 * field order.
 */
package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable

class FilterModel() : Parcelable {
    //region Properties
    var items: ArrayList<Item>? = ArrayList()
    //endregion

    //region Parcelable
    //@formatter:off
    constructor(parcel: Parcel) : this() {
        items = parcel.createTypedArrayList(Item)
    }
    //@formatter:on

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
    }

    companion object CREATOR : Parcelable.Creator<FilterModel> {
        //@formatter:off
        override fun createFromParcel(parcel: Parcel)   = FilterModel(parcel)
        override fun newArray(size: Int)                = arrayOfNulls<FilterModel>(size)
        //@formatter:on
    }
    //endregion

    class Item() : Parcelable {
        //region Properties
        var id: Int? = null
        var tag: String? = null
        var text: String? = null
        var values: ArrayList<String>? = ArrayList()
        /**
         * The default is true only for entries built in code, since the parcel path can restore a
         * null through writeValue.
         */
        var isVisibility: Boolean? = true
        //endregion

        //region Parcelable
        //@formatter:off
        constructor(parcel: Parcel) : this() {
            id              = parcel.readValue(Int::class.java.classLoader) as? Int
            tag             = parcel.readString()
            text            = parcel.readString()
            values          = parcel.createStringArrayList()
            // The as? cast keeps a written null as null, so code that reads isVisibility must
            // handle null as well as true and false.
            isVisibility    = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        }
        //@formatter:on

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(id)
            parcel.writeString(tag)
            parcel.writeString(text)
            parcel.writeStringList(values)
            parcel.writeValue(isVisibility)
        }
        
        companion object CREATOR : Parcelable.Creator<Item> {
            //@formatter:off
            override fun createFromParcel(parcel: Parcel)   = Item(parcel)
            override fun newArray(size: Int)                = arrayOfNulls<Item>(size)
            //@formatter:on
        }
        //endregion
    }
}
