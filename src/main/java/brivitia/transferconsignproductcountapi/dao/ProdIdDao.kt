/*
 * Defines the request and response bodies for a product lookup call. Gson's SerializedName maps
 * each field to its JSON key, and Parcelable lets the objects travel through Android Bundles and
 * Intents. Request wraps two optional nested groups: one with a type index and from/to customer,
 * group-bar and dep ids, and one with a single product id. Response holds one product row with
 * barcode, code, unit, lot and ratio fields, on top of BasePagingModel. In every class, the Parcel
 * constructor must read fields in exactly the order its writeToParcel writes them, and each
 * CREATOR rebuilds instances only through that constructor.
 */
package brivitia.transferconsignproductcountapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * Serves only as a namespace for the nested Request and Response types and holds no state of its
 * own.
 */
class ProdIdDao {
    /**
     * Both groups default to null, so Gson omits whichever group is unset. writeToParcel writes
     * just these two groups, so anything held in BaseRequestFilter is not part of the parcel.
     */
    data class Request(
        @SerializedName("TConsTrnfOrdCount")
        var tConsTrnfOrdCount : TConsTrnfOrdCount? = null,
        @SerializedName("TConsTrnfOrdCountProd")
        var tConsTrnfOrdCountProd : TConsTrnfOrdCountProd? = null
    ) : BaseRequestFilter(), Parcelable {
        data class TConsTrnfOrdCount(
            @SerializedName("Cons_Trnf_Typ_Idx")
            var consTrnfTypIdx : Int? = null,
            @SerializedName("From_Cons_Cus_Id")
            var fromConsCusId : Int? = null,
            @SerializedName("From_Cons_Gp_Bar_Id")
            var fromConsGpBarId : Int? = null,
            @SerializedName("From_Dep_Id")
            var fromDepId : Int? = null,
            @SerializedName("To_Cons_Cus_Id")
            var toConsCusId : Int? = null,
            @SerializedName("To_Cons_Gp_Bar_Id")
            var toConsGpBarId : Int? = null,
            @SerializedName("To_Dep_Id")
            var toDepId : Int? = null
        ) : Parcelable {
            /**
             * readValue returns a boxed Integer or null, so each nullable id survives a round
             * trip. The seven reads must stay in the same order as the writes in writeToParcel, or
             * values land in the wrong fields.
             */
            constructor(parcel: Parcel) : this(
                consTrnfTypIdx = parcel.readValue(Int::class.java.classLoader) as Int?,
                fromConsCusId = parcel.readValue(Int::class.java.classLoader) as Int?,
                fromConsGpBarId = parcel.readValue(Int::class.java.classLoader) as Int?,
                fromDepId = parcel.readValue(Int::class.java.classLoader) as Int?,
                toConsCusId = parcel.readValue(Int::class.java.classLoader) as Int?,
                toConsGpBarId = parcel.readValue(Int::class.java.classLoader) as Int?,
                toDepId = parcel.readValue(Int::class.java.classLoader) as Int?
            ) {
            }

            /**
             * writeValue writes a type tag before each value. For example, consTrnfTypIdx = 2 and
             * fromDepId = null are written as an int-tagged 2 and a null tag, and the constructor
             * above reads them back as 2 and null in the same slots.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(consTrnfTypIdx)
                parcel.writeValue(fromConsCusId)
                parcel.writeValue(fromConsGpBarId)
                parcel.writeValue(fromDepId)
                parcel.writeValue(toConsCusId)
                parcel.writeValue(toConsGpBarId)
                parcel.writeValue(toDepId)
            }

            /**
             * Returning 0 declares that the parcel carries no file descriptors.
             */
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<TConsTrnfOrdCount> = object : Parcelable.Creator<TConsTrnfOrdCount> {
                    // The nullable return type is allowed, but this always builds a new instance
                    // from the parcel.
                    override fun createFromParcel(parcel: Parcel): TConsTrnfOrdCount? {
                        return TConsTrnfOrdCount(parcel)
                    }

                    override fun newArray(size: Int): Array<TConsTrnfOrdCount?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
        /**
         * Holds the single product id used as a filter, with the same nullable Parcel pattern as
         * the group above.
         */
        data class TConsTrnfOrdCountProd(
            @SerializedName("Prod_Id")
            var prodId : Int? = null
        ) : Parcelable {
            constructor(parcel: Parcel) : this(
                prodId = parcel.readValue(Int::class.java.classLoader) as Int?
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(prodId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<TConsTrnfOrdCountProd> = object : Parcelable.Creator<TConsTrnfOrdCountProd> {
                    override fun createFromParcel(parcel: Parcel): TConsTrnfOrdCountProd? {
                        return TConsTrnfOrdCountProd(parcel)
                    }

                    override fun newArray(size: Int): Array<TConsTrnfOrdCountProd?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        /**
         * readParcelable uses the nested class's loader to find its CREATOR. A group written as
         * null comes back as null, so either part may be absent.
         */
        constructor(parcel: Parcel) : this(
            tConsTrnfOrdCount = parcel.readParcelable(TConsTrnfOrdCount::class.java.classLoader),
            tConsTrnfOrdCountProd = parcel.readParcelable(TConsTrnfOrdCountProd::class.java.classLoader)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Flags are passed as 0 rather than forwarding the incoming flags. The order here
            // fixes the order the constructor above must read in.
            parcel.writeParcelable(tConsTrnfOrdCount, 0)
            parcel.writeParcelable(tConsTrnfOrdCountProd, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Request> = object : Parcelable.Creator<Request> {
                override fun createFromParcel(parcel: Parcel): Request? {
                    return Request(parcel)
                }

                override fun newArray(size: Int): Array<Request?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
    /**
     * Each field is nullable with a null default, so keys missing from the JSON stay null instead
     * of failing.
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
    ) : BasePagingModel(), Parcelable {
        /**
         * Strings use readString and numbers use readValue, so the read methods must pair with the
         * write methods in writeToParcel. Swapping two String fields would silently exchange their
         * values, while mixing a readString with a readValue slot would misread everything after
         * it.
         */
        constructor(parcel: Parcel) : this(
            assortId = parcel.readValue(Int::class.java.classLoader) as Int?,
            barcodeRatio = parcel.readValue(Double::class.java.classLoader) as Double?,
            defBarcodeQty = parcel.readValue(Double::class.java.classLoader) as Double?,
            prodBarcode = parcel.readString(),
            prodCode = parcel.readString(),
            prodId = parcel.readValue(Int::class.java.classLoader) as Int?,
            prodIdXShow = parcel.readString(),
            prodLotId = parcel.readValue(Int::class.java.classLoader) as Int?,
            prodName = parcel.readString(),
            uomCode = parcel.readString(),
            uomId = parcel.readValue(Int::class.java.classLoader) as Int?,
            uomRatio = parcel.readValue(Double::class.java.classLoader) as Double?
        ) {
        }

        /**
         * The twelve writes define the parcel layout. Adding a field means inserting it at the
         * same position here and in the constructor above.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(assortId)
            parcel.writeValue(barcodeRatio)
            parcel.writeValue(defBarcodeQty)
            parcel.writeString(prodBarcode)
            parcel.writeString(prodCode)
            parcel.writeValue(prodId)
            parcel.writeString(prodIdXShow)
            parcel.writeValue(prodLotId)
            parcel.writeString(prodName)
            parcel.writeString(uomCode)
            parcel.writeValue(uomId)
            parcel.writeValue(uomRatio)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(parcel: Parcel): Response? {
                    return Response(parcel)
                }

                // Returns an array of nulls of the requested size; Parcel fills it when reading a
                // typed array of Response.
                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
