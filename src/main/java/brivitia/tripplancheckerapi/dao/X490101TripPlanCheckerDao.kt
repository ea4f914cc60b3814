/*
 * Defines the request and response payloads for a trip plan checker call. Gson maps each property
 * to the JSON key named in its @SerializedName, and Parcelable lets instances pass between Android
 * components through a Parcel. A Request wraps one TripPlanChecker holding a barcode and a trip
 * plan number, and a Response carries a list of TripPlanCheckerResponse rows. Every class writes
 * its fields in a fixed order and its Parcel constructor reads them back in that same order, so
 * adding, removing or reordering a field means changing both sides together.
 */
package brivitia.tripplancheckerapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter

/**
 * Serves only as a namespace grouping Request and Response; it has no state or behaviour of its
 * own.
 */
class X490101TripPlanCheckerDao {

    /**
     * Only tripPlanChecker reaches the Parcel, so nothing inherited from BaseRequestFilter is
     * written by writeToParcel or restored by the Parcel constructor.
     */
    data class Request(
        @SerializedName("TripPlanChecker")
        var tripPlanChecker: TripPlanChecker? = null
    ) : BaseRequestFilter(), Parcelable {
        /**
         * readParcelable uses the class name stored by writeParcelable and the loader given here
         * to find TripPlanChecker.CREATOR; when a null was written, it returns null, so a Request
         * with no checker still round-trips.
         */
        constructor(source: Parcel) : this(
            source.readParcelable(TripPlanChecker::class.java.classLoader)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable stores the class name and then calls TripPlanChecker.writeToParcel,
            // which is the layout the constructor above expects to read.
            dest.writeParcelable(tripPlanChecker, 0)
        }

        /**
         * Returning 0 declares that no file descriptors are held, which holds because only strings
         * are stored.
         */
        override fun describeContents() = 0

        /**
         * Carries the two lookup keys of the check, sent as "Barcode" and "Trip_Plan_No"; either
         * may be null.
         */
        data class TripPlanChecker(
            @SerializedName("Barcode")
            var barcode: String? = null,
            @SerializedName("Trip_Plan_No")
            var tripPlanNo: String? = null
        ) : Parcelable {
            /**
             * Reads barcode first and tripPlanNo second, mirroring writeToParcel; a null written
             * by writeString comes back as null from readString.
             */
            constructor(source: Parcel) : this(
                source.readString(),
                source.readString()
            )

            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(barcode)
                dest.writeString(tripPlanNo)
            }

            override fun describeContents() = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<TripPlanChecker> =
                    object : Parcelable.Creator<TripPlanChecker> {
                        override fun createFromParcel(source: Parcel): TripPlanChecker =
                            TripPlanChecker(source)

                        override fun newArray(size: Int): Array<TripPlanChecker?> = arrayOfNulls(size)
                    }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Request> = object : Parcelable.Creator<Request> {
                override fun createFromParcel(source: Parcel): Request = Request(source)
                override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * The list stays nullable, so a response with no rows and a missing list both survive
     * parcelling without a crash.
     */
    data class Response(
        @SerializedName("TripPlanChecker_Response")
        var tripPlanCheckerResponse: ArrayList<TripPlanCheckerResponse>? = null
    ) : Parcelable {
        /**
         * createTypedArrayList reads the element count written by writeTypedList and returns null
         * when a null list was written. It needs the element CREATOR passed in because
         * writeTypedList stores no class names.
         */
        constructor(source: Parcel) : this(
            source.createTypedArrayList(TripPlanCheckerResponse.CREATOR)
        )

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Each element is written through its own writeToParcel, preceded by the list size, so
            // the read side must use TripPlanCheckerResponse.CREATOR.
            dest.writeTypedList(tripPlanCheckerResponse)
        }

        override fun describeContents() = 0

        /**
         * Each row holds the customer, product, unit, route and day-close details for one checked
         * line. Every property is nullable and defaults to null, so a key missing from the JSON
         * leaves that property null. Dates stay as strings and are never parsed here.
         */
        data class TripPlanCheckerResponse(
            @SerializedName("Cfm_Typ")
            var cfmTyp: String? = null,
            @SerializedName("Contact_Name")
            var contactName: String? = null,
            @SerializedName("Cus_Code")
            var cusCode: String? = null,
            @SerializedName("Cus_Id")
            var cusId: Int? = null,
            @SerializedName("Dep_Code")
            var depCode: String? = null,
            @SerializedName("Dep_Name")
            var depName: String? = null,
            @SerializedName("Flag_Lsp_Handle_Typ")
            var flagLspHandleTyp: String? = null,
            @SerializedName("Flag_Pur_Typ")
            var flagPurTyp: String? = null,
            @SerializedName("Gross_Vlm")
            var grossVlm: Double? = null,
            @SerializedName("Gross_Wgt")
            var grossWgt: Double? = null,
            @SerializedName("Isu_Dep_Id")
            var isuDepId: String? = null,
            @SerializedName("Lsp_Handle_Typ_Idx")
            var lspHandleTypIdx: Int? = null,
            @SerializedName("Lsp_Handle_Typ_Idx_XShow")
            var lspHandleTypIdxXShow: String? = null,
            @SerializedName("Platform_Day_Close_Id")
            var platformDayCloseId: Int? = null,
            @SerializedName("Platform_Day_Close_Name")
            var platformDayCloseName: String? = null,
            @SerializedName("Prod_Barcode")
            var prodBarcode: String? = null,
            @SerializedName("Prod_Code")
            var prodCode: String? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Prod_Name")
            var prodName: String? = null,
            @SerializedName("Pur_Typ_Idx")
            var purTypIdx: Int? = null,
            @SerializedName("Pur_Typ_Idx_XShow")
            var purTypIdxXShow: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Ship_Route_Code")
            var shipRouteCode: String? = null,
            @SerializedName("Ship_Route_Id")
            var shipRouteId: Int? = null,
            @SerializedName("Ship_Route_Id_XShow")
            var shipRouteIdXShow: String? = null,
            @SerializedName("So_Qty")
            var soQty: Double? = null,
            @SerializedName("Trip_Day_Close_Date")
            var tripDayCloseDate: String? = null,
            @SerializedName("Trip_Day_Close_Id")
            var tripDayCloseId: Int? = null,
            @SerializedName("Trip_Day_Close_No")
            var tripDayCloseNo: String? = null,
            @SerializedName("Trip_Plan_Checker_Prod_Idx")
            var tripPlanCheckerProdIdx: Int? = null,
            @SerializedName("Trip_Plan_Cus_Barcode")
            var tripPlanCusBarcode: String? = null,
            @SerializedName("Trip_Plan_Date")
            var tripPlanDate: String? = null,
            @SerializedName("Trip_Plan_Id")
            var tripPlanId: Int? = null,
            @SerializedName("Trip_Plan_No")
            var tripPlanNo: String? = null,
            @SerializedName("Uom_Code")
            var uomCode: String? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null,
            @SerializedName("Uom_Name")
            var uomName: String? = null
        ) : Parcelable {
            // Arguments are positional, so the sequence of reads must match both the parameter
            // declaration order and the writes in writeToParcel. Boxed Int and Double values go
            // through readValue, which reads a type tag and returns the boxed number or null. If
            // the order drifts, a read can land on data of the wrong kind, and a cast such as "as
            // Int?" then throws ClassCastException.
            constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Double::class.java.classLoader) as Double?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString()
            )

            // writeValue is used for the nullable numbers because writeInt and writeDouble cannot
            // encode null. It writes a type tag and then the value, so grossVlm = 12.5 becomes a
            // Double tag followed by eight bytes, while a null cusId becomes just the null tag.
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(cfmTyp)
                dest.writeString(contactName)
                dest.writeString(cusCode)
                dest.writeValue(cusId)
                dest.writeString(depCode)
                dest.writeString(depName)
                dest.writeString(flagLspHandleTyp)
                dest.writeString(flagPurTyp)
                dest.writeValue(grossVlm)
                dest.writeValue(grossWgt)
                dest.writeString(isuDepId)
                dest.writeValue(lspHandleTypIdx)
                dest.writeString(lspHandleTypIdxXShow)
                dest.writeValue(platformDayCloseId)
                dest.writeString(platformDayCloseName)
                dest.writeString(prodBarcode)
                dest.writeString(prodCode)
                dest.writeValue(prodId)
                dest.writeString(prodName)
                dest.writeValue(purTypIdx)
                dest.writeString(purTypIdxXShow)
                dest.writeString(remark)
                dest.writeString(shipRouteCode)
                dest.writeValue(shipRouteId)
                dest.writeString(shipRouteIdXShow)
                // soQty is a Double and goes through writeValue, like grossVlm and grossWgt, so
                // the matching read must also use readValue and cast to Double?.
                dest.writeValue(soQty)
                dest.writeString(tripDayCloseDate)
                dest.writeValue(tripDayCloseId)
                dest.writeString(tripDayCloseNo)
                dest.writeValue(tripPlanCheckerProdIdx)
                dest.writeString(tripPlanCusBarcode)
                dest.writeString(tripPlanDate)
                dest.writeValue(tripPlanId)
                dest.writeString(tripPlanNo)
                dest.writeString(uomCode)
                dest.writeValue(uomId)
                dest.writeString(uomName)
            }

            override fun describeContents() = 0

            companion object {
                /**
                 * createTypedArrayList in the Response constructor uses this creator to rebuild
                 * each row.
                 */
                @JvmField
                val CREATOR: Parcelable.Creator<TripPlanCheckerResponse> =
                    object : Parcelable.Creator<TripPlanCheckerResponse> {
                        override fun createFromParcel(source: Parcel): TripPlanCheckerResponse =
                            TripPlanCheckerResponse(source)

                        // newArray gives Parcel a typed array of nulls of the requested size for
                        // it to fill, for example size 3 yields three null slots.
                        override fun newArray(size: Int): Array<TripPlanCheckerResponse?> =
                            arrayOfNulls(size)
                    }
            }
        }

        companion object {
            /**
             * Parcel uses this creator to rebuild a whole Response. That in turn rebuilds its rows
             * through TripPlanCheckerResponse.CREATOR.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response = Response(source)
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }
    }
}
