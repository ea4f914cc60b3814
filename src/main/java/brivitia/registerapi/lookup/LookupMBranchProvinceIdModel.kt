/*
 * Request and row types for the province lookup, both Parcelable by hand. Request only inherits
 * from LookupMBranchRequest. Response adds a province id, name and country id to BasePagingModel,
 * and parcels them after the base fields in a fixed order that both the constructor and
 * writeToParcel follow.
 */
package brivitia.registerapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

/**
 * {module}/Lookup/MBranch/Province_Id: the provinces offered by the branch address picker. Data is an array of rows.
 */
class LookupMBranchProvinceIdModel {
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
        @SerializedName("Province_Id")
        var provinceId: Int? = null
        @SerializedName("Province_Name_CN")
        var provinceNameCN: String? = null
        /**
         * ProvinceChangeAction copies this value onto the branch whenever the province dropdown's
         * selected id matches this row.
         */
        @SerializedName("Country_Id")
        var countryId: Int? = null
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel) {
            // Reads happen in the order writeToParcel wrote them: provinceId, then provinceNameCN,
            // then countryId. readValue with the as? cast keeps a null id null.
            provinceId = parcel.readValue(Int::class.java.classLoader) as? Int
            provinceNameCN = parcel.readString()
            countryId = parcel.readValue(Int::class.java.classLoader) as? Int
        }
        override fun describeContents(): Int  = 0
        /**
         * Adding a field means adding it in the same position here and in the parcel constructor.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(provinceId)
            parcel.writeString(provinceNameCN)
            parcel.writeValue(countryId)
        }
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }
    }
}
