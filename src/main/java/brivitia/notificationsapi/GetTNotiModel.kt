/*
 * Holds the notification request and response. The request is only serialized by Gson and nests
 * its flag under TNoti_Request. The response is Parcelable so its list of TNotiResponse rows can
 * be handed to another screen. Response writes the list with writeTypedList and reads it back with
 * createTypedArrayList, which uses the nested CREATOR to rebuild each row.
 */
package brivitia.notificationsapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GetTNotiModel {
    data class Request(
            @SerializedName("TNoti_Request")
            var tNotiRequest: TNotiRequest? = null
    ) {
        /**
         * MainPosActivity builds this as TNotiRequest(), so onhandFlag is sent as null there.
         */
        data class TNotiRequest(
                @SerializedName("Onhand_Flag")
                var onhandFlag: String? = null
        )
    }

    data class Response(
            @SerializedName("TNoti_Response")
            var tNotiResponse: ArrayList<TNotiResponse>? = ArrayList()
    ) : Parcelable {

        /**
         * createTypedArrayList gives back null when a null list was written, so tNotiResponse can
         * be null after a round trip even though it defaults to an empty list.
         */
        constructor(parcel: Parcel) : this(
                parcel.createTypedArrayList(TNotiResponse)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(tNotiResponse)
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

        data class TNotiResponse(
                @SerializedName("Noti_Caption")
                var notiCaption: String? = null,

                @SerializedName("Noti_Desc")
                var notiDesc: String? = null,

                @SerializedName("Noti_Cfm_Desc")
                var notiCfmDesc: String? = null,

                @SerializedName("Hold_Apv_Time_Idx")
                var holdApvTimeIdx: Int? = null
        ) : Parcelable {
            /**
             * Reads three strings, then holdApvTimeIdx through readValue, matching the order in
             * writeToParcel. The boxed read keeps a missing index as null instead of 0.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(notiCaption)
                parcel.writeString(notiDesc)
                parcel.writeString(notiCfmDesc)
                parcel.writeValue(holdApvTimeIdx)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<TNotiResponse> {
                override fun createFromParcel(parcel: Parcel): TNotiResponse {
                    return TNotiResponse(parcel)
                }

                override fun newArray(size: Int): Array<TNotiResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
