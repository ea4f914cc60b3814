/*
 * Defines the JSON shapes for a listing call: a Request whose nested filter Gson serializes under
 * the annotated keys, and a Response holding a list of rows under "usp_MProdChkStkTyp". Response
 * and each row implement Parcelable, so a fetched list can travel inside an Android Parcel.
 * Response hands each row's writing and reading to the row's own CREATOR.
 */
package brivitia.masterapi.prodchkstktyp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.api.BaseRequestFilter

class ListingModel {
    data class Request(
        @SerializedName("ListingFilter")
        var listingFilter: ListingFilter?=null):BaseRequestFilter(){
        /**
         * Every filter field is nullable and defaults to null, so with Gson's default settings
         * unset criteria are left out of the JSON; prodChkStkTypId serializes as a JSON array of
         * ints.
         */
        class ListingFilter(
            @SerializedName("Active_Typ")
            var activeTyp: String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId: IntArray? = null
        )
    }
    data class Response(
        @SerializedName("usp_MProdChkStkTyp")
        var uspMProdChkStkTyp: ArrayList<UspMProdChkStkTyp>? = null
    ):Parcelable {
        /**
         * Rebuilds the list through the row CREATOR; a list written as null comes back as null
         * rather than empty.
         */
        constructor(parcel: Parcel) : this(
            parcel.createTypedArrayList(UspMProdChkStkTyp)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // writeTypedList calls each row's writeToParcel, so the row constructor must stay in
            // step with it.
            parcel.writeTypedList(uspMProdChkStkTyp)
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

        data class UspMProdChkStkTyp(
            @SerializedName("Active_Typ_Name")
            var activeTypName: String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Code")
            var prodChkStkTypCode: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Id")
            var prodChkStkTypId: Int? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Name")
            var prodChkStkTypName: String? = null,
            @SerializedName("Prod_Chk_Stk_Typ_Name_En")
            var prodChkStkTypNameEn: String? = null,
            @SerializedName("Remark")
            var remark: String? = null,
            @SerializedName("Is_Checked")
            var isChecked: Boolean? = false
        ): Parcelable {
            /**
             * Reads must follow the exact order of writeToParcel below: eight values, strings by
             * readString and the Int and Boolean by readValue so that null survives. A new field
             * has to go at the same position in both methods.
             */
            constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Int::class.java.classLoader) as? Int,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readValue(Boolean::class.java.classLoader) as? Boolean) {
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeString(activeTypName)
                parcel.writeString(apvFlag)
                parcel.writeString(prodChkStkTypCode)
                parcel.writeValue(prodChkStkTypId)
                parcel.writeString(prodChkStkTypName)
                parcel.writeString(prodChkStkTypNameEn)
                parcel.writeString(remark)
                // writeValue keeps null distinct from false, so a row restored from a Parcel can
                // hold null even though the property defaults to false.
                parcel.writeValue(isChecked)
            }

            override fun describeContents(): Int {
                return 0
            }

            /**
             * Compares all eight properties one by one and returns false at the first difference;
             * because it is named equal, == and collections use the data-class equals instead.
             */
            fun equal(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as UspMProdChkStkTyp

                if (activeTypName != other.activeTypName) return false
                if (apvFlag != other.apvFlag) return false
                if (prodChkStkTypCode != other.prodChkStkTypCode) return false
                if (prodChkStkTypId != other.prodChkStkTypId) return false
                if (prodChkStkTypName != other.prodChkStkTypName) return false
                if (prodChkStkTypNameEn != other.prodChkStkTypNameEn) return false
                if (remark != other.remark) return false
                if (isChecked != other.isChecked) return false

                return true
            }

            /**
             * Named CREATOR so that the Android framework and createTypedArrayList can find it;
             * newArray only allocates an array filled with nulls.
             */
            companion object CREATOR : Parcelable.Creator<UspMProdChkStkTyp> {
                override fun createFromParcel(parcel: Parcel): UspMProdChkStkTyp {
                    return UspMProdChkStkTyp(parcel)
                }

                override fun newArray(size: Int): Array<UspMProdChkStkTyp?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
