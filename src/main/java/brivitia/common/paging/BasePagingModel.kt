package brivitia.common.paging

import android.os.Parcel
import android.os.Parcelable

/**
 * Base of every listing/lookup row. isLoading marks the placeholder row a paging adapter appends
 * at the end while the next page loads. Subclasses read and write their own fields after
 * super(parcel) / super.writeToParcel.
 */
open class BasePagingModel() : Parcelable {
    @get:JvmName("loadingValue") @set:JvmName("loadingValue")
    var isLoading: Boolean = false

    fun isLoading(): Boolean = isLoading
    fun setLoading(value: Boolean) { isLoading = value }

    constructor(parcel: Parcel) : this() {
        isLoading = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeByte(if (isLoading) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
