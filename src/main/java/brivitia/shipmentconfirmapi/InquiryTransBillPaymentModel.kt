/*
 * Holds the Gson-mapped data shapes for a bill-payment transaction inquiry. Request carries the
 * query filters that are sent, and Response receives a list of matching transaction records. Every
 * property is nullable and defaults to null, so any JSON key that is absent stays null instead of
 * failing. Each @SerializedName sets the exact JSON key regardless of the Kotlin name; for
 * example, "C_Date" maps to cDate.
 */
package brivitia.shipmentconfirmapi

import com.google.gson.annotations.SerializedName

/**
 * Has no members of its own and only groups Request and Response under one name.
 */
class InquiryTransBillPaymentModel {

  /**
   * Dates and references are plain strings, so their format is not checked here. With Gson's
   * default settings, null properties are left out when serializing, so unset filters never reach
   * the JSON body.
   */
  data class Request(

      @SerializedName("biller")
      var biller: String? = null,

      @SerializedName("amount")
      var amount: Double? = null,

      @SerializedName("reference1")
      var reference1: String? = null,

      @SerializedName("reference2")
      var reference2: String? = null,

      @SerializedName("terminal")
      var terminal: String? = null,

      @SerializedName("isSummary")
      var isSummary: Boolean? = null,

      @SerializedName("dateFrom")
      var dateFrom: String? = null,

      @SerializedName("dateTo")
      var dateTo: String? = null
  )

  /**
   * The key is matched case-sensitively, so a missing or differently cased
   * "InquiryTransBillPayment" leaves the list null rather than empty, and callers must handle
   * null.
   */
  data class Response(

      @SerializedName("InquiryTransBillPayment")
      var inquiryTransBillPayment: List<InquiryTransBillPayment>? = null
  ) {

    /**
     * Timestamps stay strings, while amount becomes a Double and "Id" becomes an Int.
     */
    data class InquiryTransBillPayment(

        @SerializedName("Id")
        var id: Int? = null,

        @SerializedName("payeeProxyId")
        var payeeProxyId: String? = null,

        @SerializedName("payeeProxyType")
        var payeeProxyType: String? = null,

        @SerializedName("payeeAccountNumber")
        var payeeAccountNumber: String? = null,

        @SerializedName("payerProxyId")
        var payerProxyId: String? = null,

        @SerializedName("payerProxyType")
        var payerProxyType: String? = null,

        @SerializedName("payerAccountNumber")
        var payerAccountNumber: String? = null,

        @SerializedName("sendingBankCode")
        var sendingBankCode: String? = null,

        @SerializedName("receivingBankCode")
        var receivingBankCode: String? = null,

        @SerializedName("amount")
        var amount: Double? = null,

        @SerializedName("transactionId")
        var transactionId: String? = null,

        @SerializedName("fastEasySlipNumber")
        var fastEasySlipNumber: String? = null,

        @SerializedName("transactionDateandTime")
        var transactionDateandTime: String? = null,

        @SerializedName("billPaymentRef1")
        var billPaymentRef1: String? = null,

        @SerializedName("billPaymentRef2")
        var billPaymentRef2: String? = null,

        @SerializedName("billPaymentRef3")
        var billPaymentRef3: String? = null,

        @SerializedName("thaiQRTag")
        var thaiQRTag: String? = null,

        @SerializedName("merchantId")
        var merchantId: String? = null,

        @SerializedName("merchantPAN")
        var merchantPAN: String? = null,

        @SerializedName("consumerPAN")
        var consumerPAN: String? = null,

        @SerializedName("currencyCode")
        var currencyCode: String? = null,

        @SerializedName("C_Date")
        var cDate: String? = null
    )
  }
}
