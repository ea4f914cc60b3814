/*
 * Defines the request and response shapes for looking up prepare-receive records, with Gson
 * mapping each property to the JSON key in its SerializedName. The request nests its filter values
 * under a TPrepareRcvCompare object on the shared filter base, and each response row extends the
 * paging base and also travels between Android components as a Parcelable.
 */
package brivitia.preparereceivecompareapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class LookupTPrepareRcvComparePrepareRcvIdModel {

    /**
     * Serializes as an object whose TPrepareRcvCompare key holds the filter; under default
     * settings Gson leaves that key out when it is null.
     */
    data class Request(
        @SerializedName("TPrepareRcvCompare")
        var tPrepareRcvCompare: TPrepareRcvCompare? = null,
    ) : BaseRequestFilter() {

        /**
         * Both ids default to null, so a filter can be built with only one of them set.
         */
        data class TPrepareRcvCompare(
            @SerializedName("Rcv_Dep_Id")
            var rcvDepId: Int? = null,

            @SerializedName("Prepare_Rcv_Id")
            var prepareRcvId: Int?  = null,
        )

    }

    /**
     * A single lookup row, which can be filled from JSON through Gson or rebuilt from a Parcel.
     */
    class Response : BasePagingModel {

        @SerializedName("Po_Barcode")
        var poBarcode: String? = null

        @SerializedName("Prepare_Rcv_Id")
        var prepareRcvId: Int? = null

        @SerializedName("Prepare_Rcv_Id_XShow")
        var prepareRcvIdXShow: String? = null

        @SerializedName("Prepare_Rcv_No")
        var prepareRcvNo: String? = null

        @SerializedName("Rcv_Dep_Id")
        var rcvDepId: Int? = null

        @SerializedName("Ref_Sup_Inv_No")
        var refSupInvNo: String? = null

        @SerializedName("Ship_Route_Id")
        var shipRouteId: Int? = null

        @SerializedName("Ship_Route_Id_XShow")
        var shipRouteIdXShow: String? = null

        @SerializedName("Sup_Code")
        var supCode: String? = null

        @SerializedName("Sup_Id")
        var supId: Int? = null

        @SerializedName("Sup_Id_Xshow")
        var supIdXshow: String? = null

        @SerializedName("Sup_Inv_Id_Xshow")
        var supInvIdXshow: String? = null

        @SerializedName("Sup_Inv_No")
        var supInvNo: String? = null

        @SerializedName("Sup_Name")
        var supName: String? = null

        /**
         * Leaves every field null; Gson can use this no-argument constructor when it creates
         * instances.
         */
        constructor() : super()

        /**
         * A Parcel is read in sequence, so these reads must keep exactly the order of the writes
         * in writeToParcel, and they run after super(parcel).
         */
        constructor(parcel: Parcel) : super(parcel) {
            poBarcode = parcel.readString()
            // readValue pairs with writeValue so that a null Int survives the round trip, and as?
            // Int turns any other value into null.
            prepareRcvId = parcel.readValue(Int::class.java.classLoader) as? Int
            prepareRcvIdXShow = parcel.readString()
            prepareRcvNo = parcel.readString()
            rcvDepId = parcel.readValue(Int::class.java.classLoader) as? Int
            refSupInvNo = parcel.readString()
            shipRouteId = parcel.readValue(Int::class.java.classLoader) as? Int
            shipRouteIdXShow = parcel.readString()
            supCode = parcel.readString()
            supId = parcel.readValue(Int::class.java.classLoader) as? Int
            supIdXshow = parcel.readString()
            supInvIdXshow = parcel.readString()
            supInvNo = parcel.readString()
            supName = parcel.readString()
        }

        /**
         * Ints go through writeValue, which records a type marker and so keeps null, while strings
         * use writeString.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(poBarcode)
            parcel.writeValue(prepareRcvId)
            parcel.writeString(prepareRcvIdXShow)
            parcel.writeString(prepareRcvNo)
            parcel.writeValue(rcvDepId)
            parcel.writeString(refSupInvNo)
            parcel.writeValue(shipRouteId)
            parcel.writeString(shipRouteIdXShow)
            parcel.writeString(supCode)
            parcel.writeValue(supId)
            parcel.writeString(supIdXshow)
            parcel.writeString(supInvIdXshow)
            parcel.writeString(supInvNo)
            parcel.writeString(supName)
        }

        /**
         * Zero declares that the contents hold no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * It is named CREATOR so that Android finds it when unparceling; newArray returns an
         * all-null array of the requested size.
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
