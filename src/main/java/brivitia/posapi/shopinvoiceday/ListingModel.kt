/*
 * Defines the request filter and paged response of a listing call, with JSON keys mapped by Gson's
 * SerializedName and every type made Parcelable. A Request carries the base filter state plus one
 * nested ListingFilter, and a Response carries base paging state plus a list of UspTShopInvDay
 * rows, each itself a BasePagingModel. Each parcel constructor reads fields in exactly the order
 * its writeToParcel writes them, superclass state first, so adding or reordering a field means
 * changing both sides together.
 */
package brivitia.posapi.shopinvoiceday

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingModel {

    class Request : BaseRequestFilter {
        constructor()
        constructor(parcel: Parcel) : super(parcel) {
            // Read after the base filter state because writeToParcel writes listingFilter after
            // super; readParcelable yields null if a null filter was written.
            listingFilter = parcel.readParcelable(ListingFilter::class.java.classLoader)
        }

        /**
         * Starts as an empty ListingFilter rather than null, so a fresh Request carries a filter
         * object holding the defaults.
         */
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter? = ListingFilter()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeParcelable(listingFilter, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Strings default to empty and the two Int ids to null, so an unset id stays distinct from
         * zero: shopId = null goes through writeValue as a null marker and reads back as null,
         * while 0 reads back as 0.
         */
        data class ListingFilter(

            @SerializedName("From_Shop_Inv_Day_Date")
            var fromShopInvDayDate: String? = "",

            @SerializedName("From_Shop_Inv_Day_No")
            var fromShopInvDayNo: String? = "",

            @SerializedName("List_Cfm_Typ")
            var listCfmTyp: String? = "",

            @SerializedName("Shop_Id")
            var shopId: Int? = null,

            @SerializedName("Shop_Inv_Day_Id")
            var shopInvDayId: Int? = null,

            @SerializedName("To_Shop_Inv_Day_Date")
            var toShopInvDayDate: String? = "",

            @SerializedName("To_Shop_Inv_Day_No")
            var toShopInvDayNo: String? = ""
        ) : Parcelable {
            /**
             * Arguments are positional and follow the write order: three strings, two values read
             * with readValue and cast with as? so a null marker gives null, then two strings.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString()
            ) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(fromShopInvDayDate)
                parcel.writeString(fromShopInvDayNo)
                parcel.writeString(listCfmTyp)
                parcel.writeValue(shopId)
                parcel.writeValue(shopInvDayId)
                parcel.writeString(toShopInvDayDate)
                parcel.writeString(toShopInvDayNo)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * readParcelable in Request finds this CREATOR by reflection to rebuild the filter.
             */
            companion object CREATOR : Parcelable.Creator<ListingFilter> {
                override fun createFromParcel(parcel: Parcel): ListingFilter {
                    return ListingFilter(parcel)
                }

                override fun newArray(size: Int): Array<ListingFilter?> {
                    return arrayOfNulls(size)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Response : BasePagingModel {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel) {
            // createTypedArrayList uses the UspTShopInvDay companion as its Creator and returns
            // null when writeTypedList wrote a null list, so this field can be null after
            // unparceling although it starts empty.
            uspTShopInvDay = parcel.createTypedArrayList(UspTShopInvDay)
        }

        @SerializedName("usp_TShopInvDay")
        var uspTShopInvDay: ArrayList<UspTShopInvDay>? = arrayListOf()

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeTypedList(uspTShopInvDay)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Each row writes BasePagingModel state before its own eight fields; the amount and id are
         * nullable boxed values, so they use writeValue rather than writeString.
         */
        class UspTShopInvDay : BasePagingModel {
            constructor()
            constructor(parcel: Parcel) : super(parcel) {
                cfmTypName = parcel.readString()
                posShiftName = parcel.readString()
                shopCode = parcel.readString()
                // readValue returns the boxed Double or null that writeValue stored; as? also
                // gives null if the stored value is not a Double.
                shopInvDayAmt = parcel.readValue(Double::class.java.classLoader) as? Double
                shopInvDayDate = parcel.readString()
                shopInvDayId = parcel.readValue(Int::class.java.classLoader) as? Int
                shopInvDayNo = parcel.readString()
                shopName = parcel.readString()
            }

            @SerializedName("Cfm_Typ_Name")
            var cfmTypName: String? = ""

            @SerializedName("Pos_Shift_Name")
            var posShiftName: String? = ""

            @SerializedName("Shop_Code")
            var shopCode: String? = ""

            @SerializedName("Shop_Inv_Day_Amt")
            var shopInvDayAmt: Double? = null

            @SerializedName("Shop_Inv_Day_Date")
            var shopInvDayDate: String? = ""

            @SerializedName("Shop_Inv_Day_Id")
            var shopInvDayId: Int? = null

            @SerializedName("Shop_Inv_Day_No")
            var shopInvDayNo: String? = ""

            @SerializedName("Shop_Name")
            var shopName: String? = ""

            /**
             * Must stay in step with the parcel constructor: base state first, then cfmTypName
             * through shopName in this order.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeString(cfmTypName)
                parcel.writeString(posShiftName)
                parcel.writeString(shopCode)
                parcel.writeValue(shopInvDayAmt)
                parcel.writeString(shopInvDayDate)
                parcel.writeValue(shopInvDayId)
                parcel.writeString(shopInvDayNo)
                parcel.writeString(shopName)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspTShopInvDay> {
                override fun createFromParcel(parcel: Parcel): UspTShopInvDay {
                    return UspTShopInvDay(parcel)
                }

                override fun newArray(size: Int): Array<UspTShopInvDay?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Rebuilds a Response through its parcel constructor, which restores paging state before
         * the row list.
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
