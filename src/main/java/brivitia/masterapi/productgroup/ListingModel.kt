/*
 * Models a product-group listing. The request type adds nothing to its filter base class. Gson
 * maps the response's "usp_MProdGrp" array into a list of rows. The response and each row are
 * Parcelable: the response parcels its list as a typed list, and each row writes six fields in a
 * fixed order that its parcel constructor reads back in the same order.
 */
package brivitia.masterapi.productgroup

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingModel {
    class Request: BaseRequestFilter()
    data class Response(
        @SerializedName("usp_MProdGrp")
        var uspMProdGrp: ArrayList<UspMProdGrp>? = arrayListOf()
    ) : Parcelable {
        /**
         * createTypedArrayList uses the row CREATOR to rebuild each item and pairs with
         * writeTypedList below, so both sides must stay typed-list calls.
         */
        constructor(parcel: Parcel) : this(parcel.createTypedArrayList(UspMProdGrp))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspMProdGrp)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class UspMProdGrp(
            @SerializedName("Active_Typ_Name")
            var activeTypName: String? = "",
            @SerializedName("Apv_Flag")
            var apvFlag: String? = "",
            @SerializedName("Prod_Grp_Code")
            var prodGrpCode: String? = "",
            @SerializedName("Prod_Grp_Id")
            var prodGrpId: Int? = null,
            @SerializedName("Prod_Grp_Name")
            var prodGrpName: String? = "",
            @SerializedName("Prod_Grp_Name_En")
            var prodGrpNameEn: String? = ""
        ) : BasePagingModel(), Parcelable {
            /**
             * Reads fields in exactly the order writeToParcel writes them; moving one on either
             * side shifts every later value. The as? cast keeps a null id null.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString()
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTypName)
                parcel.writeString(apvFlag)
                parcel.writeString(prodGrpCode)
                // writeValue rather than writeInt keeps a null prodGrpId distinct from zero when
                // read back.
                parcel.writeValue(prodGrpId)
                parcel.writeString(prodGrpName)
                parcel.writeString(prodGrpNameEn)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Android looks up the static CREATOR field to unparcel rows, and createTypedArrayList
             * above depends on it.
             */
            companion object CREATOR : Parcelable.Creator<UspMProdGrp> {
                override fun createFromParcel(parcel: Parcel): UspMProdGrp {
                    return UspMProdGrp(parcel)
                }

                override fun newArray(size: Int): Array<UspMProdGrp?> {
                    return arrayOfNulls(size)
                }
            }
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
