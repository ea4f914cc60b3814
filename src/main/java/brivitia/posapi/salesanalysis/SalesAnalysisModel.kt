/*
 * Defines the JSON and Parcel shapes for a sales analysis call. Gson maps each field to its JSON
 * key through @SerializedName, and the hand-written Parcelable code lets each object be passed
 * between Android components. Request holds one nested AnalysisShopInvDayRequest, which carries id
 * filter arrays, a date range, a report type and a list of ordering pairs. Response carries two
 * lists, row lines and summary totals, on top of the paging state that BasePagingModel reads and
 * writes. In every class, the Parcel constructor reads fields in the same order that writeToParcel
 * writes them, so the two must always be edited together.
 */
package brivitia.posapi.salesanalysis

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

/**
 * Has no members of its own and only groups Request and Response under one name.
 */
class SalesAnalysisModel {

    class Request : BaseRequestFilterOnly() {

        /**
         * Starts as an empty instance rather than null, so callers can set filter fields on it
         * straight after constructing a Request.
         */
        @SerializedName("Analysis_ShopInvDay_Request")
        var analysisShopInvDayRequest: AnalysisShopInvDayRequest = AnalysisShopInvDayRequest()

        /**
         * The no-arg primary constructor leaves every field null; the secondary Parcel constructor
         * fills them from a Parcel.
         */
        class AnalysisShopInvDayRequest () : Parcelable {
            @SerializedName("Brand_Id")
            var brandId: IntArray? = null

            @SerializedName("From_Date")
            var fromDate: String? = null

            @SerializedName("OrderByMobileRpt")
            var orderByMobileRpt: ArrayList<OrderByMobileRpt>? = null

            @SerializedName("Prod_Grp_Id")
            var prodGrpId: IntArray? = null

            @SerializedName("Prod_Id")
            var prodId: IntArray? = null

            @SerializedName("Prod_Typ_Id")
            var prodTypId: IntArray? = null

            @SerializedName("RptTypId")
            var rptTypId: Int? = null

            @SerializedName("To_Date")
            var toDate: String? = null

            // Reads in the exact order writeToParcel writes: brandId, fromDate, orderByMobileRpt,
            // prodGrpId, prodId, prodTypId, rptTypId, toDate. A null array written with
            // writeIntArray comes back from createIntArray as null, not as an empty array.
            constructor(parcel: Parcel) : this() {
                brandId = parcel.createIntArray()
                fromDate = parcel.readString()
                // OrderByMobileRpt here resolves to its companion object, which is named CREATOR
                // and serves as the Parcelable.Creator for each list element.
                orderByMobileRpt = parcel.createTypedArrayList(OrderByMobileRpt)
                prodGrpId = parcel.createIntArray()
                prodId = parcel.createIntArray()
                prodTypId = parcel.createIntArray()
                // writeValue and readValue keep null apart from 0. The safe cast turns any non-Int
                // value into null instead of throwing.
                rptTypId = parcel.readValue(Int::class.java.classLoader) as? Int
                toDate = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeIntArray(brandId)
                parcel.writeString(fromDate)
                // Each element is written through its own writeToParcel. A null list reads back as
                // null from createTypedArrayList.
                parcel.writeTypedList(orderByMobileRpt)
                parcel.writeIntArray(prodGrpId)
                parcel.writeIntArray(prodId)
                parcel.writeIntArray(prodTypId)
                parcel.writeValue(rptTypId)
                parcel.writeString(toDate)
            }

            // Returning 0 declares that no file descriptors are carried in the parcel.
            override fun describeContents(): Int {
                return 0
            }

            // Naming the companion CREATOR exposes the static CREATOR field that Android's Parcel
            // code looks up on a Parcelable class.
            companion object CREATOR : Parcelable.Creator<AnalysisShopInvDayRequest> {
                override fun createFromParcel(parcel: Parcel): AnalysisShopInvDayRequest {
                    return AnalysisShopInvDayRequest(parcel)
                }

                override fun newArray(size: Int): Array<AnalysisShopInvDayRequest?> {
                    return arrayOfNulls(size)
                }
            }

            // One ordering entry, an id plus a type, both nullable and sent as plain JSON
            // integers.
            class OrderByMobileRpt() : Parcelable{
                @SerializedName("OrderById")
                var orderById: Int? = null

                @SerializedName("OrderByTyp")
                var orderByTyp: Int? = null

                /**
                 * Reads orderById then orderByTyp, matching the write order below.
                 */
                constructor(parcel: Parcel) : this() {
                    orderById = parcel.readValue(Int::class.java.classLoader) as? Int
                    orderByTyp = parcel.readValue(Int::class.java.classLoader) as? Int
                }

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    parcel.writeValue(orderById)
                    parcel.writeValue(orderByTyp)
                }

                override fun describeContents(): Int {
                    return 0
                }
                companion object CREATOR : Parcelable.Creator<OrderByMobileRpt> {
                    override fun createFromParcel(parcel: Parcel): AnalysisShopInvDayRequest.OrderByMobileRpt {
                        return OrderByMobileRpt(parcel)
                    }

                    override fun newArray(size: Int): Array<OrderByMobileRpt?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }
    }

    /**
     * Response extends BasePagingModel, so its Parcel form is the base class's data followed by
     * the two lists.
     */
    class Response : BasePagingModel {

        /**
         * The default empty lists only apply when the object is built through the no-arg
         * constructor. The type stays nullable because JSON or a Parcel can still yield null.
         */
        @SerializedName("Analysis_ShopInvDay_Response")
        var analysisShopInvDayResponse: ArrayList<AnalysisShopInvDayResponse>? = arrayListOf()

        @SerializedName("Analysis_ShopInvDaySum_Response")
        var analysisShopInvDaySumResponse: ArrayList<AnalysisShopInvDaySumResponse>? = arrayListOf()

        constructor() : super()
        /**
         * super(parcel) must consume the base fields before the lists are read, because
         * writeToParcel writes the base data first.
         */
        constructor(parcel: Parcel) : super(parcel) {
            analysisShopInvDayResponse = parcel.createTypedArrayList(AnalysisShopInvDayResponse)
            analysisShopInvDaySumResponse = parcel.createTypedArrayList(AnalysisShopInvDaySumResponse)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Base data goes first here; reversing this order would make the Parcel constructor
            // read the lists from the wrong position.
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(analysisShopInvDayResponse)
            parcel.writeTypedList(analysisShopInvDaySumResponse)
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
         * As a data class, its equals, hashCode, toString and copy are built from these five
         * fields. countQty is an Int while every sum is a Double.
         */
        data class AnalysisShopInvDaySumResponse(
            @SerializedName("Count_Qty")
            var countQty: Int? = null,
            @SerializedName("Sum_Amt")
            var sumAmt: Double? = null,
            @SerializedName("Sum_Cost_Amt")
            var sumCostAmt: Double? = null,
            @SerializedName("Sum_Profit_Amt")
            var sumProfitAmt: Double? = null,
            @SerializedName("Sum_Qty")
            var sumQty: Double? = null
        ) : Parcelable {
            /**
             * Arguments are read in the same order as writeToParcel: countQty, sumAmt, sumCostAmt,
             * sumProfitAmt, sumQty. For example, writing countQty = null and sumAmt = 12.5 reads
             * back null and then 12.5 into the same positions.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double,
                parcel.readValue(Double::class.java.classLoader) as? Double) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(countQty)
                parcel.writeValue(sumAmt)
                parcel.writeValue(sumCostAmt)
                parcel.writeValue(sumProfitAmt)
                parcel.writeValue(sumQty)
            }

            override fun describeContents(): Int {
                return 0
            }
            companion object CREATOR : Parcelable.Creator<AnalysisShopInvDaySumResponse> {
                override fun createFromParcel(parcel: Parcel): AnalysisShopInvDaySumResponse {
                    return AnalysisShopInvDaySumResponse(parcel)
                }

                override fun newArray(size: Int): Array<AnalysisShopInvDaySumResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Each row is itself a BasePagingModel, so its parcel holds the base state ahead of its
         * seven own fields.
         */
        class AnalysisShopInvDayResponse : BasePagingModel {

            @SerializedName("Amt")
            var amt: Double? = null

            @SerializedName("Date")
            var date: String? = null

            @SerializedName("Id")
            var id: Int? = null

            @SerializedName("Name")
            var name: String? = null

            @SerializedName("Qty")
            var qty: Double? = null
            @SerializedName("Cost_Amt")
            var costAmt: Double? = null

            @SerializedName("Profit_Amt")
            var profitAmt: Double? = null

            constructor() : super()

            /**
             * Order after the base data: amt, date, id, name, qty, costAmt, profitAmt. A new field
             * must be added at the same position here and in writeToParcel.
             */
            constructor(parcel: Parcel) : super(parcel) {
                amt = parcel.readValue(Double::class.java.classLoader) as? Double
                date = parcel.readString()
                id = parcel.readValue(Int::class.java.classLoader) as? Int
                name = parcel.readString()
                qty = parcel.readValue(Double::class.java.classLoader) as? Double
                costAmt= parcel.readValue(Double::class.java.classLoader) as? Double
                profitAmt= parcel.readValue(Double::class.java.classLoader) as? Double
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Writes the base state before the row fields, matching the super(parcel) call in
                // the Parcel constructor.
                super.writeToParcel(parcel, flags)
                parcel.writeValue(amt)
                parcel.writeString(date)
                parcel.writeValue(id)
                parcel.writeString(name)
                parcel.writeValue(qty)
                parcel.writeValue(costAmt)
                parcel.writeValue(profitAmt)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<AnalysisShopInvDayResponse> {
                override fun createFromParcel(parcel: Parcel): AnalysisShopInvDayResponse {
                    return AnalysisShopInvDayResponse(parcel)
                }

                override fun newArray(size: Int): Array<AnalysisShopInvDayResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
