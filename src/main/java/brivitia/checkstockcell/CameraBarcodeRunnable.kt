package brivitia.checkstockcell

import android.util.SparseArray
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.widget.XInputText

/**
 * Puts the first detected barcode into the barcode input and scans it.
 */
internal class CameraBarcodeRunnable(
    private val activity: CheckStockCellScanActivity,
    private val barcode: SparseArray<Barcode>
) : Runnable {

    override fun run() {
        val textView = activity.findViewById<XInputText>(R.id.inputText_Barcode)
        // Only the first detected barcode is used; the processor forwards only non-empty
        // detections.
        textView.text = barcode.valueAt(0).displayValue
        activity.scanBarcode()
    }
}
