/*
 * Holds a request body whose only content is a Filter of paging bounds, search text and barcode,
 * mapped to JSON keys through Gson annotations and passable between Android components as a
 * Parcelable. The outer object parcels its Filter as a nested Parcelable, and Filter writes its
 * four fields in a fixed order that its parcel constructor reads back in the same order.
 */
package brivitia.common.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class BaseRequestFilterOnly() : Parcelable {
    @SerializedName(value = "Filter")
    var filter: Filter? = null

    /**
     * A no-argument instance always starts with a Filter holding the defaults: paging 0 to 200,
     * empty search and null barcode.
     */
    init {
        filter = Filter()
    }

    constructor(parcel: Parcel) : this() {
        filter = parcel.readParcelable(Filter::class.java.classLoader)
    }
    data class Filter(
        @SerializedName(value = "Paging_From")
        var pagingFrom: Int? = 0,

        @SerializedName(value = "Paging_To")
        var pagingTo: Int? = 200,

        @SerializedName(value = "Search")
        var search: String? = "",

        @SerializedName(value = "Barcode")
        var barcode: String? = null,
      ) : Parcelable {
        /**
         * Reads must stay in the same order and kind as writeToParcel; readValue keeps null Ints
         * null instead of turning them into 0.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeValue(pagingFrom)
            parcel.writeValue(pagingTo)
            parcel.writeString(search)
            parcel.writeString(barcode)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Filter> {
            override fun createFromParcel(parcel: Parcel): Filter {
                return Filter(parcel)
            }

            override fun newArray(size: Int): Array<Filter?> {
                return arrayOfNulls(size)
            }
        }
    }



    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(filter, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseRequestFilterOnly> {
        override fun createFromParcel(parcel: Parcel): BaseRequestFilterOnly {
            return BaseRequestFilterOnly(parcel)
        }

        override fun newArray(size: Int): Array<BaseRequestFilterOnly?> {
            return arrayOfNulls(size)
        }
    }
}
