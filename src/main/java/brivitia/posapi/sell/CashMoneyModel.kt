package brivitia.posapi.sell

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * One quick-cash button: the label shown and the amount it adds.
 */
@Parcelize
data class CashMoneyModel(
    var text: String? = "",
    var value: Double? = 0.0
) : Parcelable
