/*
 * Describes the login exchange: Request is the body Gson writes from the SerializedName keys, and
 * Response is the tree Gson builds from the server's JSON. Response and every row type inside it
 * implement Parcelable, so a parsed result can be put in an Intent or Bundle and rebuilt
 * elsewhere. Each Parcel constructor must read its fields in exactly the order its writeToParcel
 * writes them. Response reads its five lists through the row classes' CREATOR companions. Company,
 * Department and Level extend BasePagingModel, whose loading byte comes first in their parcel
 * data.
 */
package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

/**
 * Authen/Login. The password travels TripleDES-encrypted (see SecurityUtil). The response lists
 * the user's licence (identity), the companies, departments and levels the user may pick, and the
 * new session.
 */
class LoginModel {
    class Request {
        /**
         * The key names must match the server's field names exactly, since Gson maps them by
         * SerializedName and not by the Kotlin property name.
         */
        @SerializedName("Login_Name")
        var username: String? = null

        @SerializedName("Password")
        var password: String? = null

        @SerializedName("Hardware_Info")
        var hardwareInfo: HardwareInfo? = null

        @SerializedName("Proj_CustCom_Code")
        var corporateCode: String? = null

        /**
         * Sent as a nested JSON object under Hardware_Info, with the same keys the
         * device-registration request uses at its top level.
         */
        class HardwareInfo {
            @SerializedName("Brand_Name")
            var brandName: String? = null

            @SerializedName("Ip_Address")
            var ipAddress: String? = null

            @SerializedName("Device_Typ_Idx")
            var deviceTypIdx: Int? = null

            @SerializedName("Mac_Address")
            var macAddress: String? = null

            @SerializedName("Device_Name")
            var deviceName: String? = null

            @SerializedName("Os_Version")
            var osVersion: String? = null

            @SerializedName("Product_Model")
            var productModel: String? = null
        }
    }

    /**
     * The lists start empty, so a key missing from the JSON leaves an empty list, while an
     * explicit JSON null sets the field to null; callers still need null checks.
     */
    class Response() : Parcelable {
        @SerializedName("License")
        var license: ArrayList<License>? = arrayListOf()

        @SerializedName("Company")
        var company: ArrayList<Company>? = arrayListOf()

        @SerializedName("Department")
        var department: ArrayList<Department>? = arrayListOf()

        @SerializedName("Level")
        var level: ArrayList<Level>? = arrayListOf()

        @SerializedName("Session")
        var session: ArrayList<Session>? = arrayListOf()

        /**
         * Reads the lists in the same order writeToParcel writes them; swapping two lines would
         * hand one list's bytes to another type's CREATOR. A list written as null comes back null,
         * not empty.
         */
        constructor(parcel: Parcel) : this() {
            // License here is the companion object CREATOR, which createTypedArrayList uses to
            // build each row.
            license = parcel.createTypedArrayList(License)
            company = parcel.createTypedArrayList(Company)
            department = parcel.createTypedArrayList(Department)
            level = parcel.createTypedArrayList(Level)
            session = parcel.createTypedArrayList(Session)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList writes each row through its own writeToParcel, so a row class that
            // changes its layout also changes this parcel.
            parcel.writeTypedList(license)
            parcel.writeTypedList(company)
            parcel.writeTypedList(department)
            parcel.writeTypedList(level)
            parcel.writeTypedList(session)
        }

        /**
         * No file descriptors are written, so no content flags are reported.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }

        class License() : Parcelable {
            @SerializedName("Usr_Id")
            var usrId: Int? = null

            @SerializedName("Usr_Name")
            var usrName: String? = null

            @SerializedName("Usr_Role_Idx")
            var usrRoleIdx: Int? = null

            @SerializedName("Com_Name")
            var comName: String? = null

            @SerializedName("Person_Id")
            var personId: Int? = null

            constructor(parcel: Parcel) : this() {
                // Pairing readValue with writeValue keeps a null Int as null, where readInt would
                // turn it into 0.
                usrId = parcel.readValue(Int::class.java.classLoader) as? Int
                usrName = parcel.readString()
                usrRoleIdx = parcel.readValue(Int::class.java.classLoader) as? Int
                comName = parcel.readString()
                personId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(usrId)
                parcel.writeString(usrName)
                parcel.writeValue(usrRoleIdx)
                parcel.writeString(comName)
                parcel.writeValue(personId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<License> {
                override fun createFromParcel(parcel: Parcel): License = License(parcel)
                override fun newArray(size: Int): Array<License?> = arrayOfNulls(size)
            }
        }

        /**
         * Inheriting BasePagingModel lets a company row sit in a paged list beside the loading
         * placeholder row.
         */
        class Company : BasePagingModel {
            @SerializedName("Com_Id")
            var comId: Int? = null

            @SerializedName("Com_Name")
            var comName: String? = null

            @SerializedName("Device_Id")
            var deviceId: Int? = null

            constructor() : super()

            /**
             * super(parcel) first consumes the loading byte written by super.writeToParcel, and
             * the three fields follow it. For example, a Company with comId 5 and no name or
             * device is parcelled as loading byte 0, the value 5, a null string and a null value.
             * It reads back with the same three values.
             */
            constructor(parcel: Parcel) : super(parcel) {
                comId = parcel.readValue(Int::class.java.classLoader) as? Int
                comName = parcel.readString()
                deviceId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(comId)
                parcel.writeString(comName)
                parcel.writeValue(deviceId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Company> {
                override fun createFromParcel(parcel: Parcel): Company = Company(parcel)
                override fun newArray(size: Int): Array<Company?> = arrayOfNulls(size)
            }
        }

        class Department : BasePagingModel {
            @SerializedName("Dep_Id")
            var depId: Int? = null

            @SerializedName("Dep_Name")
            var depName: String? = null

            @SerializedName("Com_Id")
            var comId: Int? = null

            @SerializedName("Shop_Id")
            var shopId: Int? = null

            constructor() : super()

            /**
             * Same layout rule as Company: the base loading byte, then depId, depName, comId and
             * shopId in the order written below.
             */
            constructor(parcel: Parcel) : super(parcel) {
                depId = parcel.readValue(Int::class.java.classLoader) as? Int
                depName = parcel.readString()
                comId = parcel.readValue(Int::class.java.classLoader) as? Int
                shopId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(depId)
                parcel.writeString(depName)
                parcel.writeValue(comId)
                parcel.writeValue(shopId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Department> {
                override fun createFromParcel(parcel: Parcel): Department = Department(parcel)
                override fun newArray(size: Int): Array<Department?> = arrayOfNulls(size)
            }
        }

        class Level : BasePagingModel {
            @SerializedName("Level_Id")
            var levelId: Int? = null

            @SerializedName("Level_Name")
            var levelName: String? = null

            @SerializedName("Com_Id")
            var comId: Int? = null

            @SerializedName("Dep_Id")
            var depId: Int? = null

            /**
             * Kept as the raw string from the server; nothing here parses its value.
             */
            @SerializedName("Default_Flag")
            var defaultFlag: String? = null

            constructor() : super()

            /**
             * Reads five fields after the base byte; a new field must go at the same position here
             * and in writeToParcel.
             */
            constructor(parcel: Parcel) : super(parcel) {
                levelId = parcel.readValue(Int::class.java.classLoader) as? Int
                levelName = parcel.readString()
                comId = parcel.readValue(Int::class.java.classLoader) as? Int
                depId = parcel.readValue(Int::class.java.classLoader) as? Int
                defaultFlag = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeValue(levelId)
                parcel.writeString(levelName)
                parcel.writeValue(comId)
                parcel.writeValue(depId)
                parcel.writeString(defaultFlag)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<Level> {
                override fun createFromParcel(parcel: Parcel): Level = Level(parcel)
                override fun newArray(size: Int): Array<Level?> = arrayOfNulls(size)
            }
        }

        /**
         * Only the session id is carried, so its parcel holds that single value.
         */
        class Session() : Parcelable {
            @SerializedName("Session_Id")
            var sessionId: Int? = null

            constructor(parcel: Parcel) : this() {
                sessionId = parcel.readValue(Int::class.java.classLoader) as? Int
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(sessionId)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * As with every CREATOR here, newArray returns an array of nulls for the framework to
             * fill.
             */
            companion object CREATOR : Parcelable.Creator<Session> {
                override fun createFromParcel(parcel: Parcel): Session = Session(parcel)
                override fun newArray(size: Int): Array<Session?> = arrayOfNulls(size)
            }
        }
    }
}
