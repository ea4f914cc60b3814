package brivitia.common.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.utility.gsonCreate

/**
 * The module settings a CmdGrp1 call returns (XM* objects). Requests built from a CmdGrp1
 * response carry them back to the server. Flags are "Y"/"N".
 */
open class BaseCmdGrp1() : Parcelable {
    @SerializedName("XMVar")
    var xMVar: XMVar? = null

    @SerializedName("XMDepObj")
    var xMDepObj: XMDepObj? = null

    @SerializedName("XMLevelObj")
    var xMLevelObj: XMLevelObj? = null

    @SerializedName("XMSysVar")
    var xMSysVar: XMSysVar? = null

    @SerializedName("XMDepVar")
    var xMDepVar: XMDepVar? = null

    class XMVar {
        @SerializedName("X_Use_Location_Flag")
        var xUseLocationFlag: String? = null

        @SerializedName("X_Use_Pallet_Flag")
        var xUsePalletFlag: String? = null

        @SerializedName("X_Use_Prod_Lot_Flag")
        var xUseProdLotFlag: String? = null

        @SerializedName("X_Use_Prod_Assort_Flag")
        var xUseProdAssortFlag: String? = null

        @SerializedName("X_Use_Sale_Job_Flag")
        var xUseSaleJobFlag: String? = null

        @SerializedName("X_Use_Alloc_Dep_Flag")
        var xUseAllocDepFlag: String? = null

        @SerializedName("X_Use_Menu_Account_Flag")
        var xUseMenuAccountFlag: String? = null

        @SerializedName("M_Use_Prod_Scan_Flag")
        var mUseProdScanFlag: String? = null

        @SerializedName("Only_Scan_Barcode_Flag")
        var onlyScanBarcodeFlag: String? = null

        @SerializedName("Show_Prod_Pict_Flag")
        var showProdPictFlag: String? = null

        @SerializedName("Trip_Scan_Typ_Idx")
        var tripScanTypIdx: Int? = null

        @SerializedName("Vehicle_Typ_Idx")
        var vehicleTypIdx: Int? = null

        @SerializedName("X_Doc_Typ_Label")
        var xDocTypLabel: String? = null
    }

    class XMDepObj {
        /**
         * "Y": the server numbers the document ("TEMP" is sent for a blank number); "N": the user
         * types it.
         */
        @SerializedName("Run_No_Flag")
        var runNoFlag: String? = null

        @SerializedName("Doc_Min_Date")
        var docMinDate: String? = null

        @SerializedName("Doc_Max_Date")
        var docMaxDate: String? = null
    }

    class XMLevelObj {
        @SerializedName("Perm_Input_Form")
        var permInputForm: String? = null
    }

    class XMSysVar {}

    class XMDepVar {}

    //region Parcelable
    /**
     * The XM objects travel as their JSON text, so whatever the server sent survives the trip.
     * A null object is written as null and read back as null.
     */
    constructor(parcel: Parcel) : this() {
        val gson = gsonCreate()
        xMVar = parcel.readString()?.let { gson.fromJson(it, XMVar::class.java) }
        xMDepObj = parcel.readString()?.let { gson.fromJson(it, XMDepObj::class.java) }
        xMLevelObj = parcel.readString()?.let { gson.fromJson(it, XMLevelObj::class.java) }
        xMSysVar = parcel.readString()?.let { gson.fromJson(it, XMSysVar::class.java) }
        xMDepVar = parcel.readString()?.let { gson.fromJson(it, XMDepVar::class.java) }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val gson = gsonCreate()
        parcel.writeString(xMVar?.let { gson.toJson(it) })
        parcel.writeString(xMDepObj?.let { gson.toJson(it) })
        parcel.writeString(xMLevelObj?.let { gson.toJson(it) })
        parcel.writeString(xMSysVar?.let { gson.toJson(it) })
        parcel.writeString(xMDepVar?.let { gson.toJson(it) })
    }

    override fun describeContents() = 0
    //endregion

    companion object CREATOR : Parcelable.Creator<BaseCmdGrp1> {
        override fun createFromParcel(parcel: Parcel) = BaseCmdGrp1(parcel)
        override fun newArray(size: Int) = arrayOfNulls<BaseCmdGrp1>(size)
    }
}
