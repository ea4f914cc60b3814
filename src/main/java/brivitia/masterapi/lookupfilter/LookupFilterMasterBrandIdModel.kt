/*
 * Models a filtered brand lookup. The request inherits the filter block from
 * BaseLookupFilterMasterRequest, and each reply row carries one brand id and name, parcelled after
 * the paging fields of BasePagingModel.
 */
package brivitia.masterapi.lookupfilter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

/**
 * Lookup_Filter/Brand_Id: brands of the products that match the other filters.
 */
class LookupFilterMasterBrandIdModel {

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

        @SerializedName("Brand_Id")
        var brandId: Int? = null

        @SerializedName("Brand_Name")
        var brandName: String? = null

        constructor() : super()

        /**
         * Mirrors writeToParcel: parent fields first, then id, then name. A null id was written by
         * writeValue and reads back as null through the safe cast.
         */
        constructor(parcel: Parcel) : super(parcel) {
            brandId = parcel.readValue(Int::class.java.classLoader) as? Int
            brandName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(brandId)
            parcel.writeString(brandName)
        }

        /**
         * No file descriptors are written, so this returns 0.
         */
        override fun describeContents(): Int {
            return 0
        }
    }
}
