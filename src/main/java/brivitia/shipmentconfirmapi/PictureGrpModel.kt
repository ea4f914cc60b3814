/*
 * Defines the Gson shapes for fetching a picture group. Request sends a group id, and Response
 * holds a list of picture entries, each with an id and a path. Entries are Parcelable and are
 * rebuilt in the same field order they are written.
 */
package brivitia.shipmentconfirmapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class PictureGrpModel {
    data class Request(
        @SerializedName("Picture_Grp_Id")
        var pictureGrpId: Int? = null
    )

    data class Response(
        @SerializedName("Get_MPictureGrp_Response")
        var getMPictureGrpResponse: ArrayList<GetMPictureGrpResponse>? = null
    ) {
        data class GetMPictureGrpResponse(
            @SerializedName("Picture_Id")
            var pictureId: Int? = null,
            @SerializedName("Picture_Path")
            var picturePath: String? = null
        ) : Parcelable {
            /**
             * readValue keeps a null pictureId as null, which readInt could not do. The safe cast
             * also yields null if the stored value is not an Int.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // writeValue records the value's type along with it, so the nullable Int
                // round-trips through the parcel constructor.
                parcel.writeValue(pictureId)
                parcel.writeString(picturePath)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<GetMPictureGrpResponse> {
                override fun createFromParcel(parcel: Parcel): GetMPictureGrpResponse {
                    return GetMPictureGrpResponse(parcel)
                }

                override fun newArray(size: Int): Array<GetMPictureGrpResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
