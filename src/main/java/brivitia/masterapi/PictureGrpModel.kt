/*
 * Request and response shapes for the picture group call. SerializedName maps each JSON key to its
 * field. Each returned entry is Parcelable, so it can travel in an Android Bundle or Intent.
 */
package brivitia.masterapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class PictureGrpModel {

    data class Request(
        @SerializedName("Picture_Grp_Id")
        var pictureGrpId: Int? = null
    )

    data class Response(@SerializedName("Get_MPictureGrp_Response")
        var getMPictureGrpResponse: ArrayList<GetMPictureGrpResponse>? = null)
    {

        data class GetMPictureGrpResponse(
            @SerializedName("Picture_Id")
            var pictureId: Int? = null,
            @SerializedName("Picture_Path")
            var picturePath: String? = null
        ) : Parcelable{
            /**
             * Reads the fields in the same order that writeToParcel writes them; as? Int keeps a
             * null id null.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Unlike writeInt, writeValue can store a null id.
                parcel.writeValue(pictureId)
                parcel.writeString(picturePath)
            }

            override fun describeContents(): Int {
                // Zero means there are no special contents, such as file descriptors.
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
