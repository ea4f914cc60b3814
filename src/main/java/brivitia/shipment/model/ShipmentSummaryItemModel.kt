/*
 * Carries one summary row, tagged INBOX or OUTBOX, through Android Parcels. The Parcel constructor
 * reads fields in exactly the order writeToParcel writes them, with type last. Changing only one
 * side would misalign every later read. type goes as its id int.
 */
package brivitia.shipment.model

import android.os.Parcel
import android.os.Parcelable

class ShipmentSummaryItemModel() : Parcelable {
    enum class Type(val id: Int) {
        INBOX(0),
        OUTBOX(1)
    }

    var type: Type = Type.INBOX

    var prodId: Int? = null
    var prodBarcode: String? = null
    var shipPackItem: Int? = null
    var text1: String? = null
    var text2: String? = null
    var text3: String? = null
    var text4: String? = null

    constructor(parcel: Parcel) : this() {
        // prodId and shipPackItem use writeValue and readValue so that null survives the round
        // trip, which a plain int could not do.
        prodId = parcel.readValue(Int::class.java.classLoader) as? Int
        prodBarcode = parcel.readString()
        shipPackItem = parcel.readValue(Int::class.java.classLoader) as? Int
        text1 = parcel.readString()
        text2 = parcel.readString()
        text3 = parcel.readString()
        text4 = parcel.readString()
        // For example, reading 1 gives OUTBOX, while any number other than 0 or 1 falls back to
        // INBOX.
        type = when (parcel.readInt()) {
            Type.INBOX.id -> Type.INBOX
            Type.OUTBOX.id -> Type.OUTBOX
            else -> Type.INBOX
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(prodId)
        parcel.writeString(prodBarcode)
        parcel.writeValue(shipPackItem)
        parcel.writeString(text1)
        parcel.writeString(text2)
        parcel.writeString(text3)
        parcel.writeString(text4)
        // type is non-null, so a plain int suffices here and matches readInt above.
        parcel.writeInt(type.id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ShipmentSummaryItemModel> {
        override fun createFromParcel(parcel: Parcel): ShipmentSummaryItemModel {
            return ShipmentSummaryItemModel(parcel)
        }

        override fun newArray(size: Int): Array<ShipmentSummaryItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
