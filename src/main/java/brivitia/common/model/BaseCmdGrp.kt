/*
 * Parcels a CmdGrp3 response that also carries the five module-setting objects. It writes the base
 * fields through BaseCmdGrp3 and then each object as JSON text made by gsonCreate.
 */
package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.utility.gsonCreate

/**
 * Base of the CmdGrp3 responses of the "Dao" modules: BaseCmdGrp3 (View_Mode, ControlSession)
 * plus the module settings of BaseCmdGrp1.
 */
open class BaseCmdGrp : BaseCmdGrp3 {
    /**
     * These have the same XM types as in BaseCmdGrp1, declared again here because this class
     * extends BaseCmdGrp3.
     */
    @SerializedName("XMVar")
    var xMVar: BaseCmdGrp1.XMVar? = null

    @SerializedName("XMDepObj")
    var xMDepObj: BaseCmdGrp1.XMDepObj? = null

    @SerializedName("XMLevelObj")
    var xMLevelObj: BaseCmdGrp1.XMLevelObj? = null

    @SerializedName("XMSysVar")
    var xMSysVar: BaseCmdGrp1.XMSysVar? = null

    @SerializedName("XMDepVar")
    var xMDepVar: BaseCmdGrp1.XMDepVar? = null

    //region Parcelable
    /**
     * BaseCmdGrp3's fields first, then the XM objects as JSON text, as writeToParcel writes them.
     */
    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        val gson = gsonCreate()
        // A null string stands for a missing object and stays null; any other text is parsed back
        // into its type.
        xMVar = parcel.readString()?.let { gson.fromJson(it, BaseCmdGrp1.XMVar::class.java) }
        xMDepObj = parcel.readString()?.let { gson.fromJson(it, BaseCmdGrp1.XMDepObj::class.java) }
        xMLevelObj = parcel.readString()?.let { gson.fromJson(it, BaseCmdGrp1.XMLevelObj::class.java) }
        xMSysVar = parcel.readString()?.let { gson.fromJson(it, BaseCmdGrp1.XMSysVar::class.java) }
        xMDepVar = parcel.readString()?.let { gson.fromJson(it, BaseCmdGrp1.XMDepVar::class.java) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must come before the XM strings, since the parcel constructor runs super(parcel) first;
        // moving it would make each read pick up the wrong bytes.
        super.writeToParcel(parcel, flags)
        val gson = gsonCreate()
        parcel.writeString(xMVar?.let { gson.toJson(it) })
        parcel.writeString(xMDepObj?.let { gson.toJson(it) })
        parcel.writeString(xMLevelObj?.let { gson.toJson(it) })
        parcel.writeString(xMSysVar?.let { gson.toJson(it) })
        parcel.writeString(xMDepVar?.let { gson.toJson(it) })
    }

    override fun describeContents() = 0
    //endregion

    companion object CREATOR : Parcelable.Creator<BaseCmdGrp> {
        /**
         * Builds a BaseCmdGrp, so the XM fields are restored along with the base ones.
         */
        override fun createFromParcel(parcel: Parcel) = BaseCmdGrp(parcel)
        override fun newArray(size: Int) = arrayOfNulls<BaseCmdGrp>(size)
    }
}
