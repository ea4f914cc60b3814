package brivitia.registerapi

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseResponseAlert

/**
 * Register/ChangePasswordOTP: checks the old password and sends an OTP for the change. Request
 * and reply both travel to the OTP screen as intent extras.
 */
class ChangePasswordOTPModel {

    @Parcelize
    data class Request(
        @SerializedName("Lang_Flag")
        var langFlag: String? = null,
        @SerializedName("New_Password")
        var newPassword: String? = null,
        @SerializedName("Old_Password")
        var oldPassword: String? = null,
        @SerializedName("Proj_CustCom_Code")
        var projCustComCode: String? = null
    ) : Parcelable

    @Parcelize
    data class Response(
        @SerializedName("ChangePasswordOTP")
        var changePasswordOTP: List<ChangePasswordOTP>? = emptyList()
    ) : BaseResponseAlert(), Parcelable {

        @Parcelize
        data class ChangePasswordOTP(
            @SerializedName("Login_Name")
            var loginName: String? = "",
            @SerializedName("Ref_OTP")
            var refOTP: String? = ""
        ) : Parcelable
    }
}
