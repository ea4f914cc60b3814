package brivitia.trip

import brivitia.common.widget.XInputText

/**
 * Reference number scan action: looks up the scanned ship and clears the barcode input
 *
 */
class ScanRefNoAction(val activity: TripScanActivity) : () -> Unit {
    override fun invoke() {
        activity.lookupTripShipShipId(ScanRefNoLookupResult(this))
        // Cleared once the lookup has been started, ready for the next scan.
        activity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }
}
