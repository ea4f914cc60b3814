/*
 * Defines the Gson wire models for a product lookup in a transfer-order count: a Request carrying
 * source and destination department and warehouse ids plus a product id, and a Response describing
 * one product with its barcode, lot and unit-of-measure data. Every model is also Parcelable so it
 * can travel in Android Bundles and Intents. Each secondary Parcel constructor reads fields in
 * exactly the order its writeToParcel writes them, and the Parcel has no field names, so both
 * sides must change together. Each type's static CREATOR rebuilds it from a Parcel.
 */
package brivitia.transferproductcountapi.dao

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ProdIdDao {
    /**
     * The JSON names come from the SerializedName annotations, not the Kotlin property names, so
     * renaming a property is safe but changing an annotation changes the wire format. Any state
     * inherited from BaseRequestFilter is not written by writeToParcel here.
     */
    data class Request(
        @SerializedName("TTrnfOrdCount")
        var tTrnfOrdCount: TTrnfOrdCount? = null,

        @SerializedName("TTrnfOrdCountProd")
        var tTrnfOrdCountProd: TTrnfOrdCountProd? = null
    ) : BaseRequestFilter(), android.os.Parcelable {

        /**
         * The two nested objects are read in the same order writeToParcel writes them. If a nested
         * object was written as null, readParcelable gives null back, so an empty filter survives
         * the round trip.
         */
        constructor(source: android.os.Parcel) : this(
            source.readParcelable<TTrnfOrdCount>(TTrnfOrdCount::class.java.classLoader),
            source.readParcelable<TTrnfOrdCountProd>(TTrnfOrdCountProd::class.java.classLoader)
        )

        /**
         * Zero means the Parcel holds no file descriptors.
         */
        override fun describeContents() = 0

        /**
         * The nested objects are written with flags 0 rather than the incoming flags.
         */
        override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
            writeParcelable(tTrnfOrdCount, 0)
            writeParcelable(tTrnfOrdCountProd, 0)
        }

        /**
         * Holds the from and to department and warehouse ids. Each id is nullable so it can be
         * left out of the JSON.
         */
        data class TTrnfOrdCount(
            @SerializedName("From_Dep_Id")
            var fromDepId: Int? = null,

            @SerializedName("From_Wh_Id")
            var fromWhId: Int? = null,

            @SerializedName("To_Dep_Id")
            var toDepId: Int? = null,

            @SerializedName("To_Wh_Id")
            var toWhId: Int? = null
        ) : android.os.Parcelable {
            /**
             * readValue returns the boxed value or null, and the cast restores the nullable Int.
             * The four reads line up one by one with the four writeValue calls below.
             */
            constructor(source: android.os.Parcel) : this(
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?
            )

            override fun describeContents() = 0

            /**
             * writeValue is used instead of writeInt because it stores a type tag, which lets a
             * null id round-trip as null instead of failing.
             */
            override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
                writeValue(fromDepId)
                writeValue(fromWhId)
                writeValue(toDepId)
                writeValue(toWhId)
            }

            companion object {
                /**
                 * Android looks up a static field named CREATOR. JvmField exposes this companion
                 * property as that static field rather than behind a getter.
                 */
                @JvmField
                val CREATOR: android.os.Parcelable.Creator<TTrnfOrdCount> = object :
                    android.os.Parcelable.Creator<TTrnfOrdCount> {
                    override fun createFromParcel(source: android.os.Parcel): TTrnfOrdCount =
                        TTrnfOrdCount(source)

                    override fun newArray(size: Int): Array<TTrnfOrdCount?> =
                        arrayOfNulls(size)
                }
            }
        }

        /**
         * Wraps the single product id being looked up.
         */
        data class TTrnfOrdCountProd(
            @SerializedName("Prod_Id")
            var prodId: Int? = null
        ) : android.os.Parcelable {
            constructor(source: android.os.Parcel) : this(
                source.readValue(Int::class.java.classLoader) as Int?
            )

            override fun describeContents() = 0

            override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
                writeValue(prodId)
            }

            companion object {
                @JvmField
                val CREATOR: android.os.Parcelable.Creator<TTrnfOrdCountProd> = object :
                    android.os.Parcelable.Creator<TTrnfOrdCountProd> {
                    override fun createFromParcel(source: android.os.Parcel): TTrnfOrdCountProd =
                        TTrnfOrdCountProd(source)

                    override fun newArray(size: Int): Array<TTrnfOrdCountProd?> =
                        arrayOfNulls(size)
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: android.os.Parcelable.Creator<Request> = object :
                android.os.Parcelable.Creator<Request> {
                override fun createFromParcel(source: android.os.Parcel): Request =
                    Request(source)

                override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * Describes one product row. Any paging state inherited from BasePagingModel is not written by
     * writeToParcel here.
     */
    data class Response(
        @SerializedName("Assort_Id")
        var assortId: Int? = null,

        @SerializedName("Barcode_Ratio")
        var barcodeRatio: Double? = null,

        @SerializedName("Def_Barcode_Qty")
        var defBarcodeQty: Double? = null,

        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null,

        @SerializedName("Prod_Code")
        var prodCode: String? = null,

        @SerializedName("Prod_Id")
        var prodId: Int? = null,

        @SerializedName("Prod_Id_XShow")
        var prodIdXShow: String? = null,

        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null,

        @SerializedName("Prod_Name")
        var prodName: String? = null,

        @SerializedName("Uom_Code")
        var uomCode: String? = null,

        @SerializedName("Uom_Id")
        var uomId: Int? = null,

        @SerializedName("Uom_Ratio")
        var uomRatio: Double? = null
    ) : BasePagingModel(), android.os.Parcelable {
        /**
         * The order of the twelve reads must match writeToParcel exactly. If two String writes
         * were swapped, such as prodBarcode and prodCode, the values would silently swap. If an
         * Int slot and a Double slot were swapped, the cast here would throw ClassCastException.
         */
        constructor(source: android.os.Parcel) : this(
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readValue(Double::class.java.classLoader) as Double?,
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readValue(Double::class.java.classLoader) as Double?
        )

        override fun describeContents() = 0

        /**
         * Nullable numbers go through writeValue so that null is kept. Strings go through
         * writeString, which also round-trips null with readString.
         */
        override fun writeToParcel(dest: android.os.Parcel, flags: Int) = with(dest) {
            writeValue(assortId)
            writeValue(barcodeRatio)
            writeValue(defBarcodeQty)
            writeString(prodBarcode)
            writeString(prodCode)
            writeValue(prodId)
            writeString(prodIdXShow)
            writeValue(prodLotId)
            writeString(prodName)
            writeString(uomCode)
            writeValue(uomId)
            writeValue(uomRatio)
        }

        companion object {
            @JvmField
            val CREATOR: android.os.Parcelable.Creator<Response> = object :
                android.os.Parcelable.Creator<Response> {
                override fun createFromParcel(source: android.os.Parcel): Response =
                    Response(source)

                // Returns an array of the requested size filled with nulls, which the Parcelable
                // contract expects for typed array reads.
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }
    }
}
