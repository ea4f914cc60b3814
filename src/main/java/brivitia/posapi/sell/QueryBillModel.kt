/*
 * Defines the JSON shapes for querying a shop's bills: a request that nests a shop id under
 * QueryBill_Request, and a response that holds a list of bill rows under QueryBill_Response. The
 * response and each row implement Parcelable so the list can pass between Android components, and
 * the outer response rebuilds its rows through the rows' own CREATOR.
 */
package brivitia.posapi.sell

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class QueryBillModel {
    class Request : BaseRequestFilter() {
        /**
         * Starts as an empty QueryBillRequest, so callers can set shopId without a null check.
         */
        @SerializedName("QueryBill_Request")
        var queryBillRequest: QueryBillRequest? = QueryBillRequest()
        /**
         * shopId stays null until set, and Gson skips null fields by default, so an unset id
         * leaves Shop_Id out of the JSON.
         */
        data class QueryBillRequest(

            @SerializedName("Shop_Id")
            var shopId :Int? = null

        )
    }

    class Response() : Parcelable {

        @SerializedName("QueryBill_Response")
        var queryBillResponse: ArrayList<QueryBillResponse>? = arrayListOf()

        constructor(parcel: Parcel) : this() {
            // createTypedArrayList rebuilds each row with QueryBillResponse's CREATOR and returns
            // null if a null list was written.
            queryBillResponse = parcel.createTypedArrayList(QueryBillResponse)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(queryBillResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR exposes it as the static field Android looks up to recreate
         * a Response from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        class QueryBillResponse() : BasePagingModel(), Parcelable {

            @SerializedName("Shop_Inv_Date")
            var shopInvDate: String? = ""

            @SerializedName("Shop_Inv_No")
            var shopInvNo: String? = ""

            @SerializedName("Shop_Inv_Amt")
            var shopInvAmt: Double? = null
            @SerializedName("Shop_Inv_Id")
            var shopInvId: Int? = null

            constructor(parcel: Parcel) : this() {
                // readValue paired with writeValue keeps a null amount or id as null, and as?
                // turns a value of any other type into null instead of throwing.
                shopInvAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                shopInvDate = parcel.readString()
                shopInvId = parcel.readValue(Int::class.java.classLoader) as? Int
                shopInvNo = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(shopInvAmt)
                parcel.writeString(shopInvDate)
                parcel.writeValue(shopInvId)
                parcel.writeString(shopInvNo)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<QueryBillResponse> {
                override fun createFromParcel(parcel: Parcel): QueryBillResponse {
                    return QueryBillResponse(parcel)
                }

                override fun newArray(size: Int): Array<QueryBillResponse?> {
                    return arrayOfNulls(size)
                }
            }

        }

    }

}
