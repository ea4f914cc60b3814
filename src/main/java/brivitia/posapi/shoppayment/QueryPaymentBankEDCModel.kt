/*
 * Defines the JSON request and response shapes for the QueryPaymentBankEDC call, with keys mapped
 * through Gson SerializedName annotations. The request wraps one bank and shop id pair. The
 * response wraps a list of entries, each carrying bank, basket, payment type, QR type and EDC port
 * fields. Entries are Parcelable, so the Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package brivitia.posapi.shoppayment

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class QueryPaymentBankEDCModel {

    /**
     * A Request built with no arguments already holds an inner request whose ids are 0, so callers
     * can set bankId and shopId on it directly without a null check.
     */
    data class Request(
        @SerializedName("QueryPaymentBankEDC_Request")
        var queryPaymentBankEDCRequest: QueryPaymentBankEDCRequest? = QueryPaymentBankEDCRequest()
    ) {
        data class QueryPaymentBankEDCRequest(
            @SerializedName("Bank_Id")
            var bankId: Int? = 0,
            @SerializedName("Shop_Id")
            var shopId: Int? = 0
        )
    }

    /**
     * When built in Kotlin with no arguments, the response list starts empty rather than null.
     */
    data class Response(
        @SerializedName("QueryPaymentBankEDC_Response")
        var queryPaymentBankEDCResponse: ArrayList<QueryPaymentBankEDCResponse>? = ArrayList()
    ) {
        data class QueryPaymentBankEDCResponse(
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
        ): Parcelable {
            /**
             * Reads the twelve fields in the same order writeToParcel writes them. Ints go through
             * readValue and a safe cast, so a null written for an Int field comes back as null
             * rather than 0.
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
            ) {
            }

            /**
             * writeValue is used for the Int? fields so that null stays distinct from 0 in the
             * parcel; reordering these lines breaks the Parcel constructor.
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
             * Returning 0 declares no special contents such as file descriptors.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android uses this CREATOR object to rebuild entries from a Parcel; newArray returns
             * an array of the given size with every slot null.
             */
            companion object CREATOR : Parcelable.Creator<QueryPaymentBankEDCResponse> {
                override fun createFromParcel(parcel: Parcel): QueryPaymentBankEDCResponse {
                    return QueryPaymentBankEDCResponse(parcel)
                }

                override fun newArray(size: Int): Array<QueryPaymentBankEDCResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
