/*
 * Declares the LookupTIsuSaleJobId request, which adds nothing to LookupTIsuBase.Request, and a
 * Parcelable response row of customer and sale job text plus saleJobId. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, after the base paging fields.
 */
package brivitia.issueapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

class LookupTIsuSaleJobIdModel {
  class Request : LookupTIsuBase.Request()
  class Response : BasePagingModel {

    @SerializedName("Cus_Code")
    var cusCode: String? = ""

    @SerializedName("Cus_Name")
    var cusName: String? = ""

    @SerializedName("Sale_Job_Date")
    var saleJobDate: String? = ""

    @SerializedName("Sale_Job_Desc")
    var saleJobDesc: String? = ""

    /**
     * Starts at 0 rather than null, but a Parcel holding null restores it as null through the as?
     * cast.
     */
    @SerializedName("Sale_Job_Id")
    var saleJobId: Int? = 0

    @SerializedName("Sale_Job_No")
    var saleJobNo: String? = ""

    @SerializedName("Sale_Job_Sale_Pur_Typ_Idx_Name")
    var saleJobSalePurTypIdxName: String? = ""

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
      this.cusCode = parcel.readString()
      this.cusName = parcel.readString()
      this.saleJobDate = parcel.readString()
      this.saleJobDesc = parcel.readString()
      this.saleJobId = parcel.readValue(Int::class.java.classLoader) as? Int
      this.saleJobNo = parcel.readString()
      this.saleJobSalePurTypIdxName = parcel.readString()
    }

    /**
     * The order must stay in step with the Parcel constructor; only saleJobId uses writeValue, so
     * its null survives.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      super.writeToParcel(parcel, flags)

      parcel.writeString(cusCode)
      parcel.writeString(cusName)
      parcel.writeString(saleJobDate)
      parcel.writeString(saleJobDesc)
      parcel.writeValue(saleJobId)
      parcel.writeString(saleJobNo)
      parcel.writeString(saleJobSalePurTypIdxName)
    }

    override fun describeContents(): Int {
      return 0
    }

    /**
     * Exposes the static CREATOR that Android needs to rebuild this type.
     */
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
