/*
 * Describes the product-group lookup of the product module as a paging request plus parcelable
 * rows. Each row carries a group's code, id and name, which are written and read after the
 * BasePagingModel fields.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * {moduleId}/Lookup/MProduct/Prod_Grp_Id: the product groups a product can be put in. The request
 * is copied from the module's CmdGrp1 reply and carries the search text and page window.
 */
class LookUpMProductProdGrpIdModel {

    /**
     * Declares no fields; everything it sends comes from BaseRequestFilter.
     */
    class Request : BaseRequestFilter()

    class Response : BasePagingModel {

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Prod_Grp_Code")
        var prodGrpCode: String? = null

        @SerializedName("Prod_Grp_Id")
        var prodGrpId: Int? = null

        @SerializedName("Prod_Grp_Name")
        var prodGrpName: String? = null

        constructor() : super()

        /**
         * Reads code, id and name in the order writeToParcel writes them. A null code or name
         * round-trips through readString as null.
         */
        constructor(parcel: Parcel) : super(parcel) {
            prodGrpCode = parcel.readString()
            prodGrpId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodGrpName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(prodGrpCode)
            parcel.writeValue(prodGrpId)
            parcel.writeString(prodGrpName)
        }

        /**
         * No file descriptors are written, so this returns 0.
         */
        override fun describeContents(): Int {
            return 0
        }
    }
}
