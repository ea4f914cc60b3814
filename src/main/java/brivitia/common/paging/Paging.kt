package brivitia.common.paging

import android.os.Parcel
import android.os.Parcelable

/**
 * Paging state of a listing. A listing asks for rows 0 to currentPageSize and, on a scroll load,
 * asks again with currentPageSize grown by 20; fewer rows than asked for means the last page.
 * Callers use both the property form and the getter/setter form, so both are kept.
 */
class Paging() : Parcelable {
    @get:JvmName("currentPageSizeValue") @set:JvmName("currentPageSizeValue")
    var currentPageSize: Int = 20

    @get:JvmName("scrollLoadValue") @set:JvmName("scrollLoadValue")
    var isScrollLoad: Boolean = false

    @get:JvmName("lastPageValue") @set:JvmName("lastPageValue")
    var isLastPage: Boolean = false

    fun getCurrentPageSize(): Int = currentPageSize
    fun setCurrentPageSize(value: Int) { currentPageSize = value }
    fun isScrollLoad(): Boolean = isScrollLoad
    fun setScrollLoad(value: Boolean) { isScrollLoad = value }
    fun isLastPage(): Boolean = isLastPage
    fun setLastPage(value: Boolean) { isLastPage = value }
    @get:JvmName("scrollLoadAlias") @set:JvmName("scrollLoadAlias")
    var scrollLoad: Boolean get() = isScrollLoad; set(value) { isScrollLoad = value }
    @get:JvmName("lastPageAlias") @set:JvmName("lastPageAlias")
    var lastPage: Boolean get() = isLastPage; set(value) { isLastPage = value }

    constructor(parcel: Parcel) : this() {
        currentPageSize = parcel.readInt()
        isScrollLoad = parcel.readByte() != 0.toByte()
        isLastPage = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(currentPageSize)
        parcel.writeByte(if (isScrollLoad) 1 else 0)
        parcel.writeByte(if (isLastPage) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Paging> {
        override fun createFromParcel(parcel: Parcel): Paging {
            return Paging(parcel)
        }

        override fun newArray(size: Int): Array<Paging?> {
            return arrayOfNulls(size)
        }
    }
}
