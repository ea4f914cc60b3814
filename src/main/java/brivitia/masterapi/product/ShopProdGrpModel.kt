/*
 * Defines the Gson-mapped request and response shapes for a shop product-group lookup. The
 * Response can also be passed through an Android Parcel: its secondary constructor rebuilds it
 * from a parcel, and writeToParcel writes it out. The Request carries only the company and shop
 * ids, and each defaults to 0.
 */
package brivitia.masterapi.product

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ShopProdGrpModel {
    data class Response(
        @SerializedName(value = "Item_No")
        var itemNo: Int? = 0,

        @SerializedName(value = "Prod_Grp_Id")
        var prodGrpId: Int? = 0,

        @SerializedName(value = "Prod_Grp_Name")
        var prodGrpName: String? = "",

        @SerializedName(value = "Prod_Sgrp_Id")
        var prodSgrpId: Int? = 0,

        @SerializedName(value = "Prod_Sgrp_Name")
        var prodSgrpName: String? = ""
    ) : Parcelable {

        /**
         * Reads fields in exactly the order writeToParcel writes them, so reordering either side
         * would shift values into the wrong properties.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString()
        )

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Nullable Ints go through writeValue rather than writeInt so that a null survives the
            // round trip and is read back as null, not 0.
            parcel.writeValue(itemNo)
            parcel.writeValue(prodGrpId)
            parcel.writeString(prodGrpName)
            parcel.writeValue(prodSgrpId)
            parcel.writeString(prodSgrpName)
        }

        /**
         * Android rebuilds Response objects from a parcel through this companion, which it finds
         * by the name CREATOR.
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

    /**
     * Both ids default to 0, so a request built without arguments sends zeros, not nulls.
     */
    data class Request(
        @SerializedName(value = "Com_Id")
        var comId: Int? = 0,

        @SerializedName(value = "Shop_Id")
        var shopId: Int? = 0
    )
}
