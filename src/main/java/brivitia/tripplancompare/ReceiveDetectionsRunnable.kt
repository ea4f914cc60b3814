/*
 * On the UI thread, copies a detected barcode into the barcode input field and asks the activity
 * to process it.
 */
package brivitia.tripplancompare

import android.util.SparseArray

import com.google.android.gms.vision.barcode.Barcode

import brivitia.common.widget.XInputText

internal class ReceiveDetectionsRunnable(private val processor: SetCameraUiProcessor, private val barcode: SparseArray<Barcode>?) : Runnable {

    override fun run() {
        val inputText = processor.activity.findViewById<XInputText>(R.id.inputText_Barcode)
        // valueAt(0) takes the first detection; the processor posts this only when the array holds
        // at least one item.
        inputText.setText(barcode!!.valueAt(0).displayValue)
        processor.activity.getBarcode()
    }
}
