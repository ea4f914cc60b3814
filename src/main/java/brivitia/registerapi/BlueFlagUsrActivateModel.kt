/*
 * Defines the request and response bodies of a user-activation call, with Gson mapping each
 * property to its JSON key through SerializedName. Both types and the nested record implement
 * Parcelable so they can be passed between Android components. In each type, the Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. Response first lets
 * BaseResponseAlert read or write its own fields, then handles a typed list of records.
 */
package brivitia.registerapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseResponseAlert

/**
 * Holds no state and serves only to group Request and Response under one name.
 */
class BlueFlagUsrActivateModel {

    /**
     * Every property is nullable with a null default, so a missing JSON key or a no-argument
     * construction leaves that field null.
     */
    data class Request(
        @SerializedName("Active_Typ")
        var activeTyp: String? = null,

        @SerializedName("Apv_Flag")
        var apvFlag: String? = null,

        @SerializedName("OTP")
        var oTP: String? = null,

        @SerializedName("Ref_OTP")
        var refOTP: String? = null,

        @SerializedName("Register_Id")
        var registerId: Int? = null,

        @SerializedName("Remark")
        var remark: String? = null,

        @SerializedName("Remark1")
        var remark1: String? = null,

        @SerializedName("Remark2")
        var remark2: String? = null,

        @SerializedName("Usr_Id")
        var usrId: Int? = null,

        @SerializedName("Usr_Name")
        var usrName: String? = null
    ) : Parcelable {

        // Read order must match writeToParcel
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        )

        /**
         * Each write here pairs with the constructor's read at the same position. The two Int
         * fields use writeValue, which stores a type tag, so a null id round-trips as null and
         * readValue returns it for the as? cast.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(activeTyp)
            parcel.writeString(apvFlag)
            parcel.writeString(oTP)
            parcel.writeString(refOTP)
            parcel.writeValue(registerId)
            parcel.writeString(remark)
            parcel.writeString(remark1)
            parcel.writeString(remark2)
            parcel.writeValue(usrId)
            parcel.writeString(usrName)
        }

        /**
         * Returning 0 reports that no file descriptors are carried in the parcel.
         */
        override fun describeContents() = 0

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android uses to
         * rebuild Request from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel) = Request(parcel)
            override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
        }
    }

    /**
     * The empty constructor serves JSON parsing, while the Parcel constructor rebuilds an instance
     * passed between components.
     */
    class Response : BaseResponseAlert {
        @SerializedName("BlueFlag_UsrActivate")
        var blueFlagUsrActivate: ArrayList<BlueFlagUsrActivate>? = null

        constructor()

        /**
         * super(parcel) must run first because writeToParcel writes the base fields before the
         * list. A list written as null comes back as null, not empty.
         */
        constructor(parcel: Parcel) : super(parcel) {
            blueFlagUsrActivate = parcel.createTypedArrayList(BlueFlagUsrActivate)
        }

        /**
         * Holds only strings, all nullable, so a record with any subset of keys still parses and
         * parcels.
         */
        data class BlueFlagUsrActivate(
            @SerializedName("Ch_Name")
            var chName: String? = null,

            @SerializedName("Com_Addr")
            var comAddr: String? = null,

            @SerializedName("Email")
            var email: String? = null,

            @SerializedName("Login_Name")
            var loginName: String? = null,

            @SerializedName("Mobile")
            var mobile: String? = null,

            @SerializedName("Password")
            var password: String? = null,

            @SerializedName("Proj_CustCom_Code")
            var projCustComCode: String? = null,

            @SerializedName("Proj_CustCom_Name")
            var projCustComName: String? = null,

            @SerializedName("Proj_Customize_Name")
            var projCustomizeName: String? = null,

            @SerializedName("Remark")
            var remark: String? = null,

            @SerializedName("Usr_Name")
            var usrName: String? = null,

            @SerializedName("Xchng_Contact_Ref_Code")
            var xchngContactRefCode: String? = null
        ) : Parcelable {

            // Read order must match writeToParcel
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

            /**
             * Order mirrors the twelve reads in the constructor. Swapping email and mobile here,
             * for example, would load each value into the other's field on the receiving side.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(chName)
                parcel.writeString(comAddr)
                parcel.writeString(email)
                parcel.writeString(loginName)
                parcel.writeString(mobile)
                parcel.writeString(password)
                parcel.writeString(projCustComCode)
                parcel.writeString(projCustComName)
                parcel.writeString(projCustomizeName)
                parcel.writeString(remark)
                parcel.writeString(usrName)
                parcel.writeString(xchngContactRefCode)
            }

            override fun describeContents() = 0

            /**
             * createTypedArrayList in Response uses this creator to rebuild each element of the
             * list.
             */
            companion object CREATOR : Parcelable.Creator<BlueFlagUsrActivate> {
                override fun createFromParcel(parcel: Parcel) = BlueFlagUsrActivate(parcel)
                override fun newArray(size: Int): Array<BlueFlagUsrActivate?> = arrayOfNulls(size)
            }
        }

        /**
         * Base fields go first and the list last, matching the read order in the Parcel
         * constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeTypedList(blueFlagUsrActivate)
        }

        override fun describeContents() = 0

        /**
         * Gives Android the static CREATOR it needs to restore a Response, including its inherited
         * fields.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel) = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }
    }
}
