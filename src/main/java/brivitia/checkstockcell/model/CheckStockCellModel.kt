/*
 * Defines Parcelable data holders for checking stock by cell, so they can be passed between
 * Android components. ItemDetailQty carries product, unit and quantity fields. ItemDetailProdItem
 * and the nested Cell, Location, Pallet and ProdLot extend it and nest as a tree: a product item
 * holds cells, each cell holds locations, each location holds pallets, and each pallet holds
 * product lots. Each subclass writes the base fields first through super and then its own, and its
 * parcel constructor reads them back in that same order. GroupProdItem is a separate flat record
 * whose cells, lots, locations and pallets are plain string lists.
 */
package brivitia.checkstockcell.model

import android.os.Parcel
import android.os.Parcelable

class CheckStockCellModel {
    /**
     * Open so that every tree level shares these five fields and their parcel layout; the no-arg
     * constructor leaves every field null.
     */
    open class ItemDetailQty(): Parcelable {
        var prodId: Int? = null
        var prodName: String? = null
        var uomId: Int? = null
        var uomCode: String? = null
        var qty: Double? = null

        /**
         * Reads fields in exactly the order writeToParcel writes them; any mismatch would shift
         * every later value. The safe cast yields null when null was written.
         */
        constructor(parcel: Parcel) : this() {
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            qty = parcel.readValue(Double::class.java.classLoader) as? Double
        }

        /**
         * writeValue is used instead of writeInt or writeDouble because it stores a type tag
         * first, so a null Int or Double stays distinct from zero after the round trip.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(qty)
        }

        /**
         * Zero because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the companion becomes the static CREATOR field that Android looks up
         * when it rebuilds the object from a parcel.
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
     * Root of the tree: it inherits the product fields and adds the list of cells.
     */
    class ItemDetailProdItem : ItemDetailQty {
        var cells: ArrayList<Cell>? = null

        constructor() : super()

        /**
         * super(parcel) reads the five base fields first, so cells is read from the position right
         * after qty.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // Returns null when the list was written as null, so a null cells value survives the
            // round trip, and an empty list comes back empty.
            cells = parcel.createTypedArrayList(Cell.CREATOR)
        }

        /**
         * For an item with one cell, the parcel holds prodId, prodName, uomId, uomCode and qty,
         * then the cell count 1, then that cell's own five base fields, cellId, cellIdXShow and
         * its locations list.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(cells)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Shadows the base CREATOR, so unparceling through this class yields an ItemDetailProdItem
         * rather than a bare ItemDetailQty.
         */
        companion object CREATOR : Parcelable.Creator<ItemDetailProdItem> {
            override fun createFromParcel(parcel: Parcel): ItemDetailProdItem {
                return ItemDetailProdItem(parcel)
            }

            override fun newArray(size: Int): Array<ItemDetailProdItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Extends ItemDetailQty, not ItemDetailProdItem, so a cell has its own product and
         * quantity fields but no cells list.
         */
        class Cell : ItemDetailQty {
            var cellId: Int? = null
            var cellIdXShow: String? = null
            var locations: ArrayList<Location>? = null

            constructor() : super()

            /**
             * Reading is recursive: each Location read here reads its pallets, and each pallet
             * reads its lots.
             */
            constructor(parcel: Parcel) : super(parcel) {
                cellId = parcel.readValue(Int::class.java.classLoader) as? Int
                cellIdXShow = parcel.readString()
                locations = parcel.createTypedArrayList(Location.CREATOR)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(cellId)
                parcel.writeString(cellIdXShow)
                parcel.writeTypedList(locations)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Cell> {
                override fun createFromParcel(parcel: Parcel): Cell {
                    return Cell(parcel)
                }

                override fun newArray(size: Int): Array<Cell?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Middle level of the tree; it follows the same layout as Cell: base fields, then its id
         * pair, then its child list.
         */
        class Location : ItemDetailQty {
            var locationId: Int? = null
            var locationIdXShow: String? = null
            var pallets: ArrayList<Pallet>? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                locationId = parcel.readValue(Int::class.java.classLoader) as? Int
                locationIdXShow = parcel.readString()
                pallets = parcel.createTypedArrayList(Pallet.CREATOR)
            }

            /**
             * The pallets list must stay last here, because Location(parcel) reads it after
             * locationIdXShow.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(locationId)
                parcel.writeString(locationIdXShow)
                parcel.writeTypedList(pallets)
            }

            override fun describeContents(): Int {
                return 0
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
         * Holds the product lots found on one pallet.
         */
        class Pallet : ItemDetailQty {
            var palletId: Int? = null
            var palletIdXShow: String? = null
            var prodlots: ArrayList<ProdLot>? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                palletId = parcel.readValue(Int::class.java.classLoader) as? Int
                palletIdXShow = parcel.readString()
                prodlots = parcel.createTypedArrayList(ProdLot.CREATOR)
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(palletId)
                parcel.writeString(palletIdXShow)
                parcel.writeTypedList(prodlots)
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
         * Leaf of the tree: it has no child list, so its parcel data ends after prodLotIdXShow.
         */
        class ProdLot : ItemDetailQty {
            var prodLotId: Int? = null
            var prodLotIdXShow: String? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
                prodLotIdXShow = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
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
    }
    /**
     * Flat record that is not an ItemDetailQty. It adds itemBarcode and uomRatio, and reduces each
     * tree level to a list of strings.
     */
    class GroupProdItem() : Parcelable {
        var itemBarcode: String? = null
        var prodId: Int? = null
        var prodName: String? = null
        var uomId: Int? = null
        var uomCode: String? = null
        var uomRatio : Double? = null
        var qty: Double? = null
        var cells: ArrayList<String>? = null
        var lots: ArrayList<String>? = null
        var locations: ArrayList<String>? = null
        var pallets: ArrayList<String>? = null
        var xsysIdCellDelete: IntArray? = null
        var xsysIdDetDelete: IntArray? = null

        /**
         * Reads thirteen values in the same order writeToParcel writes them; adding a field means
         * inserting it at the same position in both methods.
         */
        constructor(parcel: Parcel) : this() {
            itemBarcode = parcel.readString()
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double
            qty = parcel.readValue(Double::class.java.classLoader) as? Double
            // createStringArrayList returns null for a list that was written as null, so null and
            // empty lists stay distinct.
            cells = parcel.createStringArrayList()
            lots = parcel.createStringArrayList()
            locations = parcel.createStringArrayList()
            pallets = parcel.createStringArrayList()
            // Likewise, a null array written by writeIntArray comes back as null.
            xsysIdCellDelete = parcel.createIntArray()
            xsysIdDetDelete = parcel.createIntArray()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(itemBarcode)
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(uomRatio)
            parcel.writeValue(qty)
            parcel.writeStringList(cells)
            parcel.writeStringList(lots)
            parcel.writeStringList(locations)
            parcel.writeStringList(pallets)
            parcel.writeIntArray(xsysIdCellDelete)
            parcel.writeIntArray(xsysIdDetDelete)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<GroupProdItem> {
            override fun createFromParcel(parcel: Parcel): GroupProdItem {
                return GroupProdItem(parcel)
            }

            /**
             * Returns an array of the requested size with every slot null, for the framework to
             * fill.
             */
            override fun newArray(size: Int): Array<GroupProdItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
