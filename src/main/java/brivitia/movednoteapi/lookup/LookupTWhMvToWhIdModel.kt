/*
 * Carries the warehouse lookup across a Parcel. The request relies wholly on its parent's
 * parcelling. Each response row writes its six fields and reads them back through the Parcel
 * constructor in the same order. Gson fills the response from JSON by the serialized names, and
 * the CREATOR in each class is the factory Android calls to rebuild that exact type.
 */
package brivitia.movednoteapi.lookup

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import brivitia.common.paging.BasePagingModel
/**
 * Request and response of the TWhMvToWhId lookup; both are Parcelable so they can travel in an
 * Intent or a saved Bundle.
 */
class LookupTWhMvToWhIdModel {
    /**
     * Adds no fields of its own, so all parcelling is done by LookupTWhMvRequest.
     */
    class Request : LookupTWhMvRequest {
        /**
         * Rebuilds the request purely from the parent's read, which must consume exactly what
         * super.writeToParcel wrote.
         */
        constructor(parcel: Parcel) : super(parcel)

        constructor() : super()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            super.writeToParcel(parcel, flags)
        }

        companion object CREATOR : Parcelable.Creator<Request> {
            override fun createFromParcel(parcel: Parcel): Request {
                return Request(parcel)
            }

            override fun newArray(size: Int): Array<Request?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One destination warehouse row.
     */
    data class Response(
        @SerializedName("Wh_Id")
        var whId: Int? = null,

        @SerializedName("Wh_Code")
        var whCode: String? = null,

        @SerializedName("Wh_Name")
        var whName: String? = null,

        @SerializedName("Wh_Name_CN")
        var whNameCN: String? = null,

        @SerializedName("Wh_Barcode")
        var whBarcode: String? = null,

        @SerializedName("Multi_Uom_Flag")
        var multiUomFlag: String? = null
    ) : BasePagingModel(), Parcelable {
        /**
         * Reads must mirror writeToParcel field for field. The one Int goes through readValue, so
         * a null id comes back as null rather than 0, and five strings follow in write order.
         * Swapping two lines would shift every later value.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Only these six fields are written; this method does not call into BasePagingModel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(whId)
            parcel.writeString(whCode)
            parcel.writeString(whName)
            parcel.writeString(whNameCN)
            parcel.writeString(whBarcode)
            parcel.writeString(multiUomFlag)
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
    }
}
