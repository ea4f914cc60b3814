/*
 * Shapes of the Cfm_Typ lookup listing. The request adds nothing to the filter it inherits. Each
 * response row carries cfmTyp and cfmTypXShow under their JSON names and can be passed in a
 * Parcel.
 */
package brivitia.shipmentconfirmapi.lookuplisting

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupListingCfmTypModel {
    class Request : BaseRequestFilterOnly()

    data class Response(
        @SerializedName("Cfm_Typ")
        var cfmTyp: String? = null,

        @SerializedName("Cfm_Typ_XShow")
        var cfmTypXShow: String? = null
    ) : BasePagingModel(), Parcelable {

        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        ) {
        }

        /**
         * Order matters here: the Parcel constructor reads cfmTyp first, then cfmTypXShow, so the
         * two must change together.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel) {
                writeString(cfmTyp)
                writeString(cfmTypXShow)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up this companion by the name CREATOR to rebuild rows from a Parcel.
         */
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
