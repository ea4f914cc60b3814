/*
 * Defines a lookup request with up to four optional filter groups for a warehouse move. Gson maps
 * it to JSON through the SerializedName keys, and Android passes it between components as a
 * Parcelable. The outer class writes the fields of BaseRequestFilter first and then each group as
 * a nested Parcelable, and its Parcel constructor reads them back in the same order. Each nested
 * data class writes its fields one at a time, and its Parcel constructor reads them in the
 * identical sequence, so the two lists must always change together.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter

open class LookupTWhMvRequest : BaseRequestFilter {
    /**
     * A null group is written as a null parcelable and comes back as null, so callers can fill
     * only the groups they filter on.
     */
    @SerializedName("TWhMv")
    var tWhMv: TWhMv? = null

    @SerializedName("TWhMvPallet")
    var tWhMvPallet: TWhMvPallet? = null

    @SerializedName("TWhMvProd")
    var tWhMvProd: TWhMvProd? = null

    @SerializedName("TWhMvProdLot")
    var tWhMvProdLot: TWhMvProdLot? = null

    constructor() : super()

    /**
     * Reads in the same order writeToParcel writes: base fields, then the move, pallet, product
     * and lot groups; swapping any two lines shifts every later read.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // Passing the nested class's own class loader lets the framework resolve that class's
        // CREATOR when it unpacks the value.
        tWhMv = parcel.readParcelable(TWhMv::class.java.classLoader)
        tWhMvPallet = parcel.readParcelable(TWhMvPallet::class.java.classLoader)
        tWhMvProd = parcel.readParcelable(TWhMvProd::class.java.classLoader)
        tWhMvProdLot = parcel.readParcelable(TWhMvProdLot::class.java.classLoader)
    }

    override fun describeContents() = 0

    /**
     * The super call must come first because the Parcel constructor reads the base fields through
     * super(parcel) before the four groups.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(tWhMv, flags)
        parcel.writeParcelable(tWhMvPallet, flags)
        parcel.writeParcelable(tWhMvProd, flags)
        parcel.writeParcelable(tWhMvProdLot, flags)

    }

    /**
     * Named CREATOR so the framework finds the static CREATOR field it needs to rebuild the object
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<LookupTWhMvRequest> {
        override fun createFromParcel(parcel: Parcel): LookupTWhMvRequest {
            return LookupTWhMvRequest(parcel)
        }

        /**
         * Returns an array of nulls for the framework to fill with entries.
         */
        override fun newArray(size: Int): Array<LookupTWhMvRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Move-level filter of fifteen fields: thirteen nullable Ints and two Strings. The Strings are
     * the product class type and the stock filter flag.
     */
    data class TWhMv(
        @SerializedName("Brand_Id")
        var brandId: Int? = null,

        @SerializedName("Doc_Prefix_Run_Id")
        var docPrefixRunId: Int? = null,

        @SerializedName("From_Location_Id")
        var fromLocationId: Int? = null,

        @SerializedName("From_Sale_Job_Id")
        var fromSaleJobId: Int? = null,

        @SerializedName("From_Wh_Id")
        var fromWhId: Int? = null,

        @SerializedName("Pallet_Id")
        var palletId: Int? = null,

        @SerializedName("Pallet_Typ_Idx")
        var palletTypIdx: Int? = null,

        @SerializedName("Prod_Class_Prod_Typ")
        var prodClassProdTyp: String? = null,

        @SerializedName("Prod_Typ_Id")
        var prodTypId: Int? = null,

        @SerializedName("Stk_Filter_Flag")
        var stkFilterFlag: String? = null,

        @SerializedName("Style_Id")
        var styleId: Int? = null,

        @SerializedName("To_Location_Id")
        var toLocationId: Int? = null,

        @SerializedName("To_Wh_Id")
        var toWhId: Int? = null,

        @SerializedName("Wh_Mv_Ord_Ref_Id")
        var whMvOrdRefId: Int? = null,

        @SerializedName("Wh_Mv_Ord_Ref_Typ_Idx")
        var whMvOrdRefTypIdx: Int? = null,
    ) : Parcelable {
        /**
         * Arguments are positional and follow the constructor's parameter order. The 8th and 10th
         * are Strings, read with readString to match the writeString calls. For example, brandId =
         * null is written by writeValue as a null marker, then read back as null and cast to null.
         */
        constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
        )

        override fun describeContents() = 0

        /**
         * with(dest) runs every write against the parcel and yields Unit, which matches the
         * override's return type.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeValue(brandId)
            writeValue(docPrefixRunId)
            writeValue(fromLocationId)
            writeValue(fromSaleJobId)
            writeValue(fromWhId)
            writeValue(palletId)
            writeValue(palletTypIdx)
            // Strings use writeString rather than writeValue, which keeps them in step with the
            // readString calls in the Parcel constructor.
            writeString(prodClassProdTyp)
            writeValue(prodTypId)
            writeString(stkFilterFlag)
            writeValue(styleId)
            writeValue(toLocationId)
            writeValue(toWhId)
            writeValue(whMvOrdRefId)
            writeValue(whMvOrdRefTypIdx)
        }

        companion object CREATOR : Parcelable.Creator<TWhMv> {
            override fun createFromParcel(parcel: Parcel): TWhMv {
                return TWhMv(parcel)
            }

            override fun newArray(size: Int): Array<TWhMv?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Pallet-level filter: a pallet and its source and target location, all nullable Ints.
     */
    data class TWhMvPallet(

        @SerializedName("From_Location_Id")
        var fromLocationId: Int? = null,

        @SerializedName("Pallet_Id")
        var palletId: Int? = null,

        @SerializedName("To_Location_Id")
        var toLocationId: Int? = null
    ) : Parcelable {
        /**
         * Three Int reads in the order fromLocationId, palletId, toLocationId, mirroring
         * writeToParcel below.
         */
        constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeValue(fromLocationId)
            writeValue(palletId)
            writeValue(toLocationId)
        }

        companion object CREATOR : Parcelable.Creator<TWhMvPallet> {
            override fun createFromParcel(parcel: Parcel): TWhMvPallet {
                return TWhMvPallet(parcel)
            }

            override fun newArray(size: Int): Array<TWhMvPallet?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Product-level filter of eight fields. The 5th, prodLotOrdFlag, is the only String and is
     * parcelled with writeString and readString.
     */
    data class TWhMvProd(
        @SerializedName("Assort_Id")
        var assortId: Int? = null,

        @SerializedName("From_Location_Id")
        var fromLocationId: Int? = null,

        @SerializedName("Pallet_Id")
        var palletId: Int? = null,

        @SerializedName("Prod_Id")
        var prodId: Int? = null,

        @SerializedName("Prod_Lot_Ord_Flag")
        var prodLotOrdFlag: String? = null,

        @SerializedName("To_Location_Id")
        var toLocationId: Int? = null,

        @SerializedName("Uom_Id")
        var uomId: Int? = null,

        @SerializedName("Wh_Mv_Ord_Ref_Item")
        var whMvOrdRefItem: Int? = null

    ) : Parcelable {
        /**
         * Reads in write order. Reading the 5th slot with readValue instead of readString would
         * misparse it and every slot after it.
         */
        constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
            source.readValue(Int::class.java.classLoader) as? Int,
        )

        override fun describeContents() = 0

        /**
         * Write order here must stay identical to the read order in the Parcel constructor above.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeValue(assortId)
            writeValue(fromLocationId)
            writeValue(palletId)
            writeValue(prodId)
            writeString(prodLotOrdFlag)
            writeValue(toLocationId)
            writeValue(uomId)
            writeValue(whMvOrdRefItem)
        }

        companion object CREATOR : Parcelable.Creator<TWhMvProd> {
            override fun createFromParcel(parcel: Parcel): TWhMvProd {
                return TWhMvProd(parcel)
            }

            override fun newArray(size: Int): Array<TWhMvProd?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Lot-level filter holding only a nullable lot id, parcelled through writeValue and readValue
     * so that null survives the round trip.
     */
    data class TWhMvProdLot(
        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null,

        ) : Parcelable {
        constructor(source: Parcel) : this(
            source.readValue(Int::class.java.classLoader) as? Int,
        )

        override fun describeContents() = 0

        /**
         * A single writeValue; the Parcel constructor reads exactly one value back.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeValue(prodLotId)
        }

        companion object CREATOR : Parcelable.Creator<TWhMvProdLot> {
            override fun createFromParcel(parcel: Parcel): TWhMvProdLot {
                return TWhMvProdLot(parcel)
            }

            override fun newArray(size: Int): Array<TWhMvProdLot?> {
                return arrayOfNulls(size)
            }
        }

    }
}
