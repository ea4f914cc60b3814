/*
 * Defines the Gson-mapped request and response bodies for querying a shop's other payment types,
 * with JSON keys fixed by the SerializedName annotations. The request wraps a shop id. The
 * response wraps a list of payment-type entries, and both the response and each entry can be
 * written to and rebuilt from an Android Parcel. Parcel reads must mirror the writes field by
 * field.
 */
package brivitia.posapi.shoppayment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class QueryOthPaymentTypModel {

    data class Request(
        @SerializedName("QueryOthPaymentTyp_Request") var queryOthPaymentTypRequest: QueryOthPaymentTypRequest? = null
    ) {
        data class QueryOthPaymentTypRequest(
            @SerializedName("Shop_Id") var shopId: Int? = null
        )
    }

    data class Response(
        @SerializedName("QueryOthPaymentTyp_Response") var queryOthPaymentTypResponse: ArrayList<QueryOthPaymentTypResponse>? = null
    ) : Parcelable {
        /**
         * The list is rebuilt through the entry's CREATOR. A null list written by writeTypedList
         * comes back as null rather than empty.
         */
        constructor(parcel: Parcel) : this(parcel.createTypedArrayList(QueryOthPaymentTypResponse)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(queryOthPaymentTypResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class QueryOthPaymentTypResponse(
            @SerializedName("Oth_Payment_Typ_Code") var othPaymentTypCode: String? = null,
            @SerializedName("Oth_Payment_Typ_Id") var othPaymentTypId: Int? = null,
            @SerializedName("Oth_Payment_Typ_Name") var othPaymentTypName: String? = null,
            @SerializedName("Pin_Flag") var pinFlag: String? = null
        ) : Parcelable {
            /**
             * The reads must keep the exact order of writeToParcel (code, id, name, pin flag), or
             * every later field shifts.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString()) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(othPaymentTypCode)
                parcel.writeValue(othPaymentTypId)
                parcel.writeString(othPaymentTypName)
                parcel.writeString(pinFlag)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * The name CREATOR lets Parcel find this creator on the class, and it is passed
             * directly to createTypedArrayList above.
             */
            companion object CREATOR : Parcelable.Creator<QueryOthPaymentTypResponse> {
                override fun createFromParcel(parcel: Parcel): QueryOthPaymentTypResponse {
                    return QueryOthPaymentTypResponse(parcel)
                }

                override fun newArray(size: Int): Array<QueryOthPaymentTypResponse?> {
                    return arrayOfNulls(size)
                }
            }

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
