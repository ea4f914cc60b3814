package brivitia.stockcount

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import brivitia.stockcountapi.CommandModel

class StockCountCommon {
    class Extra() : Parcelable {
        // product
        var prodId: Int? = null
        var prodName: String? = null
        var prodBarcode: String? = null

        // uom
        var uomId: Int? = null
        var uomCode: String? = null
        var uomRatio: Double? = null

        var stkQty: Double? = null

        var lotTypIdx: Int? = null

        // location
        var locationId: Int? = null
        var locationCode: String? = null
        var locationName: String? = null

        // pallet
        var palletId: Int? = null
        var palletCode: String? = null

        // product lot
        var prodLotId: Int? = null
        var prodLotCode: String? = null

        constructor(parcel: Parcel) : this() {
            // Nullable numbers go through readValue/writeValue, which store a type tag, so a null
            // comes back as null rather than zero.
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodBarcode = parcel.readString()

            uomId = parcel.readValue(Int::class.java.classLoader) as? Int
            uomCode = parcel.readString()
            uomRatio = parcel.readValue(Double::class.java.classLoader) as? Double

            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double

            lotTypIdx = parcel.readValue(Int::class.java.classLoader) as? Int

            locationId = parcel.readValue(Int::class.java.classLoader) as? Int
            locationCode = parcel.readString()
            locationName = parcel.readString()

            palletId = parcel.readValue(Int::class.java.classLoader) as? Int
            palletCode = parcel.readString()

            prodLotId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodLotCode = parcel.readString()
        }

        /**
         * Zero because no field holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields are written in exactly the order the Parcel constructor reads them, so any new
         * field must be added at the same position in both.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodBarcode)

            parcel.writeValue(uomId)
            parcel.writeString(uomCode)
            parcel.writeValue(uomRatio)

            parcel.writeValue(stkQty)

            parcel.writeValue(lotTypIdx)

            parcel.writeValue(locationId)
            parcel.writeString(locationCode)
            parcel.writeString(locationName)

            parcel.writeValue(palletId)
            parcel.writeString(palletCode)

            parcel.writeValue(prodLotId)
            parcel.writeString(prodLotCode)
        }

        companion object CREATOR : Parcelable.Creator<Extra> {
            override fun createFromParcel(parcel: Parcel): Extra {
                return Extra(parcel)
            }

            override fun newArray(size: Int): Array<Extra?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Equality and hash use only these three fields, so they must not change while the key sits in
     * a map or set.
     */
    data class TChkStkProdGroupKey(val prodId: Int?,
                                   var prodBarcode: String? = null,
                                   var uomId: Int? = null)

    companion object {
        /**
         * Adds nothing when either argument is null. Otherwise it appends one item per call and
         * never checks for an xsysId already in the list.
         */
        fun addXsysChkStkProdDelete(xsysId: Int? = null, chkStkProdDelete: ArrayList<CommandModel.Request.TChkStkProdDelete>?) {
            // check params
            if (xsysId != null && chkStkProdDelete != null) {
                var chkStkProdDeleteItem = CommandModel.Request.TChkStkProdDelete()
                chkStkProdDeleteItem.xsysId = xsysId

                // add to list
                chkStkProdDelete.add(chkStkProdDeleteItem)
            }
        }

        /**
         * Same rule as addXsysChkStkProdDelete: a null argument adds nothing, and duplicates are
         * not checked.
         */
        fun addXsysChkStkProdLotDelete(xsysId: Int? = null, chkStkProdLotDelete: ArrayList<CommandModel.Request.TChkStkProdLotDelete>?) {
            // check params
            if (xsysId != null && chkStkProdLotDelete != null) {
                var chkStkProdLotDeleteItem = CommandModel.Request.TChkStkProdLotDelete()
                chkStkProdLotDeleteItem.xsysId = xsysId

                // add to list
                chkStkProdLotDelete.add(chkStkProdLotDeleteItem)
            }
        }

    }
}
