/*
 * Defines Android Parcelable data classes for stock count data, so product records can be passed
 * between components as parcels. ProdItemQtyBean holds a set of shared quantity, weight, remark
 * and id fields. ProdItems, Location, Pallet, ProdLot and Assort extend it: each writes the base
 * fields first through super.writeToParcel and reads them back first through the base Parcel
 * constructor, then handles its own fields. ProdItems nests lists of the other four types, so
 * parcelling it writes the whole tree recursively through writeTypedList and each class's CREATOR.
 * GroupProdItems is a flat variant that keeps its location, pallet, lot and cell data as string
 * lists.
 */
package brivitia.stockcountapi

import android.os.Parcel
import android.os.Parcelable

/**
 * Has no members of its own; it only groups the nested classes, which callers reach as
 * StockCountModel.ProdItems and so on.
 */
class StockCountModel {
    /**
     * Open so subclasses inherit its eight fields and its parcel layout; the no-arg primary
     * constructor creates an instance with every field null.
     */
    open class ProdItemQtyBean() : Parcelable {
        /**
         * Every field is nullable, and null survives a round trip: writeValue records a null
         * marker, readValue returns null, and the as? cast keeps it null.
         */
        var qty: Double? = null
        var stkQty: Double? = null
        var diffQty: Double? = null
        var weight: Double? = null
        var remark: String? = null
        var xsysId: Int? = null
        var chkStkItem: Int? = null
        var itemNo: Double? = null

        /**
         * Reads fields in exactly the order writeToParcel writes them. When a subclass calls this
         * through super(parcel), the parcel position is left at that subclass's first field.
         */
        constructor(parcel: Parcel) : this() {
            qty = parcel.readValue(Double::class.java.classLoader) as? Double
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            diffQty = parcel.readValue(Double::class.java.classLoader) as? Double
            weight = parcel.readValue(Double::class.java.classLoader) as? Double
            // remark is read with readString to match writeString; reading one field with a
            // different method than it was written with would misalign every field after it.
            remark = parcel.readString()
            xsysId = parcel.readValue(Int::class.java.classLoader) as? Int
            chkStkItem = parcel.readValue(Int::class.java.classLoader) as? Int
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Base layout is four Double values, the remark string, two Int values, then itemNo. A
         * field added here must be added at the same position in the Parcel constructor, and it
         * shifts where every subclass's fields begin.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(qty)
            parcel.writeValue(stkQty)
            parcel.writeValue(diffQty)
            parcel.writeValue(weight)
            parcel.writeString(remark)
            parcel.writeValue(xsysId)
            parcel.writeValue(chkStkItem)
            parcel.writeValue(itemNo)
        }

        /**
         * The companion is named CREATOR so the framework finds it as the class's static CREATOR
         * field when rebuilding objects from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<ProdItemQtyBean> {
            override fun createFromParcel(parcel: Parcel): ProdItemQtyBean {
                return ProdItemQtyBean(parcel)
            }

            /**
             * Returns an array of nulls of the requested size for the caller to fill.
             */
            override fun newArray(size: Int): Array<ProdItemQtyBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Does not extend ProdItemQtyBean. It declares its own qty, stkQty and diffQty, and it has
     * none of the base weight, remark or id fields.
     */
    class GroupProdItems() : Parcelable {
        var prodId: Int? = null
        var prodName: String? = null
        var prodBarcode: String? = null
        var uomId: Int? = null
        var uomCode: String? = null
        var uomRatio: Double? = null

        var qty: Double? = null
        var stkQty: Double? = null
        var diffQty: Double? = null

        var assortName: String? = null
        /**
         * Each string list may be null. writeStringList writes a length of -1 for null, and
         * createStringArrayList returns null for that length, so null and empty lists stay
         * distinct.
         */
        var locations: ArrayList<String>? = null
        var pallets: ArrayList<String>? = null
        var lots: ArrayList<String>? = null
        var cells: ArrayList<String>? = null

        var lotTypIdx: Int? = null

        /**
         * Reads 15 values in write order: six product fields, three quantities, assortName, four
         * string lists, then lotTypIdx.
         */
        constructor(parcel: Parcel) : this() {
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            qty = parcel.readValue(Double::class.java.classLoader) as? Double
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            diffQty = parcel.readValue(Double::class.java.classLoader) as? Double
            assortName = parcel.readString()
            locations = parcel.createStringArrayList()
            pallets = parcel.createStringArrayList()
            lots = parcel.createStringArrayList()
            cells = parcel.createStringArrayList()
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        /**
         * Any change to this order must be mirrored in the Parcel constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(uomRatio)
            parcel.writeValue(qty)
            parcel.writeValue(stkQty)
            parcel.writeValue(diffQty)
            parcel.writeString(assortName)
            parcel.writeStringList(locations)
            parcel.writeStringList(pallets)
            parcel.writeStringList(lots)
            parcel.writeStringList(cells)
            parcel.writeValue(lotTypIdx)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupProdItems> {
            override fun createFromParcel(parcel: Parcel): GroupProdItems {
                return GroupProdItems(parcel)
            }

            override fun newArray(size: Int): Array<GroupProdItems?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A ProdItems parcel starts with the eight base values, followed by six product fields, four
     * typed lists and lotTypIdx.
     */
    class ProdItems : ProdItemQtyBean, Parcelable {
        var prodId: Int? = null
        var prodName: String? = null
        var prodBarcode: String? = null
        var uomId: Int? = null
        var uomCode: String? = null
        var uomRatio: Double? = null
        /**
         * Location holds its own Pallet and ProdLot lists, and Pallet holds ProdLot lists. The
         * same lot or pallet type can therefore appear at several depths of one tree.
         */
        var location: ArrayList<Location>? = null
        var prodLot: ArrayList<ProdLot>? = null
        var pallet: ArrayList<Pallet>? = null
        var assort: ArrayList<Assort>? = null

        var lotTypIdx: Int? = null

        /**
         * ProdItems has no primary constructor, so this secondary one provides the empty instance
         * by delegating to the base no-arg constructor.
         */
        constructor() : super()

        /**
         * super(parcel) consumes the base values first. Each typed list is then rebuilt through
         * the element class's CREATOR, which reads that element's base values and its own nested
         * lists.
         */
        constructor(parcel: Parcel) : super(parcel) {
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            // Passing the class name Location passes its companion object, which is the
            // Parcelable.Creator that createTypedArrayList needs.
            location = parcel.createTypedArrayList(Location)
            prodLot = parcel.createTypedArrayList(ProdLot)
            pallet = parcel.createTypedArrayList(Pallet)
            assort = parcel.createTypedArrayList(Assort)
            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Must run before the subclass fields, because the Parcel constructor reads the base
            // values first through super(parcel); any other order would shift every read.
            super.writeToParcel(parcel, flags)
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(uomRatio)
            // writeTypedList writes -1 for a null list and a marker for each null element, and
            // createTypedArrayList turns these back into a null list or null elements.
            parcel.writeTypedList(location)
            parcel.writeTypedList(prodLot)
            parcel.writeTypedList(pallet)
            parcel.writeTypedList(assort)
            parcel.writeValue(lotTypIdx)
        }

        companion object CREATOR : Parcelable.Creator<ProdItems> {
            override fun createFromParcel(parcel: Parcel): ProdItems {
                return ProdItems(parcel)
            }

            override fun newArray(size: Int): Array<ProdItems?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Layout: the base values, then locationId, locationName, locationCode, the pallet list
         * and the lot list.
         */
        class Location : ProdItemQtyBean, Parcelable {
            var locationId: Int? = null
            var locationName: String? = null
            var locationCode: String? = null
            var pallet: ArrayList<Pallet>? = null
            var prodLot: ArrayList<ProdLot>? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                locationId = parcel.readValue(Int::class.java.classLoader) as? Int
                locationName = parcel.readString()
                locationCode = parcel.readString()
                // Each Pallet read here also reads its own lot list, so a Location parcel carries
                // lots both directly and inside each pallet.
                pallet = parcel.createTypedArrayList(Pallet)
                prodLot = parcel.createTypedArrayList(ProdLot)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(locationId)
                parcel.writeString(locationName)
                parcel.writeString(locationCode)
                parcel.writeTypedList(pallet)
                parcel.writeTypedList(prodLot)
            }

            companion object CREATOR : Parcelable.Creator<Location> {
                override fun createFromParcel(parcel: Parcel): Location {
                    return Location(parcel)
                }

                override fun newArray(size: Int): Array<Location?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Layout: the base values, then palletId, palletCode and the pallet's lot list.
         */
        class Pallet : ProdItemQtyBean, Parcelable {
            var palletId: Int? = null
            var palletCode: String? = null
            var prodLot: ArrayList<ProdLot>? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                palletId = parcel.readValue(Int::class.java.classLoader) as? Int
                palletCode = parcel.readString()
                // Reads lots through ProdLot.CREATOR; this ends the nesting because ProdLot has no
                // lists.
                prodLot = parcel.createTypedArrayList(ProdLot)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(palletId)
                parcel.writeString(palletCode)
                parcel.writeTypedList(prodLot)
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
         * Leaf of the nesting: the base values plus prodLotId and prodLotCode. Nothing here
         * recurses, so parcelling of a tree stops at this class.
         */
        class ProdLot : ProdItemQtyBean, Parcelable {
            var prodLotId: Int? = null
            var prodLotCode: String? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodLotCode = parcel.readString()
            }

            /**
             * Writes the base values first, then the id and code, matching the read order in the
             * Parcel constructor.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodLotCode)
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
         * Layout: the base values, then assortId and assortName. Both are Int values, written with
         * writeValue and read back with as? Int.
         */
        class Assort : ProdItemQtyBean, Parcelable {
            var assortId: Int? = null
            var assortName: Int? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                assortId = parcel.readValue(Int::class.java.classLoader) as? Int
                assortName = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(assortId)
                parcel.writeValue(assortName)
            }

            /**
             * Used by ProdItems' createTypedArrayList(Assort) to rebuild each element of its
             * assort list.
             */
            companion object CREATOR : Parcelable.Creator<Assort> {
                override fun createFromParcel(parcel: Parcel): Assort {
                    return Assort(parcel)
                }

                override fun newArray(size: Int): Array<Assort?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
