/*
 * Holds two nullable agreement flags. Gson maps them by their serialized names, and Android can
 * pass them through a Parcel. writeToParcel writes the two values in a fixed order, and the Parcel
 * constructor reads them back in that same order.
 */
package brivitia.common.preferences

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class AgreementPreferences(
    @SerializedName("acceptAgreement")
    var acceptAgreement: Boolean? = null,
    @SerializedName("acceptAdsGLink")
    var acceptAdsGLink: Boolean? = null
) : Parcelable {
    /**
     * readValue keeps a null flag as null across the round trip. The read order here must match
     * the write order in writeToParcel, or the two flags swap.
     */
    constructor(source: Parcel) : this(
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readValue(Boolean::class.java.classLoader) as Boolean?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeValue(acceptAgreement)
        writeValue(acceptAdsGLink)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AgreementPreferences> =
            object : Parcelable.Creator<AgreementPreferences> {
                override fun createFromParcel(source: Parcel): AgreementPreferences =
                    AgreementPreferences(source)

                override fun newArray(size: Int): Array<AgreementPreferences?> =
                    arrayOfNulls(size)
            }
    }
}
