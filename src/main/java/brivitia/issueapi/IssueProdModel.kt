/*
 * Carries a list of product rows that can be passed between Android components through a Parcel.
 * The outer model writes its whole list with writeTypedList and rebuilds it with
 * createTypedArrayList, which calls Item's CREATOR for each entry. Each Item writes the
 * BasePagingModel parent fields first, then its own eight fields, and its Parcel constructor reads
 * them back in the same order.
 */
package brivitia.issueapi

import android.os.Parcel
import android.os.Parcelable
import brivitia.common.paging.BasePagingModel

class IssueProdModel(): Parcelable {
    var items: MutableList<Item>? = mutableListOf()

    constructor(parcel: Parcel) : this() {
        // Item here names Item's companion CREATOR; a list written as null comes back as null, so
        // items may be null after unparceling.
        items = parcel.createTypedArrayList(Item)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Item: BasePagingModel {
        var prodId: Int? = null
        var uomId: Int? = null
        var name: String? = null
        var qty: Double? = null
        var locations: String? = null
        var pallets: String? = null
        var lots: String? = null
        var prodBarcode: String? = null

        constructor(): super()
        override fun describeContents(): Int {
            return 0
        }

        constructor(parcel: Parcel) : super(parcel) {
            prodId = parcel.run { val obj = readValue(Int::class.java.classLoader); if (obj is Int) obj else null }
            uomId = parcel.run { val obj = readValue(Int::class.java.classLoader); if (obj is Int) obj else null }
            name = parcel.readString()
            // qty is boxed as a Double, so only a Double read back is kept; anything else becomes
            // null.
            qty = parcel.run { val obj = readValue(Double::class.java.classLoader); if (obj is Double) obj else null }
            locations = parcel.readString()
            pallets = parcel.readString()
            lots = parcel.readString()
            prodBarcode = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A new field must be written and read at the same position in both methods, or every
            // field after it shifts.
            super.writeToParcel(parcel, flags)
            parcel.writeValue(prodId)
            parcel.writeValue(uomId)
            parcel.writeString(name)
            parcel.writeValue(qty)
            parcel.writeString(locations)
            parcel.writeString(pallets)
            parcel.writeString(lots)
            parcel.writeString(prodBarcode)
        }

        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                return Item(parcel)
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }

    }

    companion object CREATOR : Parcelable.Creator<IssueProdModel> {
        override fun createFromParcel(parcel: Parcel): IssueProdModel {
            return IssueProdModel(parcel)
        }

        override fun newArray(size: Int): Array<IssueProdModel?> {
            return arrayOfNulls(size)
        }
    }

}
