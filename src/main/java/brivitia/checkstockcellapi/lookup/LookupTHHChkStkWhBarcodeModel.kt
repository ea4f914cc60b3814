/*
 * Defines the request and response models for a warehouse barcode lookup, both passed between
 * Android components as Parcelables. The request adds no fields and leaves parceling to
 * LookupTHHChkStkCellRequest. The response extends BasePagingModel with six Gson-mapped fields. It
 * writes its parent's data first and then its own fields, and its parcel constructor reads them
 * back in the same order.
 */
package brivitia.checkstockcellapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTHHChkStkWhBarcodeModel {
    class Request : LookupTHHChkStkCellRequest {
        constructor() : super()
        constructor(parcel: Parcel) : super(parcel)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Android's
         * Parcelable machinery looks up by name.
         */
        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Response : BasePagingModel {
        @SerializedName("Wh_Barcode") var whBarcode: String? = null
        @SerializedName("Wh_Code") var whCode: String? = null
        @SerializedName("Wh_Id") var whId: Int? = null
        @SerializedName("Wh_Name") var whName: String? = null
        @SerializedName("Wh_Name_CN") var whNameCN: String? = null
        @SerializedName("Multi_Uom_Flag") var multiUomFlag: String? = null

        constructor() : super()

        /**
         * Reads must match writeToParcel field for field and in order: parent data first, then
         * barcode, code, id, name, CN name and flag; a mismatch shifts every later value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            this.whBarcode = parcel.readString()
            this.whCode = parcel.readString()
            // readValue returns a boxed value or null, so a null whId written by writeValue comes
            // back as null rather than 0.
            this.whId = parcel.readValue(Int::class.java.classLoader) as? Int
            this.whName = parcel.readString()
            this.whNameCN = parcel.readString()
            this.multiUomFlag = parcel.readString()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(this.whBarcode)
            parcel.writeString(this.whCode)
            parcel.writeValue(this.whId)
            parcel.writeString(this.whName)
            parcel.writeString(this.whNameCN)
            parcel.writeString(this.multiUomFlag)
        }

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
