/*
 * Defines the pallet lookup pair: Request adds nothing to LookupTRcvBase.Request, and Response
 * carries a pallet id, code and barcode that Gson maps and that can be copied through a Parcel via
 * CREATOR.
 */
package brivitia.receiveapi.lookup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.paging.BasePagingModel

class LookupTRcvProdPalletIdModel {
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

        @SerializedName("Pallet_Id")
        public var palletId: Int? = null

        @SerializedName("Pallet_Code")
        public var palletCode: String? = ""

        @SerializedName("Pallet_Barcode")
        public var palletBarcode: String? = ""

        constructor()

        /**
         * The Parcel order is barcode, code, id, which differs from declaration order. Only
         * agreement with writeToParcel matters, so keep both methods in step when editing.
         */
        constructor(parcel: Parcel) : super(parcel) {
            palletBarcode = parcel.readString()
            palletCode = parcel.readString()
            // readValue with as? Int restores a null id as null.
            palletId =
                parcel.readValue(Int::class.java.classLoader) as? Int
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(palletBarcode)
            parcel.writeString(palletCode)
            parcel.writeValue(palletId)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
