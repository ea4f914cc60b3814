/*
 * Describes a lookup of count type indexes. The Request reuses LookupTChkStkRequest unchanged, and
 * each Response row pairs chkStkTypIdx with its XShow text. The Request crosses a Parcel through
 * its hand-written CREATOR, and the Response through @Parcelize.
 */
package brivitia.stockcountapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.paging.BasePagingModel

class LookupTChkStkChkStkTypIdxModel {
    /**
     * Adds no fields, so its parcel layout is the parent's.
     */
    class Request : LookupTChkStkRequest {
        constructor() : super()
        /**
         * Delegates the reading to the parent. Any field added here would have to be read after
         * the parent's fields, in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : super(parcel)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    @Parcelize
    data class Response(
        @SerializedName("Chk_Stk_Typ_Idx")
        var chkStkTypIdx: Int? = null,
        @SerializedName("Chk_Stk_Typ_Idx_XShow")
        var chkStkTypIdxXShow: String? = null
    ) : BasePagingModel(), Parcelable
}
