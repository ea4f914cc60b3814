/*
 * Holds one scan row's display and pack state and carries it through Android Parcels. The Parcel
 * constructor must read fields in the same order writeToParcel writes them: id, title, text,
 * value, isSelected, modePack, boxSize, readOnly, modeDisplay. Enums travel as their id numbers
 * and are mapped back by id. An unknown number becomes null for modePack and NORMAL for
 * modeDisplay.
 */
package brivitia.shipment.model

import android.os.Parcel
import android.os.Parcelable

class ShipmentItemsScan(): Parcelable {

    enum class ModePack(val id: Int) {
        PACK(0),
        UN_PACK(1)
    }

    enum class ModeDisplay(val id: Int) {
        NORMAL(0),
        PACK_UN_PACK(1),
        CHANGE_BOX(2)
    }

    var id: Int? = 0
    var title: String? = ""
    var modeDisplay: ModeDisplay = ModeDisplay.NORMAL
    var text: String? = null
    var value: Int? = null
    var isSelected = false
    var modePack: ModePack? = null // PACK Or UNPACK
    var boxSize: String? = null
    var readOnly = false
    constructor(parcel: Parcel) : this() {
        // The as? cast turns a null or non-Int value into null instead of throwing.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        title = parcel.readString()
        text = parcel.readString()
        value = parcel.readValue(Int::class.java.classLoader) as? Int
        // Booleans travel as one byte, and any nonzero byte reads as true.
        isSelected = parcel.readByte() != 0.toByte()
        modePack = when(parcel.readValue(Int::class.java.classLoader) as? Int) {
            ModePack.PACK.id -> ModePack.PACK
            ModePack.UN_PACK.id -> ModePack.UN_PACK
            else -> null
        }
        boxSize = parcel.readValue(String::class.java.classLoader) as? String
        readOnly = parcel.readByte() != 0.toByte()
        modeDisplay = when(parcel.readInt()) {
            ModeDisplay.PACK_UN_PACK.id -> ModeDisplay.PACK_UN_PACK
            ModeDisplay.CHANGE_BOX.id -> ModeDisplay.CHANGE_BOX
            else -> ModeDisplay.NORMAL
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(title)
        parcel.writeString(text)
        parcel.writeValue(value)
        parcel.writeByte(if (isSelected) 1 else 0)
        // A null modePack is written as a null value, and the constructor's when maps that back to
        // null.
        parcel.writeValue(modePack?.id)
        parcel.writeValue(boxSize)
        parcel.writeByte(if (readOnly) 1 else 0)
        // modeDisplay is never null, so it goes as a plain int that matches readInt in the
        // constructor.
        parcel.writeInt(modeDisplay.id)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion through the CREATOR name to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ShipmentItemsScan> {
        override fun createFromParcel(parcel: Parcel): ShipmentItemsScan {
            return ShipmentItemsScan(parcel)
        }

        override fun newArray(size: Int): Array<ShipmentItemsScan?> {
            return arrayOfNulls(size)
        }
    }
}
