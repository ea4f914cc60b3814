/*
 * Defines the JSON request and response models for a lookup call whose rows carry count, location,
 * pallet, product, unit and warehouse details. Gson maps each property to the wire name in its
 * SerializedName annotation. The request wraps a list of track reference ids and one type index
 * under a single key. The response wraps a list of rows and, with each row, implements Parcelable
 * so a decoded result can be put in a Parcel and rebuilt. A response is written by handing its
 * list to Parcel.writeTypedList and read back through the row's CREATOR, which reads each field in
 * the order it was written.
 */
package brivitia.countcompareapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

/**
 * Holds no state of its own and only groups the nested request and response types.
 */
class X12101VLookupAllCountDao {
    class Request(@SerializedName("VLookupAllCount_Request") var vLookupAllCountRequest: VLookupAllCountRequest? = null) {
        /**
         * Both fields default to null, so a request can be built empty and filled in later through
         * the mutable properties.
         */
        data class VLookupAllCountRequest(
                @SerializedName("Track_Ref_Id")             var trackRefId: ArrayList<Int>? = null,
                @SerializedName("Track_Ord_Ref_Typ_Idx")    var trackOrdRefTypIdx: Int? = null)

    }

    /**
     * Only the row list goes into the Parcel, so it is the whole state that survives a round trip.
     */
    data class Response(@SerializedName("VLookupAllCount_Response") var vLookupAllCountResponse: ArrayList<VLookupAllCountResponse>? = null) : Parcelable {

        /**
         * Must mirror writeToParcel: the list is rebuilt with the row CREATOR, and a list written
         * as null comes back as null rather than empty.
         */
        constructor(parcel: Parcel) : this(parcel.createTypedArrayList(VLookupAllCountResponse.CREATOR))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(vLookupAllCountResponse)
        }

        /**
         * Returns 0 because no file descriptors are written into the Parcel.
         */
        override fun describeContents(): Int {
            return 0
        }


        companion object {
            /**
             * JvmField exposes CREATOR as a static Java field, which is where Android looks for it
             * when unparcelling.
             */
            @JvmField
            val CREATOR = object : Parcelable.Creator<Response> {
                override fun createFromParcel(parcel: Parcel): Response {
                    return Response(parcel)
                }

                // Only allocates a typed array of the requested size, all entries null, for the
                // framework to fill.
                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Each row has 26 nullable fields, all defaulting to null, so Gson can leave any missing
         * key unset.
         */
        data class VLookupAllCountResponse(
                @SerializedName("Barcode_Typ_Idx")         var barcodeTypIdx: Int? = null,
                @SerializedName("Count_Id")                var countId: Int? = null,
                @SerializedName("Count_Item")              var countItem: Int? = null,
                @SerializedName("Count_Qty")               var countQty: Double? = null,
                @SerializedName("Count_Ref_Id")            var countRefId: Int? = null,
                @SerializedName("Count_Ref_No")            var countRefNo: String? = null,
                @SerializedName("Item_Qty")                var itemQty: Double? = null,
                @SerializedName("Item_No")                 var itemNo: Double? = null,
                @SerializedName("Location_Barcode")        var locationBarcode: String? = null,
                @SerializedName("Location_Id")             var locationId: Int? = null,
                @SerializedName("Location_Name_CN")        var locationNameCN: String? = null,
                @SerializedName("Pallet_Barcode")          var palletBarcode: String? = null,
                @SerializedName("Pallet_Code")             var palletCode: String? = null,
                @SerializedName("Pallet_Id")               var palletId: Int? = null,
                @SerializedName("Prod_Barcode")            var prodBarcode: String? = null,
                @SerializedName("Prod_Code")               var prodCode: String? = null,
                @SerializedName("Prod_Id")                 var prodId: Int? = null,
                @SerializedName("Prod_Lot_Code")           var prodLotCode: String? = null,
                @SerializedName("Prod_Lot_Id")             var prodLotId: Int? = null,
                @SerializedName("Prod_Name")               var prodName: String? = null,
                @SerializedName("Uom_Id")                  var uomId: Int? = null,
                @SerializedName("Uom_Name")                var uomName: String? = null,
                @SerializedName("Wh_Barcode")              var whBarcode: String? = null,
                @SerializedName("Wh_Id")                   var whId: Int? = null,
                @SerializedName("Wh_Name_CN")              var whNameCN: String? = null,
                @SerializedName("Xsys_Id")                 var xsysId: Int? = null
                ) : BasePagingModel(), Parcelable {

            // Reads the fields in exactly the order writeToParcel writes them, since a Parcel
            // holds no field names. Numeric fields go through readValue, which restores a written
            // null as null, so the cast to a nullable type succeeds. If one read is moved or
            // missed, every later field shifts: a String read where countId was written would fail
            // the Int cast.
            constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readValue(Double::class.java.classLoader) as Double?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as Int?) {
            }

            // writeValue is used for numeric fields instead of writeInt or writeDouble because it
            // tags the value's type and can record null. When a field is added or reordered, this
            // list and the constructor's reads must change at the same position.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(barcodeTypIdx)
                parcel.writeValue(countId)
                parcel.writeValue(countItem)
                parcel.writeValue(countQty)
                parcel.writeValue(countRefId)
                parcel.writeString(countRefNo)
                parcel.writeValue(itemQty)
                parcel.writeValue(itemNo)
                parcel.writeString(locationBarcode)
                parcel.writeValue(locationId)
                parcel.writeString(locationNameCN)
                parcel.writeString(palletBarcode)
                parcel.writeString(palletCode)
                parcel.writeValue(palletId)
                parcel.writeString(prodBarcode)
                parcel.writeString(prodCode)
                parcel.writeValue(prodId)
                parcel.writeString(prodLotCode)
                parcel.writeValue(prodLotId)
                parcel.writeString(prodName)
                parcel.writeValue(uomId)
                parcel.writeString(uomName)
                parcel.writeString(whBarcode)
                parcel.writeValue(whId)
                parcel.writeString(whNameCN)
                parcel.writeValue(xsysId)
            }

            // Returns 0, as for the outer response, because the row holds only numbers and
            // strings.
            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<VLookupAllCountResponse> {
                    override fun createFromParcel(parcel: Parcel): VLookupAllCountResponse {
                        return VLookupAllCountResponse(parcel)
                    }

                    // Used when the framework unparcels arrays of rows, and returns slots that are
                    // all null until filled.
                    override fun newArray(size: Int): Array<VLookupAllCountResponse?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
