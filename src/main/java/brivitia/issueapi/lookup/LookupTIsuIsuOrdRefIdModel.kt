/*
 * Models an issue-order reference lookup whose Response carries a wide row of contact, department,
 * sales job, shipping plan, tracking reference, warehouse and pallet-type fields, each mapped by
 * Gson from its JSON key. Request adds nothing to LookupTIsuBase.Request. Response flattens to a
 * Parcel as the BasePagingModel state followed by twenty-four fields, and the parcel constructor
 * must read them back in that identical sequence. Adding, removing or reordering a field means
 * editing both lists together.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

// region LookupTIsuIsuOrdRefId


//#region LookupTIsuIsuOrdRefId

class LookupTIsuIsuOrdRefIdModel {

    class Request: LookupTIsuBase.Request() {


    }

    class Response : BasePagingModel {

        @SerializedName(value = "Auto_Rcv_Flag")
        var autoRcvFlag: String? = null
        @SerializedName(value = "Contact_Code")
        var contactCode: String? = null
        @SerializedName(value = "Contact_Id")
        var contactId: Int? = null
        @SerializedName(value = "Contact_Name")
        var contactName: String? = null
        @SerializedName(value = "Contact_Ref_No")
        var contactRefNo: String? = null
        @SerializedName(value = "Fin_Upd_Stk_Typ_Id")
        var finUpdStkTypId: Int? = null

        @SerializedName(value = "Head_Remark")
        var headRemark: String? = null
        @SerializedName(value = "Isu_Ord_Ref_Typ_Idx")
        var isuOrdRefTypIdx: Int? = null
        @SerializedName(value = "Main_Isu_Ord_Ref_No")
        var mainIsuOrdRefNo: String? = null
        @SerializedName(value = "Pallet_Typ_Idx")
        var palletTypIdx: Int? = null
        /**
         * Req_Date is kept as the raw JSON string; Gson does no date parsing here, so any
         * formatting or comparison happens wherever the value is read.
         */
        @SerializedName(value = "Req_Date")
        var reqDate: String? = null
        @SerializedName(value = "Sale_Job_Id")
        var saleJobId: Int? = null
        @SerializedName(value = "Sale_Job_No")
        var saleJobNo: String? = null
        @SerializedName(value = "Ship_Plan_Id")
        var shipPlanId: Int? = null
        @SerializedName(value = "Ship_Plan_No")
        var shipPlanNo: String? = null
        @SerializedName(value = "So_No")
        var soNo: String? = null
        @SerializedName(value = "To_Dep_Code")
        var toDepCode: String? = null
        @SerializedName(value = "To_Dep_Id")
        var toDepId: Int? = null
        @SerializedName(value = "To_Dep_Name")
        var toDepName: String? = null
        @SerializedName(value = "Track_Ref_Date")
        var trackRefDate: String? = null
        @SerializedName(value = "Track_Ref_Id")
        var trackRefId: Int? = null
        @SerializedName(value = "Track_Ref_No")
        var trackRefNo: String? = null
        @SerializedName(value = "Wh_Id")
        var whId: Int? = null
        @SerializedName(value = "Wh_Name_CN")
        var whNameCN: String? = null


        constructor() : super()

        /**
         * Reads strictly in writeToParcel's order: strings come through readString, and the nine
         * nullable Int fields come through readValue with a safe cast, so a null id stays null
         * instead of becoming 0.
         */
        constructor(parcel: Parcel) : super(parcel) {
            autoRcvFlag = parcel.readString()
            contactCode = parcel.readString()
            // Example: if contactId is null, writeValue stores only a null marker; readValue
            // returns null here, and contactName is still read from the next slot.
            contactId = parcel.readValue(Int::class.java.classLoader) as? Int
            contactName = parcel.readString()
            contactRefNo = parcel.readString()
            finUpdStkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            headRemark = parcel.readString()
            isuOrdRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            mainIsuOrdRefNo = parcel.readString()
            palletTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            reqDate = parcel.readString()
            saleJobId = parcel.readValue(Int::class.java.classLoader) as? Int
            saleJobNo = parcel.readString()
            shipPlanId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipPlanNo = parcel.readString()
            soNo = parcel.readString()
            toDepCode = parcel.readString()
            toDepId = parcel.readValue(Int::class.java.classLoader) as? Int
            toDepName = parcel.readString()
            trackRefDate = parcel.readString()
            trackRefId = parcel.readValue(Int::class.java.classLoader) as? Int
            trackRefNo = parcel.readString()
            whId = parcel.readValue(Int::class.java.classLoader) as? Int

            whNameCN = parcel.readString()

        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Paging state goes first to match super(parcel), which consumes it before any field
            // below is read. If this call moved after the fields, the constructor would read
            // paging state from the slots holding autoRcvFlag and the rest.
            super.writeToParcel(parcel, flags)
            parcel.writeString(autoRcvFlag)

            parcel.writeString(contactCode)
            parcel.writeValue(contactId)

            parcel.writeString(contactName)

            parcel.writeString(contactRefNo)

            parcel.writeValue(finUpdStkTypId)


            parcel.writeString(headRemark)
            parcel.writeValue(isuOrdRefTypIdx)
            parcel.writeString(mainIsuOrdRefNo)
            parcel.writeValue(palletTypIdx)

            parcel.writeString(reqDate)

            parcel.writeValue(saleJobId)

            parcel.writeString(saleJobNo)

            parcel.writeValue(shipPlanId)


            parcel.writeString(shipPlanNo)
            parcel.writeString(soNo)

            parcel.writeString(toDepCode)
            parcel.writeValue(toDepId)


            parcel.writeString(toDepName)

            parcel.writeString(trackRefDate)

            parcel.writeValue(trackRefId)

            parcel.writeString(trackRefNo)

            parcel.writeValue(whId)

            parcel.writeString(whNameCN)


        }

        /**
         * Returns 0 because no field is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the platform finds it when recreating a Response from a Parcel, for
         * example one passed in an Intent extra or a Bundle.
         */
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

//#endregion


// endregion LookupTIsuIsuOrdRefId
