/*
 * Describes the preparation lookup of the cell count. The request is the shared cell request
 * unchanged. Each row gives the preparation id and number, together with the count group index and
 * its name.
 */
package brivitia.checkstockcellapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTHHChkStkChkStkPrepareIdModel {
    /**
     * Adds no fields, so its parcel layout is the parent's.
     */
    class Request : LookupTHHChkStkCellRequest {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Returns this Request type from a parcel, not the base class.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Parcels only its four constructor fields; base paging state is left out.
     */
    @Parcelize
    data class Response(
        @SerializedName("Chk_Stk_Prepare_Id")
        var chkStkPrepareId: Int? = null,
        @SerializedName("Chk_Stk_Prepare_No")
        var chkStkPrepareNo: String? = null,
        @SerializedName("Count_Grp_Idx")
        var countGrpIdx: Int? = null,
        @SerializedName("Count_Grp_Idx_Name")
        var countGrpIdxName: String? = null
    ) : BasePagingModel(), Parcelable
}
