/*
 * Wraps one nullable session id, named CS_Xsys_Id in JSON. It is the element type of the
 * control-session lists in BaseCmdGrp3 and BaseCommand, and those classes pass its companion
 * CREATOR to their typed-list parcel calls.
 */
package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class ControlSessionModel() : Parcelable {
    //region Properties
    @SerializedName("CS_Xsys_Id")
    var cSXsysId: Int? = null
    //endregion

    //region Parcelable
    //@formatter:off
    constructor(parcel: Parcel) : this() {
        // A written null comes back as null, and the as? cast also turns any non-Int value into
        // null.
        cSXsysId        = parcel.readValue(Int::class.java.classLoader) as? Int
    }
    //@formatter:on

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(cSXsysId)
    }

    companion object CREATOR : Parcelable.Creator<ControlSessionModel> {
        //@formatter:off
        override fun createFromParcel(parcel: Parcel)   = ControlSessionModel(parcel)
        override fun newArray(size: Int)                = arrayOfNulls<ControlSessionModel>(size)
        //@formatter:on
    }
    //endregion
}
