/*
 * Holds a service reply's code, message, message type and title, which Gson fills from capitalised
 * JSON keys; each field stays null when absent.
 */
package brivitia.common.api

import com.google.gson.annotations.SerializedName

class ServiceResponse {
    @SerializedName("Code")
    var code: Int? = null

    @SerializedName("Message")
    var message: String? = null


    @SerializedName("MessageTyp")
    var messageType: String? = null


    @SerializedName("TitleMessage")
    var titleMessage: String? = null
}
