/*
 * Extends BaseCmdGrp1 with a control-session list that has the same JSON name as in BaseCmdGrp3.
 * In the parcel, the parent's fields come first and the list follows, so both super calls must run
 * before the list step.
 */
package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class BaseCommand : BaseCmdGrp1 {

    @SerializedName("ControlSession")
    var controlSessionRequest: ArrayList<ControlSessionModel>? = ArrayList()

    constructor() : super()

    //region Parcelable
    //@formatter:off
    constructor(parcel: Parcel) : super(parcel) {
        // Unlike BaseCmdGrp3, this does not fill the default list in place but replaces it with a
        // list built from the parcel.
        controlSessionRequest = parcel.createTypedArrayList(ControlSessionModel)
    }
    //@formatter:on

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeTypedList(controlSessionRequest)
    }
    //endregion

    //region Companion Object (Parcelable)
    companion object CREATOR : Parcelable.Creator<BaseCommand> {
        //@formatter:off
        override fun createFromParcel(parcel: Parcel) = BaseCommand(parcel)
        override fun newArray(size: Int)              = arrayOfNulls<BaseCommand>(size)
        //@formatter:on
    }
    //endregion
}
