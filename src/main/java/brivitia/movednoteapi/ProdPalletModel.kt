/*
 * Request and response bodies for a pallet call, exchanged as JSON: Gson maps each property to the
 * field named in its @SerializedName, so those strings must match the server's keys while the
 * Kotlin names are free. Request wraps one ProdPalletRequest with a source location, a warehouse
 * and a list of pallet ids. Response holds a list of product rows, each carrying its own list of
 * lots. Response and its nested types implement Parcelable so a parsed result can travel in an
 * Intent or Bundle, and each parcel constructor must read fields in exactly the order its
 * writeToParcel writes them.
 */
package brivitia.movednoteapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds no state of its own; it only groups Request and Response under one name.
 */
class ProdPalletModel {

    data class Request(
        @SerializedName("ProdPallet_Request")
        var prodPalletRequest: ProdPalletRequest? = null
    ) {
        /**
         * Every field is nullable with a null default, so Gson can build it with no values; by
         * default Gson leaves null fields out of the JSON it writes, and the palletId list may
         * itself contain null entries.
         */
        data class ProdPalletRequest(
            @SerializedName("From_Location_Id")
            var fromLocationId: Int? = null,

            @SerializedName("Pallet_Id")
            var palletId: ArrayList<Int?>? = null,

            @SerializedName("Wh_Id")
            var whId: Int? = null
        )
    }

    data class Response(
        @SerializedName("ProdPallet_Prod_Response")
        var prodPalletProdResponse: ArrayList<ProdPalletProdResponse>? = null
    ): Parcelable {

        /**
         * Rebuilds the list through ProdPalletProdResponse.CREATOR; a list written as null comes
         * back as null rather than empty.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(ProdPalletProdResponse.CREATOR)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(prodPalletProdResponse)
        }

        /**
         * Returns 0 because nothing written here is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        data class ProdPalletProdResponse(
            @SerializedName("Lot_Typ_Idx")
            var lotTypIdx: Int? = null,

            @SerializedName("Pallet_Id")
            var palletId: Int? = null,

            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,

            @SerializedName("Prod_Code")
            var prodCode: String? = null,

            @SerializedName("Prod_Id")
            var prodId: Int? = null,

            @SerializedName("ProdLot")
            var prodLot: ArrayList<ProdLot>? = null,

            @SerializedName("Prod_Name")
            var prodName: String? = null,

            @SerializedName("Stk_Qty")
            var stkQty: Double? = null,

            @SerializedName("Uom_Id")
            var uomId: Int? = null,

            @SerializedName("Uom_Name")
            var uomName: String? = null
        ): Parcelable {
            /**
             * Reads must follow writeToParcel one for one; nullable numbers use
             * readValue/writeValue because that pair stores a type tag and so can carry null,
             * which readInt or readDouble cannot.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.createTypedArrayList(ProdLot.CREATOR),
                parcel.readString(),
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(lotTypIdx)
                parcel.writeValue(palletId)
                parcel.writeString(prodBarcode)
                parcel.writeString(prodCode)
                parcel.writeValue(prodId)
                // Writes each ProdLot inline through its own writeToParcel, matching
                // createTypedArrayList(ProdLot.CREATOR) in the constructor.
                parcel.writeTypedList(prodLot)
                parcel.writeString(prodName)
                parcel.writeValue(stkQty)
                parcel.writeValue(uomId)
                parcel.writeString(uomName)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android finds the rebuild logic through a static field named CREATOR, which naming
             * the companion object supplies; newArray(3) returns [null, null, null].
             */
            companion object CREATOR : Parcelable.Creator<ProdPalletProdResponse> {
                override fun createFromParcel(parcel: Parcel): ProdPalletProdResponse {
                    return ProdPalletProdResponse(parcel)
                }

                override fun newArray(size: Int): Array<ProdPalletProdResponse?> {
                    return arrayOfNulls(size)
                }
            }



            /**
             * One lot inside a product row, with its own stock quantity beside the row's total.
             */
            data class ProdLot(
                @SerializedName("Prod_Lot_Code")
                var prodLotCode: String? = null,

                @SerializedName("Prod_Lot_Id")
                var prodLotId: Int? = null,

                @SerializedName("Stk_Qty")
                var stkQty: Double? = null
            ): Parcelable {
                constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Double::class.java.classLoader) as? Double
                ) {
                }

                /**
                 * Order is code, id, quantity; the constructor reads the same three in the same
                 * order.
                 */
                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeString(prodLotCode)
                    parcel.writeValue(prodLotId)
                    parcel.writeValue(stkQty)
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
         * Used when the whole Response is taken back out of a Bundle or Intent; it delegates to
         * the parcel constructor above.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
