/*
 * Defines the JSON shapes for a credit-card payment query that Gson maps by shop id. The request
 * wraps one shop id under "QueryCCPayment_Request". The response holds a list of entries under
 * "QueryCCPayment_Response", and each entry carries bank, payment-type, QR-type and port fields.
 * Entries implement Parcelable so they can be passed between Android components. Their parcel
 * constructor must read the fields in exactly the order writeToParcel writes them.
 */
package brivitia.posapi.shoppayment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class QueryCCPaymentModel {


    /**
     * Every parameter has a default, so Kotlin generates a no-arg constructor. If the key is
     * absent, the list stays empty; if the JSON gives an explicit null, the field is left null.
     */
    data class Response(

        @SerializedName("QueryCCPayment_Response")
        var queryCCPaymentResponse: ArrayList<QueryCCPaymentResponse>? = arrayListOf()

    ) {

        data class QueryCCPaymentResponse(

            @SerializedName("Bank_Basket_Id")
            var bankBasketId: Int? = 0,

            @SerializedName("Bank_Basket_Name")
            var bankBasketName: String? = "",

            @SerializedName("Bank_Code")
            var bankCode: String? = "",

            @SerializedName("Bank_Grp_Pict")
            var bankGrpPict: Int? = 0,

            @SerializedName("Bank_Id")
            var bankId: Int? = 0,

            @SerializedName("Bank_Name")
            var bankName: String? = "",

            @SerializedName("Edc_Port")
            var edcPort: String? = "",

            @SerializedName("Pay_Typ_Idx")
            var payTypIdx: Int? = 0,

            @SerializedName("Pay_Typ_Name")
            var payTypName: String? = "",

            @SerializedName("Qr_Typ_Idx")
            var qrTypIdx: Int? = 0,

            @SerializedName("Qr_Typ_Name")
            var qrTypName: String? = "",

            @SerializedName("Shop_Id")
            var shopId: Int? = 0
        ) : Parcelable {
            /**
             * Reads the fields back in the same order writeToParcel writes them. Ints go through
             * readValue, and the safe cast gives null rather than throwing.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Nullable Ints use writeValue, which stores a type tag, so null stays distinct from
             * 0. Reordering or adding a field here requires the same change in the parcel
             * constructor.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(bankBasketId)
                parcel.writeString(bankBasketName)
                parcel.writeString(bankCode)
                parcel.writeValue(bankGrpPict)
                parcel.writeValue(bankId)
                parcel.writeString(bankName)
                parcel.writeString(edcPort)
                parcel.writeValue(payTypIdx)
                parcel.writeString(payTypName)
                parcel.writeValue(qrTypIdx)
                parcel.writeString(qrTypName)
                parcel.writeValue(shopId)
            }

            /**
             * Android locates this object by the name CREATOR to rebuild entries from a Parcel.
             */
            companion object CREATOR : Parcelable.Creator<QueryCCPaymentResponse> {
                override fun createFromParcel(parcel: Parcel): QueryCCPaymentResponse {
                    return QueryCCPaymentResponse(parcel)
                }

                override fun newArray(size: Int): Array<QueryCCPaymentResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Request(

        @SerializedName("QueryCCPayment_Request")
        var queryCCPaymentRequest: QueryCCPaymentRequest? = QueryCCPaymentRequest()

    ) {

        /**
         * With no id set, this serializes as Shop_Id 0, not null, because the default is 0.
         */
        data class QueryCCPaymentRequest(

            @SerializedName("Shop_Id")
            var shopId: Int? = 0

        )
    }
}
