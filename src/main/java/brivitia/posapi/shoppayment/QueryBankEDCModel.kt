/*
 * Defines the Gson shapes for a bank EDC lookup by shop. The request wraps a shop id, and the
 * response wraps a list of banks, each with a code, id, name and EDC port. Each bank entry
 * implements Parcelable, writing and reading its four fields in one fixed order.
 */
package brivitia.posapi.shoppayment

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class QueryBankEDCModel {
    data class Request(
        @SerializedName("QueryBankEDC_Request")
        var queryBankEDCRequest: QueryBankEDCRequest? = QueryBankEDCRequest()
    ) {
        data class QueryBankEDCRequest(
            @SerializedName("Shop_Id")
            var shopId: Int? = 0
        )
    }

    data class Response(
        @SerializedName("QueryBankEDC_Response")
        var queryBankEDCResponse: ArrayList<QueryBankEDCResponse>? = ArrayList()
    ) {
        data class QueryBankEDCResponse(
            @SerializedName("Bank_Code")
            var bankCode: String? = "",
            @SerializedName("Bank_Id")
            var bankId: Int? = 0,
            @SerializedName("Bank_Name")
            var bankName: String? = "",
            @SerializedName("Edc_Port")
            var edcPort: Int? = 0
        ) : Parcelable {
            /**
             * Reads the fields in exactly the order writeToParcel writes them. readValue with as?
             * Int keeps a null id or port null instead of turning it into 0.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            ) {
            }

            /**
             * The Ints go through writeValue rather than writeInt, so null survives the round
             * trip. Any change to the order here must be matched in the constructor above.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(bankCode)
                parcel.writeValue(bankId)
                parcel.writeString(bankName)
                parcel.writeValue(edcPort)
            }

            /**
             * Zero means the entry carries no file descriptors.
             */
            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android finds the creator through a static field named CREATOR, which this named
             * companion provides.
             */
            companion object CREATOR : Parcelable.Creator<QueryBankEDCResponse> {
                override fun createFromParcel(parcel: Parcel): QueryBankEDCResponse {
                    return QueryBankEDCResponse(parcel)
                }

                /**
                 * Returns an array of size null slots, as Parcelable.Creator requires.
                 */
                override fun newArray(size: Int): Array<QueryBankEDCResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
