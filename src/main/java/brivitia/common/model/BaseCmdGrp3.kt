/*
 * Holds a view mode, 1 unless set, and a control-session list, named for Gson JSON and passed as a
 * Parcelable. Both parcel methods handle an int and then a typed list, so any new field needs the
 * same position in each.
 */
package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class BaseCmdGrp3() : Parcelable {
    //region Properties
    @SerializedName("View_Mode")
    var viewMode: Int = 1

    @SerializedName("ControlSession")
    var controlSessionRequest: ArrayList<ControlSessionModel>? = ArrayList()
    //endregion

    //region Parcelable

    //@formatter:off
    constructor(parcel: Parcel) : this() {
        viewMode                = parcel.readInt()
        // The no-arg constructor has already made a new list, so the elvis fallback is not used
        // here and the entries are read into that list in place.
        parcel.readTypedList(controlSessionRequest ?: ArrayList(), ControlSessionModel)
    }
    //@formatter:on

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(viewMode)
        parcel.writeTypedList(controlSessionRequest)
    }
    //endregion

    //region Companion Object (Parcelable)
    companion object CREATOR : Parcelable.Creator<BaseCmdGrp3> {
        //@formatter:off
        override fun createFromParcel(parcel: Parcel)   = BaseCmdGrp3(parcel)
        override fun newArray(size: Int)                = arrayOfNulls<BaseCmdGrp3>(size)
        //@formatter:on
    }
    //endregion

}
