/*
 * Wraps a list of product rows and makes both the list and each row Parcelable. A row holds
 * product and unit ids, a name, a quantity, location, pallet and lot text, a barcode and item
 * references. The outer writeToParcel writes the list as a typed list. The Parcel constructor
 * rebuilds it through Item.CREATOR, which reads each row's fields back in the order
 * Item.writeToParcel wrote them.
 */
package brivitia.receiveapi

import android.os.Parcel
import android.os.Parcelable
import brivitia.common.paging.BasePagingModel

class ReceiveProdModel(var items: List<Item>? = ArrayList()) : Parcelable {
    class Item(
        var prodId: Int? = null,
        var uomId: Int? = null,
        var name: String? = null,
        var qty: Double? = null,
        var locations: String? = null,
        var pallets: String? = null,
        var lots: String? = null,
        var prodBarcode: String? = null,
        var itemNo: String? = null,
        var rcvOrdRefItemNo: Double? = null,
        var rcvOrdRefItem: Int? = null
    ) : BasePagingModel(), Parcelable {

        /**
         * The arguments are positional, so they must follow the primary constructor order and
         * match writeToParcel exactly. readValue keeps nulls for the boxed Int and Double fields,
         * and readString returns null for strings written as null.
         */
        constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readValue(Int::class.java.classLoader) as Int?
        )

        /**
         * Only these eleven fields are written, and the Parcel constructor reads exactly these
         * back. Adding a field means changing both places in the same position.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeValue(prodId)
                writeValue(uomId)
                writeString(name)
                writeValue(qty)
                writeString(locations)
                writeString(pallets)
                writeString(lots)
                writeString(prodBarcode)
                writeString(itemNo)
                writeValue(rcvOrdRefItemNo)
                writeValue(rcvOrdRefItem)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Item> = object : Parcelable.Creator<Item> {
                override fun createFromParcel(source: Parcel): Item {
                    return Item(source)
                }

                override fun newArray(size: Int): Array<Item?> {
                    return arrayOfNulls(size)
                }
            }
        }


    }

    /**
     * createTypedArrayList returns null when the list was written as null, so items can come back
     * null rather than empty.
     */
    constructor(source: Parcel) : this(source.createTypedArrayList(Item.CREATOR)) {
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each element is written through its own writeToParcel with no class name, which is why
        // reading back needs Item.CREATOR.
        dest.writeTypedList(items)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiveProdModel> = object : Parcelable.Creator<ReceiveProdModel> {
            override fun createFromParcel(source: Parcel): ReceiveProdModel {
                return ReceiveProdModel(source)
            }

            override fun newArray(size: Int): Array<ReceiveProdModel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
