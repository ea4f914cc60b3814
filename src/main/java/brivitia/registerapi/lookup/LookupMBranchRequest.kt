package brivitia.registerapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter

/**
 * Shared request of the MBranch lookups (province, district, sub-district, ship place): the
 * paging filter plus the branch fields that narrow the list, e.g. the province for its districts.
 */
open class LookupMBranchRequest : BaseRequestFilter {

    @SerializedName(value = "MBranch")
    var mBranch: MBranch? = null

    constructor() : super()

    /**
     * Base class fields first, then mBranch, as writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        mBranch = parcel.readParcelable(MBranch::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(mBranch, flags)
    }

    override fun describeContents(): Int = 0

    data class MBranch(
        @SerializedName(value = "District_Id")
        var districtId: Int? = null,

        @SerializedName(value = "Province_Id")
        var provinceId: Int? = null
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(districtId)
            parcel.writeValue(provinceId)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR : Parcelable.Creator<MBranch> {
            override fun createFromParcel(parcel: Parcel): MBranch = MBranch(parcel)
            override fun newArray(size: Int): Array<MBranch?> = arrayOfNulls(size)
        }
    }
}
