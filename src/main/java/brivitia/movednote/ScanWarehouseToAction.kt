/*
 * Starts the to-warehouse lookup with a ScanWarehouseToResponseHandler that receives this action
 * itself, then clears the barcode field.
 */
package brivitia.movednote

import brivitia.common.widget.XInputText

internal class ScanWarehouseToAction(internal val activity: MovedNoteScanActivity) : () -> Unit {
    override fun invoke() {
        activity.lookupTWhMvToWhId(ScanWarehouseToResponseHandler(this))
        activity.findViewById<XInputText>(R.id.inputText_Barcode).setText("")
    }
}
