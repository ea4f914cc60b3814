/*
 * Describes the request and response for looking up inventory-day records by POS shift and shop,
 * with Gson keys on each field. Response carries a list of inventory-day ids and is Parcelable
 * along with each element. The list is written with writeTypedList and rebuilt with
 * createTypedArrayList through the element's CREATOR.
 */
package brivitia.posapi.shopmaster

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GetShopInvDayModel {
    /**
     * Both ids default to null, so callers must set them explicitly.
     */
    data class Request(
            @SerializedName("Pos_Shift_Id")
            var posShiftId: Int? = null,

            @SerializedName("Shop_Id")
            var shopId: Int? = null
    )

    data class Response(
            @SerializedName("ShopInvDay_Response")
            var shopInvDayResponse: ArrayList<ShopInvDayResponse>? = ArrayList()
    ) : Parcelable {

        /**
         * Each element is rebuilt by ShopInvDayResponse.CREATOR, and a list written as null reads
         * back as null.
         */
        constructor(parcel: Parcel) : this(
                parcel.createTypedArrayList(ShopInvDayResponse)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(shopInvDayResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Response> {
            override fun createFromParcel(parcel: Parcel): Response {
                return Response(parcel)
            }

            override fun newArray(size: Int): Array<Response?> {
                return arrayOfNulls(size)
            }
        }

        data class ShopInvDayResponse(
                @SerializedName("Shop_Inv_Day_Id")
                var shopInvDayId: Int? = null
        ) : Parcelable {
            /**
             * readValue matches writeValue in writeToParcel, so a missing id stays null instead of
             * becoming 0.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readValue(Int::class.java.classLoader) as? Int
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // This single value is the whole parcel layout of an element, so adding a field
                // means changing both this method and the parcel constructor in the same order.
                parcel.writeValue(shopInvDayId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<ShopInvDayResponse> {
                override fun createFromParcel(parcel: Parcel): ShopInvDayResponse {
                    return ShopInvDayResponse(parcel)
                }

                override fun newArray(size: Int): Array<ShopInvDayResponse?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
