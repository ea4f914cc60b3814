/*
 * Gson and Parcel shapes for the shop list call: the Request carries company and person ids, and
 * the Response lists each shop's id, code, name and POS shift id. @Parcelize generates the Parcel
 * code, and the list defaults to empty when the reply lacks its key.
 */
package brivitia.shopmasterapi.shop

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

class ShopMasterModel {
    data class Request(
        @SerializedName("Com_Id")
        var comId: Int? = null,

        @SerializedName("Person_Id")
        var personId: Int? = null
    )

    @Parcelize
    data class Response(
        @SerializedName("ShopMaster_Response")
        var shopMaster: ArrayList<ShopMaster>? = arrayListOf()
    ) : Parcelable {

        @Parcelize
        data class ShopMaster(
            @SerializedName("Shop_Id")
            var shopId: Int? = null,

            @SerializedName("Shop_Code")
            var shopCode: String? = null,

            @SerializedName("Shop_Name")
            var shopName: String? = null,

            @SerializedName("Pos_Shift_Id")
            var posShiftId: Int? = null
        ) : Parcelable
    }
}
