package brivitia.posapi.sell

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

class OtherPaidMenuModel {
    /**
     * One entry of the other-payment menu, kept across a dialog re-creation.
     */
    @Parcelize
    class Response : Parcelable
}
