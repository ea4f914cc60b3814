/*
 * Models the read of one trip pack document. The Request adds nothing to BaseCmdGrp3, and the
 * Response nests everything under TTripPack: a header with route, plan, department and confirm
 * fields, a list of customer baskets, each holding its own product lines, and a separate list of
 * products packed for the whole trip. The row types are Parcelable, but the header is not, so rows
 * can pass through a Parcel on their own. CommandDao reuses the by-trip and basket row types when
 * the pack is saved.
 */
package brivitia.trippackapi.dao

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.model.BaseCmdGrp
import brivitia.common.model.BaseCmdGrp3

class CmdGrp3Dao {
    /**
     * Sends only what BaseCmdGrp3 holds; no trip pack fields are added to the read request.
     */
    class Request : BaseCmdGrp3()

    /**
     * The trip pack document: its customer baskets (pack types with their products) and the
     * products packed for the whole trip.
     */
    class Response : BaseCmdGrp() {
        /**
         * Gson leaves this null when the reply has no TTripPack key, so readers must check it
         * before walking the lists.
         */
        @SerializedName("TTripPack")
        var tTripPack: TTripPack? = null

        /**
         * Of the two lists, only TTripPackByTrip is typed to allow null elements, so code walking
         * it must skip nulls. All quantities and Item_No are Double, so fractional values come
         * through.
         */
        data class TTripPack(
            @SerializedName("Cfm_Typ") var cfmTyp: String? = null,
            @SerializedName("Cfm_Usr_Id") var cfmUsrId: Int? = null,
            @SerializedName("Isu_Dep_Id") var isuDepId: Int? = null,
            @SerializedName("Isu_Dep_Id_XShow") var isuDepIdXShow: String? = null,
            @SerializedName("Platform_Day_Close_Id") var platformDayCloseId: Int? = null,
            @SerializedName("Remark") var remark: String? = null,
            @SerializedName("Ship_Route_Id") var shipRouteId: Int? = null,
            @SerializedName("Ship_Route_Id_XShow") var shipRouteIdXShow: String? = null,
            @SerializedName("TTripPackByTrip") var tTripPackByTrip: ArrayList<TTripPackByTrip?>? = null,
            @SerializedName("TTripPackPackTyp") var tTripPackPackTyp: ArrayList<TTripPackPackTyp>? = null,
            @SerializedName("Trip_Pack_Date") var tripPackDate: String? = null,
            @SerializedName("Trip_Pack_Id") var tripPackId: Int? = null,
            @SerializedName("Trip_Pack_No") var tripPackNo: String? = null,
            @SerializedName("Trip_Plan_Id") var tripPlanId: Int? = null,
            @SerializedName("Trip_Plan_Id_XShow") var tripPlanIdXShow: String? = null
        ) {
            /**
             * A product packed for the whole trip, not for one customer.
             */
            @Parcelize
            data class TTripPackByTrip(
                @SerializedName("Item_No") var itemNo: Double? = null,
                @SerializedName("Onhand_Qty") var onHandQty: Double? = null,
                @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
                @SerializedName("Prod_Id") var prodId: Int? = null,
                @SerializedName("Prod_Id_XShow") var prodIdXShow: String? = null,
                @SerializedName("Prod_Name") var prodName: String? = null,
                @SerializedName("Trip_Pack_By_Trip_Item") var tripPackByTripItem: Int? = null,
                @SerializedName("Trip_Pack_Qty") var tripPackQty: Double? = null,
                @SerializedName("Uom_Id") var uomId: Int? = null,
                @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
                @SerializedName("Xsys_Id") var xsysId: Int? = null
            ) : Parcelable

            /**
             * A customer's basket (pack type) with the products put into it.
             */
            @Parcelize
            data class TTripPackPackTyp(
                @SerializedName("Cus_Id") var cusId: Int? = null,
                @SerializedName("Cus_Name") var cusName: String? = null,
                @SerializedName("Item_No") var itemNo: Double? = null,
                @SerializedName("Pack_Typ_Barcode") var packTypBarcode: String? = null,
                @SerializedName("Pack_Typ_Id") var packTypId: Int? = null,
                @SerializedName("Pack_Typ_Id_XShow") var packTypIdXShow: String? = null,
                @SerializedName("TTripPackPackTypDet") var tTripPackPackTypDet: ArrayList<TTripPackPackTypDet>? = null,
                @SerializedName("Trip_Pack_Pack_Typ_Item") var tripPackPackTypItem: Int? = null,
                @SerializedName("Trip_Plan_Cus_Barcode") var tripPlanCusBarcode: String? = null,
                @SerializedName("Xsys_Id") var xsysId: Int? = null
            ) : Parcelable {
                /**
                 * One product line in a basket. It carries Trip_Pack_Pack_Typ_Item, the same key
                 * its parent basket holds, plus its own Trip_Pack_Pack_Typ_Prod_Item.
                 * Trip_Pack_Qty is a Double, so a fractional amount such as 2.5 survives the round
                 * trip.
                 */
                @Parcelize
                data class TTripPackPackTypDet(
                    @SerializedName("Item_No") var itemNo: Double? = null,
                    @SerializedName("Prod_Barcode") var prodBarcode: String? = null,
                    @SerializedName("Prod_Id") var prodId: Int? = null,
                    @SerializedName("Prod_Id_XShow") var prodIdXShow: String? = null,
                    @SerializedName("Prod_Name") var prodName: String? = null,
                    @SerializedName("Trip_Pack_Pack_Typ_Item") var tripPackPackTypItem: Int? = null,
                    @SerializedName("Trip_Pack_Pack_Typ_Prod_Item") var tripPackPackTypProdItem: Int? = null,
                    @SerializedName("Trip_Pack_Qty") var tripPackQty: Double? = null,
                    @SerializedName("Uom_Id") var uomId: Int? = null,
                    @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null,
                    @SerializedName("Xsys_Id") var xsysId: Int? = null
                ) : Parcelable
            }
        }
    }
}
