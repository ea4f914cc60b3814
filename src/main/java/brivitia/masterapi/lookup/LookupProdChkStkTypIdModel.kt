/*
 * Describes one lookup call as a paging request plus parcelable rows, each holding a check-stock
 * group's code, id and name. A row can move between Android components because it writes itself to
 * a Parcel and is rebuilt from one in the same order.
 */
package brivitia.masterapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

/**
 * {moduleId}/Lookup_Prod_Chk_Stk_Typ_Id: the check-stock groups a product can be put in. The
 * request is copied from the module's CmdGrp1 reply and carries the search text and page window.
 */
class LookupProdChkStkTypIdModel {

    /**
     * Adds nothing to BaseRequestFilter.
     */
    class Request : BaseRequestFilter()

    class Response : BasePagingModel {

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        @SerializedName("Prod_Chk_Stk_Typ_Code")
        var prodChkStkTypCode: String? = null

        @SerializedName("Prod_Chk_Stk_Typ_Id")
        var prodChkStkTypId: Int? = null

        @SerializedName("Prod_Chk_Stk_Typ_Name")
        var prodChkStkTypName: String? = null

        constructor() : super()

        /**
         * Reads the parent's fields first, then code, id and name, which is the order
         * writeToParcel writes them. Changing the order on one side alone shifts every later read
         * onto the wrong value.
         */
        constructor(parcel: Parcel) : super(parcel) {
            prodChkStkTypCode = parcel.readString()
            prodChkStkTypId = parcel.readValue(Int::class.java.classLoader) as? Int
            prodChkStkTypName = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
            parcel.writeString(prodChkStkTypCode)
            // writeValue lets a null id travel as null, which writeInt could not do.
            parcel.writeValue(prodChkStkTypId)
            parcel.writeString(prodChkStkTypName)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
