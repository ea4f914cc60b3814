package brivitia.trip.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A barcode group whose scanned qty is compared with its planned qty.
 */
@Parcelize
data class TripSummaryInCompleteModel(
    var barcode: String? = null,
    var itemName: String? = null,
    var packTypId: Int? = null,
    var planQty: Double? = null,
    var qty: Double? = null,
    var uomName: String? = null
) : Parcelable
