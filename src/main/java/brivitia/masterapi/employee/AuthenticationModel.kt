/*
 * Defines the Gson-mapped JSON bodies for fetching and saving a person's object entries, each
 * wrapper holding one list or object under a fixed JSON key. Every property is nullable with a
 * null default, so Gson can leave out any key that is missing from the JSON. @Keep stops code
 * shrinking from removing or renaming these reflection-built classes. The two response item types
 * also implement Parcelable so single items can travel through an Android Parcel.
 */
package brivitia.masterapi.employee

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Serves only as a namespace for the nested request and response types and has no members of its
 * own.
 */
class AuthenticationModel {

    @Keep
    data class Request(@SerializedName("PersonObj_Retrieve_Request")var personObjRetrieveRequest: PersonObjRetrieveRequest? = null) {
        @Keep
        data class PersonObjRetrieveRequest(
            @SerializedName("Person_Id") var personId: Int? = null)
    }

    @Keep
    data class RequestSave(@SerializedName("PersonObj_Save_Request")var personObjSaveRequest: PersonObjSaveRequest? = null) {
        @Keep
        data class PersonObjSaveRequest(
            @SerializedName("Person_Id") var personId: Int? = null,
            @SerializedName("PersonObj_Save_ListRequest") var personObjSaveListRequest: List<PersonObjSaveRequest>? = null)
        {
            @Keep
            data class PersonObjSaveRequest(
                @SerializedName("Active_Typ") var activeTyp: String? = null,
                @SerializedName("Obj_Id") var objId: Int? = null
            )
        }
    }

    @Keep
    data class ResponseSave(@SerializedName("PersonObj_Save_Response") var personObjSaveResponse: List<PersonObjSaveResponse>? = null) {
        @Keep
        data class PersonObjSaveResponse(
            @SerializedName("Person_Id") var personId: Int? = null)
    }

    @Keep
    data class RequestPersonObj(@SerializedName("PersonObj_Request") var personObjRequest: PersonObjRequest? = null) {
        @Keep
        data class PersonObjRequest(
            @SerializedName("Level_Id") var levelId: Int? = null,
            @SerializedName("Person_Id") var personId: Int? = null,
            @SerializedName("Usr_Id") var usrId: Int? = null)
    }

    @Keep
    data class Response(
        @SerializedName("PersonObj_Retrieve_Response") var personObjRetrieveResponse: List<PersonObjRetrieveResponse>? = null
    ) {
        /**
         * One retrieved entry; the Parcel order is activeTyp, objId, then menuName.
         */
        @Keep
        data class PersonObjRetrieveResponse(
            @SerializedName("Active_Typ") var activeTyp: String? = null,
            @SerializedName("Obj_Id") var objId: Int? = null,
            @SerializedName("Menu_Name") var menuName: String? = null
        ):Parcelable{
            /**
             * Reads fields in exactly the order writeToParcel writes them; changing the order on
             * only one side would shift values into the wrong fields.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                // writeValue boxes the Int so a null objId survives the round trip, and the
                // constructor's as? cast turns any non-Int value into null.
                parcel.writeValue(objId)
                parcel.writeString(menuName)
            }

            override fun describeContents(): Int {
                // Returns 0 because no file descriptors are written.
                return 0
            }

            /**
             * The companion object is named CREATOR because Android looks up that static field to
             * rebuild instances from a Parcel.
             */
            companion object CREATOR : Parcelable.Creator<PersonObjRetrieveResponse> {
                override fun createFromParcel(parcel: Parcel): PersonObjRetrieveResponse {
                    return PersonObjRetrieveResponse(parcel)
                }

                override fun newArray(size: Int): Array<PersonObjRetrieveResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    @Keep
    data class ResponsePersonObj(@SerializedName("PersonObj_Response") var personObjResponse: List<PersonObjResponse>? = null) {

        @Keep
        data class PersonObjResponse(
            @SerializedName("Obj_Id") var objId: Int? = null) :Parcelable{
            /**
             * Reads back the single boxed Int written by writeToParcel, keeping null as null.
             */
            constructor(parcel: Parcel) : this(parcel.readValue(Int::class.java.classLoader) as? Int) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(objId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<PersonObjResponse> {
                override fun createFromParcel(parcel: Parcel): PersonObjResponse {
                    return PersonObjResponse(parcel)
                }

                override fun newArray(size: Int): Array<PersonObjResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
