package brivitia.movednote

import android.util.SparseArray
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.widget.XInputText

// puts the first detected barcode into the input and scans it, run on the UI thread
internal class ReceiveDetectionsRunnable(private val owner: BarcodeProcessor,
                                           private val barcode: SparseArray<Barcode>) : Runnable {
    override fun run() {
        // The processor only posts this with at least one detection, so index 0 exists.
        owner.activity.findViewById<XInputText>(R.id.inputText_Barcode).setText(barcode.valueAt(0).displayValue)

        owner.activity.scanBarcode()
    }
}
