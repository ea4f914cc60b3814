/*
 * Defines the request and response payloads for querying check-stock documents, which Gson maps to
 * JSON keys through SerializedName and which can pass between Android components as Parcelables. A
 * Request carries an optional ListingFilter on top of BaseRequestFilter's state. A Response
 * carries a list of UspTHHChkStk rows on top of BasePagingModel's state. Each class writes its
 * base's data first and then its own fields, and its parcel constructor must read them back in
 * exactly that order, because Parcel values carry no names.
 */
package brivitia.checkstockcellapi

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * 检查现货 单据查询
 */
class ListingModel {
    class Request : BaseRequestFilter {
        constructor() : super()

        /**
         * super(parcel) consumes the base data first, which leaves the parcel positioned at the
         * filter that writeToParcel appends after the base data.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // A filter written as null comes back as null, so a Request parcelled without a filter
            // keeps listingFilter unset.
            listingFilter = parcel.readParcelable(ListingFilter::class.java.classLoader)
        }

        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = null

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeParcelable(listingFilter, flags)
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel) = Request(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Request>(size)
        }


        /**
         * 过滤条件
         * @param cfmTyp 单据状态
         * @param fromHHChkStkDate   开始时间
         * @param fromHHChkStkNo 单号过滤
         * @param hHChkStkId 现货EntryID
         * @param toHHChkStkDate 结束时间
         * @param toHHChkStkNo 单号过滤
         *
         */
        data class ListingFilter(
            @SerializedName("Cfm_Typ")
            var cfmTyp:ArrayList<String>? = null,
            @SerializedName("From_HH_Chk_Stk_Date")
            var fromHHChkStkDate: String? = null,
            @SerializedName("From_HH_Chk_Stk_No")
            var fromHHChkStkNo: String? = null,
            @SerializedName("HH_Chk_Stk_Id")
            var hHChkStkId: Int? = null,
            @SerializedName("To_HH_Chk_Stk_Date")
            var toHHChkStkDate: String? = null,
            @SerializedName("To_HH_Chk_Stk_No")
            var toHHChkStkNo: String? = null,
        ) : Parcelable {
            /**
             * Reads the six fields in the same order writeToParcel writes them, so a new field has
             * to be inserted at the same position on both sides.
             */
            constructor(parcel: Parcel) : this(
                parcel.createStringArrayList(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString()
            ) {
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // A null list is written as a marker that createStringArrayList turns back into
                // null, so an unset cfmTyp stays distinct from an empty list.
                parcel.writeStringList(cfmTyp)
                parcel.writeString(fromHHChkStkDate)
                parcel.writeString(fromHHChkStkNo)
                // writeValue tags the value with its type, so an Id of 5 is restored as 5 and a
                // null Id is restored as null rather than 0.
                parcel.writeValue(hHChkStkId)
                parcel.writeString(toHHChkStkDate)
                parcel.writeString(toHHChkStkNo)
            }

            companion object CREATOR : Parcelable.Creator<ListingFilter> {
                override fun createFromParcel(parcel: Parcel): ListingFilter {
                    return ListingFilter(parcel)
                }

                override fun newArray(size: Int): Array<ListingFilter?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class Response : BasePagingModel {
        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            // Each element is built through the UspTHHChkStk companion CREATOR, and a list written
            // as null comes back as null.
            uspTHHChkStk = parcel.createTypedArrayList(UspTHHChkStk)
        }

        /**
         * uspTHHChkStk
         * @param cfmTyp 单据状态
         * @param cfmTypName 单据状态名称
         * @param hHChkStkDate 日期(单据日期)
         * @param hHChkStkId 现货EntryID
         * @param hHChkStkNo 单号
         *
         */
        @SerializedName("usp_THHChkStk")
        var uspTHHChkStk: ArrayList<UspTHHChkStk>? = null

        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(uspTHHChkStk)
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel) = Response(parcel)
            override fun newArray(size: Int) = arrayOfNulls<Response>(size)
        }

        /**
         * Each row is itself a BasePagingModel, so every row in the parcel starts with the base's
         * data before its five own fields.
         */
        class UspTHHChkStk : BasePagingModel {
            constructor() : super()

            /**
             * Property initializers run after super(parcel) and before this body, so their null
             * defaults do not overwrite the values read here.
             */
            constructor(parcel: Parcel) : super(parcel) {
                cfmTypName = parcel.readString()
                hHChkStkDate = parcel.readString()
                hHChkStkId = parcel.readValue(Int::class.java.classLoader) as? Int
                hHChkStkNo = parcel.readString()
                // cfmTyp is read last because it is written last, even though it is declared
                // first; reordering only one side would shift every field into the wrong property.
                cfmTyp = parcel.readString()
            }

            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null

            @SerializedName("Cfm_Typ_Name")
            var cfmTypName: String? = null

            @SerializedName("HH_Chk_Stk_Date")
            var hHChkStkDate: String? = null

            /**
             * Nullable, so an Id absent from the JSON stays null instead of reading as 0.
             */
            @SerializedName("HH_Chk_Stk_Id")
            var hHChkStkId: Int? = null

            @SerializedName("HH_Chk_Stk_No")
            var hHChkStkNo: String? = null

            override fun describeContents() = 0
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeString(cfmTypName)
                parcel.writeString(hHChkStkDate)
                parcel.writeValue(hHChkStkId)
                parcel.writeString(hHChkStkNo)
                parcel.writeString(cfmTyp)
            }

            companion object CREATOR : Parcelable.Creator<UspTHHChkStk> {
                override fun createFromParcel(parcel: Parcel) = UspTHHChkStk(parcel)
                override fun newArray(size: Int) = arrayOfNulls<UspTHHChkStk>(size)
            }
        }
    }
}
