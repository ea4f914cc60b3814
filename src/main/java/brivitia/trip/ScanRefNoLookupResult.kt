/*
 * Handles the result of the ship lookup started by ScanRefNoAction. When the response is non-null
 * and the trip ship list's isNullOrEmpty check with ScanRefNoShipIdMatcher passes, the ship is
 * added from the template and the scan text and header are updated. ScanRefNoProgressAction then
 * starts the product-pack lookup under the activity's progress call. Any other case plays the fail
 * sound and shows an alert. Both paths resume scanning and dismiss progress.
 */
package brivitia.trip

import brivitia.common.dialog.AlertIntervalDialog
import brivitia.common.utility.gsonCreate
import brivitia.common.utility.isNullOrEmpty
import brivitia.tripapi.CmdGrp3Model
import brivitia.tripapi.lookup.LookupTTripShipShipIdModel

/**
 * [TripScanActivity.lookupTripShipShipId] result handler
 *
 */
class ScanRefNoLookupResult(val action: ScanRefNoAction) : (LookupTTripShipShipIdModel.Response?) -> Unit {
    override fun invoke(response: LookupTTripShipShipIdModel.Response?) {

        // Create the trip ship list when it is missing
        if (response != null && action.activity.page?.cmdGrp3Retrieve?.tTrip?.tTripShip == null) {
            // This gives the add below a list to append to; it happens only when a response
            // arrived.
            action.activity.page?.cmdGrp3Retrieve?.tTrip?.tTripShip = java.util.ArrayList()
        }

        if (response != null && action.activity.page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.isNullOrEmpty(ScanRefNoShipIdMatcher(response)) == true) {

            action.activity.alertSoundSuccess()

            // Copy the ship template, falling back to an empty ship when it cannot be read
            val shipJson = action.activity.page?.cmdGrp3?.tTripShip?.let { gsonCreate().toJson(it) }
            // The template goes through Gson JSON and back, so the added ship is a new object; a
            // null template or a parse failure yields a default ship.
            val ship = (try {
                gsonCreate().fromJson(shipJson, CmdGrp3Model.Response.TTrip.TTripShip::class.java)
            } catch (e: Exception) {
                null
            }) ?: CmdGrp3Model.Response.TTrip.TTripShip()
            ship.contactShipAddr = response.contactShipAddr
            ship.contactShipName = response.contactShipName
            ship.shipId = response.trackRefId
            ship.shipIdXShow = response.trackRefIdXShow
            action.activity.page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.add(ship)

            action.activity.setItemScanText(TripScanActivity.ScanType.REF_NO, action.activity.page?.cmdGrp3Retrieve?.tTrip?.tTripShip?.joinToString(transform = ScanRefNoShipIdXShowText))
            action.activity.setHeaderSubText(response.trackRefIdXShow, "")
            action.activity.progress(ScanRefNoProgressAction(this))
            action.activity.continueBarcodeScan()
            action.activity.dismissProgress()

        } else {

            action.activity.alertSoundFail()

            // A non-null response here means the match check failed, so the message reports a
            // duplicate; a null response reports not found.
            AlertIntervalDialog.Builder()
                    .setMessage(
                            response?.let { action.activity.getString(R.string.scan_ref_document_duplicate) }
                                    ?: action.activity.getString(R.string.ref_document_not_found)
                    )
                    .show(action.activity.supportFragmentManager)

            action.activity.continueBarcodeScan()
            action.activity.dismissProgress()
        }
    }
}
