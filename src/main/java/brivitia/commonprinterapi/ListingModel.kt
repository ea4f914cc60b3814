/*
 * Describes the request and response bodies of a listing call. Request adds nothing to
 * BaseRequestFilter. Response uses Gson's SerializedName keys to map the JSON array under
 * usp_MDest to UspMDest records. Each UspMDest can be written into an Android Parcel and rebuilt
 * from one, so it can be passed between components. The parcel constructor and writeToParcel must
 * keep the same field order.
 */
package brivitia.commonprinterapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingModel {
    class Request : BaseRequestFilter()

    data class Response(
            @SerializedName("usp_MDest")
            var uspMDest: ArrayList<UspMDest>? = ArrayList()
    ) {
        data class UspMDest(
                @SerializedName("Active_Typ")
                var activeTyp: String? = "",
                @SerializedName("Active_Typ_Name")
                var activeTypName: String? = "",
                @SerializedName("Apv_Flag")
                var apvFlag: String? = "",
                @SerializedName("Connect_Dest_Typ_Idx_Name")
                var connectDestTypIdxName: String? = "",
                @SerializedName("Dest_Id")
                var destId: Int? = 0,
                @SerializedName("Dest_Name")
                var destName: String? = "",
                @SerializedName("IP_Address")
                var iPAddress: String? = "",
                @SerializedName("Mac_Address")
                var macAddress: String? = ""
        ) : BasePagingModel(), Parcelable {
            /**
             * Reads the eight fields in exactly the order writeToParcel writes them; adding or
             * reordering a field in one place but not the other shifts every later value.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readValue(Int::class.java.classLoader) as? Int,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTyp)
                parcel.writeString(activeTypName)
                parcel.writeString(apvFlag)
                parcel.writeString(connectDestTypIdxName)
                // Unlike a plain int write, writeValue also records a null destId, which the
                // constructor's readValue cast restores as null.
                parcel.writeValue(destId)
                parcel.writeString(destName)
                parcel.writeString(iPAddress)
                parcel.writeString(macAddress)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspMDest> {
                override fun createFromParcel(parcel: Parcel): UspMDest {
                    return UspMDest(parcel)
                }

                /**
                 * The platform calls this when it unparcels arrays; each slot stays null until it
                 * is filled.
                 */
                override fun newArray(size: Int): Array<UspMDest?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
