/*
 * Models a pallet lookup whose Response pairs a pallet code and id with a location id and name.
 * These are mapped by Gson and carried through a Parcel after the inherited BasePagingModel state,
 * while Request adds no members to LookupTIsuBase.Request.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

// region LookupTIsuPalletPalletIdModel

//#region LookupTIsuPalletPalletIdModel

class LookupTIsuPalletPalletIdModel {

    class Request: LookupTIsuBase.Request() {

    }

    class Response : BasePagingModel {

        @SerializedName(value = "Location_Id")
        var locationId: Int? = null

        @SerializedName(value = "Location_Name_CN")
        var locationNameCN: String? = null

        @SerializedName(value = "Pallet_Code")
        var palletCode: String? = null

        @SerializedName(value = "Pallet_Id")
        var palletId: Int? = null

        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            // Reads mirror writeToParcel slot for slot: Int, String, String, Int. Swapping
            // palletCode and palletId in only one of the two methods would misread every value
            // after the swap.
            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationNameCN = parcel.readString()
            palletCode = parcel.readString()
            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Paging state is written before locationId because super(parcel) consumes it first.
            super.writeToParcel(parcel, flags)
            
            parcel.writeValue(locationId)
            parcel.writeString(locationNameCN)

            parcel.writeString(palletCode)
            parcel.writeValue(palletId)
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

//#endregion

// endregion LookupTIsuPalletPalletIdModel
