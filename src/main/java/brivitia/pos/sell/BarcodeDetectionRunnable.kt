/*
 * Runs on the UI thread with a detected batch: puts the first barcode's display value in the
 * barcode input, shows loading progress, then schedules BarcodeCameraDelayRunnable to start the
 * scan after a delay.
 */
package brivitia.pos.sell

import android.os.Handler
import android.util.SparseArray
import com.google.android.gms.vision.barcode.Barcode
import brivitia.common.app.XApp
import brivitia.common.utility.showLoadingProgress
import brivitia.common.widget.XInputText
import brivitia.pos.R

class BarcodeDetectionRunnable constructor(
    val owner: BarcodeDetectionProcessor,
    private val barcode: SparseArray<Barcode>
) : Runnable {
    override fun run() {
        owner.activity.findViewById<XInputText>(R.id.textInput_Barcode).text = this.barcode.valueAt(0).displayValue
        owner.activity.showLoadingProgress(owner.activity.supportFragmentManager)
        val handler = Handler()
        // The delay comes from the sell settings; when they or the app instance are null, the
        // scan_camera_delay resource is used.
        handler.postDelayed(
            BarcodeCameraDelayRunnable(this),
            XApp.instance?.sellPos?.cameraDelay ?: owner.activity.applicationContext.resources.getInteger(R.integer.scan_camera_delay).toLong()
        )
    }
}
