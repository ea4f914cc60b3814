package brivitia.checkstockcellapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseRequestFilter

/**
 * Base of the cell-count lookups: the filter plus the current header (warehouse and preparation),
 * so the server can narrow the rows.
 */
open class LookupTHHChkStkCellRequest : BaseRequestFilter {
    @SerializedName("THHChkStk")
    var tHHChkStk: THHChkStk? = null

    constructor() : super()

    /**
     * The base fields come first, as super.writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        tHHChkStk = parcel.readParcelable(THHChkStk::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(tHHChkStk, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Parcelize
    data class THHChkStk(
        @SerializedName("Chk_Stk_Prepare_Id")
        var chkStkPrepareId: Int? = null,
        @SerializedName("Wh_Id")
        var whId: Int? = null
    ) : Parcelable

    companion object CREATOR : Parcelable.Creator<LookupTHHChkStkCellRequest> {
        override fun createFromParcel(parcel: Parcel): LookupTHHChkStkCellRequest {
            return LookupTHHChkStkCellRequest(parcel)
        }

        override fun newArray(size: Int): Array<LookupTHHChkStkCellRequest?> {
            return arrayOfNulls(size)
        }
    }
}
