/*
 * Defines the request and response payloads of a live stock query, mapped to JSON keys by Gson's
 * SerializedName and made Parcelable so they can be passed between Android components. Request
 * extends BaseRequestFilterOnly and carries a nested LiveStockRequest of filters, while Response
 * holds a list of LiveStockProdResponse rows, each extending BasePagingModel. Each Parcelable
 * writes its fields in a fixed order and its Parcel constructor reads them back in that same
 * order, superclass fields first where there is one, so a field must be added or moved in both
 * places together.
 */
package brivitia.warehouseapi.inventorylivestock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class InventoryLiveStockModel {
    class Request : BaseRequestFilterOnly {
        /**
         * Starts as an empty filter object, so callers can set filters directly without creating
         * one first.
         */
        @SerializedName("LiveStock_Request")
        var liveStockRequest: LiveStockRequest? = LiveStockRequest()

        constructor() : super()

        class LiveStockRequest(): Parcelable {
            @SerializedName("Basket_Disp_Typ_Idx")
            var basketDispTypIdx: Int? = null

            // Brand, product group and warehouse ids are arrays, while product and unit ids are
            // single nullable values.
            @SerializedName("Brand_Id")
            var brandId: IntArray? = null

            @SerializedName("Prod_Grp_Id")
            var prodGrpId: IntArray? = null

            @SerializedName("Prod_Id")
            var prodId: Int? = null

            @SerializedName("Uom_Id")
            var uomId: Int? = null

            @SerializedName("Wh_Id")
            var whId: IntArray? = null


            constructor(parcel: Parcel) : this() {
                // readValue relies on the type tag that writeValue stores, so a null written for
                // an unset filter comes back as null through the safe cast.
                basketDispTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                // createIntArray returns null when writeIntArray was given null, so unset array
                // filters stay null after the round trip.
                brandId = parcel.createIntArray()
                prodGrpId = parcel.createIntArray()
                prodId = parcel.readValue(Int::class.java.classLoader) as? Int
                uomId = parcel.readValue(Int::class.java.classLoader) as? Int
                whId = parcel.createIntArray()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Nullable Ints go through writeValue rather than writeInt, because writeInt
                // cannot represent null.
                parcel.writeValue(basketDispTypIdx)
                parcel.writeIntArray(brandId)
                parcel.writeIntArray(prodGrpId)
                parcel.writeValue(prodId)
                parcel.writeValue(uomId)
                parcel.writeIntArray(whId)
            }

            // Zero means no file descriptors are held in the parceled data.
            override fun describeContents(): Int {
                return 0
            }

            // The companion must be named CREATOR because Android looks it up by that name to
            // rebuild instances.
            companion object CREATOR : Parcelable.Creator<LiveStockRequest> {
                override fun createFromParcel(parcel: Parcel): LiveStockRequest {
                    return LiveStockRequest(parcel)
                }

                override fun newArray(size: Int): Array<LiveStockRequest?> {
                    return arrayOfNulls(size)
                }
            }
        }

        constructor(parcel: Parcel) : super(parcel) {
            // The read must follow the superclass fields, matching the order used in writeToParcel
            // below.
            liveStockRequest = parcel.readParcelable(LiveStockRequest::class.java.classLoader)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            // writeParcelable stores the class name before the contents, which lets readParcelable
            // above find the right CREATOR, and it writes a null marker if the filter is null.
            parcel.writeParcelable(liveStockRequest, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Response(): Parcelable {
        @SerializedName("LiveStock_Prod_Response")
        var liveStockProdResponse: ArrayList<LiveStockProdResponse>? = ArrayList<LiveStockProdResponse>()

        class LiveStockProdResponse : BasePagingModel {
            @SerializedName("Bal_Stk_Qty")
            var balStkQty: Double? = null

            @SerializedName("Prod_Id")
            var prodId: Int? = null

            @SerializedName("Prod_Name")
            var prodName: String? = null

            @SerializedName("Uom_Code")
            var uomCode: String? = null

            @SerializedName("Uom_Id")
            var uomId: Int? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                balStkQty = parcel.readValue(Double::class.java.classLoader) as? Double
                prodId = parcel.readValue(Int::class.java.classLoader) as? Int
                // readString returns null when a null string was written, so absent names survive
                // parceling.
                prodName = parcel.readString()
                uomCode = parcel.readString()
                uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(balStkQty)
                parcel.writeValue(prodId)
                parcel.writeString(prodName)
                parcel.writeString(uomCode)
                parcel.writeValue(uomId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<LiveStockProdResponse> {
                override fun createFromParcel(parcel: Parcel): LiveStockProdResponse {
                    return LiveStockProdResponse(parcel)
                }

                override fun newArray(size: Int): Array<LiveStockProdResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        constructor(parcel: Parcel) : this() {
            // LiveStockProdResponse here refers to its CREATOR companion, which builds each
            // element, and a null list written by writeTypedList comes back as null.
            liveStockProdResponse = parcel.createTypedArrayList(LiveStockProdResponse)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList writes the size and each element without class names, so the reader
            // must supply the element CREATOR itself.
            parcel.writeTypedList(liveStockProdResponse)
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
}
