/*
 * Defines the request and response shapes for a shipment product/pack lookup, with Gson field
 * names for JSON and Android Parcelable support so instances can be passed through a Parcel. A
 * Request wraps one inner request object holding an Obj_Id and a list of Track_Ref_Id values. A
 * Response carries two separate lists of row objects. Every Parcel constructor must read fields in
 * exactly the order its writeToParcel writes them, because a Parcel holds values by position and
 * not by name.
 */
package brivitia.tripapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Acts only as a namespace: its body holds nothing but the nested model classes.
 */
class LookupVLookupShipProdPackModel {

    class Request() : Parcelable {
        /**
         * Gson reads and writes this object under this JSON key, so the JSON nests the real
         * request one level deep.
         */
        @SerializedName("VLookupShipProdPack_Request")
        var vLookupShipProdPackRequest: VLookupShipProdPackRequest? = null

        constructor(parcel: Parcel) : this() {
            // The class loader of the nested type lets the Parcel rebuild it, and a null written
            // by writeParcelable comes back as null.
            vLookupShipProdPackRequest = parcel.readParcelable(VLookupShipProdPackRequest::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(vLookupShipProdPackRequest, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android
         * looks up when it unparcels this type.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            /**
             * Returns an array of nulls; the framework fills the slots itself.
             */
            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }

    }


    class VLookupShipProdPackRequest() : Parcelable {

        @SerializedName("Obj_Id")
        var objId: Int? = null

        /**
         * Holds all tracking reference ids sent in one lookup, serialized as a JSON array of
         * numbers.
         */
        @SerializedName("Track_Ref_Id")
        var trackRefId: IntArray? = null


        constructor(parcel: Parcel) : this() {
            // readValue reads the type tag that writeValue stored, so a null Int round-trips as
            // null, and the safe cast yields null instead of throwing if the tag held some other
            // type.
            objId = parcel.readValue(Int::class.java.classLoader) as? Int
            // When writeIntArray was given null it stores a length of -1, and createIntArray turns
            // that back into null rather than an empty array.
            trackRefId = parcel.createIntArray()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeValue is used instead of writeInt because objId is nullable and writeValue
            // records a type tag that can mark null.
            parcel.writeValue(objId)
            parcel.writeIntArray(trackRefId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VLookupShipProdPackRequest> {
            override fun createFromParcel(parcel: Parcel): VLookupShipProdPackRequest {
                return VLookupShipProdPackRequest(parcel)
            }

            override fun newArray(size: Int): Array<VLookupShipProdPackRequest?> {
                return arrayOfNulls(size)
            }
        }

    }

    class Response(): Parcelable {
        @SerializedName("VLookupShipPackTypProd_Response")
        var vLookupShipPackTypProdResponse: ArrayList<VLookupShipPackTypProdResponse>? = null

        @SerializedName("VLookupShipProdPack_Response")
        var vLookupShipProdPackResponse: ArrayList<VLookupShipProdPackResponse>? = null

        constructor(parcel: Parcel) : this() {
            // Reads the two lists in the same order writeToParcel writes them. A null list is
            // stored as length -1 and comes back as null.
            vLookupShipPackTypProdResponse = parcel.createTypedArrayList(VLookupShipPackTypProdResponse.CREATOR)
            vLookupShipProdPackResponse = parcel.createTypedArrayList(VLookupShipProdPackResponse.CREATOR)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Writing both lists in this fixed order is what the Parcel constructor depends on;
            // swapping the two lines here without swapping them there would give each list the
            // other's data.
            parcel.writeTypedList(vLookupShipPackTypProdResponse)
            parcel.writeTypedList(vLookupShipProdPackResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }



    }


    /**
     * As a data class, its equality, hashCode and copy cover all five properties. Every parameter
     * has a default, so Kotlin also emits a no-arg constructor, and any JSON key that is missing
     * leaves its property null.
     */
    data class VLookupShipPackTypProdResponse(
            @SerializedName("Ship_Id")
            var shipId: Int? = null,

            @SerializedName("Ship_Pack_Item")
            var shipPackItem: Int? = null,

            @SerializedName("Ship_Qty")
            var shipQty: Double? = null,

            @SerializedName("Track_Ref_Id")
            var trackRefId: Int? = null,

            @SerializedName("Track_Ref_No")
            var trackRefNo: String? = null
    ):Parcelable{
        /**
         * Slots are read in write order: shipId, shipPackItem, shipQty, trackRefId, trackRefNo. If
         * two slots were swapped, a Ship_Qty of 2.5 would come back as a Double, and its safe cast
         * to Int would quietly produce null instead of an error.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        )

        /**
         * writeString accepts null, so a missing trackRefNo needs no special case.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(shipId)
            parcel.writeValue(shipPackItem)
            parcel.writeValue(shipQty)
            parcel.writeValue(trackRefId)
            parcel.writeString(trackRefNo)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VLookupShipPackTypProdResponse> {
            override fun createFromParcel(parcel: Parcel): VLookupShipPackTypProdResponse {
                return VLookupShipPackTypProdResponse(parcel)
            }

            override fun newArray(size: Int): Array<VLookupShipPackTypProdResponse?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Holds one row of product, lot, pack type and unit of measure data for a shipment pack item.
     * All sixteen properties are nullable with defaults, for the same JSON reason as the row type
     * above.
     */
    data class VLookupShipProdPackResponse(
            @SerializedName("Item_No")
            var itemNo: Double? = null,

            @SerializedName("Pack_Typ_Barcode")
            var packTypBarcode: String? = null,

            @SerializedName("Pack_Typ_Code")
            var packTypCode: String? = null,

            @SerializedName("Pack_Typ_Id")
            var packTypId: Int? = null,

            @SerializedName("Pack_Typ_Name_CN")
            var packTypNameCN: String? = null,

            @SerializedName("Pack_Typ_Qty")
            var packTypQty: Double? = null,

            @SerializedName("Prod_Id")
            var prodId: Int? = null,

            @SerializedName("Prod_Lot_Code")
            var prodLotCode: String? = null,

            @SerializedName("Prod_Lot_Id")
            var prodLotId: Int? = null,

            @SerializedName("Ship_Id")
            var shipId: Int? = null,

            @SerializedName("Ship_Pack_Item")
            var shipPackItem: Int? = null,

            @SerializedName("Track_Ref_Id")
            var trackRefId: Int? = null,

            @SerializedName("Track_Ref_No")
            var trackRefNo: String? = null,

            @SerializedName("Uom_Code")
            var uomCode: String? = null,

            @SerializedName("Uom_Id")
            var uomId: Int? = null,

            @SerializedName("Uom_Name")
            var uomName: String? = null

    ):Parcelable{
        /**
         * Each of the sixteen reads must match the type and position of its matching write below.
         * Nullable numbers go through readValue and strings go through readString.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        )

        /**
         * When a property is added, its write must go at the same position as its read in the
         * Parcel constructor.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(itemNo)
            parcel.writeString(packTypBarcode)
            parcel.writeString(packTypCode)
            parcel.writeValue(packTypId)
            parcel.writeString(packTypNameCN)
            parcel.writeValue(packTypQty)
            parcel.writeValue(prodId)
            parcel.writeString(prodLotCode)
            parcel.writeValue(prodLotId)
            parcel.writeValue(shipId)
            parcel.writeValue(shipPackItem)
            parcel.writeValue(trackRefId)
            parcel.writeString(trackRefNo)
            parcel.writeString(uomCode)
            parcel.writeValue(uomId)
            parcel.writeString(uomName)
        }

        /**
         * Zero means none of the properties carry file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VLookupShipProdPackResponse> {
            override fun createFromParcel(parcel: Parcel): VLookupShipProdPackResponse {
                return VLookupShipProdPackResponse(parcel)
            }

            override fun newArray(size: Int): Array<VLookupShipProdPackResponse?> {
                return arrayOfNulls(size)
            }
        }

    }

}
