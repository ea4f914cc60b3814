package brivitia.trip.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A summary row: a product pack (prodId set) or a pack type (packTypId set).
 */
@Parcelize
data class TripSummaryModel(
    var barcode: String? = null,
    var packTypId: Int? = null,
    var packTypIdXShow: String? = null,
    var prodId: Int? = null,
    var prodIdXShow: String? = null,
    var prodName: String? = null,
    var prodPackQty: Double? = null,
    var tripScanTypIdx: Int? = null,
    var uomId: Int? = null,
    var uomIdXShow: String? = null
) : Parcelable
