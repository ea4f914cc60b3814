/*
 * Models a paged person listing: Request reuses BaseRequestFilter as is, and Response holds the
 * list that Gson fills from the usp_MPerson JSON key. Each UspMPerson entry is both a Gson target
 * and a Parcelable. It writes its parent's fields first and then its own six in a fixed order,
 * which the Parcel constructor reads back in the same order.
 */
package brivitia.masterapi.employee

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingModel {

    class Request : BaseRequestFilter()

    /**
     * The list stays null when the JSON has no usp_MPerson key; Response itself is not Parcelable,
     * only its entries are.
     */
    data class Response(
        @SerializedName("usp_MPerson")
        var uspMPerson: ArrayList<UspMPerson>? = null
    ) {

        class UspMPerson : BasePagingModel {

            companion object CREATOR : Parcelable.Creator<UspMPerson> {
                override fun createFromParcel(parcel: Parcel): UspMPerson {
                    return UspMPerson(parcel)
                }

                override fun newArray(size: Int): Array<UspMPerson?> {
                    return arrayOfNulls(size)
                }
            }

            @SerializedName("Active_Typ_Name")
            var activeTypName: String? = null

            @SerializedName("Apv_Flag")
            var apvFlag: String? = null

            @SerializedName("Person_Code")
            var personCode: String? = null

            @SerializedName("Person_Id")
            var personId: Int? = null

            @SerializedName("Person_Name")
            var personName: String? = null

            @SerializedName("Person_Name_En")
            var personNameEn: String? = null

            constructor() : super()

            constructor(parcel: Parcel) : super(parcel) {
                activeTypName = parcel.readString()
                apvFlag = parcel.readString()
                personCode = parcel.readString()
                // readValue is paired with writeValue so a null personId survives the trip, and
                // the safe cast turns anything other than an Int into null instead of throwing.
                personId = parcel.readValue(Int::class.java.classLoader) as? Int
                personName = parcel.readString()
                personNameEn = parcel.readString()
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Parent fields go first to match the super(parcel) call that the Parcel
                // constructor makes before its own reads.
                super.writeToParcel(parcel, flags)
                parcel.writeString(activeTypName)
                parcel.writeString(apvFlag)
                parcel.writeString(personCode)
                parcel.writeValue(personId)
                parcel.writeString(personName)
                parcel.writeString(personNameEn)
            }

            override fun describeContents(): Int {
                return 0
            }
        }
    }
}
