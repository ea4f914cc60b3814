/*
 * Holds one sort criterion (an index, id and type codes, and their display texts) and lets Android
 * pass it between components through a Parcel. The parcel constructor and writeToParcel must
 * handle the fields in the same order.
 */
package brivitia.common.sorting

import android.os.Parcel
import android.os.Parcelable

class SortingModel() : Parcelable {

    var index : Int? = null
    var sortById : Int? = null
    var sortByType : Int? = null
    var sortByIdText : String? = null
    var sortByTypeText : String? = null

    /**
     * Reads in write order (index, sortById, sortByIdText, sortByType, sortByTypeText), not
     * declaration order. The safe cast `as? Int` turns a null or non-Int value into null.
     */
    constructor(parcel: Parcel) : this() {
        index = parcel.readValue(Int::class.java.classLoader) as? Int
        sortById = parcel.readValue(Int::class.java.classLoader) as? Int
        sortByIdText = parcel.readString()
        sortByType = parcel.readValue(Int::class.java.classLoader) as? Int
        sortByTypeText = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(index)
        parcel.writeValue(sortById)
        parcel.writeString(sortByIdText)
        parcel.writeValue(sortByType)
        parcel.writeString(sortByTypeText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SortingModel> {
        override fun createFromParcel(parcel: Parcel): SortingModel {
            return SortingModel(parcel)
        }

        override fun newArray(size: Int): Array<SortingModel?> {
            return arrayOfNulls(size)
        }
    }

}
