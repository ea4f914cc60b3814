/*
 * Shapes for the CmdGrp3 call of trip plan compare. The request is a bare BaseCmdGrp3. The
 * response carries one TTripPlanCompare document with its TTripPlanCompareProd lines. The response
 * implements Parcelable by hand, so the BaseCmdGrp fields go through super first and the document
 * follows. The nested document and lines use @Parcelize instead.
 */
package brivitia.tripplancompareapi

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

class CmdGrp3Model {
    class Request : BaseCmdGrp3()

    /**
     * The pick document with the products picked against the delivery (trip) plan.
     */
    class Response : BaseCmdGrp, Parcelable {
        /**
         * Null until it is filled by Gson or read back from a parcel.
         */
        @SerializedName("TTripPlanCompare")
        var tTripPlanCompare: TTripPlanCompare? = null

        /**
         * Gson and plain code use this no-arg form, which leaves tTripPlanCompare null.
         */
        constructor() : super()

        /**
         * Base fields first, then the document, in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // A null document written by writeToParcel reads back as null, and it is loaded with
            // the document class's own class loader.
            tTripPlanCompare = parcel.readParcelable(TTripPlanCompare::class.java.classLoader)
        }

        /**
         * This must stay in step with the Parcel constructor: a field written here but not read
         * there in the same position shifts every later read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeParcelable(tTripPlanCompare, flags)
        }

        override fun describeContents(): Int = 0

        /**
         * The companion is named CREATOR, so the outer class gets the static CREATOR field that
         * Android's Parcelable contract looks up.
         */
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response = Response(parcel)
            override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
        }

        /**
         * The product list is parceled inside the document, and each element uses its own
         * generated Parcelize code.
         */
        @Parcelize
        data class TTripPlanCompare(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,
            @SerializedName("Isu_Dep_Id") var isuDepId: Int? = null,
            @SerializedName("Isu_Dep_Id_XShow") var isuDepIdXShow: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("Ship_Route_Id_XShow") var shipRouteIdXShow: String? = null,
            @SerializedName("TTripPlanCompareProd") var tTripPlanCompareProd: ArrayList<TTripPlanCompareProd>? = null,
            @SerializedName("Trip_Plan_Compare_Date") var tripPlanCompareDate: String? = null,
            @SerializedName("Trip_Plan_Compare_Id") var tripPlanCompareId: Int? = null,
            @SerializedName("Trip_Plan_Compare_No") var tripPlanCompareNo: String? = null,
            @SerializedName("Trip_Plan_Id") var tripPlanId: Int? = null,
            @SerializedName("Trip_Plan_Id_XShow") var tripPlanIdXShow: String? = null
        ) : Parcelable

        /**
         * Xsys_Id is the same key that the rows of CommandModel.Request's
         * TTripPlanCompareProd_Delete list carry.
         */
        @Parcelize
        data class TTripPlanCompareProd(
            @SerializedName("Item_No") var itemNo: Double? = null,
            @SerializedName("Onhand_Qty") var onHandQty: Double? = null,
            @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
            @SerializedName("Prod_Id") var prodId: Int? = null,
            @SerializedName("Prod_Id_XShow") var prodIdXShow: String? = null,
            @SerializedName("Prod_Name") var prodName: String? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Trip_Plan_Compare_Qty") var tripPlanCompareQty: Double? = null,
            @SerializedName("Uom_Id") var uomId: Int? = null,
            @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
            @SerializedName("Xsys_Id") var xsysId: Int? = null
        ) : Parcelable
    }
}
