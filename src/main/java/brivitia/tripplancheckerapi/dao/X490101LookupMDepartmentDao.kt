/*
 * Holds the request and response shapes for the department lookup. Gson maps their fields to the
 * JSON keys in @SerializedName, and Parcelable lets them pass between Android components. Each
 * class reads its fields back from a Parcel in the order writeToParcel writes them.
 */
package brivitia.tripplancheckerapi.dao

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class X490101LookupMDepartmentDao {

    data class Request(
            @SerializedName("Dep_Id") var depId: Int? = null
    ) : Parcelable {
        /**
         * readValue with the Int class loader restores a written null as null, so depId stays
         * optional.
         */
        constructor(source: Parcel) : this(
                source.readValue(Int::class.java.classLoader) as Int?
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeValue(depId)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Request> = object : Parcelable.Creator<Request> {
                override fun createFromParcel(source: Parcel): Request = Request(source)
                // Gives Android a null-filled array of the requested size.
                override fun newArray(size: Int): Array<Request?> = arrayOfNulls(size)
            }
        }
    }

    data class Response(
        @SerializedName("Dep_Code") var depCode: String? = null,
        @SerializedName("Dep_Id") var depId: Int? = null,
        @SerializedName("Dep_Id_XShow") var depIdXShow: String? = null
    ) : Parcelable {
        /**
         * Reads in the exact order writeToParcel writes: code, id, then display text; changing one
         * side alone mixes up the fields.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(depCode)
            writeValue(depId)
            writeString(depIdXShow)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Response> = object : Parcelable.Creator<Response> {
                override fun createFromParcel(source: Parcel): Response = Response(source)
                override fun newArray(size: Int): Array<Response?> = arrayOfNulls(size)
            }
        }
    }
}
