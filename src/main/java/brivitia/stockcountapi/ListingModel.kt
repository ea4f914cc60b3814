/*
 * Defines the request and response shapes for a stock-count listing call. The request extends
 * BaseRequestFilter with a nested filter whose fields map to JSON keys through Gson
 * SerializedName. The response wraps a list of stock-count rows under the usp_TChkStk key.
 * Response and each UspTChkStk row are both Parcelable, so the list can pass between Android
 * components. Response writes the list as a typed list and reads it back through
 * UspTChkStk.CREATOR, which reads the eight row fields in a fixed order.
 */
package brivitia.stockcountapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingModel {
    class Request : BaseRequestFilter() {
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        class ListingFilter {
            @SerializedName("Cfm_Typ")
            var cfmTyp: List<String>? = null

            @SerializedName("Chk_Stk_Id")
            var chkStkId: Int? = null

            @SerializedName("From_Chk_Stk_Date")
            var fromChkStkDate: String? = null

            @SerializedName("From_Chk_Stk_No")
            var fromChkStkNo: String? = null

            @SerializedName("To_Chk_Stk_Date")
            var toChkStkDate: String? = null

            @SerializedName("To_Chk_Stk_No")
            var toChkStkNo: String? = null

            @SerializedName("Wh_Id")
            var whId: Int? = null
        }
    }

    data class Response(
        @SerializedName("usp_TChkStk")
        var uspTChkStk: ArrayList<UspTChkStk>? = null
    ) : Parcelable {
        /**
         * createTypedArrayList builds the list with UspTChkStk.CREATOR, so it must stay paired
         * with writeTypedList in writeToParcel.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspTChkStk.CREATOR)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspTChkStk)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class UspTChkStk(
            @SerializedName("C_Usr_Id")
            var cUsrId: Int? = null,

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,

            @SerializedName("Cfm_Typ_Name")
            var cfmTypName: String? = null,

            @SerializedName("Chk_Stk_Date")
            var chkStkDate: String? = null,

            @SerializedName("Chk_Stk_Id")
            var chkStkId: Int? = null,

            @SerializedName("Chk_Stk_No")
            var chkStkNo: String? = null,

            @SerializedName("Wh_Code")
            var whCode: String? = null,

            @SerializedName("Wh_Name")
            var whName: String? = null
        ) : BasePagingModel(), Parcelable {
            /**
             * Read order must match writeToParcel exactly. The two Int fields use readValue and
             * writeValue so that a null survives the round trip, and the as? cast gives null if
             * the value read is not an Int.
             */
            constructor(parcel: Parcel) : this(
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            ) {
            }

            /**
             * Only the eight constructor fields are written here; no state from BasePagingModel is
             * included in the parcel.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeValue(cUsrId)
                parcel.writeString(cfmTyp)
                parcel.writeString(cfmTypName)
                parcel.writeString(chkStkDate)
                parcel.writeValue(chkStkId)
                parcel.writeString(chkStkNo)
                parcel.writeString(whCode)
                parcel.writeString(whName)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspTChkStk> {
                override fun createFromParcel(parcel: Parcel): UspTChkStk {
                    return UspTChkStk(parcel)
                }

                override fun newArray(size: Int): Array<UspTChkStk?> {
                    return arrayOfNulls(size)
                }
            }
        }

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
