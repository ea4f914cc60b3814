/*
 * Holds one group of compared products: a barcode, an item count, two quantity totals, a unit
 * display text and the product rows. Gson fills it from JSON through the SerializedName keys, and
 * it can be passed between Android components as a Parcelable.
 */
package brivitia.salesordersetcompare.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.salesorderapi.salesordersetcompare.CmdGrp3Model

class SalesOrderSetCompareProdGroupModel() : Parcelable {

    @SerializedName("packTypBarcode") var packTypBarcode: String? = null
    @SerializedName("prodItemsCount") var prodItemsCount: Int? = null
    @SerializedName("totalSoSetCompareQty") var totalSoSetCompareQty: Double? = null
    @SerializedName("totalSoSetQty") var totalSoSetQty: Double? = null
    @SerializedName("Uom_Id_XShow") var uomIdXShow: String? = null

    @SerializedName("TSoSetCompareProd") var tSoSetCompareProd: ArrayList<CmdGrp3Model.Response.TSoSetCompareProd>? =
        null

    /**
     * Fields must be read in the same order that writeToParcel writes them. The boxed Int and
     * Double fields use readValue and writeValue so that null values survive the round trip, which
     * writeInt or writeDouble could not do.
     */
    constructor(parcel: Parcel) : this() {
        packTypBarcode = parcel.readString()
        prodItemsCount = parcel.readValue(Int::class.java.classLoader) as? Int
        totalSoSetCompareQty = parcel.readValue(Double::class.java.classLoader) as? Double
        totalSoSetQty = parcel.readValue(Double::class.java.classLoader) as? Double
        uomIdXShow = parcel.readString()
        // When a null list was written by writeTypedList, createTypedArrayList gives back null.
        tSoSetCompareProd = parcel.createTypedArrayList(CmdGrp3Model.Response.TSoSetCompareProd.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(packTypBarcode)
        parcel.writeValue(prodItemsCount)
        parcel.writeValue(totalSoSetCompareQty)
        parcel.writeValue(totalSoSetQty)
        parcel.writeString(uomIdXShow)
        parcel.writeTypedList(tSoSetCompareProd)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SalesOrderSetCompareProdGroupModel> {
        override fun createFromParcel(parcel: Parcel): SalesOrderSetCompareProdGroupModel {
            return SalesOrderSetCompareProdGroupModel(parcel)
        }

        override fun newArray(size: Int): Array<SalesOrderSetCompareProdGroupModel?> {
            return arrayOfNulls(size)
        }
    }
}
