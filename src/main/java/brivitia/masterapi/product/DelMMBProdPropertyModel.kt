/*
 * Holds the JSON bodies for deleting a product property. Request sends the delete flag, barcode id
 * and stock-check type id under their wire names. Response adds no fields to BaseResponseAlert,
 * only the Parcelable methods that let it pass between Android components.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseResponseAlert

class DelMMBProdPropertyModel {
    /**
     * Each field defaults to null, so a caller can build a Request and set only the fields it
     * needs.
     */
    class Request (
        @SerializedName("Del_Prod_Flag")
        var delProdFlag: String? = null,
        @SerializedName("Prod_Barcode_Id")
        var prodBarcodeId: Int? = null,
        @SerializedName("Prod_Chk_Stk_Typ_Id")
        var prodChkStkTypId: Int? = null
    )

    class Response: BaseResponseAlert
    {
        constructor(): super() {}


        constructor(parcel: Parcel) : super(parcel)

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

  // Android looks up this object by the name CREATOR to rebuild a Response from a parcel through
  // the Parcel constructor.
  companion object CREATOR : Parcelable.Creator<Response> {

      override fun createFromParcel(parcelIn: Parcel): Response {
          return Response(parcelIn)
      }

      override fun newArray(size: Int): Array<Response?> {
          return arrayOfNulls(size)
      }
  }
    }
}
