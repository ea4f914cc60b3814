/*
 * Holds the Gson-mapped request and response bodies for setting a password, where the request
 * carries the login name, OTP, its reference, the new password and a language flag.
 */
package brivitia.registerapi

import com.google.gson.annotations.SerializedName

class SetPasswordModel {

    data class Response(
        @SerializedName("SetPassword_Response")
        var setPasswordResponse: List<SetPasswordResponse?>? = null
    ) {
        data class SetPasswordResponse(
            @SerializedName("Usr_Id")
            var usrId: Int? = null,
            @SerializedName("Usr_Role_Idx")
            var usrRoleIdx: Int? = null
        )
    }


    data class Request(
        @SerializedName("Lang_Flag")
        var langFlag: String? = null,
        @SerializedName("Login_Name")
        var loginName: String? = null,
        @SerializedName("OTP")
        var OTP: String? = null,
        @SerializedName("Password")
        var password: String? = null,
        @SerializedName("Proj_CustCom_Code")
        var projCustComCode: String? = null,
        @SerializedName("Ref_OTP")
        var refOTP: String? = null
    )
}
