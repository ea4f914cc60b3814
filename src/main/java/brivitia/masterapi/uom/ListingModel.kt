/*
 * Defines the listing call for units of measure. The request adds nothing to the shared filter
 * base, and the response wraps the rows returned under "usp_MUom". Each row extends a paging base
 * and, like the response, is Parcelable, so a loaded result can be passed between Android
 * components. A row's parcel layout puts the base fields first, then its own fields in a fixed
 * order that differs from their declaration order.
 */
package brivitia.masterapi.uom

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.api.BaseRequestFilter
import brivitia.common.paging.BasePagingModel

class ListingModel {
    /**
     * Inherits every filter parameter unchanged.
     */
    class Request : BaseRequestFilter()

    data class Response(
            @SerializedName("usp_MUom")
            var uspMUom: ArrayList<UspMUom>? = arrayListOf()
    ) : Parcelable {

        /**
         * Rebuilds the row list through UspMUom.CREATOR, and a null list written by writeTypedList
         * reads back as null.
         */
        constructor(parcel: Parcel) : this(parcel.createTypedArrayList(UspMUom.CREATOR)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeTypedList(uspMUom)
        }

        override fun describeContents(): Int {
            return 0
        }

        class UspMUom : BasePagingModel {
            @SerializedName("Active_Typ_Name")
            var activeTypName: String? = ""

            @SerializedName("Apv_Flag")
            var apvFlag: String? = ""

            @SerializedName("Uom_Code")
            var uomCode: String? = ""

            @SerializedName("Uom_Name")
            var uomName: String? = ""

            @SerializedName("Uom_Name_En")
            var uomNameEn: String? = ""

            /**
             * Unlike the string fields, this starts as null instead of a default value, so a row
             * without Uom_Id stays distinguishable from id 0.
             */
            @SerializedName("Uom_Id")
            var uomId: Int? = null

            constructor() : super()

            /**
             * Super reads the paging fields first. uomId is read fourth, between uomCode and
             * uomName, to match writeToParcel rather than the field declarations.
             */
            constructor(parcel: Parcel) : super(parcel) {
                activeTypName = parcel.readString()
                apvFlag = parcel.readString()
                uomCode = parcel.readString()
                uomId = parcel.readValue(Int::class.java.classLoader) as? Int
                uomName = parcel.readString()
                uomNameEn = parcel.readString()
            }

            /**
             * Writes the base fields, then activeTypName, apvFlag, uomCode, uomId, uomName,
             * uomNameEn. The Parcel constructor must mirror this exactly, or values shift into the
             * wrong fields.
             */
            override fun writeToParcel(parcel: Parcel, flags: Int) {
                super.writeToParcel(parcel, flags)
                parcel.writeString(activeTypName)
                parcel.writeString(apvFlag)
                parcel.writeString(uomCode)
                parcel.writeValue(uomId)
                parcel.writeString(uomName)
                parcel.writeString(uomNameEn)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object CREATOR : Parcelable.Creator<UspMUom> {
                override fun createFromParcel(parcel: Parcel): UspMUom {
                    return UspMUom(parcel)
                }

                override fun newArray(size: Int): Array<UspMUom?> {
                    return arrayOfNulls(size)
                }
            }

        }

        /**
         * The creator for the whole response, which rebuilds it along with its nested row list.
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
