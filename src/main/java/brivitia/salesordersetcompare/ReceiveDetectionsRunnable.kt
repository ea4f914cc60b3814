/*
 * Copies the first detected barcode into the barcode input, then has the activity handle it
 * through getBarcode.
 */
package brivitia.salesordersetcompare

import android.util.SparseArray
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.widget.XInputText

internal class ReceiveDetectionsRunnable(private val activity: SalesOrderSetCompareScanActivity, private val barcode: SparseArray<Barcode>) : Runnable {
  override fun run() {
    // Only valueAt(0) is read, so at least one detection must be present.
    activity.findViewById<XInputText>(R.id.inputText_Barcode).setText(barcode.valueAt(0).displayValue) // Barcode Data
    activity.getBarcode()
  }
}
