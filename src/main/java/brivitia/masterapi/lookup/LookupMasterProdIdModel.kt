/*
 * Defines a lookup row keyed by Prod_Code, Prod_Name, Prod_Ref_Code and Prod_Id, with a Request
 * that carries only the filter from BaseRequestFilterOnly. Response is a paged row that Gson fills
 * from those keys and that is Parcelable. Parent fields are written first and its own four after,
 * and they are read back in the sequence they were written.
 */
package brivitia.masterapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilterOnly
import brivitia.common.paging.BasePagingModel

class LookupMasterProdIdModel {

    class Request : BaseRequestFilterOnly()

    class Response : BasePagingModel {

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Prod_Code")
        var prodCode: String? = ""

        @SerializedName("Prod_Name")
        var prodName: String? = ""

        @SerializedName("Prod_Ref_Code")
        var prodRefCode: String? = ""

        @SerializedName("Prod_Id")
        var prodId: Int? = null


        constructor() : super()

        constructor(parcel: Parcel) : super(parcel) {
            prodCode = parcel.readString()
            // The id is read second, not last as declared, to match writeToParcel; readValue plus
            // as? keeps a written null as null.
            prodId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodName = parcel.readString()
            prodRefCode = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(prodCode)
            parcel.writeValue(prodId)
            parcel.writeString(prodName)
            parcel.writeString(prodRefCode)
        }

        override fun describeContents(): Int {
            return 0
        }


    }
}
