/*
 * Defines the request and response JSON shapes for selecting reports, with Gson's SerializedName
 * annotations mapping each property to its wire key. A request wraps one object id, and a response
 * carries a list of report rows. Each row is Parcelable so it can be passed between Android
 * components. writeToParcel writes its eighteen fields in a fixed order, the Parcel constructor
 * reads them back in that same order, and CREATOR links the two.
 */
package brivitia.commonprinterapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Holds no members of its own; it only groups Request and Response under one name.
 */
class SelectReportModel {

    /**
     * Every property is nullable and defaults to null, so Kotlin also generates a no-argument
     * constructor, and any key missing from the JSON is left null.
     */
    data class Request(
        @SerializedName("SelectReport_Request")
        var selectReportRequest: SelectReportRequest? = null
    ) {
        data class SelectReportRequest(
            @SerializedName("Obj_Id")
            var objId: Int? = null
        )
    }

    data class Response(
        @SerializedName("SelectReport_Response")
        var selectReportResponse: ArrayList<SelectReportResponse>? = null
    ) {
        /**
         * A key missing from the response JSON leaves its property null rather than failing, so
         * callers must null-check each field.
         */
        data class SelectReportResponse(
            @SerializedName("L_Date")
            var lDate: String? = null,
            @SerializedName("Lang_Menu_Flag")
            var langMenuFlag: String? = null,
            @SerializedName("Merge_Flag")
            var mergeFlag: String? = null,
            @SerializedName("Next_Rpt_Flag")
            var nextRptFlag: String? = null,
            @SerializedName("Next_Rpt_Id")
            var nextRptId: Int? = null,
            @SerializedName("Obj_Id")
            var objId: Int? = null,
            @SerializedName("Print_Show_Typ")
            var printShowTyp: String? = null,
            @SerializedName("Proj_Id")
            var projId: Int? = null,
            @SerializedName("Ref_Rpt_Code")
            var refRptCode: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Rpt_Code")
            var rptCode: String? = null,
            @SerializedName("Rpt_Col_Name")
            var rptColName: String? = null,
            @SerializedName("Rpt_Display")
            var rptDisplay: String? = null,
            @SerializedName("Rpt_Display_En")
            var rptDisplayEn: String? = null,
            @SerializedName("Rpt_Display_Lang")
            var rptDisplayLang: String? = null,
            @SerializedName("Rpt_Id")
            var rptId: Int? = null,
            @SerializedName("Show_Com_Flag")
            var showComFlag: String? = null,
            @SerializedName("Sp_Source")
            var spSource: String? = null
        ) : Parcelable {
            // Each read must match writeToParcel's order and kind exactly: a swapped pair of
            // strings silently lands in the wrong fields, and reading a string where a value was
            // written misaligns every later field.
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(lDate)
                parcel.writeString(langMenuFlag)
                parcel.writeString(mergeFlag)
                parcel.writeString(nextRptFlag)
                // writeValue is used instead of writeInt so that a null Int survives the round
                // trip.
                parcel.writeValue(nextRptId)
                parcel.writeValue(objId)
                parcel.writeString(printShowTyp)
                parcel.writeValue(projId)
                parcel.writeString(refRptCode)
                parcel.writeString(remark)
                parcel.writeString(rptCode)
                parcel.writeString(rptColName)
                parcel.writeString(rptDisplay)
                parcel.writeString(rptDisplayEn)
                parcel.writeString(rptDisplayLang)
                parcel.writeValue(rptId)
                parcel.writeString(showComFlag)
                parcel.writeString(spSource)
            }

            // Returns zero because no field holds a file descriptor.
            override fun describeContents(): Int {
                return 0
            }

            // Android finds the creator by the static name CREATOR, which this named companion
            // object supplies.
            companion object CREATOR : Parcelable.Creator<SelectReportResponse> {
                override fun createFromParcel(parcel: Parcel): SelectReportResponse {
                    return SelectReportResponse(parcel)
                }

                override fun newArray(size: Int): Array<SelectReportResponse?> {
                    // Returns a sized array of nulls for the framework to fill.
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
