/*
 * Holds product, location, pallet and lot data as Android Parcelable classes grouped under
 * MovedNoteModel. GroupProdItem nests lists of Location, Pallet and ProdLot, and its Pallet nests
 * Location lists in turn. ItemDetailProdItem and its own Pallet and ProdLot all extend
 * ItemDetailQty and share its unit and quantity fields. Each class writes its fields to a Parcel
 * in writeToParcel and reads them back, in the same order, in its Parcel constructor, which its
 * companion CREATOR calls. Nested lists go through each element's writeToParcel, so a whole tree
 * is written and rebuilt in one pass.
 */
package brivitia.movednote.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Has no members of its own; it only groups the nested model classes under one name.
 */
class MovedNoteModel {

    /**
     * All fields are nullable and start null; the no-argument constructor gives an empty item and
     * the Parcel constructor fills it. A Parcel stores no field names, so a field added here must
     * be written and read at the same position, or every later field is read from the wrong bytes.
     */
    class GroupProdItem() : Parcelable {
        var prodId: Int? = null
        var prodName: String? = null
        var prodBarcode: String? = null
        var uomId: Int? = null
        var uomCode: String? = null
        var uomRatio: Double? = null
        var qty: Double? = null
        var assortId: Int? = null
        var assortName: String? = null
        var fromLocation: ArrayList<Location>? = null
        var toLocation: ArrayList<Location>? = null
        var pallet: ArrayList<Pallet>? = null
        var prodLot: ArrayList<ProdLot>? = null
        var lotTypIdx: Int? = null
        var prodLotOrdFlag: String? = null
        var trackRefItem: Int? = null

        constructor(parcel: Parcel) : this() {
            // readValue returns the boxed value that writeValue stored with a type tag, so a null
            // prodId comes back null; the safe cast also yields null instead of throwing if the
            // value at this position is not an Int.
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            qty = parcel.readValue(Double::class.java.classLoader) as? Double
            assortId = parcel.readValue(Int::class.java.classLoader) as? Int
            assortName = parcel.readString()
            // Location here names the nested class's companion CREATOR, which builds each element.
            // A list written as null comes back null, and an empty list comes back empty.
            fromLocation = parcel.createTypedArrayList(Location)
            toLocation = parcel.createTypedArrayList(Location)
            // Resolves to GroupProdItem.Pallet, not ItemDetailProdItem.Pallet; the two have
            // different Parcel layouts, so the other creator would misread the stream.
            pallet = parcel.createTypedArrayList(Pallet)
            prodLot = parcel.createTypedArrayList(ProdLot)
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotOrdFlag = parcel.readString()
            trackRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        /**
         * Must mirror the constructor field for field: prodName is the second value in both, and
         * writing it third would shift every value after it by one.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Unlike writeInt, writeValue records whether the value is null, which lets the
            // nullable Int and Double fields round-trip as null.
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(uomRatio)
            parcel.writeValue(qty)
            parcel.writeValue(assortId)
            parcel.writeString(assortName)
            // Each Location is written through its own writeToParcel, so a list costs a count plus
            // an id and a label per entry.
            parcel.writeTypedList(fromLocation)
            parcel.writeTypedList(toLocation)
            parcel.writeTypedList(pallet)
            parcel.writeTypedList(prodLot)
            parcel.writeValue(lotTypIdx)
            parcel.writeString(prodLotOrdFlag)
            parcel.writeValue(trackRefItem)
        }

        /**
         * Zero says the object holds no file descriptors; the same holds in every class here.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Pairs a location id with the text used to show it and carries nothing else.
         */
        class Location() : Parcelable {
            var locationId: Int? = null
            var locationIdXShow: String? = null

            constructor(parcel: Parcel) : this() {
                locationId = parcel.readValue(Int::class.java.classLoader) as? Int
                locationIdXShow = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(locationId)
                parcel.writeString(locationIdXShow)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * A companion named CREATOR becomes the static CREATOR field Android looks up to
             * rebuild a Parcelable; createTypedArrayList calls it once per element.
             */
            companion object CREATOR : Parcelable.Creator<Location> {
                override fun createFromParcel(parcel: Parcel): Location {
                    return Location(parcel)
                }

                /**
                 * Only allocates an array of nulls for the framework to fill.
                 */
                override fun newArray(size: Int): Array<Location?> {
                    return arrayOfNulls(size)
                }
            }
        }

        class Pallet() : Parcelable {
            var palletId: Int? = null
            var palletIdXShow: String? = null
            /**
             * Each pallet carries its own location list. For example, two pallets with three
             * locations each write six Location entries inside the pallet list, besides the item's
             * own fromLocation and toLocation lists.
             */
            var fromLocation: ArrayList<Location>? = null

            constructor(parcel: Parcel) : this() {
                palletId = parcel.readValue(Int::class.java.classLoader) as? Int
                palletIdXShow = parcel.readString()
                fromLocation = parcel.createTypedArrayList(Location)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(palletId)
                parcel.writeString(palletIdXShow)
                // Written last, after the label, and the constructor reads it last as well.
                parcel.writeTypedList(fromLocation)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Pallet> {
                override fun createFromParcel(parcel: Parcel): Pallet {
                    return Pallet(parcel)
                }

                override fun newArray(size: Int): Array<Pallet?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Lot entry for GroupProdItem with an id and display text; ItemDetailProdItem has a
         * separate ProdLot with a code and a quantity.
         */
        class ProdLot() : Parcelable {
            var prodLotId: Int? = null
            var prodLotIdXShow: String? = null

            constructor(parcel: Parcel) : this() {
                prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodLotIdXShow = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotIdXShow)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<ProdLot> {
                override fun createFromParcel(parcel: Parcel): ProdLot {
                    return ProdLot(parcel)
                }

                override fun newArray(size: Int): Array<ProdLot?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Rebuilds a GroupProdItem through the Parcel constructor, which reads the nested lists
         * through the nested creators.
         */
        companion object CREATOR : Parcelable.Creator<GroupProdItem> {
            override fun createFromParcel(parcel: Parcel): GroupProdItem {
                return GroupProdItem(parcel)
            }

            override fun newArray(size: Int): Array<GroupProdItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Open base for ItemDetailProdItem and its nested Pallet and ProdLot. Its Parcel constructor
     * and writeToParcel handle uomId, uomCode and qty, and every subclass handles them first by
     * calling super.
     */
    open class ItemDetailQty() : Parcelable {
        var uomId: Int? = null
        var uomCode: String? = null
        var qty: Double? = null
        // Set by MovedNoteProdDetailAdapter when a row is tapped or removed: the quantity label
        // shown for it, and a cleared quantity on removal. Not parcelled.
        var trackQty: Double? = null
        var trackLabelQty: String? = null

        /**
         * Reads the three values in the order writeToParcel writes them; trackQty and
         * trackLabelQty stay null on an object rebuilt from a Parcel.
         */
        constructor(parcel: Parcel) : this() {
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            qty = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(qty)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Builds a plain ItemDetailQty. Each subclass declares its own CREATOR, so unparcelling
         * gives the subclass and reads its extra fields.
         */
        companion object CREATOR : Parcelable.Creator<ItemDetailQty> {
            override fun createFromParcel(parcel: Parcel): ItemDetailQty {
                return ItemDetailQty(parcel)
            }

            override fun newArray(size: Int): Array<ItemDetailQty?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Adds a product, a single from and to location, pallets and lots to the inherited unit and
     * quantity. Its Parcel layout is the three base values followed by its own twelve, in
     * declaration order.
     */
    class ItemDetailProdItem : ItemDetailQty {
        var whMvOrdRefItem: Int? = null
        var prodId: Int? = null
        var prodName: String? = null
        var prodBarcode: String? = null
        var lotTypIdx: Int? = null
        var fromLocationId: Int? = null
        var fromLocationIdXShow: String? = null
        var toLocationId: Int? = null
        var toLocationIdXShow: String? = null
        var pallet: ArrayList<Pallet>? = null
        var prodLot: ArrayList<ProdLot>? = null
        var prodLotOrdFlag: String? = null

        /**
         * Needed because the class has a secondary Parcel constructor and no primary one; it
         * leaves every field null.
         */
        constructor() : super()

        /**
         * super(parcel) runs first and consumes uomId, uomCode and qty, so reading here starts at
         * whMvOrdRefItem.
         */
        constructor(parcel: Parcel) : super(parcel) {
            whMvOrdRefItem = parcel.readValue(Int::class.java.classLoader) as? Int
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            fromLocationIdXShow = parcel.readString()
            toLocationId = parcel.readValue(Int::class.java.classLoader) as? Int
            toLocationIdXShow = parcel.readString()
            // Pallet and ProdLot resolve to this class's nested types, and each of their elements
            // starts with its own base unit and quantity.
            pallet = parcel.createTypedArrayList(Pallet)
            prodLot = parcel.createTypedArrayList(ProdLot)
            prodLotOrdFlag = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Calling super first keeps the base fields ahead of this class's fields, which
            // matches the constructor reading super(parcel) before its own values.
            super.writeToParcel(parcel, flags)
            parcel.writeValue(whMvOrdRefItem)
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)
            parcel.writeValue(lotTypIdx)
            parcel.writeValue(fromLocationId)
            parcel.writeString(fromLocationIdXShow)
            parcel.writeValue(toLocationId)
            parcel.writeString(toLocationIdXShow)
            parcel.writeTypedList(pallet)
            parcel.writeTypedList(prodLot)
            parcel.writeString(prodLotOrdFlag)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Pallet for an item detail, holding a quantity in a unit plus an id, display text and the
         * lots on it. Parcel order is uomId, uomCode, qty, palletId, palletIdXShow, then the lot
         * list.
         */
        class Pallet : ItemDetailQty {
            var palletId: Int? = null
            var palletIdXShow: String? = null
            /**
             * Uses ItemDetailProdItem.ProdLot, so each lot on a pallet carries its own unit and
             * quantity.
             */
            var prodLot: ArrayList<ProdLot>? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                palletId = parcel.readValue(Int::class.java.classLoader) as? Int
                palletIdXShow = parcel.readString()
                prodLot = parcel.createTypedArrayList(ProdLot)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(palletId)
                parcel.writeString(palletIdXShow)
                parcel.writeTypedList(prodLot)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Pallet> {
                override fun createFromParcel(parcel: Parcel): Pallet {
                    return Pallet(parcel)
                }

                override fun newArray(size: Int): Array<Pallet?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Lot with its own unit and quantity; Parcel order is the three base values, then
         * prodLotId and prodLotCode.
         */
        class ProdLot : ItemDetailQty {
            var prodLotId: Int? = null
            var prodLotCode: String? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodLotCode = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotCode)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Shadows the base class creator for this type, so createTypedArrayList(ProdLot)
             * rebuilds ProdLot objects and reads their two extra values.
             */
            companion object CREATOR : Parcelable.Creator<ProdLot> {
                override fun createFromParcel(parcel: Parcel): ProdLot {
                    return ProdLot(parcel)
                }

                override fun newArray(size: Int): Array<ProdLot?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Rebuilds through the Parcel constructor, which chains to ItemDetailQty's constructor
         * before reading the rest.
         */
        companion object CREATOR : Parcelable.Creator<ItemDetailProdItem> {
            override fun createFromParcel(parcel: Parcel): ItemDetailProdItem {
                return ItemDetailProdItem(parcel)
            }

            override fun newArray(size: Int): Array<ItemDetailProdItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
