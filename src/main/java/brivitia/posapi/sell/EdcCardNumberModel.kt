package brivitia.posapi.sell

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One card payment shown in the EDC info list.
 */
@Parcelize
data class EdcCardNumberModel(
    @SerializedName("CC_No")
    var cardNumber: String? = "",
    @SerializedName("CC_Amt")
    var amount: Double? = 0.0
) : Parcelable
