/*
 * Describes the request and response bodies for fetching customer tax-invoice billing details by
 * shop, mapped to JSON keys through Gson annotations. Request nests the shop id under one key, and
 * Response holds a list of billing records. Response and each record implement Parcelable so they
 * can travel through an Android Parcel. Response writes its list with writeTypedList and rebuilds
 * it with createTypedArrayList using the record's CREATOR. Each record writes its base paging
 * fields first and then its own fields, so reads must follow the same order.
 */
package brivitia.posapi.shopmaster

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class CusTaxInvModel {

    data class Request(
            @SerializedName("CusTaxInv_Request")
            var cusTaxInvRequest: CusTaxInvRequest? = CusTaxInvRequest()
    ) : BaseRequestFilter() {

        /**
         * shopId defaults to 0 rather than null, so a Request made without arguments still carries
         * a numeric shop id.
         */
        data class CusTaxInvRequest(
                @SerializedName("Shop_Id")
                var shopId: Int? = 0
        )
    }

    data class Response(
            @SerializedName("CusTaxInv_Response")
            var cusTaxInvResponse: ArrayList<CusTaxInvResponse>? = ArrayList()
    ) : Parcelable {

        /**
         * createTypedArrayList builds each element through CusTaxInvResponse.CREATOR, and returns
         * null when a null list was written.
         */
        constructor(parcel: Parcel) : this(
                parcel.createTypedArrayList(CusTaxInvResponse)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(cusTaxInvResponse)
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

        class CusTaxInvResponse : BasePagingModel {
            @SerializedName("Cus_Bill_Addr")
            var cusBillAddr: String? = ""

            @SerializedName("Cus_Bill_Name")
            var cusBillName: String? = ""

            @SerializedName("Cus_Bill_Tax_No")
            var cusBillTaxNo: String? = ""

            @SerializedName("Cus_Branch_Code")
            var cusBranchCode: String? = ""

            @SerializedName("Tel")
            var tel: String? = ""

            @SerializedName("Business_Typ_Idx")
            var businessTypIdx: Int? = null

            constructor() : super()

            /**
             * super(parcel) must consume the base fields before these reads, mirroring the super
             * call in writeToParcel; any change to field order must be made in both places.
             */
            constructor(parcel: Parcel) : super(parcel) {
                cusBillAddr = parcel.readString()
                cusBillName = parcel.readString()
                cusBillTaxNo = parcel.readString()
                cusBranchCode = parcel.readString()
                tel = parcel.readString()
                // readValue pairs with writeValue, so a null index comes back as null instead of
                // 0.
                businessTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Base fields are written first so the parcel constructor can read them back
                // through super(parcel).
                super.writeToParcel(parcel, flags)
                parcel.writeString(cusBillAddr)
                parcel.writeString(cusBillName)
                parcel.writeString(cusBillTaxNo)
                parcel.writeString(cusBranchCode)
                parcel.writeString(tel)
                parcel.writeValue(businessTypIdx)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Naming the companion CREATOR lets the parcel constructor above be reached by
             * createTypedArrayList.
             */
            companion object CREATOR : Parcelable.Creator<CusTaxInvResponse> {
                override fun createFromParcel(parcel: Parcel): CusTaxInvResponse {
                    return CusTaxInvResponse(parcel)
                }

                override fun newArray(size: Int): Array<CusTaxInvResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
