/*
 * Holds one selectable menu row with an id, display text and a visibility flag, and is Parcelable
 * so that lists of rows can be stored in a Bundle. Reading from a Parcel takes the fields in the
 * same order writeToParcel writes them: id, then text, then visibility as one byte.
 */
package brivitia.pos.salesanalysis.bottomsheet

import android.os.Parcel
import android.os.Parcelable

class SalesAnalysisBottomSheetModel() : Parcelable {

    var id: Int? = null
    var text: String? = null
    var isVisibility: Boolean = true

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep a null id as null, and the safe cast leaves id null if the
        // stored value is not an Int.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        text = parcel.readString()
        isVisibility = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(text)
        parcel.writeByte(if (isVisibility) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SalesAnalysisBottomSheetModel> {
        override fun createFromParcel(parcel: Parcel): SalesAnalysisBottomSheetModel {
            return SalesAnalysisBottomSheetModel(parcel)
        }

        override fun newArray(size: Int): Array<SalesAnalysisBottomSheetModel?> {
            return arrayOfNulls(size)
        }
    }
}
