/*
 * Models the filtered product-group lookup. The request carries the search window and the choices
 * made in the other filters, and each reply row holds one group id and name, parcelled in a fixed
 * order behind the BasePagingModel fields.
 */
package brivitia.masterapi.lookupfilter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

/**
 * Lookup_Filter/Prod_Grp_Id: product groups of the products that match the other filters.
 */
class LookupFilterMasterProdGrpIdModel {

    class Request : BaseLookupFilterMasterRequest()

    class Response : BasePagingModel {

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: Int? = null

        @SerializedName("Prod_Grp_Name")
        var prodGrpName: String? = null

        constructor() : super()

        /**
         * Must stay in step with writeToParcel: parent, then prodGrpId, then prodGrpName. A new
         * field has to be added at the same place on both sides.
         */
        constructor(parcel: Parcel) : super(parcel) {
            prodGrpId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodGrpName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(prodGrpId)
            parcel.writeString(prodGrpName)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
