/*
 * Defines the Gson-mapped request body and the response for user registration. The response holds
 * a list of registration records that carry OTP fields. Response and each record implement
 * Parcelable, so they can be passed in a Bundle or Intent. Response writes its list with
 * writeTypedList and rebuilds it through the record's CREATOR, while each record writes and reads
 * its ten fields in one fixed order.
 */
package brivitia.registerapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert

class UsrRegisterModel {
    /**
     * Every property is mapped to the JSON key in its annotation and defaults to null, so a
     * request can be built empty and filled field by field.
     */
    data class Request(
        @SerializedName("Com_Addr")
        var comAddr: String? = null,
        @SerializedName("Com_Name")
        var comName: String? = null,
        @SerializedName("Email")
        var email: String? = null,
        @SerializedName("Login_Name")
        var loginName: String? = null,
        @SerializedName("Mobile")
        var mobile: String? = null,
        @SerializedName("Password")
        var password: String? = null,
        @SerializedName("Register_Id")
        var registerId: Int? = null,
        @SerializedName("Validate_Flag")
        var validateFlag: String? = null
    )

    data class Response(@SerializedName("UsrRegister") var usrRegister: ArrayList<UsrRegister>?
    ) : BaseResponseAlert() , Parcelable
    {
        // Rebuilds the list with the record's CREATOR. If writeTypedList wrote a null list,
        // createTypedArrayList returns null, so usrRegister round-trips as null.
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UsrRegister)) {
        }

        data class UsrRegister
        (
            @SerializedName("Email")
            var email: String? = null,
            @SerializedName("Login_Name")
            var loginName: String? = null,
            @SerializedName("Mobile")
            var mobile: String? = null,
            @SerializedName("OTP")
            var oTP: String? = null,
            @SerializedName("Proj_CustCom_Code")
            var projCustComCode: String? = null,
            @SerializedName("Proj_CustCom_Name")
            var projCustComName: String? = null,
            @SerializedName("Ref_OTP")
            var refOTP: String? = null,
            @SerializedName("Register_Id")
            var registerId: Int? = null,
            @SerializedName("Proj_Customize_Name")
            var projCustomizeName: String? = null,
            @SerializedName("Register_Idx")
            var registerIdx: Int? = null,
        ) : Parcelable {
            // Reads fields in exactly the order writeToParcel writes them. Reordering, adding or
            // removing a field on one side only shifts every later value. The two Int fields use
            // readValue, which restores a written null as null, and as? Int casts the result.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            ) {
            }

            // writeString keeps null strings. The Int? fields go through writeValue instead of
            // writeInt, because writeInt cannot store null.
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(email)
                parcel.writeString(loginName)
                parcel.writeString(mobile)
                parcel.writeString(oTP)
                parcel.writeString(projCustComCode)
                parcel.writeString(projCustComName)
                parcel.writeString(refOTP)
                parcel.writeValue(registerId)
                parcel.writeString(projCustomizeName)
                parcel.writeValue(registerIdx)
            }

            // Zero means no file descriptors are among the parceled contents.
            override fun describeContents(): Int {
                return 0
            }

            // Android looks up a Parcelable's creator through the static CREATOR field, which this
            // named companion object supplies. newArray returns a null-filled array for the
            // framework to populate.
            companion object CREATOR : Parcelable.Creator<UsrRegister> {
                override fun createFromParcel(parcel: Parcel): UsrRegister {
                    return UsrRegister(parcel)
                }

                override fun newArray(size: Int): Array<UsrRegister?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only the record list is written here, and the Parcel constructor above reads back
            // only that list.
            parcel.writeTypedList(usrRegister)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
