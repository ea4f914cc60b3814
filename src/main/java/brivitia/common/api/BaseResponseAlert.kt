/*
 * Carries the list of alerts that a service response returns under the JSON key Alert,
 * deserialized by Gson and parcelable for passing between Android components. Each AlertBean
 * writes its five fields in one fixed order that its parcel constructor reads back, and the outer
 * object writes the list as a typed list rebuilt through the AlertBean creator.
 */
package brivitia.common.api

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

open class BaseResponseAlert(): Parcelable {
    @SerializedName(value = "Alert")
    var alerts: ArrayList<AlertBean>? = null

    /**
     * A newly constructed object starts with an empty, non-null list.
     */
    init {
        alerts = arrayListOf()
    }

    constructor(parcel: Parcel) : this() {
        // createTypedArrayList pairs with writeTypedList below; if a null list was written it
        // returns null, so alerts can be null after unparcelling.
        alerts = parcel.createTypedArrayList(AlertBean)
    }

    data class AlertBean(
        @SerializedName(value = "Alert_Api_Code")
        var alertApiCode: String? = "",

        @SerializedName(value = "Alert_Display")
        var alertDisplay: String? = "",

        @SerializedName(value = "Alert_Id")
        var alertId: Int? = -1,

        @SerializedName(value = "Alert_Title")
        var alertTitle: String? = "",

        @SerializedName(value = "Alert_Typ")
        var alertTyp: String? = "",

        ) : Parcelable {
        /**
         * The order must mirror writeToParcel: two strings, the nullable Int id, then two strings.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readValue(Int::class.java.classLoader) as? Int,
            parcel.readString(),
            parcel.readString()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(alertApiCode)
            parcel.writeString(alertDisplay)
            parcel.writeValue(alertId)
            parcel.writeString(alertTitle)
            parcel.writeString(alertTyp)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<AlertBean> {
            override fun createFromParcel(parcel: Parcel): AlertBean {
                return AlertBean(parcel)
            }

            override fun newArray(size: Int): Array<AlertBean?> {
                return arrayOfNulls(size)
            }
        }
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(alerts)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseResponseAlert> {
        override fun createFromParcel(parcel: Parcel): BaseResponseAlert {
            return BaseResponseAlert(parcel)
        }

        override fun newArray(size: Int): Array<BaseResponseAlert?> {
            return arrayOfNulls(size)
        }
    }
}
