/*
 * Request and response models for listing shop invoices. Gson maps them to JSON through their
 * SerializedName keys, and Android passes them between components as Parcelables. Request nests
 * its filter fields under one JSON key, and Response carries the invoice rows as a list. Each
 * Parcelable writes its fields in a fixed sequence, and its Parcel constructor reads them back in
 * exactly that sequence, so adding, removing or reordering a field needs matching edits on both
 * sides. ShopInvResponse writes and reads its BasePagingModel part before its own fields.
 */
package brivitia.posapi.shopinvoice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * Has no state or members of its own and only groups Request and Response under one name.
 */
class ListShopInvModel {

    /**
     * Only the nested filter object implements Parcelable, so parcelling a Request means
     * parcelling its listShopInvRequest.
     */
    class Request : BaseRequestFilter() {

        /**
         * Starts as an empty filter object, so callers can set single filters without a null
         * check, and Gson writes it as a nested object under this key.
         */
        @SerializedName("ListShopInv_Request")
        var listShopInvRequest: ListShopInvRequest? = ListShopInvRequest()

        data class ListShopInvRequest(

                @SerializedName("Date_Typ_Idx")
                var dateTypIdx: Int? = null,

                @SerializedName("From_Date")
                var fromDate: String? = "",

                @SerializedName("Shop_Id")
                var shopId: Int? = null,

                @SerializedName("Shop_Inv_Id")
                var shopInvId: Int? = null,

                @SerializedName("To_Date")
                var toDate: String? = ""

        ) : Parcelable {

            // Reads in the same sequence that writeToParcel writes: dateTypIdx, fromDate, shopId,
            // shopInvId, toDate. A null written by writeValue reads back as null, and the safe
            // cast keeps it null. readString can also return null, which replaces the empty-string
            // defaults.
            constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString()) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeValue is used for nullable Int fields so that null survives the round trip,
                // which writeInt could not represent.
                parcel.writeValue(dateTypIdx)
                parcel.writeString(fromDate)
                parcel.writeValue(shopId)
                parcel.writeValue(shopInvId)
                parcel.writeString(toDate)
            }

            // No file descriptors are written, so no content flags are reported.
            override fun describeContents(): Int {
                return 0
            }

            // Naming the companion CREATOR exposes it as the static CREATOR field that Parcel
            // looks up to rebuild instances.
            companion object CREATOR : Parcelable.Creator<ListShopInvRequest> {
                override fun createFromParcel(parcel: Parcel): ListShopInvRequest {
                    return ListShopInvRequest(parcel)
                }

                override fun newArray(size: Int): Array<ListShopInvRequest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * The empty primary constructor lets Gson and callers build an instance with an empty list.
     */
    class Response() : Parcelable {

        @SerializedName("ListShopInv_Response")
        var listShopInvResponse: ArrayList<ShopInvResponse>? = ArrayList<ShopInvResponse>()

        /**
         * createTypedArrayList returns null when writeTypedList was given a null list, so
         * listShopInvResponse can come back null rather than empty.
         */
        constructor(parcel: Parcel) : this() {
            listShopInvResponse = parcel.createTypedArrayList(ShopInvResponse.CREATOR)
        }

        /**
         * One invoice row. It extends BasePagingModel, so its parcel layout is the base fields
         * followed by its own fields.
         */
        class ShopInvResponse : BasePagingModel {

            @SerializedName("Adv_Rv_Amt")
            var advRvAmt: Double? = null

            @SerializedName("Business_Typ_Idx")
            var businessTypIdx: Int? = null

            @SerializedName("Cancel")
            var cancel: String? = ""

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = ""

            @SerializedName("Cus_Bill_Addr")
            var cusBillAddr: String? = ""

            @SerializedName("Cus_Bill_Name")
            var cusBillName: String? = ""

            @SerializedName("Cus_Branch_Code")
            var cusBranchCode: String? = ""

            @SerializedName("Ord_Flag")
            var ordFlag: String? = ""

            @SerializedName("Pre_Bill_Flag")
            var preBillFlag: String? = ""

            @SerializedName("Rtn_Flag")
            var rtnFlag: String? = ""

            @SerializedName("Rtn_Ref_Shop_Inv_No")
            var rtnRefShopInvNo: String? = null

            @SerializedName("Rtn_Ref_Shop_Inv_Id")
            var rtnRefShopInvId: Int? = null

            @SerializedName("Shop_Inv_Amt")
            var shopInvAmt: Double? = null

            @SerializedName("Shop_Inv_Date")
            var shopInvDate: String? = ""

            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null

            @SerializedName("Shop_Inv_No")
            var shopInvNo: String? = ""

            @SerializedName("Shop_Inv_Tax_No")
            var shopInvTaxNo: String? = ""

            @SerializedName("Shop_Inv_Typ_Idx")
            var shopInvTypIdx: Int? = null

            @SerializedName("Shop_Tax_Inv_Id")
            var shopTaxInvId: Int? = null

            @SerializedName("Shop_Tax_Inv_No")
            var shopTaxInvNo: String? = ""

            @SerializedName("Tax_No")
            var taxNo: String? = ""

            @SerializedName("Tel")
            var tel: String? = ""

            /**
             * No-argument constructor for Gson and for building rows in code, leaving every field
             * at its default.
             */
            constructor() : super()

            /**
             * super(parcel) must run first because writeToParcel writes the base fields before
             * this class's fields. For example, if advRvAmt was null, writeValue stores a null
             * marker, readValue returns null and the cast leaves advRvAmt null.
             */
            constructor(parcel: Parcel) : super(parcel) {
                advRvAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                businessTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                cancel = parcel.readString()
                cfmTyp = parcel.readString()
                cusBillAddr = parcel.readString()
                cusBillName = parcel.readString()
                cusBranchCode = parcel.readString()
                ordFlag = parcel.readString()
                preBillFlag = parcel.readString()
                rtnFlag = parcel.readString()
                // The parcel sequence puts rtnRefShopInvId before rtnRefShopInvNo, which differs
                // from the declaration order. Only the agreement with writeToParcel matters.
                rtnRefShopInvId = parcel.readValue(Int::class.java.classLoader) as? Int
                rtnRefShopInvNo = parcel.readString()
                shopInvAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                shopInvDate = parcel.readString()
                shopInvId = parcel.readValue(Int::class.java.classLoader) as? Int
                shopInvNo = parcel.readString()
                shopInvTaxNo = parcel.readString()
                shopInvTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                shopTaxInvId = parcel.readValue(Int::class.java.classLoader) as? Int
                shopTaxInvNo = parcel.readString()
                taxNo = parcel.readString()
                tel = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Writes the base fields first, matching the super(parcel) call that opens the
                // Parcel constructor.
                super.writeToParcel(parcel, flags)
                parcel.writeValue(advRvAmt)
                parcel.writeValue(businessTypIdx)
                parcel.writeString(cancel)
                parcel.writeString(cfmTyp)
                parcel.writeString(cusBillAddr)
                parcel.writeString(cusBillName)
                parcel.writeString(cusBranchCode)
                parcel.writeString(ordFlag)
                parcel.writeString(preBillFlag)
                parcel.writeString(rtnFlag)
                // Keeps the Id-before-No sequence that the Parcel constructor reads.
                parcel.writeValue(rtnRefShopInvId)
                parcel.writeString(rtnRefShopInvNo)
                parcel.writeValue(shopInvAmt)
                parcel.writeString(shopInvDate)
                parcel.writeValue(shopInvId)
                parcel.writeString(shopInvNo)
                parcel.writeString(shopInvTaxNo)
                parcel.writeValue(shopInvTypIdx)
                parcel.writeValue(shopTaxInvId)
                parcel.writeString(shopTaxInvNo)
                parcel.writeString(taxNo)
                parcel.writeString(tel)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<ShopInvResponse> {
                override fun createFromParcel(parcel: Parcel): ShopInvResponse {
                    return ShopInvResponse(parcel)
                }

                override fun newArray(size: Int): Array<ShopInvResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList calls writeToParcel on each row, and a null list is recorded as null.
            parcel.writeTypedList(listShopInvResponse)
        }

        /**
         * Static CREATOR field used by Parcel to rebuild a Response through its Parcel
         * constructor.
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
