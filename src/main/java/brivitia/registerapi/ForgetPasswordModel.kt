package brivitia.registerapi

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseResponseAlert

/**
 * Register/ForgetPassword: asks the server to send a one-time password for the login name. The
 * reply names where the OTP went and its reference, which Register/SetPassword sends back.
 */
class ForgetPasswordModel {

    data class Request(
        @SerializedName("Lang_Flag")
        var langFlag: String? = null,
        @SerializedName("Login_Name")
        var loginName: String? = null,
        @SerializedName("Proj_CustCom_Code")
        var projCustComCode: String? = null
    )

    /**
     * Travels between screens as an intent extra, hence Parcelable.
     */
    @Parcelize
    data class Response(
        @SerializedName("ForgetPassword")
        var forgetPassword: List<ForgetPassword>? = emptyList()
    ) : BaseResponseAlert(), Parcelable {

        @Parcelize
        data class ForgetPassword(
            @SerializedName("Login_Name")
            var loginName: String? = "",
            @SerializedName("OTP")
            var OTP: String? = "",
            @SerializedName("Ref_OTP")
            var refOTP: String? = ""
        ) : Parcelable
    }
}
