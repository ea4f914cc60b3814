/*
 * Gson-mapped request and response shapes for deleting a picture: the request sends one
 * Picture_Id, and the response returns a list of Picture_Id entries.
 */
package brivitia.imageapi

import com.google.gson.annotations.SerializedName

class DelMPictureModel {

    data class Response(
        @SerializedName("Del_MPicture_Response")
        var delMPictureResponse: List<DelMPictureResponse?>? = null
    ) {
        data class DelMPictureResponse(
            @SerializedName("Picture_Id")
            var pictureId: Int? = null
        )
    }

    data class Request(
        @SerializedName("Picture_Id")
        var pictureId: Int? = null
    )
}
