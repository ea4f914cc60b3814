/*
 * Request and rows of the Cfm_Typ listing. A request is only its inherited filter, and each row is
 * read from the JSON names Cfm_Typ and Cfm_Typ_XShow. A row can be passed in a Parcel.
 */
package brivitia.transferconsignproductcountapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class ListingCfmTypDao {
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
        )

        /**
         * Writes the strings in the order the Parcel constructor reads them, so reorder both or
         * neither.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cfmTyp)
            parcel.writeString(cfmTypXShow)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)

            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }
    }
}
