/*
 * Defines the request and response bodies for a live stock detail call. Gson maps them to JSON
 * keys through SerializedName, and Android can pass them between components as Parcelables. The
 * Request holds its base filter fields plus one nested LiveStockRequest of ids. The Response holds
 * a tree five levels deep, where each node has a name, qty and uomCode plus a list of the next
 * level down, and levels three to five also carry an integer type. Each Parcel constructor reads
 * fields in exactly the order its writeToParcel writes them, so any field added, removed or
 * reordered must change both methods together.
 */
package brivitia.warehouseapi.inventorylivestock

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class InventoryLiveStockDetailModel {
    /**
     * Extends BaseRequestFilterOnly, so the parcel holds that base's data first and then
     * liveStockRequest.
     */
    class Request : BaseRequestFilterOnly {
        constructor() : super()

        /**
         * The base Parcel constructor runs before liveStockRequest is read, matching
         * writeToParcel, which also writes the base first. If null was written, readParcelable
         * returns null.
         */
        constructor(parcel: Parcel) : super(parcel) {
            liveStockRequest = parcel.readParcelable(LiveStockRequest::class.java.classLoader)
        }

        /**
         * Starts as a fresh LiveStockRequest so callers can set ids without a null check. It can
         * still become null after JSON or Parcel input that carries null.
         */
        @SerializedName("LiveStock_Request")
        var liveStockRequest:LiveStockRequest?=LiveStockRequest()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeParcelable(liveStockRequest, flags)
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        override fun describeContents(): Int {
            return 0
        }
        /**
         * Filter criteria. Single ids are nullable Ints and multi-value ids are nullable
         * IntArrays, and all of them start null.
         */
        class LiveStockRequest() : Parcelable {
            constructor(parcel: Parcel) : this() {
                // writeValue and readValue store a type tag, so a null Int stays distinct from 0.
                // The as? cast turns the returned Object back into Int?.
                basketDispTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                // writeIntArray(null) writes a length of -1, and createIntArray turns that back
                // into null. So null stays null and an empty array stays an empty array.
                brandId = parcel.createIntArray()
                prodGrpId = parcel.createIntArray()
                prodId = parcel.readValue(Int::class.java.classLoader) as? Int
                uomId = parcel.readValue(Int::class.java.classLoader) as? Int
                whId = parcel.createIntArray()
            }

            @SerializedName("Basket_Disp_Typ_Idx")
            var basketDispTypIdx: Int? = null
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

            /**
             * This write order is the contract the Parcel constructor reads back. Because prodId
             * and uomId are both Int?, swapping them here alone would not fail: a prodId of 5 and
             * a uomId of 2 would unparcel as 2 and 5.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(basketDispTypIdx)
                parcel.writeIntArray(brandId)
                parcel.writeIntArray(prodGrpId)
                parcel.writeValue(prodId)
                parcel.writeValue(uomId)
                parcel.writeIntArray(whId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Named CREATOR so the Android Parcel framework finds it as the class's static CREATOR
             * field. createFromParcel delegates to the Parcel constructor.
             */
            companion object CREATOR : Parcelable.Creator<LiveStockRequest> {
                override fun createFromParcel(parcel: Parcel): LiveStockRequest {
                    return LiveStockRequest(parcel)
                }

                /**
                 * Returns a null-filled array of the requested size, which the framework then
                 * fills.
                 */
                override fun newArray(size: Int): Array<LiveStockRequest?> {
                    return arrayOfNulls(size)
                }
            }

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
    /**
     * Root of the result tree, holding a list of level-one nodes.
     */
    class Response() : Parcelable {
        /**
         * writeTypedList(null) writes a count of -1, which createTypedArrayList reads back as
         * null. So after a round trip the list may be null even though it defaults to empty, and
         * readers have to allow for that.
         */
        constructor(parcel: Parcel) : this() {
            liveStockOutputLevel1Response =
                parcel.createTypedArrayList(LiveStockOutputLevel1Response.CREATOR)
        }

        /**
         * Starts as an empty list. Gson keeps that default when the key is absent from the JSON,
         * but sets the field to null when the key is present with a null value.
         */
        @SerializedName("LiveStock_Output_Level1_Response")
        var liveStockOutputLevel1Response: ArrayList<LiveStockOutputLevel1Response>? = ArrayList()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(liveStockOutputLevel1Response)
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

        /**
         * First-level node. It extends BasePagingModel and so carries that base's fields as well
         * as name, qty, uomCode and its children, but it has no type field.
         */
        class LiveStockOutputLevel1Response : BasePagingModel {
            constructor() : super()

            /**
             * super(parcel) must read first because writeToParcel calls super.writeToParcel first.
             * After that the order is child list, name, qty, uomCode.
             */
            constructor(parcel: Parcel) : super(parcel) {
                liveStockOutputLevel2Response =
                    parcel.createTypedArrayList(LiveStockOutputLevel2Response.CREATOR)
                name = parcel.readString()
                // qty goes through writeValue and readValue, so a missing quantity comes back as
                // null rather than 0.0.
                qty = parcel.readValue(Double::class.java.classLoader) as? Double
                uomCode = parcel.readString()
            }

            @SerializedName("LiveStock_Output_Level2_Response")
            var liveStockOutputLevel2Response: ArrayList<LiveStockOutputLevel2Response>? =
                ArrayList()
            @SerializedName("Name")
            var name: String? = null
            @SerializedName("Qty")
            var qty: Double? = null
            @SerializedName("Uom_Code")
            var uomCode: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                // writeTypedList writes the count and then calls each child's own writeToParcel,
                // so the whole subtree is written depth first before this node's name. For
                // example, one level-one node with two level-two children writes its base data,
                // the count 2, the first child's full subtree, the second child's full subtree,
                // and only then its own name, qty and uomCode.
                parcel.writeTypedList(liveStockOutputLevel2Response)
                parcel.writeString(name)
                parcel.writeValue(qty)
                parcel.writeString(uomCode)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<LiveStockOutputLevel1Response> {
                override fun createFromParcel(parcel: Parcel): LiveStockOutputLevel1Response {
                    return LiveStockOutputLevel1Response(parcel)
                }

                override fun newArray(size: Int): Array<LiveStockOutputLevel1Response?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * Same fields and parcel order as level one, including the BasePagingModel base, except
         * that its children are LiveStockOutputLevel3Response.
         */
        class LiveStockOutputLevel2Response : BasePagingModel {
            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                liveStockOutputLevel3Response =
                    parcel.createTypedArrayList(LiveStockOutputLevel3Response.CREATOR)
                name = parcel.readString()
                qty = parcel.readValue(Double::class.java.classLoader) as? Double
                uomCode = parcel.readString()
            }

            @SerializedName("LiveStock_Output_Level3_Response")
            var liveStockOutputLevel3Response: ArrayList<LiveStockOutputLevel3Response>? =
                ArrayList()
            @SerializedName("Name")
            var name: String? = null
            @SerializedName("Qty")
            var qty: Double? = null
            @SerializedName("Uom_Code")
            var uomCode: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeTypedList(liveStockOutputLevel3Response)
                parcel.writeString(name)
                parcel.writeValue(qty)
                parcel.writeString(uomCode)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<LiveStockOutputLevel2Response> {
                override fun createFromParcel(parcel: Parcel): LiveStockOutputLevel2Response {
                    return LiveStockOutputLevel2Response(parcel)
                }

                override fun newArray(size: Int): Array<LiveStockOutputLevel2Response?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * Plain Parcelable with no base class, so nothing comes before the child list in its
         * parcel. It adds a nullable type slotted between qty and uomCode.
         */
        class LiveStockOutputLevel3Response() : Parcelable {
            constructor(parcel: Parcel) : this() {
                liveStockOutputLevel4Response =
                    parcel.createTypedArrayList(LiveStockOutputLevel4Response.CREATOR)
                name = parcel.readString()
                qty = parcel.readValue(Double::class.java.classLoader) as? Double
                // type is read in the same slot writeToParcel writes it, after qty and before
                // uomCode.
                type = parcel.readValue(Int::class.java.classLoader) as? Int
                uomCode = parcel.readString()
            }

            @SerializedName("LiveStock_Output_Level4_Response")
            var liveStockOutputLevel4Response: ArrayList<LiveStockOutputLevel4Response>? =
                ArrayList()
            @SerializedName("Name")
            var name: String? = null

            @SerializedName("Qty")
            var qty: Double? = null

            @SerializedName("Type")
            var type: Int? = null

            @SerializedName("Uom_Code")
            var uomCode: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // The children come first here, as the constructor expects, because
                // createTypedArrayList has to rebuild the list before name can be read.
                parcel.writeTypedList(liveStockOutputLevel4Response)
                parcel.writeString(name)
                parcel.writeValue(qty)
                parcel.writeValue(type)
                parcel.writeString(uomCode)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<LiveStockOutputLevel3Response> {
                override fun createFromParcel(parcel: Parcel): LiveStockOutputLevel3Response {
                    return LiveStockOutputLevel3Response(parcel)
                }

                override fun newArray(size: Int): Array<LiveStockOutputLevel3Response?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * Same shape and parcel order as level three, but its children are level-five leaves.
         */
        class LiveStockOutputLevel4Response() : Parcelable {
            constructor(parcel: Parcel) : this() {
                liveStockOutputLevel5Response =
                    parcel.createTypedArrayList(LiveStockOutputLevel5Response.CREATOR)
                name = parcel.readString()
                qty = parcel.readValue(Double::class.java.classLoader) as? Double
                type = parcel.readValue(Int::class.java.classLoader) as? Int
                uomCode = parcel.readString()
            }

            @SerializedName("LiveStock_Output_Level5_Response")
            var liveStockOutputLevel5Response: ArrayList<LiveStockOutputLevel5Response>? =
                ArrayList()
            @SerializedName("Name")
            var name: String? = null

            @SerializedName("Qty")
            var qty: Double? = null

            @SerializedName("Type")
            var type: Int? = null

            @SerializedName("Uom_Code")
            var uomCode: String? = null

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeTypedList(liveStockOutputLevel5Response)
                parcel.writeString(name)
                parcel.writeValue(qty)
                parcel.writeValue(type)
                parcel.writeString(uomCode)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<LiveStockOutputLevel4Response> {
                override fun createFromParcel(parcel: Parcel): LiveStockOutputLevel4Response {
                    return LiveStockOutputLevel4Response(parcel)
                }

                override fun newArray(size: Int): Array<LiveStockOutputLevel4Response?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * Leaf of the tree, with no child list, so its parcel holds only name, qty, type and
         * uomCode.
         */
        class LiveStockOutputLevel5Response() : Parcelable {
            constructor(parcel: Parcel) : this() {
                name = parcel.readString()
                qty = parcel.readValue(Double::class.java.classLoader) as? Double
                type = parcel.readValue(Int::class.java.classLoader) as? Int
                uomCode = parcel.readString()
            }

            @SerializedName("Name")
            var name: String? = null

            @SerializedName("Qty")
            var qty: Double? = null

            @SerializedName("Type")
            var type: Int? = null

            @SerializedName("Uom_Code")
            var uomCode: String? = null

            /**
             * Even when every field is null this writes four entries, one per field, which the
             * constructor above reads back in the same order.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(name)
                parcel.writeValue(qty)
                parcel.writeValue(type)
                parcel.writeString(uomCode)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<LiveStockOutputLevel5Response> {
                override fun createFromParcel(parcel: Parcel): LiveStockOutputLevel5Response {
                    return LiveStockOutputLevel5Response(parcel)
                }

                override fun newArray(size: Int): Array<LiveStockOutputLevel5Response?> {
                    return arrayOfNulls(size)
                }
            }

        }

    }
}
