/*
 * Defines the ProdLot lookup pair: Request adds nothing to LookupTRcvBase.Request, and Response is
 * one row of lot codes, quantities and date strings that Gson fills from the @SerializedName keys.
 * Response is Parcelable, so it can be passed between Android components. CREATOR hands a Parcel
 * to the secondary constructor, which reads the BasePagingModel part first and then the thirteen
 * fields in the order that writeToParcel wrote them.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

class LookupTRcvProdLotProdLotIdModel {
    class Request : LookupTRcvBase.Request() {
    }

    class Response : BasePagingModel {
        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Bal_Qty")
        public var balQty: Double? = null

        @SerializedName("ChildGrid_Remark")
        public var childGridRemark: String? = ""

        @SerializedName("Expire_Date")
        public var expireDate: String? = ""

        @SerializedName("Expire_Day")
        public var expireDay: Int? = null

        @SerializedName("Item_No")
        public var itemNo: Double? = null

        @SerializedName("Mfg_Date")
        public var mfgDate: String? = ""

        @SerializedName("Oth_Desc")
        public var othDesc: String? = ""

        @SerializedName("Oth_Ref_Lot_Code")
        public var othRefLotCode: String? = ""

        @SerializedName("Prod_Lot_Code")
        public var prodLotCode: String? = ""

        @SerializedName("Prod_Lot_Id")
        public var prodLotId: Int? = null

        @SerializedName("Ref_Sup_Lot_Code")
        public var refSupLotCode: String? = ""

        @SerializedName("Stk_Qty")
        public var stkQty: Double? = null

        @SerializedName("Warranty_Date")
        public var warrantyDate: String? = ""

        constructor()

        /**
         * The order here is alphabetical by JSON key and matches writeToParcel line for line. A
         * new field must go in at the same position in both methods, or every later value is read
         * into the wrong property.
         */
        constructor(parcel: Parcel) : super(parcel) {
            // as? Double turns a missing or differently typed value into null instead of throwing.
            balQty = parcel.readValue(Double::class.java.classLoader) as? Double
            childGridRemark = parcel.readString()
            expireDate = parcel.readString()
            expireDay =
                parcel.readValue(Int::class.java.classLoader) as? Int
            itemNo = parcel.readValue(Double::class.java.classLoader) as? Double
            mfgDate = parcel.readString()
            othDesc = parcel.readString()
            othRefLotCode = parcel.readString()
            prodLotCode = parcel.readString()
            prodLotId =
                parcel.readValue(Int::class.java.classLoader) as? Int
            refSupLotCode = parcel.readString()
            stkQty = parcel.readValue(Double::class.java.classLoader) as? Double
            warrantyDate = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The base class writes first, so the super(parcel) call in the Parcel constructor
            // consumes exactly those values before the fields below are read.
            super.writeToParcel(parcel, flags)
            parcel.writeValue(balQty)
            parcel.writeString(childGridRemark)
            parcel.writeString(expireDate)
            parcel.writeValue(expireDay)
            parcel.writeValue(itemNo)
            parcel.writeString(mfgDate)
            parcel.writeString(othDesc)
            parcel.writeString(othRefLotCode)
            parcel.writeString(prodLotCode)
            parcel.writeValue(prodLotId)
            parcel.writeString(refSupLotCode)
            parcel.writeValue(stkQty)
            parcel.writeString(warrantyDate)
        }

        /**
         * Zero means the Parcel carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }
    }
}
