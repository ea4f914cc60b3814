/*
 * Models the filtered product-type lookup. The request carries the shared Lookup_Filter block, and
 * each reply row holds one type id and name, written to a Parcel after the paging fields and read
 * back in that same order.
 */
package brivitia.masterapi.lookupfilter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

/**
 * Lookup_Filter/Prod_Typ_Id: product types of the products that match the other filters.
 */
class LookupFilterMasterProdTypIdModel {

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

        @SerializedName("Prod_Typ_Id")
        var prodTypId: Int? = null

        @SerializedName("Prod_Typ_Name")
        var prodTypName: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            prodTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodTypName = parcel.readString()
        }

        /**
         * Writes the parent's fields first so that BasePagingModel's Parcel constructor, reached
         * through super(parcel), finds them at the start. The type id and name follow.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(prodTypId)
            parcel.writeString(prodTypName)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
