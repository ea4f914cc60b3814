/*
 * Holds one sorting choice: a criterion id and a direction id, matching the SalesAnalysisSorting
 * enum ids, plus their display texts and an index. It is Parcelable so lists of it can travel in
 * Intent extras. The constructor must read the fields in the same order writeToParcel writes them.
 */
package brivitia.pos.salesanalysis.sortingtype

import android.os.Parcel
import android.os.Parcelable

class SalesAnalysisSortingModel() : Parcelable {
    var index : Int? = null
    var sortById : Int? = null
    var sortByIdText : String? = null
    var sortByType : Int? = null
    var sortByTypeText : String? = null

    /**
     * readValue keeps null Ints as null; the safe casts give null when a stored value is not an
     * Int.
     */
    constructor(parcel: Parcel) : this() {
        index = parcel.readValue(Int::class.java.classLoader) as? Int
        sortById = parcel.readValue(Int::class.java.classLoader) as? Int
        sortByIdText = parcel.readString()
        sortByType = parcel.readValue(Int::class.java.classLoader) as? Int
        sortByTypeText = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The order is index, sortById, id text, sortByType, type text. Any new field must go in
        // the same position in both methods.
        parcel.writeValue(index)
        parcel.writeValue(sortById)
        parcel.writeString(sortByIdText)
        parcel.writeValue(sortByType)
        parcel.writeString(sortByTypeText)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesAnalysisSortingModel> {
        override fun createFromParcel(parcel: Parcel): SalesAnalysisSortingModel {
            return SalesAnalysisSortingModel(parcel)
        }

        override fun newArray(size: Int): Array<SalesAnalysisSortingModel?> {
            return arrayOfNulls(size)
        }
    }

}
