/*
 * Handles the response of a trip-ship ship-id lookup. It passes at most one result to the given
 * onNext callback, while the base alert listener handles the shared alert behavior.
 */
package brivitia.trip

import androidx.appcompat.app.AppCompatActivity
import brivitia.common.api.ApiAlertActivityListener
import brivitia.common.api.BaseResponseAlert
import brivitia.common.api.ServiceResponse
import brivitia.common.model.BaseCmdGrp3
import brivitia.tripapi.lookup.LookupTTripShipShipIdModel

class TripScanActivityLookupTripShipShipIdListener(
    private val tripScanActivity: TripScanActivity,
    private val onNext: ((LookupTTripShipShipIdModel.Response?) -> Unit),
    alertActivity: AppCompatActivity,
    s: String
) : ApiAlertActivityListener<Array<LookupTTripShipShipIdModel.Response>>(alertActivity, s) {
    override fun alertSuccess(
        oResponse: ServiceResponse,
        data: Array<LookupTTripShipShipIdModel.Response>?,
        responseAlert: BaseResponseAlert?,
        cmdGrp3: BaseCmdGrp3?
    ) {
        // Only the first result is forwarded. A null or empty array gives null.
        onNext(data?.firstOrNull())
    }
}
