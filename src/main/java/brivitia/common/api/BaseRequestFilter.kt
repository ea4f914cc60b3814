/*
 * Request body that adds a paging and search filter to BaseCmdGrp1 and can travel in a Parcel.
 * Gson names the fields through SerializedName, so the body carries "Filter" with Paging_From,
 * Paging_To, Search and Barcode. The parent's fields are written and read first, then the nested
 * Filter.
 */
package brivitia.common.api

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import brivitia.common.model.BaseCmdGrp1

open class BaseRequestFilter :BaseCmdGrp1 {

    /**
     * A fresh Filter asks for items 0 to 200 with an empty search and no barcode.
     */
    data class Filter(
        @SerializedName("Paging_From") var pagingFrom: Int? = 0,
        @SerializedName("Paging_To") var pagingTo: Int? = 200,
        @SerializedName("Search") var search: String? = "",
        @SerializedName("Barcode") var barcode: String? = null
    ):Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them; readValue lets a null paging
         * value come back as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()
        ) {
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

    @SerializedName("Filter")
    var filter: Filter? = Filter()

    constructor() : super()

    /**
     * Reads the parent's fields before the filter, mirroring writeToParcel, so the two must change
     * together.
     */
    constructor(parcel: Parcel) : super(parcel) {
        filter = parcel.readParcelable(Filter::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeParcelable(filter, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * createFromParcel always builds a BaseRequestFilter, whatever subclass was written.
     */
    companion object CREATOR : Parcelable.Creator<BaseRequestFilter> {
        override fun createFromParcel(parcel: Parcel): BaseRequestFilter {
            return BaseRequestFilter(parcel)
        }

        override fun newArray(size: Int): Array<BaseRequestFilter?> {
            return arrayOfNulls(size)
        }
    }
}
