/*
 * Pairs a shipment lookup request with its result row: Request reuses the base filter unchanged,
 * while Response holds one paged row read from JSON through SerializedName keys. Response is also
 * Parcelable so rows can pass between Android components. Its Parcel constructor and writeToParcel
 * must handle the same fields in the same order, and each starts with the BasePagingModel part
 * through super.
 */
package brivitia.shipmentconfirmapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTShipCfmShipIdModel {

    class Request : LookupTShipCfmModelBase.Request()

    class Response : BasePagingModel {

        @SerializedName(value = "Contact_Addr")
        var contactAddr: String? = null

        @SerializedName(value = "Contact_Code")
        var contactCode: String? = null

        @SerializedName(value = "Contact_Id")
        var contactId: Int? = null

        @SerializedName(value = "Contact_Name")
        var contactName: String? = null

        @SerializedName(value = "Driver_Mobile")
        var driverMobile: String? = null

        @SerializedName(value = "Driver_Name")
        var driverName: String? = null

        @SerializedName(value = "Ship_Date")
        var shipDate: String? = null

        @SerializedName(value = "Ship_Id")
        var shipId: Int? = null

        @SerializedName(value = "Ship_Id_XShow")
        var shipIdXShow: String? = null

        @SerializedName(value = "Ship_No")
        var shipNo: String? = null

        @SerializedName(value = "Ship_Ref_Typ_Idx")
        var shipRefTypIdx: Int? = null

        @SerializedName(value = "Trip_Id")
        var tripId: Int? = null

        @SerializedName(value = "Trip_No")
        var tripNo: String? = null

        // Constructor
        constructor() : super()

        /**
         * Reads back in exactly the order writeToParcel wrote; adding, dropping or reordering a
         * field on only one side shifts every later read onto the wrong value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            contactAddr = parcel.readString()
            contactCode = parcel.readString()
            // readValue returns the boxed value or null, and the safe cast keeps an absent id as
            // null instead of throwing; for example, a contactId written as null comes back as
            // null.
            contactId = parcel.readValue(Int::class.java.classLoader) as? Int
            contactName = parcel.readString()
            driverMobile = parcel.readString()
            driverName = parcel.readString()
            shipDate = parcel.readString()
            shipId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipIdXShow = parcel.readString()
            shipNo = parcel.readString()
            shipRefTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int
            tripId = parcel.readValue(Int::class.java.classLoader) as? Int
            tripNo = parcel.readString()
        }

        override fun describeContents() = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Base fields must go first because the Parcel constructor hands the parcel to
            // super(parcel) before reading these.
            super.writeToParcel(parcel, flags)
            parcel.writeString(contactAddr)
            parcel.writeString(contactCode)
            // writeValue is used for Int? because writeInt cannot record null.
            parcel.writeValue(contactId)
            parcel.writeString(contactName)
            parcel.writeString(driverMobile)
            parcel.writeString(driverName)
            parcel.writeString(shipDate)
            parcel.writeValue(shipId)
            parcel.writeString(shipIdXShow)
            parcel.writeString(shipNo)
            parcel.writeValue(shipRefTypIdx)
            parcel.writeValue(tripId)
            parcel.writeString(tripNo)
        }

        /**
         * Naming the companion CREATOR exposes a static CREATOR field on Response, which the
         * Android Parcelable mechanism requires.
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
