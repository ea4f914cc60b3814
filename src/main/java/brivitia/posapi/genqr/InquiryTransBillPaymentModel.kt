/*
 * Holds the Gson JSON models for a bill payment transaction inquiry. Request carries the query
 * filters sent out, and Response receives the list of matching transaction records. Each property
 * is bound to an exact JSON key through @SerializedName.
 */
package brivitia.posapi.genqr

import com.google.gson.annotations.SerializedName

/**
 * Has no members of its own and only groups the request and response types under one name.
 */
class InquiryTransBillPaymentModel {
    /**
     * Every parameter has a default, so Kotlin also generates a no-arg constructor. Unset filters
     * therefore go out as empty strings, 0.0 or false rather than being omitted. A field set to
     * null is skipped by Gson's default serialization.
     */
    data class Request(
        @SerializedName("amount")
        var amount: Double? = 0.0,
        @SerializedName("biller")
        var biller: String? = "",
        @SerializedName("dateFrom")
        var dateFrom: String? = "",
        @SerializedName("dateTo")
        var dateTo: String? = "",
        @SerializedName("isSummary")
        var isSummary: Boolean? = false,
        @SerializedName("reference1")
        var reference1: String? = "",
        @SerializedName("reference2")
        var reference2: String? = "",
        @SerializedName("terminal")
        var terminal: String? = ""
    )

    /**
     * The JSON key is capitalized, unlike the property, and must match exactly. If the key is
     * missing, the list stays empty. An explicit JSON null sets it to null, so callers must handle
     * both cases.
     */
    data class Response(
        @SerializedName("InquiryTransBillPayment")
        var inquiryTransBillPayment: ArrayList<InquiryTransBillPayment>? = arrayListOf()
    ) {
        /**
         * The keys "C_Date" and "Id" use casing that differs from their camelCase properties. Gson
         * matches keys case-sensitively, so a change in the server's casing would leave the
         * defaults in place.
         */
        data class InquiryTransBillPayment(
            @SerializedName("amount")
            var amount: Double? = 0.0,
            @SerializedName("billPaymentRef1")
            var billPaymentRef1: String? = "",
            @SerializedName("billPaymentRef2")
            var billPaymentRef2: String? = "",
            @SerializedName("billPaymentRef3")
            var billPaymentRef3: String? = "",
            @SerializedName("C_Date")
            var cDate: String? = "",
            @SerializedName("consumerPAN")
            var consumerPAN: String? = "",
            @SerializedName("currencyCode")
            var currencyCode: String? = "",
            @SerializedName("fastEasySlipNumber")
            var fastEasySlipNumber: String? = "",
            @SerializedName("Id")
            var id: Int? = 0,
            @SerializedName("merchantId")
            var merchantId: String? = "",
            @SerializedName("merchantPAN")
            var merchantPAN: String? = "",
            @SerializedName("payeeAccountNumber")
            var payeeAccountNumber: String? = "",
            @SerializedName("payeeProxyId")
            var payeeProxyId: String? = "",
            @SerializedName("payeeProxyType")
            var payeeProxyType: String? = "",
            @SerializedName("payerAccountNumber")
            var payerAccountNumber: String? = "",
            @SerializedName("payerProxyId")
            var payerProxyId: String? = "",
            @SerializedName("payerProxyType")
            var payerProxyType: String? = "",
            @SerializedName("receivingBankCode")
            var receivingBankCode: String? = "",
            @SerializedName("sendingBankCode")
            var sendingBankCode: String? = "",
            @SerializedName("thaiQRTag")
            var thaiQRTag: String? = "",
            @SerializedName("transactionDateandTime")
            var transactionDateandTime: String? = "",
            @SerializedName("transactionId")
            var transactionId: String? = ""
        )
    }
}
