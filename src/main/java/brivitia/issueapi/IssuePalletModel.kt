/*
 * Describes pallet rows as a list of Item objects that can be passed through an Android Parcel.
 * Only Item implements the parcel methods, and it places its four fields after whatever the
 * BasePagingModel parent writes and reads.
 */
package brivitia.issueapi

import android.os.Parcel
import android.os.Parcelable
import brivitia.common.paging.BasePagingModel

class IssuePalletModel {
    var items: MutableList<Item>? = mutableListOf()
    class Item: BasePagingModel {
        var palletId: Int? = null
        var palletShow: String? = null
        var locationShow: String? = null
        var qty: Int? = null

        constructor(): super()
        override fun describeContents(): Int {
            return 0
        }

        constructor(parcel: Parcel) : super(parcel) {
            // readValue pairs with writeValue, so a null palletId survives the round trip; any
            // value read here that is not an Int becomes null rather than throwing.
            palletId = parcel.run { val obj = readValue(Int::class.java.classLoader); if (obj is Int) obj else null }
            palletShow = parcel.readString()
            locationShow = parcel.readString()
            qty = parcel.run { val obj = readValue(Int::class.java.classLoader); if (obj is Int) obj else null }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Parent data must go first, then the four fields in exactly this order, mirroring the
            // Parcel constructor.
            super.writeToParcel(parcel, flags)
            parcel.writeValue(palletId)
            parcel.writeString(palletShow)
            parcel.writeString(locationShow)
            parcel.writeValue(qty)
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
}
