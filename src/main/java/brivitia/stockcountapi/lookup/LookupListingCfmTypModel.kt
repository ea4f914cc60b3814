/*
 * Describes a lookup of confirmation types. The Request adds nothing to BaseRequestFilterOnly, and
 * each Response row pairs a Cfm_Typ value with its XShow text. The Response is parcelled by hand.
 */
package brivitia.stockcountapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupListingCfmTypModel {
    class Request: BaseRequestFilterOnly()

    data class Response(
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("Cfm_Typ_XShow")
            var cfmTypXShow: String? = null
    ): BasePagingModel(), Parcelable {
        /**
         * Reads cfmTyp and then cfmTypXShow. Changing the order on only one side would swap the
         * two values.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()
        )

        /**
         * Does not call into BasePagingModel, so only these two strings cross the parcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cfmTyp)
            parcel.writeString(cfmTypXShow)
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
    }
}
