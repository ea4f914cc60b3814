/*
 * Gson request and response shapes for saving a picture. Each property maps to the JSON key named
 * in its SerializedName, so renaming a Kotlin property leaves the wire format unchanged.
 */
package brivitia.imageapi

import com.google.gson.annotations.SerializedName

import java.util.UUID

class SaveMPictureModel {
    /**
     * Each new Request gets a fresh random UUID as pictureName unless one is passed, and editFlag
     * also starts as "Y".
     */
    data class Request(
            @SerializedName("Default_Flag")  var defaultFlag : String? = "Y", // ---> ใส่ "Y" ไว้ก่อน
            @SerializedName("Edit_Flag") var editFlag : String? = "Y",
            @SerializedName("Picture_File") var pictureFile : String? = null,
            @SerializedName("Picture_Name") var pictureName : String? = UUID.randomUUID().toString(),
            @SerializedName("Picture_Thumb") var pictureThumb : String? = null,
            @SerializedName("Picture_Grp_Id")  var pictureGrpId : Int? = null
    )
    /**
     * Results come as a list under one key; when that key is absent the list stays null rather
     * than empty.
     */
    data class Response(
        @SerializedName("Save_MPicture_Response")
        var saveMPictureResponse: List<SaveMPictureResponse>? = null
    ) {

        data class SaveMPictureResponse(
            @SerializedName("Alert_Id") var alertId: Int? = null,
            @SerializedName("Alert_Msg") var alertMsg: String? = null,
            @SerializedName("Picture_Grp_Id") var pictureGrpId: Int? = null,
            @SerializedName("Picture_Id") var pictureId: Int? = null
        )
    }
}
