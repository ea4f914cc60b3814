/*
 * Request sends the session id under Session_Id. Response adds nothing to BaseResponseAlert, so a
 * logout reply carries only its alerts.
 */
package brivitia.authenticationapi

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

class LogoutModel {
    data class Request(
        @SerializedName("Session_Id")
        var sessionId: Int? = null
    )

    class Response : BaseResponseAlert()
}
