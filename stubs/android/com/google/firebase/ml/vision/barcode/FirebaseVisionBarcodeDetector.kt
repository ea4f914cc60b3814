// Stand-in for firebase-ml-vision's barcode detector (library not served here; see
// ../FirebaseVision.kt). It hands the picture's pixels on to ZXing's core decoder (served, in the
// pom): each barcode of the formats asked for that is found is one result, none gives an empty
// list; delivered as a completed Task (play-services-tasks, which is served).
package com.google.firebase.ml.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.GenericMultipleBarcodeReader

class FirebaseVisionBarcodeDetector internal constructor(val options: FirebaseVisionBarcodeDetectorOptions) {

    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val picture = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val hints = mutableMapOf<DecodeHintType, Any>(DecodeHintType.TRY_HARDER to true)
        if (options.barcodeFormats and FirebaseVisionBarcode.FORMAT_QR_CODE != 0)
            hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(BarcodeFormat.QR_CODE)
        val found = try {
            GenericMultipleBarcodeReader(MultiFormatReader()).decodeMultiple(picture, hints).toList()
        } catch (e: NotFoundException) {
            emptyList()
        }
        return Tasks.forResult(found.map {
            FirebaseVisionBarcode(it.text, it.text,
                if (it.barcodeFormat == BarcodeFormat.QR_CODE) FirebaseVisionBarcode.FORMAT_QR_CODE else FirebaseVisionBarcode.FORMAT_UNKNOWN)
        })
    }

    fun close() {}
}
