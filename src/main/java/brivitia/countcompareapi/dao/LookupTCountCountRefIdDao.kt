/*
 * Defines the Gson-mapped request and row types for a lookup of count references. The Request
 * nests a TCount object, sent under the "TCount" key, that holds a reference id and a type index
 * on top of BaseRequestFilter's fields. Each Response row is a BasePagingModel. To parcel it, the
 * base class writes or reads its own part first, then the five fields here follow in one fixed
 * order, so the parcel constructor and writeToParcel must change together.
 */
package brivitia.countcompareapi.dao

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupTCountCountRefIdDao {


    class Request(

        @SerializedName("TCount")
        var tCount: TCount? = null

    ) : BaseRequestFilter() {

        data class TCount(
            @SerializedName("Count_Ref_Id")
            var countRefId: Int? = null,

            @SerializedName("Count_Ref_Typ_Idx")
            var countRefTypIdx: Int? = null
        )
    }

    class Response : BasePagingModel {

        constructor() : super()

        /**
         * super(parcel) has to consume the base class's fields before these reads, matching
         * super.writeToParcel running first in writeToParcel.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // writeValue records null as a value, so a missing Int reads back as null, and as? Int
            // also yields null for any non-Int value.
            countRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            countRefNo = parcel.readString()
            countRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            countRefTypIdxName = parcel.readString()
            palletTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        @SerializedName("Count_Ref_Id")
        var countRefId: Int? = null

        @SerializedName("Count_Ref_Id_XShow")
        var countRefNo: String? = null

        @SerializedName("Count_Ref_Typ_Idx")
        var countRefTypIdx: Int? = null

        @SerializedName("Count_Ref_Typ_Idx_Name")
        var countRefTypIdxName: String? = null

        @SerializedName("Pallet_Typ_Idx")
        var palletTypIdx: Int? = null

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(countRefId)
            parcel.writeString(countRefNo)
            parcel.writeValue(countRefTypIdx)
            parcel.writeString(countRefTypIdxName)
            parcel.writeValue(palletTypIdx)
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
