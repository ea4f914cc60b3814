/*
 * Starts the from-warehouse lookup with a ScanWarehouseFromResponseHandler built on the activity,
 * then clears the barcode field.
 */
package brivitia.movednote

import brivitia.common.widget.XInputText

internal class ScanWarehouseFromAction(internal val activity: MovedNoteScanActivity) : () -> Unit {
    override fun invoke() {
        activity.lookupTWhMvFromWhId(ScanWarehouseFromResponseHandler(activity))
        activity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }
}
