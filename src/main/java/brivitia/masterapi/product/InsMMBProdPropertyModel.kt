/*
 * Holds the JSON bodies for inserting product properties in one call. Request wraps a list of
 * MMBProdPropertyRequest rows under one key. Each row names the company, product, barcode, class,
 * unit and stock-check type, with a sequence number. Response adds only the Parcelable methods on
 * top of BaseResponseAlert.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import brivitia.common.api.BaseResponseAlert

class InsMMBProdPropertyModel {

    /**
     * The list defaults to null, so a caller must assign it before any rows can be sent.
     */
    data class Request (
        @SerializedName("MMBProdProperty_Request")
        var mMBProdPropertyRequest: ArrayList<MMBProdPropertyRequest>? = null
    )
    {
        data class MMBProdPropertyRequest(
            @SerializedName("Com_Id")
            var comId: Int? = null,
            @SerializedName("Prod_Barcode_Id")
            var prodBarcodeId: Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId: Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Seq_No")
            var prodChkStkTypSeqNo: Double? = null,
            @SerializedName("Prod_Class_Id")
            var prodClassId: Int? = null,
            @SerializedName("Prod_Id")
            var prodId: Int? = null,
            @SerializedName("Uom_Id")
            var uomId: Int? = null
        )
    }

    /**
     * writeToParcel writes nothing after super, so the parcel holds only base-class data, and the
     * Parcel constructor reads it back through super.
     */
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
