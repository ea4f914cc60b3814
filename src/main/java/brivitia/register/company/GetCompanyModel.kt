/*
 * Maps a shop lookup response from JSON with Gson, using the annotated key names, and lets it be
 * sent through Android Parcels. Response holds a list of GetShopResponseResponse entries and
 * writes it as a typed list. On reading, it rebuilds each entry through that type's CREATOR and
 * Parcel constructor. So each writeToParcel must write fields in the same order as the matching
 * Parcel constructor reads them.
 */
package brivitia.register.company

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GetCompanyModel {

    data class Response(
        @SerializedName("GetShopResponse_Response")
        var getShopResponseResponse: ArrayList<GetShopResponseResponse>? = null
    ) : Parcelable {
        /**
         * createTypedArrayList gives back null when writeTypedList was given a null list, so a
         * missing list stays null after the round trip.
         */
        constructor(source: Parcel) : this(
            source.createTypedArrayList(GetShopResponseResponse.CREATOR)
        ) {
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeTypedList(getShopResponseResponse)
        }

        override fun describeContents(): Int {
            return 0
        }

        data class GetShopResponseResponse(
            @SerializedName("Addr")
            var addr: String? = null,
            @SerializedName("Business_Typ_Idx")
            var businessTypIdx: Int? = null,
            @SerializedName("Com_Name")
            var comName: String? = null,
            @SerializedName("Present_Vat_Rpt_Flag")
            var presentVatRptFlag: String? = null,
            @SerializedName("Tax_No")
            var taxNo: String? = null,
            @SerializedName("Tel")
            var tel: String? = null,
            @SerializedName("Vat_Incl_Flag")
            var vatInclFlag: String? = null,
            @SerializedName("Apv_Flag")
            var apvFlag: String? = null,
            @SerializedName("Shop_Id")
            var shopId: Int? = null

        ) : Parcelable {
            /**
             * readValue pairs with writeValue, which records nulls. So a null businessTypIdx or
             * shopId comes back as null rather than 0.
             */
            constructor(source: Parcel) : this(
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?
            ) {
            }

            /**
             * If a field is added, removed or moved, change this method and the Parcel constructor
             * together. Otherwise every later read lands on the wrong field.
             */
            override fun writeToParcel(dest: Parcel, flags: Int) {
                dest.writeString(addr)
                dest.writeValue(businessTypIdx)
                dest.writeString(comName)
                dest.writeString(presentVatRptFlag)
                dest.writeString(taxNo)
                dest.writeString(tel)
                dest.writeString(vatInclFlag)
                dest.writeString(apvFlag)
                dest.writeValue(shopId)
            }

            override fun describeContents(): Int {
                return 0
            }

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<GetShopResponseResponse> = object : Parcelable.Creator<GetShopResponseResponse> {
                    override fun createFromParcel(source: Parcel): GetShopResponseResponse {
                        return GetShopResponseResponse(source)
                    }

                    // The array starts as nulls, which is why the element type is nullable.
                    override fun newArray(size: Int): Array<GetShopResponseResponse?> {
                        return arrayOfNulls(size)
                    }
                }
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response {
                    return Response(source)
                }

                override fun newArray(size: Int): Array<Response?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
