/*
 * Holds a list of pallet rows. Each row carries a pallet id, pallet and location display text and
 * a quantity, and travels through a Parcel after its paging base state.
 */
package brivitia.receiveapi

import android.os.Parcel
import android.os.Parcelable
import brivitia.common.paging.BasePagingModel

class ReceivePalletModel {

    class Item : BasePagingModel {
        var palletId: Int? = null
        var palletShow: String? = null
        var locationShow: String? = null
        var qty: Int? = null

        constructor() : super()

        /**
         * Reads the base class fields first, then these four in the order writeToParcel writes
         * them. Changing one order without the other shifts every later field.
         */
        constructor(parcel: Parcel) : super(parcel) {
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletShow = parcel.readString()
            locationShow = parcel.readString()
            qty = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(palletId)
            parcel.writeString(palletShow)
            parcel.writeString(locationShow)
            parcel.writeValue(qty)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static field Android looks up when it
         * rebuilds an Item from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Item> {
            override fun createFromParcel(parcel: Parcel): Item {
                return Item(parcel)
            }

            override fun newArray(size: Int): Array<Item?> {
                return arrayOfNulls(size)
            }
        }


    }

    var items: List<Item>? = ArrayList()
}
