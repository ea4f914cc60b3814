/*
 * Carries a shop lookup between the API and the app: the Request adds nothing to the shared
 * filter, and each Response row maps three JSON keys through Gson and can be passed between
 * Android components as a Parcelable, written and read back field by field in one fixed order.
 */
package brivitia.posapi.shopinvoiceday.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter

class LookupListingShopIdModel {

    class Request : BaseRequestFilter(){

    }

    class Response(): Parcelable{
        @SerializedName("Shop_Code")
        var shopCode: String? = ""

        @SerializedName("Shop_Id")
        var shopId: Int? = null

        @SerializedName("Shop_Name")
        var shopName: String? = ""

        constructor(parcel: Parcel) : this() {
            shopCode = parcel.readString()
            // readValue returns a boxed value or null, so a shop id written as null comes back as
            // null rather than 0, and the safe cast turns any non-Int value into null.
            shopId = parcel.readValue(Int::class.java.classLoader) as? Int
            shopName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(shopCode)
            parcel.writeValue(shopId)
            parcel.writeString(shopName)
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
