/*
 * Carries a paged lookup filter together with the stock-count header, product line and lot being
 * worked on. It travels both as JSON, through the SerializedName keys, and across Android parcels.
 * The parcel constructor and writeToParcel must stay in step: base fields first, then header,
 * product and lot, in that order. LookupTChkStkWhIdModel.Request reuses this exact layout by
 * delegating both directions here.
 */
package brivitia.stockcountapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import brivitia.common.api.BaseRequestFilter

/**
 * Base of the stock-count lookups: the filter plus the current header, product and lot, so the
 * server can narrow the rows (for example units of the chosen product).
 */
open class LookupTChkStkRequest : BaseRequestFilter {
    @SerializedName("TChkStk")
    var tChkStk: TChkStk? = null

    @SerializedName("TChkStkProd")
    var tChkStkProd: TChkStkProd? = null

    @SerializedName("TChkStkProdLot")
    var tChkStkProdLot: TChkStkProdLot? = null

    constructor() : super()

    /**
     * The base fields come first, as super.writeToParcel writes them.
     */
    constructor(parcel: Parcel) : super(parcel) {
        // A null written by writeParcelable reads back as null, so each of the three may be absent
        // after unparcelling.
        tChkStk = parcel.readParcelable(TChkStk::class.java.classLoader)
        tChkStkProd = parcel.readParcelable(TChkStkProd::class.java.classLoader)
        tChkStkProdLot = parcel.readParcelable(TChkStkProdLot::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The base fields go first to match the parcel constructor, which runs super(parcel)
        // before its three reads; swapping the order would shift every read that follows.
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(tChkStk, flags)
        parcel.writeParcelable(tChkStkProd, flags)
        parcel.writeParcelable(tChkStkProdLot, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    @Parcelize
    data class TChkStk(
        @SerializedName("Chk_Stk_Count_Date")
        var chkStkCountDate: String? = null,
        @SerializedName("Chk_Stk_Date")
        var chkStkDate: String? = null,
        @SerializedName("Chk_Stk_Id")
        var chkStkId: Int? = null,
        @SerializedName("Chk_Stk_Typ_Idx")
        var chkStkTypIdx: Int? = null,
        @SerializedName("Fin_Upd_Stk_Typ_Id")
        var finUpdStkTypId: Int? = null,
        @SerializedName("Manual_Flag")
        var manualFlag: String? = null,
        @SerializedName("Wh_Id")
        var whId: Int? = null
    ) : Parcelable

    @Parcelize
    data class TChkStkProd(
        @SerializedName("Assort_Id")
        var assortId: Int? = null,
        @SerializedName("Location_Id")
        var locationId: Int? = null,
        @SerializedName("Lot_Typ_Idx")
        var lotTypIdx: Int? = null,
        @SerializedName("Manual_Flag")
        var manualFlag: String? = null,
        @SerializedName("Pallet_Id")
        var palletId: Int? = null,
        @SerializedName("Prod_Barcode")
        var prodBarcode: String? = null,
        @SerializedName("Prod_Id")
        var prodId: Int? = null,
        @SerializedName("Uom_Id")
        var uomId: Int? = null
    ) : Parcelable

    @Parcelize
    data class TChkStkProdLot(
        @SerializedName("Prod_Lot_Id")
        var prodLotId: Int? = null
    ) : Parcelable

    /**
     * createFromParcel always returns this base type, never a subclass, so each subclass declares
     * its own CREATOR to come back as itself.
     */
    companion object CREATOR : Parcelable.Creator<LookupTChkStkRequest> {
        override fun createFromParcel(parcel: Parcel): LookupTChkStkRequest {
            return LookupTChkStkRequest(parcel)
        }

        override fun newArray(size: Int): Array<LookupTChkStkRequest?> {
            return arrayOfNulls(size)
        }
    }
}
