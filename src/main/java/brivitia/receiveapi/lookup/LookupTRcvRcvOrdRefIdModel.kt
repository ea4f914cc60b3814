/*
 * Defines the request and paged response shapes for a receive-order reference lookup. Gson fills
 * the Response fields from the JSON keys named in @SerializedName, and Android Parcel carries them
 * between components. Response extends BasePagingModel, so its parcel constructor and
 * writeToParcel first pass the parcel to the base class. They then read or write their own
 * eighteen fields in one fixed order. Strings use readString/writeString, while nullable Ints use
 * readValue/writeValue, which record a type marker so a null id comes back as null rather than
 * zero.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTRcvRcvOrdRefIdModel {

    /**
     * Carries exactly what LookupTRcvBase.Request carries; nothing is added here.
     */
    class Request : LookupTRcvBase.Request()

    class Response : BasePagingModel {

        /**
         * String fields start as empty text when built by the no-arg constructor, but readString
         * can still restore null if null was written.
         */
        @SerializedName("Contact_Code")
        var contactCode: String? = ""

        @SerializedName("Contact_Id")
        var contactId: Int? = null

        @SerializedName("Contact_Ref_No")
        var contactRefNo: String? = ""

        @SerializedName("Fin_Upd_Stk_Typ_Id")
        var finUpdStkTypId: Int? = null

        @SerializedName("From_Dep_Code")
        var fromDepCode: String? = ""

        @SerializedName("From_Dep_Id")
        var fromDepId: Int? = null

        @SerializedName("Head_Remark")
        var headRemark: String? = ""

        @SerializedName("Main_Rcv_Ord_Ref_Id")
        var mainRcvOrdRefId: Int? = null

        @SerializedName("Main_Rcv_Ord_Ref_No")
        var mainRcvOrdRefNo: String? = ""

        @SerializedName("Main_Rcv_Ord_Ref_Typ_Idx")
        var mainRcvOrdRefTypIdx: Int? = null

        @SerializedName("Pallet_Typ_Idx")
        var palletTypIdx: Int? = null

        @SerializedName("Rcv_Ord_Ref_Typ_Idx")
        var rcvOrdRefTypIdx: Int? = null

        @SerializedName("Rcv_Ord_Ref_Typ_Idx_Name")
        var rcvOrdRefTypIdxName: String? = ""

        @SerializedName("Req_Date")
        var reqDate: String? = ""

        @SerializedName("Track_Ref_Date")
        var trackRefDate: String? = ""

        @SerializedName("Track_Ref_Id")
        var trackRefId: Int? = null

        @SerializedName("Track_Ref_No")
        var trackRefNo: String? = ""

        @SerializedName("Wh_Id")
        var whId: Int? = null

        constructor() : super()

        /**
         * Must mirror writeToParcel exactly: super(parcel) consumes the base-class data first,
         * then each field is read in the order it was written, so reading one out of place shifts
         * every later value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            this.contactCode = parcel.readString()
            // The safe cast as? Int turns a written null, or any non-Int value, into null instead
            // of throwing.
            this.contactId = parcel.readValue(Int::class.java.classLoader) as? Int
            this.contactRefNo = parcel.readString()
            this.finUpdStkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            this.fromDepCode = parcel.readString()
            this.fromDepId = parcel.readValue(Int::class.java.classLoader) as? Int
            this.headRemark = parcel.readString()
            this.mainRcvOrdRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            this.mainRcvOrdRefNo = parcel.readString()
            this.mainRcvOrdRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            this.palletTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            this.rcvOrdRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            this.rcvOrdRefTypIdxName = parcel.readString()
            this.reqDate = parcel.readString()
            this.trackRefDate = parcel.readString()
            this.trackRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            this.trackRefNo = parcel.readString()
            this.whId = parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The base write must come first because the parcel constructor calls super(parcel)
            // before reading these fields.
            super.writeToParcel(parcel, flags)

            parcel.writeString(contactCode)
            parcel.writeValue(contactId)
            parcel.writeString(contactRefNo)
            parcel.writeValue(finUpdStkTypId)
            parcel.writeString(fromDepCode)
            parcel.writeValue(fromDepId)
            parcel.writeString(headRemark)
            parcel.writeValue(mainRcvOrdRefId)
            parcel.writeString(mainRcvOrdRefNo)
            parcel.writeValue(mainRcvOrdRefTypIdx)
            parcel.writeValue(palletTypIdx)
            parcel.writeValue(rcvOrdRefTypIdx)
            parcel.writeString(rcvOrdRefTypIdxName)
            parcel.writeString(reqDate)
            parcel.writeString(trackRefDate)
            parcel.writeValue(trackRefId)
            parcel.writeString(trackRefNo)
            parcel.writeValue(whId)
        }

        /**
         * Zero declares that the parcel contents hold no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * unmarshalling looks up to call createFromParcel.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            /**
             * Only allocates the array; the Parcelable machinery fills its slots.
             */
            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }
    }
}
