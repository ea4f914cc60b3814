package brivitia.registerapi

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

/**
 * Register/ForgetUQ: asks the server to send the company (UQ) code to the given e-mail or phone
 * number. The reply carries only alerts.
 */
class ForgetUQModel {

    data class Request(
        @SerializedName("Login_Name")
        var loginName: String? = null
    )

    class Response : BaseResponseAlert()
}
