/*
 * Request and row types for the district lookup, both written as Parcelable by hand so they can go
 * into a Bundle or Intent. Request adds nothing to LookupMBranchRequest, while Response adds a
 * district id and name to BasePagingModel. Each parcel constructor reads values in the order its
 * writeToParcel writes them: the base class fields first, then the subclass fields.
 */
package brivitia.registerapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

/**
 * {module}/Lookup/MBranch/District_Id: the districts of the chosen province
 * (MBranch.Province_Id in the request). Data is an array of rows.
 */
class LookupMBranchDistrictIdModel {
    /**
     * Its CREATOR rebuilds this exact type from a parcel, using the base class's reads.
     */
    class Request : LookupMBranchRequest {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel)
        override fun describeContents(): Int  = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) = super.writeToParcel(parcel, flags)
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request = Request(parcel)
            override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
        }
    }
    class Response : BasePagingModel {
        @SerializedName("District_Id")
        var districtId: Int? = null
        @SerializedName("District_Name_CN")
        var districtNameCN: String? = null
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel) {
            // Paired with writeValue so that a null id survives the round trip, and the as? cast
            // yields null when the stored value is null.
            districtId = parcel.readValue(Int::class.java.classLoader) as? Int
            districtNameCN = parcel.readString()
        }
        override fun describeContents(): Int  = 0
        /**
         * The write order must match the parcel constructor's read order. Swapping districtId and
         * districtNameCN here would make each read take the wrong value.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(districtId)
            parcel.writeString(districtNameCN)
        }
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }
    }
}
