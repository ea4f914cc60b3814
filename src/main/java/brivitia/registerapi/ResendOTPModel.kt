/*
 * Holds the request and response bodies for resending a one-time code, with Gson mapping each JSON
 * key named in SerializedName onto a field. The response and each of its entries can also be
 * written to an Android Parcel and rebuilt from it by their CREATOR objects. Only the resendOTP
 * list goes into the response's parcel, so no other response state survives that round trip.
 */
package brivitia.registerapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

class ResendOTPModel {

    data class Response(
        @SerializedName("ResendOTP")
        var resendOTP: java.util.ArrayList<ResendOTP>? = ArrayList()
    ) : BaseResponseAlert(), Parcelable {

        /**
         * Reads the list with ResendOTP.CREATOR, mirroring writeTypedList in writeToParcel, so the
         * two sides must stay in step.
         */
        constructor(parcel: Parcel) : this(parcel.createTypedArrayList(ResendOTP.CREATOR))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(resendOTP)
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

        data class ResendOTP(
            @SerializedName("Login_Name")
            var loginName: String? = "",
            @SerializedName("OTP")
            var oTP: String? = "",
            @SerializedName("Ref_OTP")
            var refOTP: String? = "",
            @SerializedName("Register_Id")
            var registerId: Int? = 0
        ) : Parcelable {

            /**
             * Values are read in the order writeToParcel writes them, and reordering either side
             * would shift values into the wrong fields. The safe cast gives null when the read
             * value is not an Int.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(loginName)
                parcel.writeString(oTP)
                parcel.writeString(refOTP)
                // writeValue stores a type tag with the value, so a null registerId comes back as
                // null rather than 0.
                parcel.writeValue(registerId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<ResendOTP> {
                override fun createFromParcel(parcel: Parcel): ResendOTP {
                    return ResendOTP(parcel)
                }

                override fun newArray(size: Int): Array<ResendOTP?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    /**
     * Request body whose only field is sent under the key Register_Id.
     */
    data class Request(
        @SerializedName("Register_Id")
        var registerId: Int? = 0
    )
}
