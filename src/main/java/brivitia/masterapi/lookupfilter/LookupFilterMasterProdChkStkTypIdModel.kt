/*
 * Models the filtered check-stock-group lookup. The request reuses the whole Lookup_Filter block,
 * which has its own Prod_Chk_Stk_Typ_Id array, so choices for this same list can be sent too. Each
 * reply row parcels the paging fields before its own id and name.
 */
package brivitia.masterapi.lookupfilter

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel

/**
 * Lookup_Filter/Prod_Chk_Stk_Typ_Id: check-stock groups of the products that match the other filters.
 */
class LookupFilterMasterProdChkStkTypIdModel {

    class Request : BaseLookupFilterMasterRequest()

    class Response : BasePagingModel {

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Prod_Chk_Stk_Typ_Id")
        var prodChkStkTypId: Int? = null

        @SerializedName("Prod_Chk_Stk_Typ_Name")
        var prodChkStkTypName: String? = null

        constructor() : super()

        /**
         * Keeps the same order as writeToParcel below. Int::class.java is the primitive int class,
         * whose class loader is null, but readValue needs no loader for a boxed integer.
         */
        constructor(parcel: Parcel) : super(parcel) {
            prodChkStkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodChkStkTypName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeValue(prodChkStkTypId)
            parcel.writeString(prodChkStkTypName)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
