/*
 * Holds the product and date choices of a sales analysis and moves them between components as a
 * Parcelable. The parcel constructor must read the fields in exactly the order writeToParcel
 * writes them, or the values shift into the wrong fields.
 */
package brivitia.pos.salesanalysis

import android.os.Parcel
import android.os.Parcelable

class SalesAnalysisMainFilter() : Parcelable {
    var prodTypeId: Int? = null
    var prodGroupId: Int? = null
    var prodBrandId: Int? = null
    var prodId: Int? = null
    var dateType: Int? = null
    var isPeriodReport: Boolean = false
    var datePeriodBegin: String? = null
    var datePeriodEnd: String? = null
    var dateBegin: String? = null
    var dateEnd: String? = null

    constructor(parcel: Parcel) : this() {
        // writeValue and readValue keep null apart from a number, so an unset id comes back as
        // null rather than 0; the as? Int cast also yields null for any non-Int value.
        prodTypeId = parcel.readValue(Int::class.java.classLoader) as? Int
        prodGroupId = parcel.readValue(Int::class.java.classLoader) as? Int
        prodBrandId = parcel.readValue(Int::class.java.classLoader) as? Int
        prodId = parcel.readValue(Int::class.java.classLoader) as? Int
        dateType = parcel.readValue(Int::class.java.classLoader) as? Int
        // The Boolean travels as one byte: 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        isPeriodReport = parcel.readByte() != 0.toByte()
        // readString returns null where null was written, so unset dates stay null after the round
        // trip.
        datePeriodBegin = parcel.readString()
        datePeriodEnd = parcel.readString()
        dateBegin = parcel.readString()
        dateEnd = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(prodTypeId)
        parcel.writeValue(prodGroupId)
        parcel.writeValue(prodBrandId)
        parcel.writeValue(prodId)
        parcel.writeValue(dateType)
        parcel.writeByte(if (isPeriodReport) 1 else 0)
        parcel.writeString(datePeriodBegin)
        parcel.writeString(datePeriodEnd)
        parcel.writeString(dateBegin)
        parcel.writeString(dateEnd)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the static CREATOR field that Android looks up when it
     * rebuilds this class from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<SalesAnalysisMainFilter> {
        override fun createFromParcel(parcel: Parcel): SalesAnalysisMainFilter {
            return SalesAnalysisMainFilter(parcel)
        }

        override fun newArray(size: Int): Array<SalesAnalysisMainFilter?> {
            return arrayOfNulls(size)
        }
    }
}
