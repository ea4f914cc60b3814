package brivitia.trip

import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.util.SparseArray

import com.google.android.gms.vision.barcode.Barcode

import brivitia.common.widget.XInputText

/**
 * [CameraBarcodeProcessor] run processor
 *
 */
@Suppress("CanBeParameter")
class CameraBarcodeRunnable(private val processor: CameraBarcodeProcessor, private val barcode: SparseArray<Barcode>) : Runnable {
    override fun run() {
        // Set barcode data to the barcode input
        processor.activity.findViewById<XInputText>(R.id.inputText_Barcode).setText(barcode.valueAt(0).displayValue)
        // Sound beep
        val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80)
        // Volume 80 is on ToneGenerator's 0–100 scale.
        tone.startTone(ToneGenerator.TONE_PROP_BEEP)
        // A new generator is made per scan and its native resources are freed once the beep has played.
        Handler(Looper.getMainLooper()).postDelayed({ tone.release() }, 200)
        // Trigger barcode scanner
        processor.activity.scanBarcode()
    }
}
