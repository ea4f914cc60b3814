/*
 * Models the pallet-type lookup: Response holds a pallet type index with its display text, parsed
 * by Gson and parcelled after the BasePagingModel state, while Request only inherits
 * LookupTIsuBase.Request.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

// region LookupTIsuPalletTypModel ---

//#region LookupTIsuPalletTypModel

class LookupTIsuPalletTypModel {

    class Request: LookupTIsuBase.Request() {

    }

    class Response : BasePagingModel {

        @SerializedName(value = "Pallet_Typ_Idx")
        var palletTypIdx: Int? = null

        @SerializedName(value = "Pallet_Typ_Idx_XShow")
        var palletTypIdxXShow: String? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            // A null index is preserved through writeValue/readValue; the safe cast returns null
            // rather than throwing if the stored value is not an Int.
            palletTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            palletTypIdxXShow = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            
            parcel.writeValue(palletTypIdx)
            parcel.writeString(palletTypIdxXShow)
        }

        /**
         * Returns 0 since neither field is a file descriptor.
         */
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

//#endregion

// endregion LookupTIsuPalletTypModel
