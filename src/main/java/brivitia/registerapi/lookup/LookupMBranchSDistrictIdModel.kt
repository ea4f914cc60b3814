/*
 * Defines the request and response shapes for a sub-district lookup. Request adds nothing to
 * LookupMBranchRequest and parcels entirely through it. Response holds one sub-district record
 * that Gson fills from JSON through the serialized names, and that Android can pass between
 * components as a Parcel. Response's parcel constructor must read its fields in exactly the order
 * writeToParcel writes them.
 */
package brivitia.registerapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class LookupMBranchSDistrictIdModel {
    class Request : LookupMBranchRequest {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel)
        override fun describeContents(): Int  = 0
        /**
         * Delegates entirely to the parent, so the parcel layout of Request is whatever
         * LookupMBranchRequest writes and its parcel constructor reads.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) = super.writeToParcel(parcel, flags)
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request = Request(parcel)
            override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
        }
    }
    class Response : Parcelable {
        @SerializedName("SDistrict_Code")
        var sDistrictCode: String? = null
        @SerializedName("SDistrict_Id")
        var sDistrictId: Int? = null
        @SerializedName("SDistrict_Name")
        var sDistrictName: String? = null
        @SerializedName("SDistrict_Name_CN")
        var sDistrictNameCN: String? = null
        @SerializedName("Zip_Code")
        var zipCode: String? = null
        constructor()
        constructor(parcel: Parcel) {
            sDistrictCode = parcel.readString()
            // Pairing readValue with writeValue keeps a null id as null instead of turning it into
            // 0; the as? cast also yields null if the stored value is not an Int.
            sDistrictId = parcel.readValue(Int::class.java.classLoader) as? Int
            sDistrictName = parcel.readString()
            sDistrictNameCN = parcel.readString()
            zipCode = parcel.readString()
        }
        override fun describeContents(): Int  = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(sDistrictCode)
            parcel.writeValue(sDistrictId)
            parcel.writeString(sDistrictName)
            parcel.writeString(sDistrictNameCN)
            parcel.writeString(zipCode)
        }
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }
    }
}
