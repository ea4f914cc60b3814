/*
 * Runs on the UI thread: writes the first detected barcode into inputText_Barcode, then
 * scanBarcode reads that field back and handles it like a typed barcode.
 */
package brivitia.issue

import android.util.SparseArray

import com.google.android.gms.vision.barcode.Barcode

import brivitia.common.widget.XInputText

class BarcodeDisplayRunnable(
    private val processor: BarcodeDetectionProcessor,
    private val barcode: SparseArray<Barcode>
) : Runnable {
    override fun run() {
        val inputText = processor.activity.findViewById<XInputText>(R.id.inputText_Barcode)
        inputText.setText(barcode.valueAt(0).displayValue)
        processor.activity.scanBarcode()
    }

}
