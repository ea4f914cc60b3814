/*
 * Request and reply bodies for the password-change call. Gson maps each field to the JSON key in
 * its SerializedName, and the reply carries only what it inherits from BaseResponseAlert.
 */
package brivitia.registerapi

import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

/**
 * Register/ChangePassword: sets the new password once the OTP from ChangePasswordOTP is typed.
 */
class ChangePasswordModel {

    /**
     * Every field starts null. Ref_OTP uses the same key as refOTP in ChangePasswordOTPModel's
     * reply, and Usr_Role_Idx is the only numeric field.
     */
    data class Request(
        @SerializedName("New_Password")
        var newPassword: String? = null,
        @SerializedName("OTP")
        var OTP: String? = null,
        @SerializedName("Old_Password")
        var oldPassword: String? = null,
        @SerializedName("Ref_OTP")
        var refOTP: String? = null,
        @SerializedName("Usr_Role_Idx")
        var usrRoleIdx: Int? = null
    )

    class Response : BaseResponseAlert()
}
