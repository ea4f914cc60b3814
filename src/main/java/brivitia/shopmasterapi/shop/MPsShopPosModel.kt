/*
 * Request and response shapes for loading the POS set-up of a shop. The Request names the shop and
 * the device's MAC address, and the Response holds two lists, the POS settings rows and the
 * permission rows. @Parcelize generates the Parcel code from each primary constructor, so adding a
 * constructor property is enough to carry it through intents and bundles.
 */
package brivitia.shopmasterapi.shop

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

class MPsShopPosModel {
    data class Request(
        @SerializedName("Shop_Id")
        var shopId: Int? = null,

        @SerializedName("Mac_Address")
        var macAddress: String? = null
    )

    /**
     * Every parameter has a default, so Kotlin also makes a no-argument constructor. Gson uses it,
     * so a key missing from the JSON leaves the empty list, while an explicit JSON null still sets
     * the property to null.
     */
    @Parcelize
    data class Response(
        @SerializedName("MPsShopPos_Response")
        var mPsShopPosResponse: ArrayList<MPsShopPosResponse>? = arrayListOf(),

        @SerializedName("PosPermTyp_Response")
        var posPermTypIdxResponse: ArrayList<PosPermTypIdxResponse>? = arrayListOf()
    ) : Parcelable {

        /**
         * One permission of the POS: what the event typed posPermTypIdx may do (eventTypIdx).
         */
        @Parcelize
        data class PosPermTypIdxResponse(
            @SerializedName("Pos_Perm_Typ_Idx")
            var posPermTypIdx: Int? = null,

            @SerializedName("Event_Typ_Idx")
            var eventTypIdx: Int? = null
        ) : Parcelable

        /**
         * Flags are text values and percentages are Double; every field is nullable and starts as
         * null when the reply lacks it.
         */
        @Parcelize
        data class MPsShopPosResponse(
            @SerializedName("Shop_Id")
            var shopId: Int? = null,

            @SerializedName("Pos_Id")
            var posId: Int? = null,

            @SerializedName("Vat_Incl_Flag")
            var vatInclFlag: String? = null,

            @SerializedName("Vat_Pct")
            var vatPct: Double? = null,

            @SerializedName("Serv_Charge_Typ_Idx")
            var servChargeTypIdx: Int? = null,

            @SerializedName("Serv_Charge_Flag")
            var servChargeFlag: String? = null,

            @SerializedName("Serv_Charge_Pct")
            var servChargePct: Double? = null,

            @SerializedName("Biller_Id")
            var billerId: String? = null,

            @SerializedName("Shop_Oth_Disc_Typ_Idx")
            var shopOthDiscTypIdx: Int? = null,

            @SerializedName("Shop_Round_Typ_Idx")
            var shopRoundTypIdx: Int? = null,

            @SerializedName("Shop_Round_Value_Idx")
            var shopRoundValueIdx: Int? = null,

            @SerializedName("Use_CC_Detail_Flag")
            var useCCDetailFlag: String? = null
        ) : Parcelable
    }
}
