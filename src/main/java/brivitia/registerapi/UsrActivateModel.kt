/*
 * Defines the JSON shapes for activating a registered user by OTP: a Request carrying the OTP, its
 * reference and the register id, and a Response holding a list of activation records. Response and
 * its nested records implement Parcelable so they can be passed through Android parcels, each
 * reading its fields back in the order it wrote them.
 */
package brivitia.registerapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

class UsrActivateModel {
    data class Request(

        @SerializedName("OTP")
        var oTP: String? = "",
        @SerializedName("Ref_OTP")
        var refOTP: String? = "",
        @SerializedName("Register_Id")
        var registerId: Int? = 0
    )

    data class Response(

        @SerializedName("UsrActivate")
        var usrActivate: List<UsrActivate>? = emptyList()

    ) : BaseResponseAlert(), Parcelable {
        /**
         * Rebuilds the list with the nested CREATOR; a list written as null comes back as null,
         * since writeTypedList and createTypedArrayList pair up that way.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UsrActivate.CREATOR)
        ) {
        }

        /**
         * Only the record list is written, so any state kept by BaseResponseAlert does not travel
         * with the parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(usrActivate)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class UsrActivate(

            @SerializedName("Ch_Name")
            var chName: String? = "",
            @SerializedName("Login_Name")
            var loginName: String? = "",
            @SerializedName("Password")
            var password: String? = "",
            @SerializedName("Proj_CustCom_Code")
            var projCustComCode: String? = "",
            @SerializedName("Proj_CustCom_Name")
            var projCustComName: String? = ""
        ) : Parcelable {
            /**
             * Reads the five strings in the same order writeToParcel writes them; reordering
             * either side would shift values into the wrong fields.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(chName)
                parcel.writeString(loginName)
                parcel.writeString(password)
                parcel.writeString(projCustComCode)
                parcel.writeString(projCustComName)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UsrActivate> {
                override fun createFromParcel(parcel: Parcel): UsrActivate {
                    return UsrActivate(parcel)
                }

                override fun newArray(size: Int): Array<UsrActivate?> {
                    return arrayOfNulls(size)
                }
            }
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
