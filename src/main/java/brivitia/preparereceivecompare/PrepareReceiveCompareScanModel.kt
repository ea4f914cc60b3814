/*
 * Parcelable row model for the scan screen, holding an id, a title, two texts, selection and
 * read-only flags and a display mode. The parcel constructor must read the fields in exactly the
 * order writeToParcel writes them, and the mode is sent as its numeric id.
 */
package brivitia.preparereceivecompare

import android.os.Parcel
import android.os.Parcelable

class PrepareReceiveCompareScanModel() : Parcelable {
    constructor(parcel: Parcel) : this() {
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        text = parcel.readString()
        text2 = parcel.readString()
        isSelected = parcel.readByte() != 0.toByte()
        readOnly = parcel.readByte() != 0.toByte()
        // Maps the stored id back to an enum value, and any unknown id falls back to Department;
        // for example, 1 becomes Department.
        modeDisplay = when (parcel.readInt()) {
            ModeDisplay.Item.id -> {
                ModeDisplay.Item
            }
            ModeDisplay.Department.id -> {
                ModeDisplay.Department
            }
            ModeDisplay.Supplier.id -> {
                ModeDisplay.Supplier
            }
            else -> ModeDisplay.Department
        }
    }

    var id: Int? = 0
    var title: String? = ""
    var modeDisplay: ModeDisplay = ModeDisplay.Department
    var text: String? = null
    var text2: String? = null
    var isSelected: Boolean = false
    var readOnly: Boolean = false

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null id distinct from 0, which matches readValue in the constructor.
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeString(text2)
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeByte(if (readOnly) 1 else 0)
        parcel.writeInt(modeDisplay.id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrepareReceiveCompareScanModel> {
        override fun createFromParcel(parcel: Parcel): PrepareReceiveCompareScanModel {
            return PrepareReceiveCompareScanModel(parcel)
        }

        override fun newArray(size: Int): Array<PrepareReceiveCompareScanModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * These ids are what goes into the parcel, and each must stay unique for the constructor's
     * lookup to pick the right value.
     */
    enum class ModeDisplay(val id: Int) {
        Item(0),
        Department(2),
        Supplier(3)
    }
}
